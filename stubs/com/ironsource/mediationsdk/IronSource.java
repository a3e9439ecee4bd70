// Stand-in for the IronSource SDK's IronSource API (not served by any registry here): only the members the plug-in calls.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.function.Consumer;

public final class IronSource {
    public enum AD_UNIT { OFFERWALL, INTERSTITIAL, REWARDED_VIDEO }

    private static final EnumSet<AD_UNIT> units = EnumSet.noneOf(AD_UNIT.class);
    private static String appKey, userId;
    private static RewardedVideoListener rvListener;
    private static InterstitialListener isListener;
    private static boolean rvAvailable, isReady;

    private IronSource() {}

    public static void setUserId(String id) { userId = id; }

    public static void setRewardedVideoListener(RewardedVideoListener listener) { rvListener = listener; }

    public static void setInterstitialListener(InterstitialListener listener) { isListener = listener; }

    public static void onResume(Activity activity) {}

    public static void onPause(Activity activity) {}

    /**
     * Unlike the real SDK, which loads ads over the network, any non-empty key makes rewarded
     * video available here at once when REWARDED_VIDEO is among the units.
     */
    public static void init(Activity activity, String key, AD_UNIT... adUnits) {
        appKey = key;
        units.addAll(Arrays.asList(adUnits));
        setRvAvailable(enabled(AD_UNIT.REWARDED_VIDEO));
    }

    public static void loadInterstitial() {
        isReady = enabled(AD_UNIT.INTERSTITIAL);
        if (isReady) is(InterstitialListener::onInterstitialAdReady);
        else is(l -> l.onInterstitialAdLoadFailed(new IronSourceError(1, "no app key, or INTERSTITIAL not given to init")));
    }

    public static boolean isInterstitialReady() { return isReady; }

    public static void showInterstitial(String placementName) {
        if (!isReady) {
            is(l -> l.onInterstitialAdShowFailed(new IronSourceError(2, "no interstitial loaded")));
            return;
        }
        isReady = false;
        is(l -> { l.onInterstitialAdOpened(); l.onInterstitialAdShowSucceeded(); l.onInterstitialAdClosed(); });
    }

    public static boolean isRewardedVideoAvailable() { return rvAvailable; }

    public static void showRewardedVideo() {
        if (!rvAvailable) {
            rv(l -> l.onRewardedVideoAdShowFailed(new IronSourceError(3, "no rewarded video available")));
            return;
        }
        // No video is played here: the whole open-to-close sequence, always with a reward, is
        // posted at once, and availability then stays false until a later init turns it back on.
        rv(l -> {
            l.onRewardedVideoAdOpened();
            l.onRewardedVideoAdStarted();
            l.onRewardedVideoAdEnded();
            l.onRewardedVideoAdRewarded(new Placement("default"));
            l.onRewardedVideoAdClosed();
        });
        setRvAvailable(false);
    }

    public static String integrationReport() { // stand-in only: read by IntegrationHelper
        return "app key " + (appKey == null || appKey.isEmpty() ? "missing" : "set") + ", units " + units + ", user id " + (userId == null ? "not set" : "set");
    }

    private static boolean enabled(AD_UNIT unit) { return appKey != null && !appKey.isEmpty() && units.contains(unit); }

    private static void setRvAvailable(boolean available) {
        if (available == rvAvailable) return;
        rvAvailable = available;
        rv(l -> l.onRewardedVideoAvailabilityChanged(available));
    }

    private static void rv(Consumer<RewardedVideoListener> c) { post(() -> { if (rvListener != null) c.accept(rvListener); }); }

    private static void is(Consumer<InterstitialListener> c) { post(() -> { if (isListener != null) c.accept(isListener); }); }

    private static void post(Runnable r) { new Handler(Looper.getMainLooper()).post(r); }
}
