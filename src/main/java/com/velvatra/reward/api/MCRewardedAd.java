/*
 * Wraps a rewarded ad around a single AdWrapper, which the constructor builds and tags REWARDED.
 * Every later call acts on that one shared instance, from listener setup through load, readiness,
 * status, show and destroy. This class adds no checks or state of its own.
 */
package com.velvatra.reward.api;

import android.app.Activity;
import android.content.Context;

import com.velvatra.core.api.MCAdExListener;
import com.velvatra.core.api.MCAdFormat;
import com.velvatra.core.api.MCAdRevenueListener;
import com.velvatra.core.api.MCAdStatusInfo;
import com.velvatra.core.api.MCLoadConfig;
import com.velvatra.core.timer.adapter.AdWrapper;

import java.util.Map;

/**
 * Rewarded ad facade. Every call forwards to one AdWrapper instance, created with MCAdFormat.REWARDED.
 */
public class MCRewardedAd {

    /**
     * Package-private and assigned only in the constructor, so all methods below rely on it being
     * non-null.
     */
    AdWrapper baseAd;

    public MCRewardedAd(Context context, MCLoadConfig config) {
        baseAd = new AdWrapper(context, MCAdFormat.REWARDED, config);
    }

    /**
     * Each listener setter goes to the wrapper's setter for that listener type.
     */
    public void setListener(MCRewardedAdListener listener) {
        baseAd.setAdListener(listener);
    }

    public void setAdExListener(MCAdExListener listener) {
        baseAd.setAdExListener(listener);
    }

    public void setRevenueListener(MCAdRevenueListener listener) {
        baseAd.setAdRevenueListener(listener);
    }

    public boolean isReady() {
        return baseAd.isReady();
    }

    public MCAdStatusInfo checkStatusInfo() {
        return baseAd.getAdStatusInfo();
    }

    public void loadAd() {
        baseAd.load();
    }

    public void showAd(Activity activity, Map<String, Object> customShowInfo) {
        // Passes null for the view argument, so a rewarded ad never receives a caller-supplied
        // container.
        baseAd.show(activity, null, customShowInfo);
    }

    public void destroy() {
        baseAd.destroy();
    }

    public MCLoadConfig getLoadConfig() {
        return baseAd.getLoadConfig();
    }
}
