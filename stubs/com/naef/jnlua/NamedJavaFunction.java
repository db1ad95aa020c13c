// Replacement for JNLua, which is not served: a Java function that Lua calls by name.
package com.naef.jnlua;

public interface NamedJavaFunction {
    String getName();

    /** Called with the Lua arguments at stack places 1 to n; returns how many values on top go back. */
    int invoke(LuaState luaState);
}
