// Plain stand-in for the AppLovin MAX SDK interface MaxRewardedAdListener, written for this project's calls only (not the real SDK).
package com.applovin.mediation;

public interface MaxRewardedAdListener extends MaxAdListener {

    void onUserRewarded(MaxAd ad, MaxReward reward);

    /** Never called by this stand-in. */
    void onRewardedVideoStarted(MaxAd ad);

    /** Never called by this stand-in. */
    void onRewardedVideoCompleted(MaxAd ad);
}
