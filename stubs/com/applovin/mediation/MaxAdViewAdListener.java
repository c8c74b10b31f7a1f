// Plain stand-in for the AppLovin MAX SDK interface MaxAdViewAdListener, written for this project's calls only (not the real SDK).
package com.applovin.mediation;

public interface MaxAdViewAdListener extends MaxAdListener {

    /** Never called by this stand-in. */
    void onAdExpanded(MaxAd ad);

    /** Never called by this stand-in. */
    void onAdCollapsed(MaxAd ad);
}
