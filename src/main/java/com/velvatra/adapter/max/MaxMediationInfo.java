/*
 * Holds MAX start-up configuration: the SDK key, optional SDK settings and an init parameter map.
 * It also names the adapter class to load for mediation id 2.
 */
package com.velvatra.adapter.max;

import com.applovin.sdk.AppLovinSdkSettings;
import com.velvatra.core.api.MCMediationInfo;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MaxMediationInfo extends MCMediationInfo {

    AppLovinSdkSettings sdkSettings;
    String sdkKey;
    Map<String, Object> paramsMap;

    /**
     * The key is also stored under "sdk_key" so that callers of getInitParamsMap see it;
     * ConcurrentHashMap rejects null values, so a null key throws here.
     */
    public MaxMediationInfo(String sdkKey) {
        this.sdkKey = sdkKey;
        paramsMap = new ConcurrentHashMap<>();
        paramsMap.put("sdk_key", sdkKey);
    }

    public void setSettings(AppLovinSdkSettings sdkSettings) {
        this.sdkSettings = sdkSettings;
    }

    public AppLovinSdkSettings getSdkSettings() {
        return sdkSettings;
    }

    @Override
    public Map<String, Object> getInitParamsMap() {
        return paramsMap;
    }

    @Override
    public String getMediationAdapterClass() {
        return "com.velvatra.adapter.max.MaxMCMediationAdapter";
    }

    @Override
    public int getMediationId() {
        return 2;
    }
}
