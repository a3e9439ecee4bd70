/*
 * Tests the Java–Lua bridge, where work queued from Java reaches Lua only when a frame flushes it.
 * The applicationStart event queued at launch arrives at the first frame and only once.
 * CallbackFunction calls reach the last Lua function registered under their name, in call order,
 * and are dropped if nothing is registered or the callback was discarded. Activity lifecycle calls
 * reach TPNEnvironment listeners in order, and permission results reach Lua as a permissionResult
 * event.
 */
package br.com.draderex.love;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import br.com.draderex.tpnlibrary.CallbackFunction;
import br.com.draderex.tpnlibrary.TPNActivityListener;
import br.com.draderex.tpnlibrary.TPNEnvironment;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TPNRuntimeTest extends GameTestBase {

    @Test
    public void applicationStartReachesRuntimeAtTheFirstFlush() {
        launch();
        // Nothing reaches Lua before the first frame.
        assertEquals("", log());
        assertEquals("system,applicationStart,nil;", frame());
        // frame() returns the whole log, so an unchanged result means the start event is not sent
        // again.
        assertEquals("system,applicationStart,nil;", frame());
    }

    @Test
    public void callbacksArriveInOrderAtTheFlushAndOnlyWhileKept() {
        launch();
        frame();
        CallbackFunction callback = new CallbackFunction("registerTest");
        CallbackFunction unregistered = new CallbackFunction("registerOther");
        // Exposes the callback to Lua as the global registerTest.
        setGlobal(callback.getName(), callback);
        // The second registration replaces the first, which is why 'replaced' never appears.
        lua("registerTest(function() rec('replaced') end)\n"
                + "registerTest(function(a, b) rec('cb', a, type(b) == 'table' and b.k or b) end)");

        callback.callFunctionWith("a", 1);
        // The Java map arrives in Lua as a table, so b.k reads "v".
        callback.callFunctionWith(true, Collections.singletonMap("k", "v"));
        // Never registered in Lua, so this call is dropped and "never" stays out of the log.
        unregistered.callFunctionWith("never");
        assertEquals("system,applicationStart,nil;", log());
        assertEquals("system,applicationStart,nil;cb,a,1;cb,true,v;", frame());

        callback.discard();
        // After discard the callback is no longer kept, so this call changes nothing.
        callback.callFunctionWith("after");
        assertEquals("system,applicationStart,nil;cb,a,1;cb,true,v;", frame());
    }

    @Test
    public void listenersGetTheActivityLifecycle() {
        final StringBuilder seen = new StringBuilder();
        // Registered before launch so onCreate is seen too.
        TPNEnvironment.registerActivityListeners(new TPNActivityListener() {
            public void onCreate() { seen.append("create;"); }
            public void onStart() { seen.append("start;"); }
            public void onResume() { seen.append("resume;"); }
            public void onPause() { seen.append("pause;"); }
            public void onStop() { seen.append("stop;"); }
            public void onDestroy() { seen.append("destroy;"); }
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                seen.append("result ").append(requestCode).append(';');
            }
        });
        launch();
        // Sent between resume and pause, and it shows up in that position in the expected string.
        activity.onActivityResult(7, Activity.RESULT_OK, null);
        controller.pause().stop().destroy();
        assertEquals("create;start;resume;result 7;pause;stop;destroy;", seen.toString());
    }

    @Test
    public void permissionResultReachesLua() {
        launch();
        // Replaces Runtime:dispatchEvent so the test can record the event.
        lua("function Runtime:dispatchEvent(e)\n"
                + "  if e.name == 'permissionResult' then rec(e.requestCode, e.results.A, e.results.B) end\n"
                + "end");
        activity.onRequestPermissionsResult(1, new String[]{"A", "B"}, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        // GRANTED maps to true and DENIED to false, and the event is delivered at the frame.
        assertEquals("1,true,false;", frame());
    }
}
