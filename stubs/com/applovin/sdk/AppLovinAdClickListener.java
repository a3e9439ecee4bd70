// Stand-in for the AppLovin SDK's AppLovinAdClickListener (not served by any registry here): only the members the plug-in calls.
package com.applovin.sdk;

public interface AppLovinAdClickListener { void adClicked(AppLovinAd ad); }
