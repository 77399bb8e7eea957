package com.alvavex.svenbenny.mibkit.utils;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

/**
 * A thread pool whose workers wait before each task while it is paused. A task that has already
 * started runs on; an interrupt ends the wait and lets the task start.
 */
public class PausableThreadPoolExecutor extends ThreadPoolExecutor {
    private final ReentrantLock mPauseLock = new ReentrantLock();
    private final Condition mUnpaused = mPauseLock.newCondition();
    private boolean mPaused;

    public PausableThreadPoolExecutor(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit, BlockingQueue<Runnable> workQueue) {
        super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue);
    }

    @Override
    protected void beforeExecute(Thread t, Runnable r) {
        // The wait runs on the worker thread, after super and just before the task runs.
        super.beforeExecute(t, r);
        mPauseLock.lock();
        try {
            // A loop, not an if: it covers spurious wakeups and a pause set again before this
            // worker woke.
            while (mPaused) {
                mUnpaused.await();
            }
        } catch (InterruptedException e) {
            // Restores the interrupt for the task to see. The task then starts even though the
            // pool may still be paused.
            t.interrupt();
        } finally {
            mPauseLock.unlock();
        }
    }

    public void pause() {
        mPauseLock.lock();
        try {
            // Tasks already running go on. Workers still take queued tasks and hold them waiting.
            mPaused = true;
        } finally {
            mPauseLock.unlock();
        }
    }

    public void resume() {
        mPauseLock.lock();
        try {
            mPaused = false;
            // signalAll wakes every waiting worker, not just one.
            mUnpaused.signalAll();
        } finally {
            mPauseLock.unlock();
        }
    }
}
