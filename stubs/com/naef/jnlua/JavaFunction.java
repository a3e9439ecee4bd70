// Stand-in for the engine's JNLua binding (its maker's fork, served by no registry): a Java function callable from Lua.
package com.naef.jnlua;

public interface JavaFunction {
    /** Arguments are at indexes 1..n; returns how many values it left on top of the stack as results. */
    int invoke(LuaState L);
}
