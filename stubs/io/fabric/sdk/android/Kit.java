// Stand-in for Fabric's Kit (not served by any registry here): base of kits, with a hook Fabric.with calls.
package io.fabric.sdk.android;

import android.content.Context;

public abstract class Kit {
    protected void onStart(Context context) {
    }
}
