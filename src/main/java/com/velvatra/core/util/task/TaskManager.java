/*
 * A process-wide singleton holding two thread pools and one dedicated looper thread. execute wraps
 * a Runnable in a named ThreadTask and hands it to the cached pool. postToLoadThread queues work
 * on the "velvatra_load_thread" HandlerThread, which is started in the constructor.
 */
package com.velvatra.core.util.task;

import android.os.Handler;
import android.os.HandlerThread;

import com.velvatra.core.util.AdLogger;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class TaskManager {
    private static final String TAG = "TaskManager";

    private static TaskManager instance;

    private final ExecutorService cachedPool;

    private final ExecutorService fixedPool;

    private final Handler handler;

    private final HandlerThread handlerThread;

    private TaskManager() {
        // With no core threads and a SynchronousQueue, each task goes straight to an idle thread
        // or a new one, so concurrent tasks never wait. Threads that stay idle for 30 seconds end.
        cachedPool = new ThreadPoolExecutor(0,
                Integer.MAX_VALUE,
                30, TimeUnit.SECONDS,
                new SynchronousQueue<Runnable>());
        // Four threads, reachable only through getFixedPool. execute does not use this pool.
        fixedPool = Executors.newFixedThreadPool(4);
        // init handler thread
        handlerThread = new HandlerThread("velvatra_load_thread");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
    }

    /**
     * Created lazily on first call. The null check inside the lock keeps two racing callers from
     * building two instances.
     */
    public static TaskManager getInstance() {
        if (instance == null) {
            synchronized (TaskManager.class) {
                if (instance == null) {
                    instance = new TaskManager();
                }
            }
        }
        return instance;
    }

    public final ExecutorService getCachedPool() {
        return cachedPool;
    }

    public final ExecutorService getFixedPool() {
        return fixedPool;
    }

    public final void execute(String threadName, final Runnable runnable) {
        if (runnable != null) {
            final long initialDelay = 0;
            ThreadTask threadTask = new ThreadTask() {
                @Override
                public final void doWork() {
                    if (initialDelay > 0) {
                        try {
                            Thread.sleep(initialDelay);
                        } catch (InterruptedException ignore) {
                            // do nothing
                        }
                    }
                    AdLogger.logInfo("t","thread-" + getDelay());
                    runnable.run();
                }
            };
            // Stores the submission time in epoch seconds, which doWork logs as "thread-" followed
            // by that number.
            threadTask.setDelay((int) (System.currentTimeMillis() / 1000L));
            threadTask.setThreadName(threadName);
            // A null runnable is dropped silently by the check above.
            cachedPool.execute(threadTask);
        }
    }

    public final void executeOnSubThread(Runnable runnable) {
        execute("velvatra_sub_thread", runnable);
    }

    public final void postToLoadThread(Runnable runnable) {
        if (handler == null) {
            return;
        }
        if (runnable != null) {
            // Posted runnables run one at a time, in the order they were posted, on the single
            // load thread.
            handler.post(runnable);
        }
    }

    /**
     * Behaves like executeOnSubThread, but names the thread "velvatra_agent_thread".
     */
    private void executeOnAgentThread(Runnable runnable) {
        execute("velvatra_agent_thread", runnable);
    }
}
