package com.velvatra.interstitial.api;

import android.app.Activity;
import android.content.Context;

import com.velvatra.core.api.MCAdExListener;
import com.velvatra.core.api.MCAdFormat;
import com.velvatra.core.api.MCAdListener;
import com.velvatra.core.api.MCAdRevenueListener;
import com.velvatra.core.api.MCAdStatusInfo;
import com.velvatra.core.api.MCLoadConfig;
import com.velvatra.core.timer.adapter.AdWrapper;

import java.util.Map;

/**
 * Public interstitial API; every call goes to one AdWrapper built with the INTERSTITIAL format.
 */
public class MCInterstitialAd {

    AdWrapper baseAd;


    /**
     * Interstitial Ad constructor
     */
    public MCInterstitialAd(Context context, MCLoadConfig loadConfig) {
        // The wrapper is made once per instance and all later calls go to it.
        baseAd = new AdWrapper(context, MCAdFormat.INTERSTITIAL, loadConfig);
    }

    /**
     * Set ad listener
     *
     * @param adListener ad life listener
     */
    public void setListener(MCAdListener adListener) {
        baseAd.setAdListener(adListener);
    }

    /**
     * Kept apart from the main ad listener; both can be set.
     */
    public void setAdExListener(MCAdExListener listener) {
        baseAd.setAdExListener(listener);
    }

    /**
     * Set revenue listener
     *
     * @param listener revenue listener
     */
    public void setRevenueListener(MCAdRevenueListener listener) {
        baseAd.setAdRevenueListener(listener);
    }

    /**
     * Check if the advertisement is ready
     */
    public boolean isReady() {
        return baseAd.isReady();
    }

    /**
     * Check ad status information
     */
    public MCAdStatusInfo checkStatusInfo() {
        return baseAd.getAdStatusInfo();
    }

    /**
     * load Ad
     */
    public void loadAd() {
        baseAd.load();
    }

    /**
     * show Ad
     */
    public void showAd(Activity activity, Map<String, Object> extra) {
        // Interstitials pass no view container; extra reaches the wrapper as given.
        baseAd.show(activity, null, extra);
    }

    /**
     * destroy Ad instance
     */
    public void destroy() {
        // Calls the wrapper's destroy; this instance keeps its reference to the same wrapper.
        baseAd.destroy();
    }

    /**
     * Get load config
     */
    public MCLoadConfig getLoadConfig(){
        return baseAd.getLoadConfig();
    }

}
