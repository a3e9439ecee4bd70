/*
 * Starts the game by hand under Robolectric: it builds a launcher intent from the url,
 * notification and custom system properties and lets SplashActivity hand on its intent. It then
 * builds LoveActivity from that intent and runs the game script. Frames are stepped at about 16 ms
 * until the game quits or 30 seconds pass.
 */
package br.com.draderex.love;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The start, skipped by the default test run: Robolectric plays Android's part and the engine stand-in runs
 * the game. mvn -q test -Dtest=Start [-Dgame=FILE] [-Durl=URL] [-Dnotification=TYPE -Dcustom=k=v,k=v]
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        if (System.getProperty("url") != null) {
            launch.setData(Uri.parse(System.getProperty("url")));
        }
        if (System.getProperty("notification") != null) {
            Bundle custom = new Bundle();
            // The limit of 2 keeps any further '=' in the value, so "a=b=c" gives a -> "b=c",
            // while pieces without '=' (including the lone "" from the default) are skipped.
            for (String pair : System.getProperty("custom", "").split(",")) {
                String[] keyValue = pair.split("=", 2);
                if (keyValue.length == 2) {
                    custom.putString(keyValue[0], keyValue[1]);
                }
            }
            launch.putExtra("notification_type", System.getProperty("notification")).putExtra("custom", custom);
        }

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        // Ignores started intents with no component, as SplashActivityTest does.
        while (next.getComponent() == null) {
            next = shadowOf(splash).getNextStartedActivity();
        }
        ActivityController<LoveActivity> controller = Robolectric.buildActivity(LoveActivity.class, next).setup();
        // Reports window focus before the game runs.
        controller.windowFocusChanged(true);
        LoveActivity game = controller.get();
        game.runGame(System.getProperty("game", "example/main.lua"));

        long end = System.currentTimeMillis() + 30000;
        while (!game.hasQuit() && System.currentTimeMillis() < end) {
            // Each step runs main-looper tasks due within 16 ms, advances the game by 0.016 s and
            // then sleeps 16 ms of real time for pacing.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            game.runFrame(0.016);
            Thread.sleep(16);
        }
        // Pausing, stopping and destroying let lifecycle listeners release what the game started.
        controller.pause().stop().destroy();
    }
}
