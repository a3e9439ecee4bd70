/*
 * Holds process-wide plug-in state in static fields: the current activity, the lifecycle
 * listeners, and the dispatcher that queues work for Lua. Each notify method calls every
 * registered listener in registration order. runOnUiThread needs an activity set and
 * dispatchRuntimeTask needs a dispatcher set before they are called. Runtime events are ordinary
 * tasks, so they travel through the same queue as callback calls.
 */
package br.com.draderex.tpnlibrary;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * What the plug-ins share: the current activity, its lifecycle listeners, and the dispatcher that carries
 * tasks and runtime events to Lua.
 */
public final class TPNEnvironment {

    /**
     * Volatile so that a value set on one thread is seen by any other thread that reads it or
     * dispatches work.
     */
    private static volatile Activity currentActivity;
    private static volatile TPNRuntimeTaskDispatcher runtimeTaskDispatcher;
    /**
     * Copy-on-write, so each notify loop walks a snapshot; a listener registered during a
     * notification is not called in that pass, and no ConcurrentModificationException arises.
     */
    private static final List<TPNActivityListener> listeners = new CopyOnWriteArrayList<>();

    private TPNEnvironment() {
    }

    public static void setCurrentActivity(Activity activity) {
        currentActivity = activity;
    }

    public static Activity getActivity() {
        return currentActivity;
    }

    public static void runOnUiThread(Runnable runnable) {
        currentActivity.runOnUiThread(runnable);
    }

    public static void registerActivityListeners(TPNActivityListener... activityListeners) {
        // A listener passed twice is kept twice and is then notified twice per event.
        listeners.addAll(Arrays.asList(activityListeners));
    }

    public static void notifyOnCreate() {
        for (TPNActivityListener listener : listeners) {
            listener.onCreate();
        }
    }

    public static void notifyOnStart() {
        for (TPNActivityListener listener : listeners) {
            listener.onStart();
        }
    }

    public static void notifyOnResume() {
        for (TPNActivityListener listener : listeners) {
            listener.onResume();
        }
    }

    public static void notifyOnPause() {
        for (TPNActivityListener listener : listeners) {
            listener.onPause();
        }
    }

    public static void notifyOnStop() {
        for (TPNActivityListener listener : listeners) {
            listener.onStop();
        }
    }

    public static void notifyOnDestroy() {
        for (TPNActivityListener listener : listeners) {
            listener.onDestroy();
        }
    }

    public static void notifyActivityResult(int requestCode, int resultCode, Intent data) {
        for (TPNActivityListener listener : listeners) {
            listener.onActivityResult(requestCode, resultCode, data);
        }
    }

    public static void setRuntimeTaskDispatcher(TPNRuntimeTaskDispatcher dispatcher) {
        runtimeTaskDispatcher = dispatcher;
    }

    public static void dispatchRuntimeTask(TPNRuntimeTask task) {
        runtimeTaskDispatcher.send(task);
    }

    public static void dispatchRuntimeEvent(RuntimeEvent event) {
        dispatchRuntimeTask(event);
    }

    /**
     * Reaches Lua as a "permissionResult" event: requestCode, and results mapping each permission to
     * whether it was granted.
     */
    public static void notifyPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        HashMap<String, Object> results = new HashMap<>();
        // permissions and grantResults are read in pairs by index; for {CAMERA} with
        // {PERMISSION_GRANTED} the map is {CAMERA=true}, and any other result, such as a denial,
        // maps to false.
        for (int i = 0; i < permissions.length; i++) {
            results.put(permissions[i], grantResults[i] == PackageManager.PERMISSION_GRANTED);
        }
        RuntimeEvent event = new RuntimeEvent("permissionResult");
        event.put("requestCode", requestCode);
        event.put("results", results);
        dispatchRuntimeEvent(event);
    }
}
