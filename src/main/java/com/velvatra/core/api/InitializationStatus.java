/*
 * Initialization states, each with a fixed integer code: -2 while initializing, 0 on failure and 1
 * on success.
 */
package com.velvatra.core.api;

public enum InitializationStatus {
    INITIALIZING(-2),
    INITIALIZED_FAILURE(0),
    INITIALIZED_SUCCESS(1);

    private final int code;

    InitializationStatus(int code) {
        this.code = code;
    }

    public final int getCode() {
        return code;
    }

}
