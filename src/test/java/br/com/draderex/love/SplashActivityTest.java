/*
 * Builds SplashActivity under Robolectric and checks four things: it forwards the launch intent's
 * data and extras to LoveActivity and finishes, it asks for two permissions unless both are
 * already granted, it starts PushService, and it wires a local broadcast on the getui action to a
 * receiver that logs under "MyReceiver".
 */
package br.com.draderex.love;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.abc.abc.getui.PushService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    /**
     * Order matters, since assertArrayEquals compares against the requested array position by
     * position.
     */
    private static final String[] PERMISSIONS = {"android.permission.READ_PHONE_STATE", "android.permission.WRITE_EXTERNAL_STORAGE"};

    @Test
    public void startsLoveActivityWithItsIntentAndSetsUpPush() {
        Intent launch = new Intent(Intent.ACTION_VIEW, Uri.parse("game://open")).putExtra("notification_type", "gift");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();

        Intent started = shadowOf(splash).getNextStartedActivity();
        // Skips started intents that have no component until the explicit LoveActivity intent
        // appears.
        while (started.getComponent() == null) {
            started = shadowOf(splash).getNextStartedActivity();
        }
        assertEquals(LoveActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("game://open", started.getDataString());
        assertEquals("gift", started.getStringExtra("notification_type"));
        assertTrue(splash.isFinishing());

        // The last permission request the activity made, or null if it made none, as the second
        // test relies on.
        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        assertArrayEquals(PERMISSIONS, request.requestedPermissions);

        Application app = RuntimeEnvironment.getApplication();
        assertEquals(PushService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // The broadcast is only delivered once the main looper is idled on the next line, and the
        // receiver then logs its extras as "msg=hello".
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("com.abc.abc.getui.BROADCAST").putExtra("msg", "hello"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowLog.getLogsForTag("MyReceiver").get(0).msg.contains("msg=hello"));
    }

    @Test
    public void asksNothingWhenBothPermissionsAreGranted() {
        // Granted before the activity is built, so the check made during setup finds both
        // permissions held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertNull(shadowOf(splash).getLastRequestedPermission());
    }
}
