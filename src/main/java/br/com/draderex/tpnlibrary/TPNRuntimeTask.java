package br.com.draderex.tpnlibrary;

import com.naef.jnlua.LuaState;

/**
 * Work for Lua, run on the Lua thread when the game flushes its native callbacks.
 */
public interface TPNRuntimeTask {
    /**
     * L is the state being flushed. Tasks run in the order they were sent.
     */
    void executeUsing(LuaState L);
}
