// Stand-in for Firebase's FirebaseRemoteConfigValue (not served by any registry here): always the static default.
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfigValue {
    FirebaseRemoteConfigValue() {
    }

    public int getSource() {
        return FirebaseRemoteConfig.VALUE_SOURCE_STATIC;
    }

    public boolean asBoolean() {
        return false;
    }
}
