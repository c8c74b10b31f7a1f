/*
 * Banner view that forwards every call to one AdWrapper, created for the BANNER format with the
 * view itself passed in. Loading, listeners, size, placement, custom data, refresh and teardown
 * all go through that wrapper.
 */
package com.velvatra.banner.api;

import android.content.Context;
import android.widget.RelativeLayout;

import com.velvatra.core.api.MCAdExListener;
import com.velvatra.core.api.MCAdFormat;
import com.velvatra.core.api.MCAdRevenueListener;
import com.velvatra.core.api.MCLoadConfig;
import com.velvatra.core.timer.adapter.AdWrapper;

public class MCAdView extends RelativeLayout {
    AdWrapper baseAd;

    public MCAdView(Context context, MCLoadConfig loadConfig) {
        super(context);
        init(context, loadConfig);
    }

    private void init(final Context context, MCLoadConfig loadConfig) {
        // The wrapper is created during construction, so every other method can use baseAd without
        // a null check.
        baseAd = new AdWrapper(context, MCAdFormat.BANNER, loadConfig, this);
    }

    public void setListener(MCAdViewAdListener listener) {
        baseAd.setAdListener(listener);
    }

    public void setAdExListener(MCAdExListener listener) {
        baseAd.setAdExListener(listener);
    }

    public void setRevenueListener(MCAdRevenueListener listener) {
        baseAd.setAdRevenueListener(listener);
    }

    public void setBannerSize(MCBannerSize size) {
        baseAd.setBannerSize(size);
    }

    /**
     * The public placement name is stored on the wrapper as its scenario.
     */
    public void setPlacement(String placement) {
        baseAd.setScenario(placement);
    }

    public void setCustomData(String customData) {
        baseAd.setCustomData(customData);
    }

    public void loadAd() {
        baseAd.load();
    }

    public void destroy() {
        baseAd.destroy();
    }

    public MCLoadConfig getLoadConfig() {
        return baseAd.getLoadConfig();
    }

    /**
     * Starting and stopping auto refresh map onto the wrapper's resume and pause refresh calls.
     */
    public void startAutoRefresh() {
        baseAd.resumeRefresh();
    }

    public void stopAutoRefresh() {
        baseAd.pauseRefresh();
    }
}
