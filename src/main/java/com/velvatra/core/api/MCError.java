package com.velvatra.core.api;

import java.util.Map;

/**
 * A load or display failure, with the per-source errors keyed by placement id.
 */
public interface MCError {

    int getCode();

    String getMessage();

    Map<String, MCAdapterError> getAdapterErrorMap();
}
