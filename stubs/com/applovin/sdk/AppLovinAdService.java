// Stand-in for the AppLovin SDK's AppLovinAdService (not served by any registry here): only the members the plug-in calls.
package com.applovin.sdk;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public final class AppLovinAdService {
    AppLovinAdService() {}

    public void loadNextAd(AppLovinAdSize size, AppLovinAdLoadListener listener) {
        boolean ok = AppLovinSdk.initialized;
        if (!ok) Log.w("AppLovinSdk", "loadNextAd before AppLovinSdk.initializeSdk");
        new Handler(Looper.getMainLooper()).post(() -> {
            if (ok) listener.adReceived(new AppLovinAd()); else listener.failedToReceiveAd(-1);
        });
    }
}
