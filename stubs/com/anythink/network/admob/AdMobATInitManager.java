// Plain stand-in for the TopOn SDK class AdMobATInitManager, written for this project's calls only (not the real SDK).
package com.anythink.network.admob;

public final class AdMobATInitManager {
    private static final AdMobATInitManager INSTANCE = new AdMobATInitManager();

    private Boolean admobAppMuted;

    private AdMobATInitManager() {
    }

    public static AdMobATInitManager getInstance() {
        return INSTANCE;
    }

    public synchronized void setAdmobAppMuted(boolean muted) {
        admobAppMuted = muted;
    }

    /** null until setAdmobAppMuted is called. */
    public synchronized Boolean getAdmobAppMuted() {
        return admobAppMuted;
    }
}
