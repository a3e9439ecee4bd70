// Stand-in for the IronSource SDK's IntegrationHelper (not served by any registry here): only the members the plug-in calls.
package com.ironsource.mediationsdk.integration;

import android.app.Activity;
import android.util.Log;
import com.ironsource.mediationsdk.IronSource;

public final class IntegrationHelper {
    private IntegrationHelper() {}

    public static void validateIntegration(Activity activity) {
        Log.i("IronSource", "Integration check: " + (activity == null ? "no activity, " : "") + IronSource.integrationReport());
    }
}
