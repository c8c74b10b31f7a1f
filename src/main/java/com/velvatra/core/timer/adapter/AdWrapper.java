/*
 * Facade that chooses one loader from the ad format when it is built and routes calls to it. View
 * formats (isAdViewAd) get a BannerAdLoader, NATIVE gets a NativeAdLoader, and every other format
 * uses the plain AdLoader. Calls that belong to one format, such as banner size, refresh control,
 * native listener, native rendering and click registration, check the loader type and do nothing
 * when it does not match. Shared calls such as load, show, isReady, status and destroy go straight
 * through to the loader.
 */
package com.velvatra.core.timer.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.velvatra.banner.api.MCAdView;
import com.velvatra.banner.api.MCBannerSize;
import com.velvatra.core.loading.AdLoader;
import com.velvatra.core.loading.BannerAdLoader;
import com.velvatra.core.loading.NativeAdLoader;
import com.velvatra.core.api.MCAdExListener;
import com.velvatra.core.api.MCAdFormat;
import com.velvatra.core.api.MCAdInfo;
import com.velvatra.core.api.MCAdListener;
import com.velvatra.core.api.MCAdRevenueListener;
import com.velvatra.core.api.MCAdStatusInfo;
import com.velvatra.core.api.MCLoadConfig;
import com.velvatra.core.api.MCNativeAd;
import com.velvatra.core.api.MCNativeAdView;
import com.velvatra.nativead.api.MCNativeAdListener;

import java.util.List;
import java.util.Map;

public class AdWrapper {
    /**
     * Final and set once in the constructor, so a wrapper never changes format; a different format
     * needs a new wrapper.
     */
    final AdLoader adLoader;
    MCLoadConfig loadConfig;
    MCAdFormat adFormat;

    public AdWrapper(Context context, MCAdFormat adFormat, MCLoadConfig loadConfig) {
        this(context,adFormat,loadConfig,null);
    }

    /**
     * mcAdView is given only to BannerAdLoader; the three-argument constructor passes null.
     */
    public AdWrapper(Context context, MCAdFormat adFormat, MCLoadConfig loadConfig, MCAdView mcAdView) {
        this.loadConfig = loadConfig;
        this.adFormat = adFormat;
        // Checked before NATIVE, so any format that reports itself as a view ad goes to
        // BannerAdLoader.
        if (adFormat.isAdViewAd()) {
            this.adLoader = new BannerAdLoader(context, adFormat, loadConfig,mcAdView);
        } else if(adFormat == MCAdFormat.NATIVE){
            this.adLoader = new NativeAdLoader(context,adFormat,loadConfig);
        }else{
            this.adLoader = new AdLoader(context, adFormat, loadConfig);
        }
    }

    public final MCLoadConfig getLoadConfig() {
        return loadConfig;
    }

    public final void setBannerSize(MCBannerSize size) {
        // For non-banner formats the size is dropped silently, with no error.
        if (adLoader instanceof BannerAdLoader) {
            ((BannerAdLoader) adLoader).setBannerSize(size);
        }
    }

    public final void setAdListener(MCAdListener listener) {
        adLoader.setAdListener(listener);
    }

    public final void setAdExListener(MCAdExListener listener) {
        adLoader.setAdExListener(listener);
    }

    public final void setNativeAdListener(MCNativeAdListener adListener) {
        // Only a NativeAdLoader accepts this listener; for other formats the call is a no-op, so
        // use setAdListener there.
        if (adLoader instanceof NativeAdLoader) {
            ((NativeAdLoader)adLoader).setListener(adListener);
        }
    }

    public final void setAdRevenueListener(MCAdRevenueListener adRevenueListener) {
        adLoader.setAdRevenueListener(adRevenueListener);
    }

    public final void load() {
        adLoader.loadAd();
    }

    public final void destroy() {
        adLoader.destroy();
    }

    public final void destroyNativeAd(MCNativeAd mcNativeAd) {
        // Acts on one native ad, while destroy acts on the whole loader.
        if (adLoader instanceof NativeAdLoader) {
            ((NativeAdLoader) adLoader).destroyAd(mcNativeAd);
        }
    }

    public final boolean isReady() {
        return adLoader.hasReadyAd();
    }

    public final MCAdStatusInfo getAdStatusInfo() {
        return adLoader.getAdStatus();
    }

    public final void show(Activity activity, ViewGroup viewGroup, Map<String, Object> customMap) {
        // activity, viewGroup and customMap reach the loader unchanged; whether any of them may be
        // null is decided by the loader.
        adLoader.showAd(activity, viewGroup, customMap);
    }

    public final void renderNativeAdView(MCNativeAdView nativeAdView,MCAdInfo adInfo) {
        // Always passes true as the third argument to renderAdView.
        if (adLoader instanceof NativeAdLoader) {
            ((NativeAdLoader) adLoader).renderAdView(nativeAdView,adInfo,true);
        }
    }



    public final void registerClickViews(List<View> clickViews,
                                         ViewGroup container,
                                         MCAdInfo mcAdInfo) {
        if (adLoader instanceof NativeAdLoader) {
            ((NativeAdLoader) adLoader).registerClickableViews(clickViews,container,mcAdInfo);
        }
    }


    public final void setScenario(String scenario) {
        // The scenario is stored through the loader's setPlacement, so scenario and placement name
        // the same value here.
        adLoader.setPlacement(scenario);
    }


    public final void setCustomData(String customData) {
        adLoader.setCustomData(customData);
    }

    public final void pauseRefresh() {
        // Refresh can only be paused or resumed on banner loaders; for every other format both
        // calls do nothing.
        if (adLoader instanceof BannerAdLoader) {
            ((BannerAdLoader) adLoader).stopAutoRefresh();
        }
    }


    public final void resumeRefresh() {
        if (adLoader instanceof BannerAdLoader) {
            ((BannerAdLoader) adLoader).startAutoRefresh();
        }
    }
}
