// Stand-in for Firebase Performance (not served by any registry here): traces are only logged locally; nothing is sent anywhere.
package com.google.firebase.perf;

import com.google.firebase.perf.metrics.Trace;

public class FirebasePerformance {
    private static final FirebasePerformance INSTANCE = new FirebasePerformance();
    private boolean enabled = true;

    private FirebasePerformance() {
    }

    public static FirebasePerformance getInstance() {
        return INSTANCE;
    }

    public void setPerformanceCollectionEnabled(boolean enabled) {
        // Stored but never read, unlike Firebase.
        this.enabled = enabled;
    }

    public Trace newTrace(String name) {
        return new Trace(name);
    }
}
