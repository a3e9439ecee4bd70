// Stand-in for the AppLovin SDK's AppLovinAdSize (not served by any registry here): only the members the plug-in calls.
package com.applovin.sdk;

public enum AppLovinAdSize { INTERSTITIAL }
