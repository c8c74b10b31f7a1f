/*
 * A Runnable base class that renames the running thread before calling doWork. Subclasses supply
 * doWork, and TaskManager sets the name and delay before submitting the task.
 */
package com.velvatra.core.util.task;

public abstract class ThreadTask implements Runnable {

    public static final int PRIORITY_LOW = 1;

    public static final int PRIORITY_MEDIUM = 2;

    public static final int PRIORITY_HIGH = 3;

    protected TaskCallback callback;

    protected int priority = PRIORITY_LOW;

    private long delay = 0;

    private String threadName = "velvatra_default_thread";

    public abstract void doWork();

    public final void setDelay(long delay) {
        this.delay = delay;
    }

    public final long getDelay() {
        return delay;
    }

    private void setCallback(TaskCallback callback) {
        this.callback = callback;
    }

    public final void setThreadName(String threadName) {
        this.threadName = threadName;
    }

    private String getThreadName() {
        return threadName;
    }

    @Override
    public void run() {
        // The name stays on the pooled thread after doWork returns, until the next task renames
        // it.
        Thread.currentThread().setName(threadName);
        doWork();
    }

    protected boolean active = true;
}
