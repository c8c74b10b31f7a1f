/*
 * Start and finish hooks that a ThreadTask can hold.
 */
package com.velvatra.core.util.task;

public interface TaskCallback {

    void onStart();

    void onFinish();
}
