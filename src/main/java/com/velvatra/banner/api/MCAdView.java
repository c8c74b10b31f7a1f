package com.velvatra.banner.api;

import android.content.Context;
import android.widget.RelativeLayout;

import com.velvatra.core.api.MCAdExListener;
import com.velvatra.core.api.MCAdFormat;
import com.velvatra.core.api.MCAdRevenueListener;
import com.velvatra.core.api.MCLoadConfig;
import com.velvatra.core.b.a.c;

/**
 * Banner view that forwards every call to an internal ad object created in the constructor; it
 * passes itself so ads render inside this layout.
 */
public class MCAdView extends RelativeLayout {
    c baseAd;

    public MCAdView(Context context, MCLoadConfig loadConfig) {
        super(context);
        init(context, loadConfig);
    }

    private void init(final Context context, MCLoadConfig loadConfig) {
        // The format is always BANNER here; MREC or LEADER is chosen through setBannerSize
        // instead.
        baseAd = new c(context, MCAdFormat.BANNER, loadConfig, this);
    }

    public void setListener(MCAdViewAdListener listener) {
        baseAd.a(listener);
    }

    public void setAdExListener(MCAdExListener listener) {
        baseAd.a(listener);
    }

    public void setRevenueListener(MCAdRevenueListener listener) {
        baseAd.a(listener);
    }

    public void setBannerSize(MCBannerSize size) {
        baseAd.a(size);
    }

    public void setPlacement(String placement) {
        baseAd.a(placement);
    }

    public void setCustomData(String customData) {
        baseAd.b(customData);
    }

    public void loadAd() {
        baseAd.b();
    }

    public void destroy() {
        baseAd.c();
    }

    public MCLoadConfig getLoadConfig() {
        return baseAd.a();
    }

    public void startAutoRefresh() {
        baseAd.f();
    }

    public void stopAutoRefresh() {
        baseAd.g();
    }
}
