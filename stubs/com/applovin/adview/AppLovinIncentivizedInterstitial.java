// Stand-in for the AppLovin SDK's AppLovinIncentivizedInterstitial (not served by any registry here): only the members the plug-in calls.
package com.applovin.adview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinSdk;
import java.util.Collections;

public final class AppLovinIncentivizedInterstitial {
    private final Context context;
    private AppLovinAd ad;

    private AppLovinIncentivizedInterstitial(Context context) { this.context = context; }

    public static AppLovinIncentivizedInterstitial create(Context context) { return new AppLovinIncentivizedInterstitial(context); }

    public void preload(AppLovinAdLoadListener listener) {
        AppLovinSdk.getInstance(context).getAdService().loadNextAd(AppLovinAdSize.INTERSTITIAL, new AppLovinAdLoadListener() {
            @Override public void adReceived(AppLovinAd received) { ad = received; listener.adReceived(received); }
            @Override public void failedToReceiveAd(int errorCode) { listener.failedToReceiveAd(errorCode); }
        });
    }

    public void show(Context context, AppLovinAdRewardListener reward, AppLovinAdVideoPlaybackListener video, AppLovinAdDisplayListener display) {
        AppLovinAd shown = ad;
        if (shown == null) {
            Log.w("AppLovinSdk", "show() with no preloaded incentivized ad");
            return;
        }
        ad = null;
        // All callbacks run in one posted main-looper task as a full, fully watched, rewarded
        // view, whereas AppLovin shows a real ad first.
        new Handler(Looper.getMainLooper()).post(() -> {
            display.adDisplayed(shown);
            video.videoPlaybackBegan(shown);
            reward.userRewardVerified(shown, Collections.emptyMap());
            video.videoPlaybackEnded(shown, 100, true);
            display.adHidden(shown);
        });
    }
}
