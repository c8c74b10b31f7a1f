// Plain stand-in for the AppLovin MAX SDK type MaxNativeAdListener, written for this project's calls only (not the real SDK).
package com.applovin.mediation.nativeAds;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;

public interface MaxNativeAdListener {

    /** nativeAdView is always null here: this stand-in has no template views. */
    void onNativeAdLoaded(MaxNativeAdView nativeAdView, MaxAd ad);

    void onNativeAdLoadFailed(String adUnitId, MaxError error);

    void onNativeAdClicked(MaxAd ad);

    /** Never called by this stand-in. */
    void onNativeAdExpired(MaxAd ad);
}
