// Stand-in for the engine's JNLua-style LuaState (its maker's fork, served by no registry): JNLua's stack
// rules over LuaJ. Inside a JavaFunction, indexes 1..n are its arguments and negative indexes count from the
// top. Every entry into Lua holds this object's lock.
package com.naef.jnlua;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.luaj.vm2.Globals;
import org.luaj.vm2.LuaError;
import org.luaj.vm2.LuaTable;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.Varargs;
import org.luaj.vm2.lib.VarArgFunction;
import org.luaj.vm2.lib.jse.JsePlatform;

public class LuaState {
    private final Globals globals = JsePlatform.standardGlobals();
    private ArrayList<LuaValue> stack = new ArrayList<>();

    private LuaValue get(int index) {
        int i = index > 0 ? index : stack.size() + 1 + index;
        return i >= 1 && i <= stack.size() ? stack.get(i - 1) : null;
    }

    private static LuaError argError(int index, String expected, LuaValue v) {
        return new LuaError("bad argument #" + index + " (" + expected + " expected, got " + (v == null ? "no value" : v.typename()) + ")");
    }

    public synchronized void load(String chunk, String chunkName) {
        stack.add(globals.load(chunk, chunkName));
    }

    /** Calls the function below the nargs arguments on top of the stack and pushes nresults results. */
    public synchronized void call(int nargs, int nresults) {
        int base = stack.size() - nargs - 1;
        LuaValue function = stack.get(base);
        LuaValue[] args = stack.subList(base + 1, stack.size()).toArray(new LuaValue[nargs]);
        stack.subList(base, stack.size()).clear();
        Varargs results = function.invoke(LuaValue.varargsOf(args));
        // A negative nresults, such as JNLua's MULTRET, pushes nothing here, whereas JNLua pushes
        // every result for it.
        for (int i = 1; i <= nresults; i++) {
            stack.add(results.arg(i));
        }
    }

    public synchronized void pushJavaFunction(JavaFunction function) {
        stack.add(wrap(function));
    }

    public synchronized void pushJavaObject(Object object) {
        stack.add(toLua(object));
    }

    public synchronized void pushBoolean(boolean b) {
        stack.add(LuaValue.valueOf(b));
    }

    public synchronized void pushNumber(double n) {
        stack.add(LuaValue.valueOf(n));
    }

    public synchronized void pushValue(int index) {
        stack.add(get(index));
    }

    public synchronized int pushModuleTable(ModuleFunction[] functions) {
        LuaTable table = new LuaTable();
        for (ModuleFunction f : functions) {
            table.set(f.name, wrap(f.function));
        }
        stack.add(table);
        return 1;
    }

    public synchronized void getGlobal(String name) {
        stack.add(globals.get(name));
    }

    public synchronized void setGlobal(String name) {
        globals.set(name, stack.remove(stack.size() - 1));
    }

    public synchronized void getField(int index, String key) {
        stack.add(get(index).get(key));
    }

    public synchronized void pop(int count) {
        stack.subList(stack.size() - count, stack.size()).clear();
    }

    public synchronized boolean isNone(int index) {
        return get(index) == null;
    }

    public synchronized boolean isNil(int index) {
        LuaValue v = get(index);
        return v != null && v.isnil();
    }

    public synchronized boolean isTable(int index) {
        LuaValue v = get(index);
        return v != null && v.istable();
    }

    public synchronized boolean isFunction(int index) {
        LuaValue v = get(index);
        return v != null && v.isfunction();
    }

    public synchronized String checkString(int index) {
        LuaValue v = get(index);
        if (v == null || !v.isstring()) {
            throw argError(index, "string", v);
        }
        return v.tojstring();
    }

    /** A table's string-keyed entries; tables become Lists (sequences) or Maps, functions stay Lua values. */
    public synchronized <T> HashMap<String, T> checkStringKeysMap(int index, Class<T> type) {
        LuaValue v = get(index);
        if (v == null || !v.istable()) {
            throw argError(index, "table", v);
        }
        return stringKeysMap(v, type);
    }

    public synchronized Object toJavaObject(int index) {
        return toJava(get(index));
    }

    private <T> HashMap<String, T> stringKeysMap(LuaValue table, Class<T> type) {
        HashMap<String, T> map = new HashMap<>();
        for (Varargs entry = table.next(LuaValue.NIL); !entry.arg1().isnil(); entry = table.next(entry.arg1())) {
            LuaValue value = entry.arg(2);
            if (entry.arg1().type() == LuaValue.TSTRING) {
                map.put(entry.arg1().tojstring(), type.cast(type == String.class && value.isstring() ? value.tojstring() : toJava(value)));
            }
        }
        return map;
    }

    private Object toJava(LuaValue v) {
        switch (v == null ? LuaValue.TNIL : v.type()) {
            case LuaValue.TNIL: return null;
            case LuaValue.TBOOLEAN: return v.toboolean();
            case LuaValue.TNUMBER: return v.todouble();
            case LuaValue.TSTRING: return v.tojstring();
            case LuaValue.TTABLE:
                int n = v.length();
                if (n > 0 && ((LuaTable) v).keyCount() == n) {
                    List<Object> list = new ArrayList<>();
                    for (int i = 1; i <= n; i++) {
                        list.add(toJava(v.get(i)));
                    }
                    return list;
                }
                return stringKeysMap(v, Object.class);
            default: return v;
        }
    }

    private LuaValue toLua(Object o) {
        if (o == null) return LuaValue.NIL;
        if (o instanceof LuaValue) return (LuaValue) o;
        if (o instanceof String) return LuaValue.valueOf((String) o);
        if (o instanceof byte[]) return LuaValue.valueOf((byte[]) o);
        if (o instanceof Boolean) return LuaValue.valueOf((Boolean) o);
        if (o instanceof Number) return LuaValue.valueOf(((Number) o).doubleValue());
        if (o instanceof Map) {
            LuaTable table = new LuaTable();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                table.set(toLua(e.getKey()), toLua(e.getValue()));
            }
            return table;
        }
        return LuaValue.userdataOf(o);
    }

    /** A Lua function that runs the JavaFunction in a frame of its own; a Java exception becomes a Lua error. */
    private LuaValue wrap(final JavaFunction function) {
        return new VarArgFunction() {
            @Override
            public Varargs invoke(Varargs args) {
                synchronized (LuaState.this) {
                    ArrayList<LuaValue> caller = stack;
                    stack = new ArrayList<>();
                    for (int i = 1; i <= args.narg(); i++) {
                        stack.add(args.arg(i));
                    }
                    try {
                        int n = function.invoke(LuaState.this);
                        return LuaValue.varargsOf(stack.subList(stack.size() - n, stack.size()).toArray(new LuaValue[n]));
                    } catch (LuaError e) {
                        throw e;
                    } catch (RuntimeException e) {
                        throw new LuaError(e);
                    } finally {
                        stack = caller;
                    }
                }
            }
        };
    }
}
