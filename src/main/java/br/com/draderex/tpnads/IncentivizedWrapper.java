/*
 * Connects a rewarded-ad network to Lua. Lua calls cacheIncentivized and showIncentivized with a
 * string identifier, which go to TPNIncentivizedNetwork. The network reports back through the
 * notify methods, and each one fires a CallbackFunction that Lua registered under the matching
 * register name. addFunctions exposes both directions to Lua, and discardReferences drops the
 * registered handlers.
 */
package br.com.draderex.tpnads;

import android.content.SharedPreferences;
import android.support.annotation.NonNull;

import br.com.draderex.tpnlibrary.CallbackFunction;

import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

import java.util.ArrayList;

import plugin.tpnpersistence.LuaLoader;

public final class IncentivizedWrapper implements WrapperBase {

    private TPNIncentivizedNetwork network;
    /**
     * Each CallbackFunction is both the Lua function that registers a handler under its name and
     * the object the notify methods call through.
     */
    private CallbackFunction loadedCallback = new CallbackFunction("registerIncentivizedLoaded");
    private CallbackFunction closedCallback = new CallbackFunction("registerIncentivizedClosed");
    private CallbackFunction clickedCallback = new CallbackFunction("registerIncentivizedClicked");
    private CallbackFunction availabilityChangedCallback = new CallbackFunction("registerIncentivizedAvailabilityChanged");

    public IncentivizedWrapper(TPNIncentivizedNetwork network) {
        this.network = network;
    }

    public void notifyLoaded(@NonNull String identifier, boolean succeeded) {
        loadedCallback.callFunctionWith(identifier, succeeded);
    }

    public void notifyFailed(@NonNull String identifier) {
        // Failure and close share one callback, and the third argument tells them apart. A failed
        // show sends false with no reward; a real close sends true with the reward flag passed
        // through, so notifyClosed("a", true) calls ("a", true, true).
        closedCallback.callFunctionWith(identifier, false, false);
    }

    public void notifyClosed(@NonNull String identifier, boolean earnReward) {
        closedCallback.callFunctionWith(identifier, earnReward, true);
    }

    public void notifyClicked(@NonNull String identifier) {
        // The click flag is stored before the Lua callback runs. apply writes it asynchronously.
        SharedPreferences.Editor persistenceEditor = LuaLoader.getPreferences().edit();
        persistenceEditor.putBoolean("impressionClicked", true);
        persistenceEditor.apply();

        clickedCallback.callFunctionWith(identifier);
    }

    public void notifyAvailabilityChanged(@NonNull String identifier, boolean isAvailable) {
        availabilityChangedCallback.callFunctionWith(identifier, isAvailable);
    }

    @Override
    public void addFunctions(ArrayList<NamedJavaFunction> luaFunctions) {
        luaFunctions.add(new cacheIncentivizedFunction());
        luaFunctions.add(new showIncentivizedFunction());

        luaFunctions.add(loadedCallback);
        luaFunctions.add(closedCallback);
        luaFunctions.add(clickedCallback);
        luaFunctions.add(availabilityChangedCallback);
    }

    @Override
    public void discardReferences() {
        loadedCallback.discard();
        closedCallback.discard();
        clickedCallback.discard();
        availabilityChangedCallback.discard();
    }

    private class cacheIncentivizedFunction implements NamedJavaFunction {

        @Override
        public String getName() {
            return "cacheIncentivized";
        }

        @Override
        public int invoke(LuaState luaState) {
            // checkString raises a Lua error when argument 1 is missing or cannot be read as a
            // string, so the network receives a non-null identifier.
            String identifier = luaState.checkString(1);
            network.cacheIncentivized(identifier);
            // Returns no values to Lua.
            return 0;
        }
    }

    private class showIncentivizedFunction implements NamedJavaFunction {

        @Override
        public String getName() {
            return "showIncentivized";
        }

        @Override
        public int invoke(LuaState luaState) {
            String identifier = luaState.checkString(1);

            network.showIncentivized(identifier);
            return 0;
        }
    }
}
