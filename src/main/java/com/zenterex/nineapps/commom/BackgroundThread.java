/*
 * Starts the thread on the first post and reuses it after that; the lock stops two first callers
 * from making two threads. Tasks run one by one in post order.
 */
package com.zenterex.nineapps.commom;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * one background looper for slow work
 */
public class BackgroundThread {
    private static Handler mHandler;

    public static synchronized void post(Runnable runnable) {
        if (mHandler == null) {
            HandlerThread thread = new HandlerThread("zenterex-background");
            thread.start();
            mHandler = new Handler(thread.getLooper());
        }
        mHandler.post(runnable);
    }
}
