/*
 * Process-wide scheduler that runs delayed callbacks on one dedicated background thread instead of
 * the caller's thread. getInstance creates it lazily with double-checked locking. postDelayed
 * queues a Runnable, and cancel removes pending posts of that same Runnable object, so a caller
 * must keep the reference it posted in order to cancel it.
 */
package com.velvatra.core.timer;

import android.os.Handler;
import android.os.HandlerThread;

public class TimeoutScheduler {

    /**
     * volatile so the double-checked lock in getInstance never hands another thread a partly built
     * instance.
     */
    private static volatile TimeoutScheduler instance;
    private Handler handler;
    private TimeoutScheduler() {
        HandlerThread ht = new HandlerThread("mc_timeout_handler");
        // The thread must be started before getLooper, which returns null for a thread that has
        // not been started.
        ht.start();
        handler = new Handler(ht.getLooper());
    }

    public static TimeoutScheduler getInstance() {
        if (instance == null) {
            synchronized (TimeoutScheduler.class) {
                if (instance == null) {
                    instance = new TimeoutScheduler();
                }
            }
        }
        return instance;
    }

    public final void postDelayed(Runnable run, long delayMillis) {
        if(handler != null){
            handler.postDelayed(run, delayMillis);
        }
    }

    public final void cancel(Runnable run) {
        // Removing a Runnable that already ran, or was never posted, does nothing.
        if(handler != null && run != null){
            handler.removeCallbacks(run);
        }
    }
}
