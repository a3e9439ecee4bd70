/*
 * Builds the Lua module of an ad plug-in and follows the activity lifecycle. When Lua requires the
 * plug-in, invoke asks the subclass once for its wrappers, then gathers init, every wrapper's
 * functions and the two video callbacks into a module table. Lua's init call turns its options
 * table into a Bundle for the subclass. The constructor registers the network with TPNEnvironment,
 * and on destroy each wrapper drops its kept Lua functions.
 */
package br.com.draderex.tpnads;

import android.content.Intent;
import android.os.Bundle;

import br.com.draderex.tpnlibrary.CallbackFunction;
import br.com.draderex.tpnlibrary.TPNActivityListener;
import br.com.draderex.tpnlibrary.TPNEnvironment;

import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.ModuleFunction;
import com.naef.jnlua.NamedJavaFunction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Base of the ad plug-ins. The engine invokes it on require "plugin.NAME"; the module it pushes holds
 * init(options), every wrapper's functions and the video started / ended callbacks. It follows the
 * activity's lifecycle from its creation on.
 */
public abstract class TPNAdNetwork implements JavaFunction, TPNActivityListener {

    /**
     * Filled by the subclass in addWrappers; invoke reads it to build the module, and onDestroy
     * reads it to release callbacks.
     */
    protected ArrayList<WrapperBase> wrappers = new ArrayList<>();
    private CallbackFunction videoStartedCallback = new CallbackFunction("registerVideoStarted");
    private CallbackFunction videoEndedCallback = new CallbackFunction("registerVideoEnded");
    /**
     * Keeps addWrappers to a single run even if the module is built again; without it each build
     * would append the same formats to wrappers a second time.
     */
    private boolean wrappersAdded = false;

    public TPNAdNetwork() {
        TPNEnvironment.registerActivityListeners(this);
    }

    /**
     * Called with the options table that Lua passes to init; an exception reaches Lua as an error.
     */
    protected abstract void init(Bundle bundle);

    protected abstract void addWrappers();

    public void notifyVideoStarted() {
        videoStartedCallback.callFunctionWith();
    }

    public void notifyVideoEnded() {
        videoEndedCallback.callFunctionWith();
    }

    @Override
    public int invoke(LuaState L) {
        if (!wrappersAdded) {
            addWrappers();
            wrappersAdded = true;
        }

        // A new list and a new init function are made on each invoke, but the wrapper and video
        // callback objects are shared, so every module built from this network keeps its callbacks
        // in the same place.
        ArrayList<NamedJavaFunction> functions = new ArrayList<>();
        functions.add(new initFunction());
        for (WrapperBase wrapper : wrappers) {
            wrapper.addFunctions(functions);
        }
        functions.add(videoStartedCallback);
        functions.add(videoEndedCallback);

        ModuleFunction[] module = new ModuleFunction[functions.size()];
        for (int i = 0; i < module.length; i++) {
            module[i] = new ModuleFunction(functions.get(i).getName(), functions.get(i));
        }
        return L.pushModuleTable(module);
    }

    /**
     * Strings, booleans and numbers keep their types; a sequence of strings becomes a string list, and any
     * other table a HashMap of its entries.
     */
    private static Bundle toBundle(Map<String, Object> options) {
        Bundle bundle = new Bundle();
        for (Map.Entry<String, Object> option : options.entrySet()) {
            String key = option.getKey();
            Object value = option.getValue();
            // A value matching none of these branches is left out of the bundle without error.
            if (value instanceof String) {
                bundle.putString(key, (String) value);
            } else if (value instanceof Boolean) {
                bundle.putBoolean(key, (Boolean) value);
            } else if (value instanceof Number) {
                // Every number is stored as a double, so an integer option 3 is read back with
                // getDouble as 3.0.
                bundle.putDouble(key, ((Number) value).doubleValue());
            } else if (value instanceof List) {
                ArrayList<String> strings = new ArrayList<>();
                HashMap<Double, Object> entries = new HashMap<>();
                for (Object item : (List<?>) value) {
                    if (item instanceof String) {
                        strings.add((String) item);
                    }
                    // Keys run 1.0, 2.0 and so on, like Lua's array indices.
                    entries.put(entries.size() + 1.0, item);
                }
                // For {'a', 'b'} both sizes are 2 and the key gets a string list; for {'a', 5}
                // strings has 1 item against 2 entries, so the key gets {1.0='a', 2.0=5}. An empty
                // list gives an empty string list.
                if (strings.size() == entries.size()) {
                    bundle.putStringArrayList(key, strings);
                } else {
                    bundle.putSerializable(key, entries);
                }
            } else if (value instanceof Map) {
                bundle.putSerializable(key, new HashMap<>((Map<?, ?>) value));
            }
        }
        return bundle;
    }

    private class initFunction implements NamedJavaFunction {

        @Override
        public String getName() {
            return "init";
        }

        @Override
        public int invoke(LuaState luaState) {
            // Argument 1 is read as a table with string keys, and that conversion happens before
            // init runs.
            init(toBundle(luaState.checkStringKeysMap(1, Object.class)));
            return 0;
        }
    }

    @Override
    public void onCreate() {
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onDestroy() {
        // Clears the Lua function each wrapper's callbacks keep, so a notification arriving after
        // destroy finds none and queues nothing.
        for (WrapperBase wrapper : wrappers) {
            wrapper.discardReferences();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
