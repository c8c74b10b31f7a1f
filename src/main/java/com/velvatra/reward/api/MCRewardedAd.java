package com.velvatra.reward.api;

import android.app.Activity;
import android.content.Context;

import com.velvatra.core.api.MCAdExListener;
import com.velvatra.core.api.MCAdFormat;
import com.velvatra.core.api.MCAdRevenueListener;
import com.velvatra.core.api.MCAdStatusInfo;
import com.velvatra.core.api.MCLoadConfig;
import com.velvatra.core.b.a.c;

import java.util.Map;

/**
 * Rewarded ad facade. Every call forwards to one c instance, created with MCAdFormat.REWARDED.
 */
public class MCRewardedAd {

    c baseAd;

    public MCRewardedAd(Context context, MCLoadConfig config) {
        baseAd = new c(context, MCAdFormat.REWARDED, config);
    }

    /**
     * The three listener setters call overloads of a, and the listener's type picks the overload.
     */
    public void setListener(MCRewardedAdListener listener) {
        baseAd.a(listener);
    }

    public void setAdExListener(MCAdExListener listener) {
        baseAd.a(listener);
    }

    public void setRevenueListener(MCAdRevenueListener listener) {
        baseAd.a(listener);
    }

    public boolean isReady() {
        return baseAd.d();
    }

    public MCAdStatusInfo checkStatusInfo() {
        return baseAd.e();
    }

    public void loadAd() {
        baseAd.b();
    }

    /**
     * A custom view cannot be supplied here; null is always passed as the view argument.
     */
    public void showAd(Activity activity, Map<String, Object> customShowInfo) {
        baseAd.a(activity, null, customShowInfo);
    }

    public void destroy() {
        baseAd.c();
    }

    public MCLoadConfig getLoadConfig() {
        return baseAd.a();
    }
}
