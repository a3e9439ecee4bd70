package br.com.draderex.love;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Boots LoveActivity as the program does and runs Lua in its state. The Lua function rec(...) appends
 * its arguments to the global string log, so a test reads what reached Lua in order.
 */
public abstract class GameTestBase {

    protected ActivityController<LoveActivity> controller;
    protected LoveActivity activity;

    protected LoveActivity launch(Intent intent) {
        controller = Robolectric.buildActivity(LoveActivity.class, intent).setup();
        activity = controller.get();
        // Run after setup, replacing any earlier log. select('#') counts trailing nils, so
        // rec('a', nil) logs "a,nil;". The parentheses keep only the i-th value.
        lua("log = ''\n"
                + "function rec(...)\n"
                + "  local parts = {}\n"
                + "  for i = 1, select('#', ...) do parts[i] = tostring((select(i, ...))) end\n"
                + "  log = log .. table.concat(parts, ',') .. ';'\n"
                + "end\n"
                + "Runtime = {}\n"
                + "function Runtime:dispatchEvent(e) rec(e.name, e.type, e.url) end");
        return activity;
    }

    protected LoveActivity launch() {
        return launch(new Intent());
    }

    protected void lua(String code) {
        LuaState L = activity.getLuaState();
        // Holds L's monitor while loading and running the code.
        synchronized (L) {
            L.load(code, "=test");
            L.call(0, 0);
        }
    }

    protected void setGlobal(String name, JavaFunction function) {
        LuaState L = activity.getLuaState();
        synchronized (L) {
            // Binds the function to a Lua global so Lua code can call it by name.
            L.pushJavaFunction(function);
            L.setGlobal(name);
        }
    }

    protected String log() {
        LuaState L = activity.getLuaState();
        synchronized (L) {
            L.getGlobal("log");
            String log = L.checkString(-1);
            L.pop(1);
            return log;
        }
    }

    /** A frame as the start runs it: the main looper's pending work, then the game flushes its callbacks. */
    protected String frame() {
        // Runs work posted to the main looper first, so the tasks it queues are in this flush.
        shadowOf(Looper.getMainLooper()).idle();
        lua("_flushNativeCallbacks()");
        return log();
    }

    /** Waits up to ten seconds for the log to contain the text (callbacks from OkHttp's threads). */
    protected String awaitLog(String text) throws InterruptedException {
        // 1000 tries, 10 ms apart: at most about 10 seconds.
        for (int i = 0; i < 1000 && !log().contains(text); i++) {
            Thread.sleep(10);
        }
        return log();
    }
}
