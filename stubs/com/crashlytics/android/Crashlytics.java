// Stand-in for Crashlytics (not served by any registry here): exceptions are only logged through android.util.Log; nothing is sent anywhere.
package com.crashlytics.android;

import android.util.Log;
import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
    public static void logException(Throwable t) {
        Log.e("Crashlytics", "logged exception", t);
    }
}
