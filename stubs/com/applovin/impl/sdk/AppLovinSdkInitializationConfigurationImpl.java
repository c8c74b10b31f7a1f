// Plain stand-in for the AppLovin MAX SDK class AppLovinSdkInitializationConfigurationImpl, written for this project's calls only (not the real SDK).
package com.applovin.impl.sdk;

import android.content.Context;

public class AppLovinSdkInitializationConfigurationImpl {

    private final String sdkKey;
    private final String mediationProvider;

    private AppLovinSdkInitializationConfigurationImpl(BuilderImpl builder) {
        this.sdkKey = builder.sdkKey;
        this.mediationProvider = builder.mediationProvider;
    }

    public String getSdkKey() {
        return sdkKey;
    }

    public String getMediationProvider() {
        return mediationProvider;
    }

    public static class BuilderImpl {

        private final String sdkKey;
        private String mediationProvider;

        /** The context is not used. */
        public BuilderImpl(String sdkKey, Context context) {
            this.sdkKey = sdkKey;
        }

        public BuilderImpl setMediationProvider(String mediationProvider) {
            this.mediationProvider = mediationProvider;
            return this;
        }

        public AppLovinSdkInitializationConfigurationImpl build() {
            return new AppLovinSdkInitializationConfigurationImpl(this);
        }
    }
}
