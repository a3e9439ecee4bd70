package br.com.draderex.tpnlibrary;

import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

import org.love2d.android.LuaCallback;

/**
 * A Lua function such as registerInterstitialClosedCallback: Lua calls it with the function to keep, and a
 * later call replaces it. Java then calls the kept function through the runtime task dispatcher.
 */
public class CallbackFunction implements NamedJavaFunction {

    private final String name;
    /**
     * Volatile because Lua's thread sets it while any thread may read it in callFunctionWith.
     */
    private volatile LuaCallback function;

    public CallbackFunction(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public int invoke(LuaState L) {
        // Keeps argument 1 and replaces any function kept before.
        function = LuaCallback.fromLua(L, 1);
        return 0;
    }

    /**
     * May be called from any thread; the kept function gets the arguments at the next flush. With no
     * function kept, nothing happens.
     */
    public void callFunctionWith(final Object... args) {
        // Read once, so a discard or replacement after this line still lets the function kept at
        // call time run at flush.
        final LuaCallback callback = function;
        if (callback != null) {
            // Needs a dispatcher set in TPNEnvironment first.
            TPNEnvironment.dispatchRuntimeTask(new TPNRuntimeTask() {
                @Override
                public void executeUsing(LuaState L) {
                    callback.invokeWith(args);
                }
            });
        }
    }

    public void discard() {
        function = null;
    }
}
