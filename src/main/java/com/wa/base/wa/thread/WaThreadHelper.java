/*
 * Starts the single WA handler thread on first use, under a lock so concurrent callers share it;
 * getLooper waits until the thread's looper is ready.
 */
package com.wa.base.wa.thread;

import android.os.HandlerThread;
import android.os.Looper;

/**
 * The one WA thread: events are recorded, saved and uploaded on its looper.
 */
public class WaThreadHelper {
    private static HandlerThread sWaThread;

    public static synchronized Looper getWaLooper() {
        if (sWaThread == null) {
            sWaThread = new HandlerThread("wa");
            sWaThread.start();
        }
        return sWaThread.getLooper();
    }
}
