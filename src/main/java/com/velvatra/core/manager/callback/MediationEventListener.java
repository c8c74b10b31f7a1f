/*
 * Ad event callbacks plus the load outcome, where errors arrive as MCAdapterError instead of
 * MCError.
 */
package com.velvatra.core.manager.callback;

import com.velvatra.core.api.MCAdapterError;

import com.velvatra.core.timer.state.LoadResult;

public interface MediationEventListener extends AdEventListener {

    void onSuccess();

    void onError(MCAdapterError error);

    void onResult(LoadResult result);
}
