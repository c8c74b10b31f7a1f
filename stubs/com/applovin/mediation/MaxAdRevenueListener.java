// Plain stand-in for the AppLovin MAX SDK interface MaxAdRevenueListener, written for this project's calls only (not the real SDK).
package com.applovin.mediation;

public interface MaxAdRevenueListener {

    void onAdRevenuePaid(MaxAd ad);
}
