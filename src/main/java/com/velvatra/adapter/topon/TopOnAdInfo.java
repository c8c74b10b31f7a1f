/*
 * Adapts an ATAdInfo from the com.anythink SDK to the IAdInfo interface, turning its format and
 * eCPM-precision strings into this library's values. Every getter tolerates a null ATAdInfo and
 * falls back to an empty string, 0 revenue, "USD", "undefined" precision or a null format. The
 * optional banner size given at construction is read only when the SDK reports a "Banner" format.
 */
package com.velvatra.adapter.topon;

import com.anythink.core.api.ATAdInfo;
import com.velvatra.banner.api.MCBannerSize;
import com.velvatra.core.api.IAdInfo;
import com.velvatra.core.api.MCAdFormat;

import java.util.Map;

public class TopOnAdInfo implements IAdInfo {
    ATAdInfo atAdInfo;
    /**
     * Null when built with the one-argument constructor, in which case every banner reports plain
     * BANNER.
     */
    MCBannerSize bannerSize;

    public TopOnAdInfo(ATAdInfo atAdInfo) {
        this(atAdInfo, null);
    }

    public TopOnAdInfo(ATAdInfo atAdInfo, MCBannerSize size) {
        this.atAdInfo = atAdInfo;
        bannerSize = size;
    }

    @Override
    public String getMediationPlacementId() {
        return atAdInfo != null ? atAdInfo.getPlacementId() : "";
    }

    @Override
    public String getScenarioId() {
        return atAdInfo != null ? atAdInfo.getScenarioId() : "";
    }

    @Override
    public String getNetworkPlacementId() {
        return atAdInfo != null ? atAdInfo.getNetworkPlacementId() : "";
    }

    @Override
    public MCAdFormat getFormat() {
        if (atAdInfo != null) {
            // Format strings not listed here leave the switch and reach the null return below.
            switch (atAdInfo.getFormat()) {
                case "Banner":
                    // For example, "Banner" with MCBannerSize.MREC gives MCAdFormat.MREC, while
                    // "Banner" with a null or any other size gives BANNER.
                    if (bannerSize != null) {
                        if (bannerSize == MCBannerSize.MREC) {
                            return MCAdFormat.MREC;
                        } else if (bannerSize == MCBannerSize.LEADER) {
                            return MCAdFormat.LEADER;
                        }
                    }
                    return MCAdFormat.BANNER;
                case "Interstitial":
                    return MCAdFormat.INTERSTITIAL;
                case "Native":
                    return MCAdFormat.NATIVE;
                case "RewardedVideo":
                    return MCAdFormat.REWARDED;
                case "Splash":
                    return MCAdFormat.APP_OPEN;
            }
        }
        return null;
    }

    @Override
    public double getRevenue() {
        return atAdInfo != null ? atAdInfo.getPublisherRevenue() : 0;
    }

    @Override
    public String getRevenuePrecision() {
        if (atAdInfo != null) {
            // "ecpm_api" is folded into "estimated", and any unlisted precision string falls
            // through to "undefined".
            switch (atAdInfo.getEcpmPrecision()) {
                case "ecpm_api":
                case "estimated":
                    return "estimated";
                case "exact":
                    return "exact";
                case "publisher_defined":
                    return "publisher_defined";
            }
        }
        return "undefined";
    }

    @Override
    public String getCountry() {
        return atAdInfo != null ? atAdInfo.getCountry() : "";
    }

    @Override
    public String getNetworkFirmName() {
        return atAdInfo != null ? atAdInfo.getNetworkName() : "";
    }

    @Override
    public String getCurrency() {
        // With no ad info the currency still defaults to "USD", so callers never get an empty
        // currency.
        return atAdInfo != null ? atAdInfo.getCurrency() : "USD";
    }

    @Override
    public String getOriginJsonString() {
        return atAdInfo != null ? atAdInfo.toString() : "";
    }

    @Override
    public Map<String, Object> getMediationExtraMap() {
        // Always null: no mediation-specific extras are exposed for this mediation.
        return null;
    }
}
