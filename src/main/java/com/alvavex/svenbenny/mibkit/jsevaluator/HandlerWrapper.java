package com.alvavex.svenbenny.mibkit.jsevaluator;

import android.os.Handler;

import com.alvavex.svenbenny.mibkit.jsevaluator.interfaces.HandlerWrapperInterface;

public class HandlerWrapper implements HandlerWrapperInterface {
    private final Handler mHandler;

    public HandlerWrapper () {
        // Binds to the Looper of the constructing thread, so create this on the thread that should
        // run posted work.
        mHandler = new Handler();
    }

    /**
     * Posts a runnable to the thread this wrapper was created on.
     */
    @Override
    public void post(Runnable runnable) {
        mHandler.post(runnable);
    }
}
