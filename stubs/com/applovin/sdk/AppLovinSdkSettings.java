// Plain stand-in for the AppLovin MAX SDK class AppLovinSdkSettings, written for this project's calls only (not the real SDK).
package com.applovin.sdk;

public class AppLovinSdkSettings {

    /**
     * Only stored; nothing here mutes or logs.
     */
    private volatile boolean muted;
    private volatile String userIdentifier;
    private volatile boolean verboseLogging;

    public void setMuted(boolean muted) {
        this.muted = muted;
    }

    public boolean isMuted() {
        return muted;
    }

    public void setUserIdentifier(String userIdentifier) {
        this.userIdentifier = userIdentifier;
    }

    public String getUserIdentifier() {
        return userIdentifier;
    }

    public void setVerboseLogging(boolean verboseLogging) {
        this.verboseLogging = verboseLogging;
    }

    public boolean isVerboseLoggingEnabled() {
        return verboseLogging;
    }
}
