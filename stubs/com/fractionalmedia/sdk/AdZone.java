// Stand-in for the AdZone SDK's AdZone entry point (not served by any registry here): only the members the plug-in calls.
package com.fractionalmedia.sdk;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class AdZone {
    static boolean started;

    private AdZone() {}

    public static void Start(Application application, InitializationListener listener, Object options) {
        boolean ok = application != null;
        if (ok) started = true;
        post(() -> { if (ok) listener.onSuccess(); else listener.onFailure(new AdZoneError("Start needs an Application")); });
    }

    public static AdRequest Interstitial(Context context, String zoneId, AdRequestListener listener) {
        return new AdRequest(zoneId, listener, false);
    }

    public static AdRequest Rewarded(Context context, String zoneId, RewardedAdRequestListener listener) {
        return new AdRequest(zoneId, listener, true);
    }

    static void post(Runnable r) { new Handler(Looper.getMainLooper()).post(r); }
}
