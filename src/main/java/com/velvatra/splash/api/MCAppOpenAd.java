/*
 * Wraps an app-open ad around a single AdWrapper, which the constructor builds with APP_OPEN.
 * Every later call, from listener setup through load, show and destroy, acts on that one shared
 * instance. Unlike the rewarded facade, it takes a plain MCAdListener and can show into an
 * optional ViewGroup. It enforces no call order of its own.
 */
package com.velvatra.splash.api;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.velvatra.core.api.MCAdExListener;
import com.velvatra.core.api.MCAdFormat;
import com.velvatra.core.api.MCAdListener;
import com.velvatra.core.api.MCAdRevenueListener;
import com.velvatra.core.api.MCAdStatusInfo;
import com.velvatra.core.api.MCLoadConfig;
import com.velvatra.core.timer.adapter.AdWrapper;

import java.util.Map;

/**
 * App-open facade. Calls forward to one AdWrapper instance, built with MCAdFormat.APP_OPEN.
 */
public class MCAppOpenAd {
    /**
     * Package-private and assigned only in the constructor, so every method below relies on it
     * being non-null.
     */
    AdWrapper baseAd;

    public MCAppOpenAd(Context context, MCLoadConfig config) {
        baseAd = new AdWrapper(context, MCAdFormat.APP_OPEN, config);
    }

    public void setListener(MCAdListener listener) {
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
        // Delegates to the three-argument overload with a null ViewGroup, so both show paths reach
        // baseAd.show in one place.
        showAd(activity, null, customShowInfo);
    }

    public void showAd(Activity activity, ViewGroup customView, Map<String, Object> customShowInfo) {
        // customView is passed through unchanged and may be null, as the two-argument overload
        // shows.
        baseAd.show(activity, customView, customShowInfo);
    }

    public void destroy() {
        baseAd.destroy();
    }

    public MCLoadConfig getLoadConfig() {
        return baseAd.getLoadConfig();
    }
}
