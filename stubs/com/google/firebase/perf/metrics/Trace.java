// Stand-in for Firebase Performance's Trace (not served by any registry here): start and stop are logged through android.util.Log.
package com.google.firebase.perf.metrics;

import android.util.Log;

public class Trace {
    private final String name;

    public Trace(String name) {
        this.name = name;
    }

    public void start() {
        Log.d("FirebasePerformance", "start trace " + name);
    }

    public void stop() {
        Log.d("FirebasePerformance", "stop trace " + name);
    }
}
