package br.com.draderex.tpnlibrary;

/**
 * Queues tasks for Lua; send may be called from any thread.
 */
public interface TPNRuntimeTaskDispatcher {
    /**
     * LuaTPNRuntimeDispatcher only holds the task. It runs at the game's next flush.
     */
    void send(TPNRuntimeTask task);
}
