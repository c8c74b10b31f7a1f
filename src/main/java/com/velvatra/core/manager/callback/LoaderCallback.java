/*
 * Adds to the ad event callbacks the overall load outcome: success, an MCError, or a LoadResult.
 */
package com.velvatra.core.manager.callback;

import com.velvatra.core.api.MCError;

import com.velvatra.core.timer.state.LoadResult;

public interface LoaderCallback extends AdEventListener {

    void onSuccess();

    void onError(MCError error);

    void onResult(LoadResult result);
}
