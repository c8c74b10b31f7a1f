// Plain stand-in for the TopOn SDK class ATAdStatusInfo, written for this project's calls only (not the real SDK).
package com.anythink.core.api;

public class ATAdStatusInfo {
    private final ATAdInfo topAdInfo;

    /** Ready exactly when an ad is loaded and not yet shown, i.e. topAdInfo is non-null. */
    public ATAdStatusInfo(ATAdInfo topAdInfo) {
        this.topAdInfo = topAdInfo;
    }

    public boolean isReady() {
        return topAdInfo != null;
    }

    public ATAdInfo getATTopAdInfo() {
        return topAdInfo;
    }
}
