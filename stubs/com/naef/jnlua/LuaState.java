// Replacement for JNLua, which is not served: the members that the app calls, handing the Lua work to LuaJ.
package com.naef.jnlua;

import org.luaj.vm2.Globals;
import org.luaj.vm2.LuaTable;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.Varargs;
import org.luaj.vm2.lib.VarArgFunction;
import org.luaj.vm2.lib.jse.JsePlatform;

import java.util.ArrayList;
import java.util.List;

public class LuaState {
    private final Globals globals = JsePlatform.standardGlobals();
    /** The stack of the running Java function, or of the caller outside one. */
    private List<LuaValue> stack = new ArrayList<LuaValue>();

    private LuaValue at(int index) {
        return index <= stack.size() ? stack.get(index - 1) : LuaValue.NIL;
    }

    public String checkString(int index) {
        LuaValue value = at(index);
        if (!value.isstring()) {
            LuaValue.argerror(index, "string expected, got " + value.typename());
        }
        return value.tojstring();
    }

    public boolean checkBoolean(int index) {
        LuaValue value = at(index);
        if (!value.isboolean()) {
            LuaValue.argerror(index, "boolean expected, got " + value.typename());
        }
        return value.toboolean();
    }

    public void pushBoolean(boolean b) {
        stack.add(LuaValue.valueOf(b));
    }

    public void pop(int count) {
        stack.subList(stack.size() - count, stack.size()).clear();
    }

    /** Sets a global table of the functions and leaves it on the stack. */
    public void register(String moduleName, NamedJavaFunction[] functions) {
        LuaTable table = new LuaTable();
        for (NamedJavaFunction function : functions) {
            table.set(function.getName(), wrap(function));
        }
        globals.set(moduleName, table);
        stack.add(table);
    }

    public void register(NamedJavaFunction function) {
        globals.set(function.getName(), wrap(function));
    }

    /** Pushes the compiled chunk as a function. */
    public void load(String chunk, String chunkName) {
        stack.add(globals.load(chunk, chunkName));
    }

    /** Calls the function below the top argCount values and pushes returnCount of its results. */
    public void call(int argCount, int returnCount) {
        List<LuaValue> call = stack.subList(stack.size() - argCount - 1, stack.size());
        LuaValue function = call.get(0);
        Varargs args = LuaValue.varargsOf(call.subList(1, call.size()).toArray(new LuaValue[0]));
        call.clear();
        Varargs results = function.invoke(args);
        for (int i = 1; i <= returnCount; i++) {
            stack.add(results.arg(i));
        }
    }

    private LuaValue wrap(final NamedJavaFunction function) {
        return new VarArgFunction() {
            @Override
            public Varargs invoke(Varargs args) {
                List<LuaValue> caller = stack;
                stack = new ArrayList<LuaValue>();
                for (int i = 1; i <= args.narg(); i++) {
                    stack.add(args.arg(i));
                }
                try {
                    int count = function.invoke(LuaState.this);
                    return LuaValue.varargsOf(stack.subList(stack.size() - count, stack.size()).toArray(new LuaValue[0]));
                } finally {
                    stack = caller;
                }
            }
        };
    }
}
