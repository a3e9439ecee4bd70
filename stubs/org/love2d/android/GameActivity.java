// Stand-in for the engine's GameActivity (a LÖVE-style engine, its maker's fork, served by no registry). No
// native engine runs here: the game's Lua runs on LuaJ on the main thread, one frame each runFrame call.
package org.love2d.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.ModuleFunction;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

public class GameActivity extends Activity {
    protected ViewGroup mLayout;
    protected ImageView customSplash;
    private LuaState luaState;
    private boolean paused;
    private volatile boolean quit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            System.loadLibrary("love");
        } catch (UnsatisfiedLinkError e) {
            logException(e);
        }
        mLayout = new FrameLayout(this);
        setContentView(mLayout);
        luaState = createLuaState();
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        paused = false;
    }

    protected void logException(UnsatisfiedLinkError e) {
        Log.e("GameActivity", "native engine missing", e);
    }

    protected void handleIntent(Intent intent) {
    }

    /** `require "plugin.NAME"` creates plugin.NAME.LuaLoader and invokes it; `love.event.quit()` ends the game. */
    public LuaState createLuaState() {
        LuaState L = new LuaState();
        L.load("local searcher, event = ...\ntable.insert(package.searchers, 1, searcher)\nlove = {event = event}", "=engine");
        L.pushJavaFunction(new JavaFunction() {
            @Override
            public int invoke(LuaState L) {
                String name = L.checkString(1);
                try {
                    L.pushJavaFunction((JavaFunction) Class.forName(name + ".LuaLoader").getDeclaredConstructor().newInstance());
                } catch (ReflectiveOperationException e) {
                    L.pushJavaObject("\n\tno class '" + name + ".LuaLoader'");
                }
                return 1;
            }
        });
        L.pushModuleTable(new ModuleFunction[]{new ModuleFunction("quit", new JavaFunction() {
            @Override
            public int invoke(LuaState L) {
                quit = true;
                return 0;
            }
        })});
        L.call(2, 0);
        return L;
    }

    public LuaState getLuaState() {
        return luaState;
    }

    public void removeSplash() {
        mLayout.removeView(customSplash);
    }

    public void handlePause() {
        paused = true;
    }

    public void enterImmersiveMode() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /** Runs the Lua file as the game, after the engine has taken its splash down. */
    public void runGame(String path) throws IOException {
        removeSplash();
        luaState.load(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8), "@" + path);
        luaState.call(0, 0);
    }

    /** The game's love.update(dt), unless the game is paused; the host runs the main looper's work first. */
    public void runFrame(double dt) {
        LuaState L = luaState;
        synchronized (L) {
            L.getGlobal("love");
            L.getField(-1, "update");
            if (!paused && L.isFunction(-1)) {
                L.pushNumber(dt);
                L.call(1, 0);
            } else {
                L.pop(1);
            }
            L.pop(1);
        }
    }

    public boolean hasQuit() {
        return quit;
    }
}
