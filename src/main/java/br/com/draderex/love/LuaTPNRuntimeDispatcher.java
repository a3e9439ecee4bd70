package br.com.draderex.love;

import br.com.draderex.tpnlibrary.TPNRuntimeTask;
import br.com.draderex.tpnlibrary.TPNRuntimeTaskDispatcher;

import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;

import java.util.ArrayList;

/**
 * Queues tasks from any thread; the game's Lua runs them, in order, each time it calls
 * _flushNativeCallbacks().
 */
public class LuaTPNRuntimeDispatcher implements TPNRuntimeTaskDispatcher {

    /**
     * Only touched under the lock; takeTasks swaps in a fresh list rather than clearing this one.
     */
    private ArrayList<TPNRuntimeTask> tasks = new ArrayList<>();

    @Override
    public synchronized void send(TPNRuntimeTask task) {
        tasks.add(task);
    }

    /**
     * Takes the tasks queued until now; what they queue themselves waits for the next flush.
     */
    private synchronized ArrayList<TPNRuntimeTask> takeTasks() {
        ArrayList<TPNRuntimeTask> queued = tasks;
        tasks = new ArrayList<>();
        return queued;
    }

    public JavaFunction getLuaFlushNativeCallbacks() {
        return new JavaFunction() {
            @Override
            public int invoke(LuaState L) {
                // The tasks run outside the lock. A task that sends another adds it to the new
                // list, not the one being iterated, so it runs at the next flush.
                for (TPNRuntimeTask task : takeTasks()) {
                    task.executeUsing(L);
                }
                // Returns nothing to Lua.
                return 0;
            }
        };
    }
}
