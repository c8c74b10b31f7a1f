package com.velvatra.adapter.max;

import com.applovin.sdk.AppLovinSdk;

/**
 * The country code that MAX reported at initialisation, kept for the ad infos and Unity.
 */
public final class MaxConst {

    /**
     * Volatile, so a code written on one thread is seen by readers on others.
     */
    private static volatile String countryCode;

    public static void setCountryCode(AppLovinSdk appLovinSdk) {
        // A missing SDK or configuration leaves the earlier value unchanged.
        if (appLovinSdk != null && appLovinSdk.getConfiguration() != null) {
            countryCode = appLovinSdk.getConfiguration().getCountryCode();
        }
    }

    /**
     * Null until MAX has initialised.
     */
    public static String getCountryCode() {
        return countryCode;
    }
}
