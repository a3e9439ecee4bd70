// Stand-in for the engine's JNLua binding: a JavaFunction with the name it is registered under.
package com.naef.jnlua;

public interface NamedJavaFunction extends JavaFunction {
    String getName();
}
