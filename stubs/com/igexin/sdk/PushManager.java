// Stand-in for Getui's PushManager (not served by any registry here): starts the push service locally; no push server, so no messages arrive.
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;

public class PushManager {
    private static final PushManager INSTANCE = new PushManager();
    private Class<?> intentService;

    private PushManager() {
    }

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public void initialize(Context context, Class<?> serviceClass) {
        context.startService(new Intent(context, serviceClass));
    }

    public void registerPushIntentService(Context context, Class<?> serviceClass) {
        // Stored only; no message ever reaches this service.
        intentService = serviceClass;
    }
}
