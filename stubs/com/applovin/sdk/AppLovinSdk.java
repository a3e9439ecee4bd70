// Stand-in for the AppLovin SDK's AppLovinSdk (not served by any registry here): only the members the plug-in calls.
package com.applovin.sdk;

import android.content.Context;

public final class AppLovinSdk {
    private static final AppLovinSdk INSTANCE = new AppLovinSdk();
    static boolean initialized;
    private final AppLovinAdService adService = new AppLovinAdService();

    private AppLovinSdk() {}

    public static void initializeSdk(Context context) { initialized = true; }

    public static AppLovinSdk getInstance(Context context) { return INSTANCE; }

    public AppLovinAdService getAdService() { return adService; }
}
