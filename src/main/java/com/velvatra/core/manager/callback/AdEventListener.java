/*
 * Callbacks for an ad's lifecycle, each given the MCAdInfo of the ad involved: loaded, displayed,
 * clicked, closed, expired, started, completed, rewarded, revenue paid, expanded and collapsed,
 * plus failure with an MCAdapterError.
 */
package com.velvatra.core.manager.callback;

import com.velvatra.core.api.MCAdInfo;
import com.velvatra.core.api.MCAdapterError;
import com.velvatra.core.api.MCReward;

public interface AdEventListener {

    void onAdDisplayed(MCAdInfo mediationAdInfo);

    void onAdFailed(MCAdInfo mediationAdInfo, MCAdapterError error);

    void onRewarded(MCAdInfo mediationAdInfo, MCReward reward);

    void onAdLoaded(MCAdInfo mediationAdInfo);

    void onAdClicked(MCAdInfo mediationAdInfo);

    void onAdClosed(MCAdInfo mediationAdInfo);

    void onAdExpired(MCAdInfo mediationAdInfo);

    void onAdStarted(MCAdInfo mediationAdInfo);

    void onAdCompleted(MCAdInfo mediationAdInfo);

    void onAdRevenuePaid(MCAdInfo mediationAdInfo);

    void onAdExpanded(MCAdInfo mediationAdInfo);

    void onAdCollapsed(MCAdInfo mediationAdInfo);
}
