// Stand-in for the AppLovin SDK's AppLovinAdVideoPlaybackListener (not served by any registry here): only the members the plug-in calls.
package com.applovin.sdk;

public interface AppLovinAdVideoPlaybackListener {
    void videoPlaybackBegan(AppLovinAd ad);
    void videoPlaybackEnded(AppLovinAd ad, double percentViewed, boolean fullyWatched);
}
