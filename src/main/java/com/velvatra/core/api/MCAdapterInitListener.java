package com.velvatra.core.api;

/**
 * How an adapter reports the end of its SDK's initialisation.
 */
public interface MCAdapterInitListener {

    void onCompletion(InitializationStatus status, String description);
}
