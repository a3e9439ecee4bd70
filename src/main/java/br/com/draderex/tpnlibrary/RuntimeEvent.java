package br.com.draderex.tpnlibrary;

import com.naef.jnlua.LuaState;

import java.util.HashMap;

/**
 * A runtime event's fields, "name" among them. As a task it hands itself, as a Lua table, to the game's
 * Runtime:dispatchEvent; a game with no Runtime drops it.
 */
public class RuntimeEvent extends HashMap<String, Object> implements TPNRuntimeTask {

    public RuntimeEvent(String name) {
        put("name", name);
    }

    @Override
    public void executeUsing(LuaState L) {
        // Stack order: Runtime, then dispatchEvent, then Runtime again as self, then this event.
        L.getGlobal("Runtime");
        if (L.isTable(-1)) {
            L.getField(-1, "dispatchEvent");
            L.pushValue(-2);
            L.pushJavaObject(this);
            // The call pops the function and both arguments and leaves Runtime on the stack.
            L.call(2, 0);
        }
        // Removes Runtime, or the non-table value, so the stack ends as it began.
        L.pop(1);
    }
}
