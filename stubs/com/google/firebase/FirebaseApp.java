// Stand-in for Firebase's FirebaseApp (not served by any registry here): only the members the activities call; nothing is sent anywhere.
package com.google.firebase;

import android.content.Context;
import java.util.ArrayList;
import java.util.List;

public class FirebaseApp {
    private static final List<FirebaseApp> APPS = new ArrayList<>();
    private final String name;
    private final FirebaseOptions options;

    private FirebaseApp(String name, FirebaseOptions options) {
        this.name = name;
        this.options = options;
    }

    public String getName() {
        return name;
    }

    public static synchronized List<FirebaseApp> getApps(Context context) {
        return new ArrayList<>(APPS);
    }

    public static FirebaseApp initializeApp(Context context) {
        // Creates the default app with null options; Firebase instead reads options from
        // resources, returning null when none exist.
        return initializeApp(context, null, "[DEFAULT]");
    }

    public static synchronized FirebaseApp initializeApp(Context context, FirebaseOptions options, String name) {
        for (FirebaseApp a : APPS) {
            if (a.name.equals(name)) throw new IllegalStateException("FirebaseApp " + name + " already exists");
        }
        FirebaseApp app = new FirebaseApp(name, options);
        APPS.add(app);
        return app;
    }
}
