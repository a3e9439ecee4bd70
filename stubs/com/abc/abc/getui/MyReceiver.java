// Stand-in for the Getui receiver of the local "com.abc.abc.getui.BROADCAST" (not served by any registry here): logs the broadcast's extras.
package com.abc.abc.getui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class MyReceiver extends BroadcastReceiver {
    public MyReceiver(Context context) {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        StringBuilder s = new StringBuilder("broadcast");
        Bundle b = intent.getExtras();
        if (b != null) for (String k : b.keySet()) s.append(' ').append(k).append('=').append(b.get(k));
        Log.i("MyReceiver", s.toString());
    }
}
