/*
 * Receives a native ad's load result, either an MCError or the view with its info, and later
 * display and click events.
 */
package com.velvatra.nativead.api;

import com.velvatra.core.api.MCAdInfo;
import com.velvatra.core.api.MCError;
import com.velvatra.core.api.MCNativeAdView;

public interface MCNativeAdListener {

    void onAdLoadFailed(MCError error);

    void onAdLoaded(MCNativeAdView nativeAdView, MCAdInfo adInfo);

    void onAdDisplayed(MCAdInfo adInfo);

    void onAdClicked(MCAdInfo adInfo);

}
