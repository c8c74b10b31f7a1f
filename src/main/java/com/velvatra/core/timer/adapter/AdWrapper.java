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

/**
 * Handle for one ad unit. The loader type is fixed once in the constructor from the format, and
 * every call forwards to that loader.
 */
public class AdWrapper {
    final AdLoader adapter;
    MCLoadConfig loadConfig;
    MCAdFormat adFormat;

    /**
     * Passes a null ad view, so a view-based format gets a BannerAdLoader without a view.
     */
    public AdWrapper(Context context, MCAdFormat adFormat, MCLoadConfig loadConfig) {
        this(context,adFormat,loadConfig,null);
    }

    public AdWrapper(Context context, MCAdFormat adFormat, MCLoadConfig loadConfig, MCAdView mcAdView) {
        this.loadConfig = loadConfig;
        this.adFormat = adFormat;
        // Order matters: view formats are checked before NATIVE, and every other format falls back
        // to the plain AdLoader.
        if (adFormat.isAdViewAd()) {
            this.adapter = new BannerAdLoader(context, adFormat, loadConfig,mcAdView);
        } else if(adFormat == MCAdFormat.NATIVE){
            this.adapter = new NativeAdLoader(context,adFormat,loadConfig);
        }else{
            this.adapter = new AdLoader(context, adFormat, loadConfig);
        }
    }

    public final MCLoadConfig getLoadConfig() {
        return loadConfig;
    }

    /**
     * Has no effect unless the format built a BannerAdLoader.
     */
    public final void setBannerSize(MCBannerSize size) {
        if (adapter instanceof BannerAdLoader) {
            ((BannerAdLoader) adapter).setBannerSize(size);
        }
    }

    public final void setAdListener(MCAdListener listener) {
        adapter.setAdListener(listener);
    }

    public final void setAdExListener(MCAdExListener listener) {
        adapter.setAdExListener(listener);
    }

    /**
     * Has no effect for non-native formats, since only NativeAdLoader keeps this listener.
     */
    public final void setNativeAdListener(MCNativeAdListener adListener) {
        if (adapter instanceof NativeAdLoader) {
            ((NativeAdLoader)adapter).setListener(adListener);
        }
    }

    public final void setAdRevenueListener(MCAdRevenueListener adRevenueListener) {
        adapter.setAdRevenueListener(adRevenueListener);
    }

    public final void load() {
        adapter.loadAd();
    }

    public final void destroy() {
        adapter.destroy();
    }

    public final void setNativeAd(MCNativeAd mcNativeAd) {
        if (adapter instanceof NativeAdLoader) {
            ((NativeAdLoader) adapter).destroyAd(mcNativeAd);
        }
    }

    /**
     * Reflects the loader's ready state at the moment of the call.
     */
    public final boolean isReady() {
        return adapter.hasReadyAd();
    }

    public final MCAdStatusInfo getAdStatusInfo() {
        return adapter.getAdStatus();
    }

    public final void show(Activity activity, ViewGroup viewGroup, Map<String, Object> customMap) {
        adapter.showAd(activity, viewGroup, customMap);
    }

    /**
     * Has no effect for non-native formats; always passes true as the third argument.
     */
    public final void renderNativeAdView(MCNativeAdView nativeAdView,MCAdInfo adInfo) {
        if (adapter instanceof NativeAdLoader) {
            ((NativeAdLoader) adapter).renderAdView(nativeAdView,adInfo,true);
        }
    }



    public final void registerClickViews(List<View> clickViews,
                                         ViewGroup container,
                                         MCAdInfo mcAdInfo) {
        if (adapter instanceof NativeAdLoader) {
            ((NativeAdLoader) adapter).registerClickableViews(clickViews,container,mcAdInfo);
        }
    }


    /**
     * The scenario is handed to the loader as its placement.
     */
    public final void setScenario(String scenario) {
        adapter.setPlacement(scenario);
    }


    public final void setPlacementId(String placementId) {
        adapter.setCustomData(placementId);
    }

    public final void pauseRefresh() {
        if (adapter instanceof BannerAdLoader) {
            ((BannerAdLoader) adapter).stopAutoRefresh();
        }
    }


    public final void resumeRefresh() {
        if (adapter instanceof BannerAdLoader) {
            ((BannerAdLoader) adapter).startAutoRefresh();
        }
    }
}
