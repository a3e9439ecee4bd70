// Stand-in for the AppLovin SDK's AppLovinAdDisplayListener (not served by any registry here): only the members the plug-in calls.
package com.applovin.sdk;

public interface AppLovinAdDisplayListener { void adDisplayed(AppLovinAd ad); void adHidden(AppLovinAd ad); }
