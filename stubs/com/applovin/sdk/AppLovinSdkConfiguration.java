// Plain stand-in for the AppLovin MAX SDK class AppLovinSdkConfiguration, written for this project's calls only (not the real SDK).
package com.applovin.sdk;

public class AppLovinSdkConfiguration {

    private final String countryCode;

    AppLovinSdkConfiguration(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getCountryCode() {
        return countryCode;
    }
}
