// Stand-in for the AppLovin SDK's AppLovinAdLoadListener (not served by any registry here): only the members the plug-in calls.
package com.applovin.sdk;

public interface AppLovinAdLoadListener { void adReceived(AppLovinAd ad); void failedToReceiveAd(int errorCode); }
