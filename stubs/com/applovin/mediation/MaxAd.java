// Plain stand-in for the AppLovin MAX SDK class MaxAd, written for this project's calls only (not the real SDK).
package com.applovin.mediation;

import com.applovin.mediation.nativeAds.MaxNativeAd;
import com.applovin.sdk.AppLovinSdkUtils;

/**
 * An ad filled by this stand-in. The network is always "AppLovin"; there is no creative, DSP or
 * waterfall behind it, so those getters return null.
 */
public class MaxAd {

    private final String adUnitId;
    private final MaxAdFormat format;
    private final double revenue;
    private final String placement;
    private final long requestLatencyMillis;
    private final MaxNativeAd nativeAd;

    public MaxAd(String adUnitId, MaxAdFormat format, double revenue, String placement,
                 long requestLatencyMillis, MaxNativeAd nativeAd) {
        this.adUnitId = adUnitId;
        this.format = format;
        this.revenue = revenue;
        this.placement = placement;
        this.requestLatencyMillis = requestLatencyMillis;
        this.nativeAd = nativeAd;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public MaxAdFormat getFormat() {
        return format;
    }

    public double getRevenue() {
        return revenue;
    }

    public String getRevenuePrecision() {
        // Always "exact" in this stub; the MAX SDK can also report "publisher_defined",
        // "estimated" or "undefined".
        return "exact";
    }

    public String getPlacement() {
        return placement;
    }

    public String getNetworkName() {
        return "AppLovin";
    }

    /** The network here is this stand-in itself, so its placement is the ad unit id. */
    public String getNetworkPlacement() {
        return adUnitId;
    }

    public String getCreativeId() {
        return null;
    }

    public String getAdReviewCreativeId() {
        return null;
    }

    public String getDspId() {
        return null;
    }

    public String getDspName() {
        return null;
    }

    public MaxAdWaterfallInfo getWaterfall() {
        return null;
    }

    /** Milliseconds from loadAd() to the fill. */
    public long getRequestLatencyMillis() {
        return requestLatencyMillis;
    }

    public AppLovinSdkUtils.Size getSize() {
        return format != null ? format.getSize() : null;
    }

    /** Non-null only for native ads. */
    public MaxNativeAd getNativeAd() {
        return nativeAd;
    }
}
