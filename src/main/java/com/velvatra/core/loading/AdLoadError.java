/*
 * Load failure reported to the caller, holding an overall code and message plus a map of
 * per-adapter errors keyed by a string. Both code and message are final; the map is kept as passed
 * and may be null.
 */
package com.velvatra.core.loading;

import com.velvatra.core.api.MCAdapterError;
import com.velvatra.core.api.MCError;

import java.util.Map;

public final class AdLoadError implements MCError {

    private final int errorCode;
    private final String errorMessage;

    private Map<String, MCAdapterError> adapterErrorMap;

    /**
     * Uses the default code -5202 and no adapter error map.
     */
    public AdLoadError(String message) {
        this(-5202, message, null);
    }

    public AdLoadError(int errorCode, String errorMessage, Map<String, MCAdapterError> adapterErrorMap) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        this.adapterErrorMap = adapterErrorMap;
    }

    @Override
    public final int getCode() {
        return errorCode;
    }

    @Override
    public final String getMessage() {
        return errorMessage;
    }

    @Override
    public final Map<String, MCAdapterError> getAdapterErrorMap() {
        // Returns the stored map itself, which is null when built from the message-only
        // constructor.
        return adapterErrorMap;
    }

    @Override
    public final String toString() {
        return "MCError{" +
                "errorCode=" + errorCode +
                ", errorMessage='" + errorMessage + '\'' +
                ", adapterErrorMap=" + adapterErrorMap +
                '}';
    }
}
