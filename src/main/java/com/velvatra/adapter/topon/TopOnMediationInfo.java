/*
 * Carries the app id and key used to initialise this mediation, exposing them as an init-parameter
 * map under "app_id" and "app_key" along with the adapter class name.
 */
package com.velvatra.adapter.topon;

import com.velvatra.core.api.MCMediationInfo;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class TopOnMediationInfo extends MCMediationInfo {
    String appId;
    String appKey;
    Map<String, Object> paramsMap;

    public TopOnMediationInfo(String appId, String appKey) {
        this.appId = appId;
        this.appKey = appKey;
        // ConcurrentHashMap rejects null values, so a null appId or appKey throws here.
        paramsMap = new ConcurrentHashMap<>();
        paramsMap.put("app_id", appId);
        paramsMap.put("app_key", appKey);
    }

    @Override
    public int getMediationId() {
        return 1;
    }

    @Override
    public Map<String, Object> getInitParamsMap() {
        // Returns the live map, not a copy, so callers share its entries.
        return paramsMap;
    }

    @Override
    public String getMediationAdapterClass() {
        return "com.velvatra.adapter.topon.TopOnMCMediationAdapter";
    }
}
