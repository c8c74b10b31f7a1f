/*
 * Callback contract an adapter uses to report an ad's lifecycle to its host: load results,
 * display, clicks, rewards, close, video progress, revenue and expand or collapse events.
 */
package com.velvatra.core.api;

public interface MCAdapterListener {
    void onAdLoadSuccess(IAdInfo adInfo);
    void onAdLoadFail(MCAdapterError error);
    void onAdDisplayFailed(IAdInfo adInfo, MCAdapterError error);
    void onAdShow(IAdInfo adInfo);
    void onAdClick(IAdInfo adInfo);
    void onAdReward(IAdInfo adInfo, MCReward reward);
    void onAdClose(IAdInfo adInfo);
    void onAdVideoStart(IAdInfo adInfo);
    void onAdVideoEnd(IAdInfo adInfo);
    void onAdRevenuePaid(IAdInfo adInfo);
    void onAdExpanded(IAdInfo adInfo);
    void onAdCollapsed(IAdInfo adInfo);
    /**
     * Overload of the load-success callback that also hands over the native ad built from the
     * loaded assets.
     */
    void onAdLoadSuccess(IAdInfo ad, MCNativeAd nativeAd);

}
