// Plain stand-in for the TopOn SDK class ATAdInfo, written for this project's calls only (not the real SDK).
package com.anythink.core.api;

import com.anythink.core.basead.adx.api.ATAdxSetting;
import com.anythink.core.basead.adx.api.IATAdxHandler;

import org.json.JSONObject;

public class ATAdInfo {
    private final String placementId;
    private final String scenarioId;
    private final String format;
    private final double publisherRevenue;
    private final IATAdxHandler adxHandler;

    /** format is one of "Banner", "Interstitial", "Native", "RewardedVideo", "Splash". */
    public ATAdInfo(String placementId, String scenarioId, String format, double publisherRevenue) {
        this.placementId = placementId;
        this.scenarioId = scenarioId == null ? "" : scenarioId;
        this.format = format;
        this.publisherRevenue = publisherRevenue;
        this.adxHandler = ATAdxSetting.getInstance().getAdxHandler(placementId);
    }

    public String getPlacementId() {
        return placementId;
    }

    public String getScenarioId() {
        return scenarioId;
    }

    public String getNetworkPlacementId() {
        return placementId;
    }

    public String getFormat() {
        return format;
    }

    public double getPublisherRevenue() {
        return publisherRevenue;
    }

    public String getEcpmPrecision() {
        // Fixed in this stub; the real class reports the precision of each fill.
        return "exact";
    }

    public String getCountry() {
        // Always empty here, whereas the real ATAdInfo gives the filled ad's country.
        return "";
    }

    /** "TopOn Adx" when ADX mode was opened for the placement, else "TopOn". */
    public String getNetworkName() {
        return adxHandler != null ? "TopOn Adx" : "TopOn";
    }

    public String getCurrency() {
        return "USD";
    }

    /** No scenario reward is configured in the stand-in. */
    public int getScenarioRewardNumber() {
        return 0;
    }

    public String getScenarioRewardName() {
        return "";
    }

    /** Non-null only when ADX mode was opened for the placement. */
    public IATAdxHandler getAdxHandler() {
        return adxHandler;
    }

    @Override
    public String toString() {
        return "{\"placement_id\":" + JSONObject.quote(placementId)
                + ",\"scenario_id\":" + JSONObject.quote(scenarioId)
                + ",\"format\":" + JSONObject.quote(format)
                + ",\"network_name\":" + JSONObject.quote(getNetworkName())
                + ",\"publisher_revenue\":" + publisherRevenue
                + ",\"currency\":\"USD\"}";
    }
}
