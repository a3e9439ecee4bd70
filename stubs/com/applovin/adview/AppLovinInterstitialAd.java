// Stand-in for the AppLovin SDK's AppLovinInterstitialAd (not served by any registry here): only the members the plug-in calls.
package com.applovin.adview;

import android.content.Context;
import com.applovin.sdk.AppLovinSdk;

public final class AppLovinInterstitialAd {
    private AppLovinInterstitialAd() {}

    public static AppLovinInterstitialAdDialog create(AppLovinSdk sdk, Context context) { return new AppLovinInterstitialAdDialog(); }
}
