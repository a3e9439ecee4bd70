// Stand-in for the engine's JNLua binding: one named entry of a module table.
package com.naef.jnlua;

public class ModuleFunction {
    final String name;
    final JavaFunction function;

    public ModuleFunction(String name, JavaFunction function) {
        this.name = name;
        this.function = function;
    }
}
