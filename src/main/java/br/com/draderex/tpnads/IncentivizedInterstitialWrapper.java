/*
 * Connects one rewarded interstitial to Lua. Lua drives the network through the cache, show and
 * ready functions that this wrapper adds to the plug-in module. The network reports back through
 * the notify methods, each handing its arguments to a CallbackFunction that Lua registered
 * earlier, and those calls reach Lua only at the next flush of native callbacks. The callback
 * objects live as long as the wrapper, so discardReferences drops only the Lua functions they
 * keep.
 */
package br.com.draderex.tpnads;

import android.content.SharedPreferences;

import br.com.draderex.tpnlibrary.CallbackFunction;

import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

import java.util.ArrayList;

import plugin.tpnpersistence.LuaLoader;

/**
 * Bridges a network's single rewarded interstitial to Lua: IncentivizedWrapper's shape without
 * identifiers.
 */
public final class IncentivizedInterstitialWrapper implements WrapperBase {

    /**
     * Set once by the constructor and never replaced; the three Lua functions below forward to it.
     */
    private TPNIncentivizedInterstitialNetwork network;
    /**
     * Created with the wrapper, so the same object goes into every module built from it and keeps
     * whatever function Lua registered last.
     */
    private CallbackFunction closedCallback = new CallbackFunction("registerIncentivizedInterstitialClosed");
    private CallbackFunction availabilityChangedCallback = new CallbackFunction("registerIncentivizedInterstitialAvailabilityChanged");
    private CallbackFunction clickedCallback = new CallbackFunction("registerIncentivizedInterstitialClicked");

    public IncentivizedInterstitialWrapper(TPNIncentivizedInterstitialNetwork network) {
        this.network = network;
    }

    public void notifyFailed() {
        // As in IncentivizedWrapper, the last flag false tells a failure apart from a real close.
        closedCallback.callFunctionWith(false, false);
    }

    public void notifyClosed(boolean earnReward) {
        // The trailing true marks a real close, so Lua receives (earnReward, true), for example
        // (true, true) after a rewarded view.
        closedCallback.callFunctionWith(earnReward, true);
    }

    public void notifyClicked() {
        // The flag is written before the Lua callback is queued, and apply updates the in-memory
        // preferences at once, so Lua reading impressionClicked from its callback already sees
        // true.
        SharedPreferences.Editor persistenceEditor = LuaLoader.getPreferences().edit();
        persistenceEditor.putBoolean("impressionClicked", true);
        persistenceEditor.apply();

        clickedCallback.callFunctionWith();
    }

    public void notifyAvailabilityChanged(boolean isAvailable) {
        availabilityChangedCallback.callFunctionWith(isAvailable);
    }

    @Override
    public void addFunctions(ArrayList<NamedJavaFunction> luaFunctions) {
        luaFunctions.add(new cacheIncentivizedInterstitialFunction());
        luaFunctions.add(new showIncentivizedInterstitialFunction());
        luaFunctions.add(new hasIncentivizedInterstitialReadyFunction());

        luaFunctions.add(closedCallback);
        luaFunctions.add(availabilityChangedCallback);
        luaFunctions.add(clickedCallback);
    }

    @Override
    public void discardReferences() {
        closedCallback.discard();
        availabilityChangedCallback.discard();
        clickedCallback.discard();
    }

    private class cacheIncentivizedInterstitialFunction implements NamedJavaFunction {

        @Override
        public String getName() {
            return "cacheIncentivizedInterstitial";
        }

        @Override
        public int invoke(LuaState luaState) {
            network.cacheIncentivizedInterstitial();
            return 0;
        }
    }

    private class showIncentivizedInterstitialFunction implements NamedJavaFunction {

        @Override
        public String getName() {
            return "showIncentivizedInterstitial";
        }

        @Override
        public int invoke(LuaState luaState) {
            network.showIncentivizedInterstitial();
            return 0;
        }
    }

    private class hasIncentivizedInterstitialReadyFunction implements NamedJavaFunction {

        @Override
        public String getName() {
            return "hasIncentivizedInterstitialReady";
        }

        @Override
        public int invoke(LuaState luaState) {
            // The network's answer is the one value returned synchronously to Lua; cache and show
            // return nothing, and their outcome reaches Lua later through the callbacks.
            luaState.pushBoolean(network.hasIncentivizedInterstitialReady());
            return 1;
        }
    }
}
