// Stand-in for the engine's LuaCallback (its maker's fork, served by no registry): a Lua function kept for a
// later call. It may be called from any thread: the call is made at once, holding the Lua state's lock.
package org.love2d.android;

import com.naef.jnlua.LuaState;

import org.luaj.vm2.LuaError;

public class LuaCallback {
    private final LuaState L;
    private final Object function;

    private LuaCallback(LuaState L, Object function) {
        this.L = L;
        this.function = function;
    }

    public static LuaCallback fromLua(LuaState L, int index) {
        if (!L.isFunction(index)) {
            throw new LuaError("bad argument #" + index + " (function expected)");
        }
        return new LuaCallback(L, L.toJavaObject(index));
    }

    /** Maps become tables, byte[] Lua strings, null nil; strings, booleans and numbers stay themselves. */
    public void invokeWith(Object... args) {
        synchronized (L) {
            L.pushJavaObject(function);
            for (Object arg : args) {
                L.pushJavaObject(arg);
            }
            L.call(args.length, 0);
        }
    }
}
