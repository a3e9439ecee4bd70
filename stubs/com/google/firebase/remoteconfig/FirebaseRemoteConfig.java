// Stand-in for Firebase Remote Config (not served by any registry here): nothing is fetched, so every value is the static default.
package com.google.firebase.remoteconfig;

import com.google.firebase.FirebaseApp;

public class FirebaseRemoteConfig {
    public static final int VALUE_SOURCE_STATIC = 0;

    private FirebaseRemoteConfig() {
    }

    public static FirebaseRemoteConfig getInstance() {
        for (FirebaseApp a : FirebaseApp.getApps(null)) {
            if (a.getName().equals("[DEFAULT]")) return new FirebaseRemoteConfig();
        }
        throw new IllegalStateException("Default FirebaseApp is not initialized");
    }

    public FirebaseRemoteConfigValue getValue(String key) {
        return new FirebaseRemoteConfigValue();
    }
}
