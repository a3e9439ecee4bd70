// Stand-in for the AppLovin SDK's AppLovinInterstitialAdDialog (not served by any registry here): only the members the plug-in calls.
package com.applovin.adview;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

public final class AppLovinInterstitialAdDialog {
    private static final Set<AppLovinAd> SHOWN = Collections.newSetFromMap(new WeakHashMap<>());
    private AppLovinAdDisplayListener display;
    private AppLovinAdVideoPlaybackListener video;

    AppLovinInterstitialAdDialog() {}

    public void setAdLoadListener(AppLovinAdLoadListener listener) {} // showAndRender loads nothing

    public void setAdDisplayListener(AppLovinAdDisplayListener listener) { display = listener; }

    public void setAdVideoPlaybackListener(AppLovinAdVideoPlaybackListener listener) { video = listener; }

    public void setAdClickListener(AppLovinAdClickListener listener) {} // the stand-in never clicks

    public void showAndRender(AppLovinAd ad) {
        if (ad == null || !SHOWN.add(ad)) {
            Log.w("AppLovinSdk", "showAndRender() with no ad or an ad already shown");
            return;
        }
        // Nothing is rendered: all callbacks fire in one posted task with a full playback, unlike
        // AppLovin, which displays the ad.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (display != null) display.adDisplayed(ad);
            if (video != null) video.videoPlaybackBegan(ad);
            if (video != null) video.videoPlaybackEnded(ad, 100, true);
            if (display != null) display.adHidden(ad);
        });
    }
}
