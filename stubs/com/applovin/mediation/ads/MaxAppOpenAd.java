// Plain stand-in for the AppLovin MAX SDK class MaxAppOpenAd, written for this project's calls only (not the real SDK).
package com.applovin.mediation.ads;

import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.sdk.AppLovinSdk;

/** Loading, showing and the remaining setters come from StandInFullscreenAd. sdk is not used. */
public class MaxAppOpenAd extends StandInFullscreenAd {

    public MaxAppOpenAd(String adUnitId, AppLovinSdk sdk) {
        super(adUnitId, MaxAdFormat.APP_OPEN);
    }

    public void setListener(MaxAdListener listener) {
        this.listener = listener;
    }
}
