package com.velvatra.core.api;

/**
 * Called once when a load round has finished, whatever its outcome.
 */
public interface MCAdExListener {

    void onAdLoadFinished();
}
