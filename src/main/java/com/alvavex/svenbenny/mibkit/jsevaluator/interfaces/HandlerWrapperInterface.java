package com.alvavex.svenbenny.mibkit.jsevaluator.interfaces;

/**
 * Runs code on the thread of a handler.
 */
public interface HandlerWrapperInterface {
    /**
     * Queues the runnable to run on that handler's thread.
     */
    void post(Runnable runnable);
}
