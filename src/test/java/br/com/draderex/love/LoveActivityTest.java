/*
 * Boots the game activity under Robolectric and checks what start-up sets up: Firebase apps,
 * orientation, splash and crash reporting. It also checks which launch events reach the Lua
 * Runtime, in what order, and how the screen-off broadcast and window focus change behaviour.
 */
package br.com.draderex.love;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.firebase.FirebaseApp;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class LoveActivityTest extends GameTestBase {

    @Test
    public void bootsFirebaseOrientationSplashAndCrashReporting() {
        launch();
        // The second launch checks that booting again still leaves exactly the three Firebase
        // apps.
        launch();
        List<String> names = new ArrayList<>();
        for (FirebaseApp app : FirebaseApp.getApps(activity)) {
            names.add(app.getName());
        }
        assertEquals(3, names.size());
        assertTrue(names.containsAll(List.of("[DEFAULT]", "devAuthServer", "prodAuthServer")));
        assertEquals(activity.getResources().getInteger(R.integer.screen_orientation), activity.getRequestedOrientation());

        ViewGroup engineLayout = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(engineLayout.getChildAt(0) instanceof ImageView);
        activity.removeSplash();
        assertEquals(0, engineLayout.getChildCount());

        boolean handedOn = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Crashlytics")) {
            // Passes when at least one entry logged under the Crashlytics tag carries an
            // UnsatisfiedLinkError.
            handedOn |= item.throwable instanceof UnsatisfiedLinkError;
        }
        assertTrue(handedOn);
    }

    @Test
    public void deepLinkAndNotificationReachRuntime() {
        launch();
        // Without a deep link only the start event arrives, and its url is nil.
        assertEquals("system,applicationStart,nil;", frame());

        Bundle custom = new Bundle();
        custom.putString("gift", "gold");
        launch(new Intent(Intent.ACTION_VIEW, Uri.parse("game://open/level"))
                .putExtra("notification_type", "reward")
                .putExtra("custom", custom));
        // Replaced after the launch but before the frame; this works because the launch events
        // wait in the queue until the flush.
        lua("function Runtime:dispatchEvent(e) rec(e.name, e.type, e.url, e.custom and e.custom.gift) end");
        // Expected order: the deep link's open event with its url, then the notification with its
        // type and the gift from the custom bundle, then the start event.
        assertEquals("system,applicationOpen,game://open/level,nil;notification,reward,nil,gold;system,applicationStart,nil,nil;", frame());
    }

    @Test
    public void screenOffPausesTheGameAndFocusGoesImmersive() {
        launch();
        lua("function love.update(dt) rec('update', dt) end");
        activity.runFrame(0.5);
        activity.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // Flushes the start event queued at launch, which is why it follows the first update in
        // the log.
        frame();
        activity.runFrame(0.5);
        // Only one update is logged, because the frame run after the screen-off broadcast does not
        // reach love.update.
        assertEquals("update,0.5;system,applicationStart,nil;", log());

        controller.windowFocusChanged(true);
        int flags = activity.getWindow().getDecorView().getSystemUiVisibility();
        // Masking keeps only the three immersive flags, so other visibility bits on the decor view
        // do not affect the check.
        assertEquals(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN,
                flags & (View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN));
    }
}
