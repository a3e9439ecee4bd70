/*
 * Acts as a launch screen. It applies the configured orientation, hands a copy of its launch
 * intent to LoveActivity and finishes. It then requests phone-state and storage permissions and
 * starts the push SDK. SavesRestoring.DoSmth runs first, before anything else in onCreate.
 */
package br.com.draderex.love;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;

import com.abc.abc.getui.IntentService;
import com.abc.abc.getui.MyReceiver;
import com.abc.abc.getui.PushService;
import com.igexin.sdk.PushManager;
import com.savegame.SavesRestoring;

public class SplashActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        SavesRestoring.DoSmth(this);
        final int orientation = getResources().getInteger(R.integer.screen_orientation);
        final int current = getRequestedOrientation();
        if (current != orientation) {
            setRequestedOrientation(orientation);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_layout);

        // Copying the launch intent carries its data and extras, such as notification_type and
        // custom, over to LoveActivity.
        Intent intent = new Intent(getIntent());
        intent.setClass(this, LoveActivity.class);
        startActivity(intent);
        finish();
        checkPermision();
        initGeTui();
    }

    public void initGeTui() {
        // The receiver is registered through LocalBroadcastManager, so it hears only in-process
        // broadcasts with this action and the default category.
        MyReceiver myReceiver = new MyReceiver(this);
        IntentFilter filter = new IntentFilter("com.abc.abc.getui.BROADCAST");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(this).registerReceiver(myReceiver, filter);

        // Both push calls use the application context rather than this activity, which is already
        // finishing.
        PushManager.getInstance().initialize(this.getApplicationContext(), PushService.class);

        // 注册个推的自定义消息接收服务
        PushManager.getInstance().registerPushIntentService(this.getApplicationContext(), IntentService.class);
    }


    public void checkPermision() {
        // Runtime permission requests exist only from API 23; earlier releases grant these
        // permissions at install.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            final String[] neededPermissions = new String[2];

            neededPermissions[0] = "android.permission.READ_PHONE_STATE";
            neededPermissions[1] = "android.permission.WRITE_EXTERNAL_STORAGE";

            // Requests the whole set whenever any of them is still missing
            for (int i = 0; i < neededPermissions.length; i++) {
                if (ContextCompat.checkSelfPermission(this, neededPermissions[i]) != PackageManager.PERMISSION_GRANTED) {
                    // One request covers the whole set, so the check stops at the first missing one.
                    ActivityCompat.requestPermissions(this, neededPermissions, 1);
                    break;
                }
            }
        }
    }
}
