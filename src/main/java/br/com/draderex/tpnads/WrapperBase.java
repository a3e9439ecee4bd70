package br.com.draderex.tpnads;

import com.naef.jnlua.NamedJavaFunction;

import java.util.ArrayList;

/**
 * One ad format's bridge to Lua: the functions it adds to the plug-in's module, and the Lua references it
 * lets go when the activity is destroyed.
 */
public interface WrapperBase {
    /**
     * Called each time the module is built. Implementations append to the list and never clear it.
     */
    void addFunctions(ArrayList<NamedJavaFunction> luaFunctions);

    void discardReferences();
}
