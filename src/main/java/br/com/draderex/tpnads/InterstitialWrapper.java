/*
 * Connects an interstitial-ad network to Lua in the same way as the incentivized wrapper. Lua
 * calls show, cache and ready-check functions with an optional identifier, and these pass to
 * TPNInterstitialNetwork. The network reports loads, closes, clicks and availability through the
 * notify methods, which fire CallbackFunctions registered from Lua. The deprecated notify
 * overloads map older signatures onto the current ones, with null standing for no identifier.
 */
package br.com.draderex.tpnads;

import android.content.SharedPreferences;

import br.com.draderex.tpnlibrary.CallbackFunction;

import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

import java.util.ArrayList;

import plugin.tpnpersistence.LuaLoader;

public final class InterstitialWrapper implements WrapperBase {

    private TPNInterstitialNetwork network;
    private CallbackFunction loadedCallback = new CallbackFunction("registerInterstitialLoadedCallback");
    private CallbackFunction closedCallback = new CallbackFunction("registerInterstitialClosedCallback");
    private CallbackFunction invalidatedCallback = new CallbackFunction("registerInterstitialInvalidatedCallback");
    private CallbackFunction clickedCallback = new CallbackFunction("registerInterstitialClickedCallback");
    private CallbackFunction availabilityChangedCallback = new CallbackFunction("registerInterstitialAvailabilityChanged");

    public InterstitialWrapper(TPNInterstitialNetwork network) {
        this.network = network;
    }

    public void notifyLoaded(String identifier, boolean isNewImpression) {
        // The arguments go out as (isNewImpression, identifier), the reverse of the parameter
        // order, so Lua handlers receive the flag first.
        loadedCallback.callFunctionWith(isNewImpression, identifier);
    }

    @Deprecated
    public void notifyInterstitialLoaded(boolean isLoaded, String identifier) {
        // A failed load drops the identifier: (false, "x") becomes a loaded callback with (false,
        // null), while (true, "x") gives (true, "x").
        notifyLoaded(isLoaded ? identifier : null, isLoaded);
    }

    @Deprecated
    public void notifyInterstitialLoaded(boolean isLoaded) {
        notifyLoaded(null, isLoaded);
    }

    public void notifyClosed(String identifier) {
        closedCallback.callFunctionWith(identifier);
    }

    @Deprecated
    public void notifyInterstitialClosed() {
        notifyClosed(null);
    }

    public void notifyClicked() {
        // Stores the same persisted flag as the incentivized wrapper. The click callback then runs
        // with no arguments.
        SharedPreferences.Editor persistenceEditor = LuaLoader.getPreferences().edit();
        persistenceEditor.putBoolean("impressionClicked", true);
        persistenceEditor.apply();

        clickedCallback.callFunctionWith();
    }

    public void notifyAvailabilityChanged(String identifier, boolean isAvailable) {
        availabilityChangedCallback.callFunctionWith(identifier, isAvailable);
    }

    @Deprecated
    public void notifyInterstitialInvalidated(String identifier) {
        // Invalidation is reported as availability turning false, through the availability
        // callback.
        notifyAvailabilityChanged(identifier, false);
    }

    @Deprecated
    public void notifyInterstitialInvalidated() {
        notifyInterstitialInvalidated(null);
    }

    @Override
    public void addFunctions(ArrayList<NamedJavaFunction> luaFunctions) {
        // Exposes three Lua-callable functions and five callback registrars. discardReferences
        // releases the same five.
        luaFunctions.add(new showInterstitialFunction());
        luaFunctions.add(new cacheInterstitialFunction());
        luaFunctions.add(new hasInterstitialReadyFunction());

        luaFunctions.add(loadedCallback);
        luaFunctions.add(closedCallback);
        luaFunctions.add(clickedCallback);
        luaFunctions.add(invalidatedCallback);
        luaFunctions.add(availabilityChangedCallback);
    }

    @Override
    public void discardReferences() {
        loadedCallback.discard();
        closedCallback.discard();
        clickedCallback.discard();
        availabilityChangedCallback.discard();
        invalidatedCallback.discard();
    }

    private class showInterstitialFunction implements NamedJavaFunction {

        @Override
        public String getName() {
            return "showInterstitial";
        }

        @Override
        public int invoke(LuaState luaState) {
            // isNone is true only when no argument was passed. An explicit nil is not none, so it
            // reaches checkString, which rejects it.
            String identifier = null;
            if (!luaState.isNone(1)) {
                identifier = luaState.checkString(1);
            }
            network.showInterstitial(identifier);

            return 0;
        }
    }

    private class cacheInterstitialFunction implements NamedJavaFunction {

        @Override
        public String getName() {
            return "cacheInterstitial";
        }

        @Override
        public int invoke(LuaState luaState) {
            String identifier = null;
            if (!luaState.isNone(1)) {
                identifier = luaState.checkString(1);
            }
            network.cacheInterstitial(identifier);
            return 0;
        }
    }

    private class hasInterstitialReadyFunction implements NamedJavaFunction {

        @Override
        public String getName() {
            return "hasInterstitialReady";
        }

        @Override
        public int invoke(LuaState luaState) {
            String identifier = null;
            if (!luaState.isNone(1)) {
                identifier = luaState.checkString(1);
            }
            // Pushes the network's answer as a Lua boolean and returns 1 as the result count.
            luaState.pushBoolean(network.hasInterstitialReady(identifier));
            return 1;
        }
    }
}
