package com.velvatra.banner.api;

/**
 * The size an MCAdView asks its ad sources for.
 */
public enum MCBannerSize {
    /**
     * Named like the MCAdFormat ad view formats BANNER, MREC and LEADER.
     */
    BANNER,
    MREC,
    LEADER
}
