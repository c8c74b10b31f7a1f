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
import com.velvatra.core.b.a.c;

import java.util.Map;

/**
 * App-open facade. Calls forward to one c instance, built with MCAdFormat.APP_OPEN.
 */
public class MCAppOpenAd {
    c baseAd;

    public MCAppOpenAd(Context context, MCLoadConfig config) {
        baseAd = new c(context, MCAdFormat.APP_OPEN, config);
    }

    /**
     * Takes the base MCAdListener, because this format declares no reward callbacks.
     */
    public void setListener(MCAdListener listener) {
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
     * Same as the three-argument overload with a null custom view.
     */
    public void showAd(Activity activity, Map<String, Object> customShowInfo) {
        showAd(activity, null, customShowInfo);
    }

    /**
     * Unlike MCRewardedAd, this overload passes a caller-supplied ViewGroup through to the show
     * call.
     */
    public void showAd(Activity activity, ViewGroup customView, Map<String, Object> customShowInfo) {
        baseAd.a(activity, customView, customShowInfo);
    }

    public void destroy() {
        baseAd.c();
    }

    public MCLoadConfig getLoadConfig() {
        return baseAd.a();
    }
}
