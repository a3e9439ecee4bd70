// Stand-in for the Getui IntentService declared in the manifest (not served by any registry here): a plain service that does nothing.
package com.abc.abc.getui;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class IntentService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
