/*
 * Adapts a MAX ad object to the core IAdInfo interface, so the rest of the program can read
 * placement ids, format, revenue and network data without using MAX types. Each getter reads the
 * wrapped ad when it is called and falls back to an empty string, zero or null when the ad is
 * absent. Currency is fixed, and the country comes from MaxConst rather than from the ad.
 * getOriginJsonString gathers those values plus creative, DSP, latency and waterfall details into
 * one JSON string, using the two private builders to turn the waterfall and each network response
 * into nested objects.
 */
package com.velvatra.adapter.max;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdWaterfallInfo;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxNetworkResponseInfo;
import com.velvatra.core.api.BundleUtils;
import com.velvatra.core.api.IAdInfo;
import com.velvatra.core.api.JsonUtils;
import com.velvatra.core.api.MCAdFormat;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MaxAdInfo implements IAdInfo {

    /**
     * Wrapped ad, which may be null; the getters check it before reading, so a wrapper built from
     * null still answers with defaults.
     */
    MaxAd maxAd;

    public MaxAdInfo(MaxAd maxAd) {
        this.maxAd = maxAd;
    }

    @Override
    public String getMediationPlacementId() {
        if (maxAd != null) {
            return maxAd.getAdUnitId();
        }
        // An absent ad yields an empty id rather than null.
        return "";
    }

    @Override
    public String getScenarioId() {
        if (maxAd != null) {
            // The scenario id is MAX's placement name, which is distinct from the ad unit id
            // returned by getMediationPlacementId.
            return maxAd.getPlacement();
        }
        return "";
    }

    @Override
    public String getNetworkPlacementId() {
        if (maxAd != null) {
            return maxAd.getNetworkPlacement();
        }
        return "";
    }

    /**
     * Maps only the eight listed MAX formats; any other format, a null format or a null ad yields
     * null, so callers must handle a null result.
     */
    @Override
    public MCAdFormat getFormat() {
        if (maxAd != null) {
            MaxAdFormat format = maxAd.getFormat();
            if (format != null) {
                if (format == MaxAdFormat.REWARDED) {
                    return MCAdFormat.REWARDED;

                } else if (format == MaxAdFormat.REWARDED_INTERSTITIAL) {
                    return MCAdFormat.REWARDED_INTERSTITIAL;

                } else if (format == MaxAdFormat.INTERSTITIAL) {
                    return MCAdFormat.INTERSTITIAL;

                } else if (format == MaxAdFormat.APP_OPEN) {
                    return MCAdFormat.APP_OPEN;

                } else if (format == MaxAdFormat.NATIVE) {
                    return MCAdFormat.NATIVE;
                } else if (format == MaxAdFormat.BANNER) {
                    return MCAdFormat.BANNER;
                } else if (format == MaxAdFormat.MREC) {
                    return MCAdFormat.MREC;
                } else if (format == MaxAdFormat.LEADER) {
                    return MCAdFormat.LEADER;
                }
            }
        }

        return null;
    }

    @Override
    public double getRevenue() {
        if (maxAd != null) {
            return maxAd.getRevenue();
        }
        return 0;
    }

    @Override
    public Map<String, Object> getMediationExtraMap() {
        // No extra map is supplied for MAX, so callers receive null, not an empty map.
        return null;
    }

    @Override
    public String getCurrency() {
        // Fixed value, independent of the wrapped ad; getRevenue passes the ad's figure through
        // unconverted.
        return "USD";
    }

    @Override
    public String getRevenuePrecision() {
        if (maxAd != null) {
            return maxAd.getRevenuePrecision();
        }
        return "";
    }

    @Override
    public String getCountry() {
        // The country code comes from the shared MaxConst value, not from this ad, so it is the
        // same for every wrapper; a null code becomes an empty string.
        String code = MaxConst.getCountryCode();
        if (code != null) {
            return code;
        } else {
            return "";
        }
    }

    @Override
    public String getNetworkFirmName() {
        if (maxAd != null) {
            return maxAd.getNetworkName();
        }
        return "";
    }

    @Override
    public String getOriginJsonString() {
        // Any throwable raised while reading the ad or filling the object is printed and turns the
        // result into an empty string instead of partial JSON.
        try {
            JSONObject jsonObject = new JSONObject();
            // With a null ad the object stays empty and the method returns "{}".
            if (maxAd != null) {
                // Revenue and ad unit id go through this class's getters; the other fields are
                // read straight from the ad.
                jsonObject.put("revenue", getRevenue());
                jsonObject.put("adUnitId", getMediationPlacementId());

                jsonObject.put("creativeId", maxAd.getCreativeId());
                jsonObject.put("adFormat", maxAd.getFormat().getLabel());

                jsonObject.put("networkName", maxAd.getNetworkName());
                jsonObject.put("networkPlacement", maxAd.getNetworkPlacement());
                jsonObject.put("placement", maxAd.getPlacement());

                // A null waterfall becomes an empty object rather than a missing key.
                jsonObject.put("waterfallInfo", createAdWaterfallInfo(maxAd.getWaterfall()));
                jsonObject.put("adReviewCreativeId", maxAd.getAdReviewCreativeId());
                jsonObject.put("dspId", maxAd.getDspId());
                jsonObject.put("dspName", maxAd.getDspName());
                jsonObject.put("requestLatencyMillis", maxAd.getRequestLatencyMillis());

                jsonObject.put("revenuePrecision", maxAd.getRevenuePrecision());
                jsonObject.put("size", maxAd.getSize());

                // Goes through getCountry, so the value is "" when MaxConst has no code.
                jsonObject.put("countryCode", getCountry());
            }

            return jsonObject.toString();
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        return "";
    }

    /**
     * Builds the waterfall object with name, test name, one entry per network response in the
     * order the SDK returns them, and total latency as a decimal string; null input gives an empty
     * object.
     */
    private JSONObject createAdWaterfallInfo(MaxAdWaterfallInfo adWaterfallInfo) {
        JSONObject json = new JSONObject();

        if (adWaterfallInfo == null) return json;

        JsonUtils.putString(json, "name", adWaterfallInfo.getName());
        JsonUtils.putString(json, "testName", adWaterfallInfo.getTestName());

        // Network Responses
        JSONArray networkResponses = new JSONArray();
        for (MaxNetworkResponseInfo networkResponseInfo : adWaterfallInfo.getNetworkResponses()) {
            networkResponses.put(createNetworkResponseInfo(networkResponseInfo));
        }
        JsonUtils.putJsonArray(json, "networkResponses", networkResponses);

        // Latency is written as a string, e.g. 250 ms becomes "250", the same way the per-response
        // latency is stored.
        JsonUtils.putString(json, "latencyMillis", String.valueOf(adWaterfallInfo.getLatencyMillis()));

        return json;
    }

    /**
     * Serialises one network response; mediatedNetwork and error are added only when present, so
     * consumers must treat both keys as optional.
     */
    private JSONObject createNetworkResponseInfo(MaxNetworkResponseInfo networkResponseInfo) {
        JSONObject json = new JSONObject();
        // The load state is stored as its enum ordinal in string form, so the value depends on the
        // constant's position in the enum; for example, the first constant gives "0".
        JsonUtils.putString(json, "adLoadState", Integer.toString(networkResponseInfo.getAdLoadState().ordinal()));

        if (networkResponseInfo.getMediatedNetwork() != null) {
            JSONObject mediatedNetwork = new JSONObject();
            JsonUtils.putString(mediatedNetwork, "name", networkResponseInfo.getMediatedNetwork().getName());
            JsonUtils.putString(
                    mediatedNetwork,
                    "adapterClassName",
                    networkResponseInfo.getMediatedNetwork().getAdapterClassName());
            JsonUtils.putString(
                    mediatedNetwork,
                    "adapterVersion",
                    networkResponseInfo.getMediatedNetwork().getAdapterVersion());
            JsonUtils.putString(
                    mediatedNetwork,
                    "sdkVersion",
                    networkResponseInfo.getMediatedNetwork().getSdkVersion());

            JsonUtils.putJSONObject(json, "mediatedNetwork", mediatedNetwork);
        }

        // The credentials bundle is converted by BundleUtils into a nested object.
        JsonUtils.putJSONObject(json, "credentials", BundleUtils.toJSONObject(networkResponseInfo.getCredentials()));

        JsonUtils.putBoolean(json, "isBidding", networkResponseInfo.isBidding());

        MaxError error = networkResponseInfo.getError();
        if (error != null) {
            JSONObject errorObj = new JSONObject();
            JsonUtils.putString(errorObj, "errorMessage", error.getMessage());
            JsonUtils.putString(errorObj, "adLoadFailureInfo", error.getAdLoadFailureInfo());
            // The error code is stored as a string, e.g. code 204 becomes "204".
            JsonUtils.putString(errorObj, "errorCode", Integer.toString(error.getCode()));

            JsonUtils.putJSONObject(json, "error", errorObj);
        }

        JsonUtils.putString(json, "latencyMillis", String.valueOf(networkResponseInfo.getLatencyMillis()));

        return json;
    }
}
