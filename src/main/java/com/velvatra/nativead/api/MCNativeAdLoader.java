package com.velvatra.nativead.api;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.velvatra.core.api.MCAdExListener;
import com.velvatra.core.api.MCAdFormat;
import com.velvatra.core.api.MCAdInfo;
import com.velvatra.core.api.MCAdRevenueListener;
import com.velvatra.core.api.MCLoadConfig;
import com.velvatra.core.api.MCNativeAd;
import com.velvatra.core.api.MCNativeAdView;
import com.velvatra.core.timer.adapter.AdWrapper;

import java.util.List;

/**
 * Public native-ad API; every call goes to one AdWrapper built with the NATIVE format.
 */
public class MCNativeAdLoader {
    AdWrapper baseAd;

    /**
     * native Ad instance
     */
    public MCNativeAdLoader(Context context, MCLoadConfig loadConfig) {
        baseAd = new AdWrapper(context, MCAdFormat.NATIVE, loadConfig);
    }

    /**
     * Set ad listener
     */
    public void setNativeAdListener(MCNativeAdListener listener) {
        baseAd.setNativeAdListener(listener);
    }

    public void setAdExListener(MCAdExListener listener) {
        baseAd.setAdExListener(listener);
    }

    /**
     * Set revenue listener
     */
    public void setRevenueListener(MCAdRevenueListener listener) {
        baseAd.setAdRevenueListener(listener);
    }

    /**
     * load Ad
     */
    public void loadAd() {
        baseAd.load();
    }

    /**
     * render ad
     *
     * @param nativeView ad view
     * @param adInfo     value of onAdLoaded()
     */
    public void render(MCNativeAdView nativeView, MCAdInfo adInfo) {
        baseAd.renderNativeAdView(nativeView, adInfo);
    }

    /**
     * render ad group
     *
     * @param clickViews ad views to be clicked
     * @param container  ad view group
     * @param adInfo     value of onAdLoaded()
     */
    public void renderInGroup(List<View> clickViews, ViewGroup container, MCAdInfo adInfo ){
        baseAd.registerClickViews(clickViews, container, adInfo);
    }

    /**
     * ad destroy
     */
    public void destroy() {
        // Destroys the whole wrapper, not a single ad.
        baseAd.destroy();
    }

    /**
     * Passes ad to the wrapper's destroyNativeAd; the wrapper's destroy is not called here.
     */
    public void destroy(MCNativeAd ad){
        baseAd.destroyNativeAd(ad);
    }

    public void setPlacement(String placement) {
        // The placement is stored as the wrapper's scenario.
        baseAd.setScenario(placement);
    }

    public void setCustomData(String customData) {
        baseAd.setCustomData(customData);
    }

    /**
     * Get load config
     */
    public MCLoadConfig getLoadConfig() {
        return baseAd.getLoadConfig();
    }
}
