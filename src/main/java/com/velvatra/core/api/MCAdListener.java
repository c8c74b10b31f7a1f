/*
 * Callbacks for one ad unit: a failed load brings only an MCError, and the other events bring the
 * ad's MCAdInfo.
 */
package com.velvatra.core.api;

/**
 * Life-cycle callbacks of one ad unit.
 */
public interface MCAdListener {

    void onAdLoaded(MCAdInfo adInfo);

    void onAdLoadFailed(MCError error);

    void onAdDisplayed(MCAdInfo adInfo);

    void onAdDisplayFailed(MCAdInfo adInfo, MCError error);

    void onAdClicked(MCAdInfo adInfo);

    void onAdHidden(MCAdInfo adInfo);
}
