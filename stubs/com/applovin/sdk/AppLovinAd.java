// Stand-in for the AppLovin SDK's AppLovinAd (not served by any registry here): only the members the plug-in calls.
package com.applovin.sdk;

public final class AppLovinAd { AppLovinAd() {} }
