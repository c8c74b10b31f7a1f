// Plain stand-in for the AppLovin MAX SDK class MaxNativeAdLoader, written for this project's calls only (not the real SDK).
package com.applovin.mediation.nativeAds;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.sdk.AppLovinSdk;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A load fails or fills as AppLovinSdk.setTestAdUnitResult set for the ad unit, and a fill has no
 * template view. Revenue is paid once per ad, when its views are first rendered or registered;
 * registered views report clicks. Every callback is posted to the main looper.
 */
public class MaxNativeAdLoader {

    private final String adUnitId;
    private final Map<String, String> extraParameters = new ConcurrentHashMap<>();
    private final Map<String, Object> localExtraParameters = new ConcurrentHashMap<>();
    private volatile MaxNativeAdListener nativeAdListener;
    private volatile MaxAdRevenueListener revenueListener;
    private volatile String placement;
    private volatile String customData;

    /** sdk and context are not used. */
    public MaxNativeAdLoader(String adUnitId, AppLovinSdk sdk, Context context) {
        this.adUnitId = adUnitId;
    }

    public void setNativeAdListener(MaxNativeAdListener nativeAdListener) {
        this.nativeAdListener = nativeAdListener;
    }

    public void setRevenueListener(MaxAdRevenueListener revenueListener) {
        this.revenueListener = revenueListener;
    }

    /** A null value removes the key. */
    public void setExtraParameter(String key, String value) {
        if (value != null) {
            extraParameters.put(key, value);
        } else {
            extraParameters.remove(key);
        }
    }

    public String getExtraParameter(String key) {
        return extraParameters.get(key);
    }

    /** A null value removes the key. */
    public void setLocalExtraParameter(String key, Object value) {
        if (value != null) {
            localExtraParameters.put(key, value);
        } else {
            localExtraParameters.remove(key);
        }
    }

    public Object getLocalExtraParameter(String key) {
        return localExtraParameters.get(key);
    }

    /** Becomes the placement of the ads this loader loads. */
    public void setPlacement(String placement) {
        this.placement = placement;
    }

    public void setCustomData(String customData) {
        this.customData = customData;
    }

    public String getCustomData() {
        return customData;
    }

    public void loadAd() {
        final long start = SystemClock.elapsedRealtime();
        final MaxError error = AppLovinSdk.getTestLoadError(adUnitId);
        final double revenue = AppLovinSdk.getTestRevenue(adUnitId);
        final String adPlacement = placement;
        post(() -> {
            MaxNativeAdListener listener = nativeAdListener;
            if (error != null) {
                if (listener != null) {
                    listener.onNativeAdLoadFailed(adUnitId, error);
                }
                return;
            }
            MaxAd ad = new MaxAd(adUnitId, MaxAdFormat.NATIVE, revenue, adPlacement,
                    SystemClock.elapsedRealtime() - start, new MaxNativeAd(adUnitId));
            if (listener != null) {
                listener.onNativeAdLoaded(null, ad);
            }
        });
    }

    /** Puts the ad's texts into the view's bound text views; the view reports clicks. */
    public void render(MaxNativeAdView adView, MaxAd ad) {
        if (adView == null || ad == null || ad.getNativeAd() == null) {
            return;
        }
        adView.showAssets(ad.getNativeAd());
        reportClicks(adView, ad);
        payRevenueOnce(ad);
    }

    /** Registers the host's own views of the ad: each clickable view reports clicks. */
    public void a(List<View> clickableViews, ViewGroup container, MaxAd ad) {
        if (ad == null || ad.getNativeAd() == null) {
            return;
        }
        if (clickableViews != null) {
            for (View view : clickableViews) {
                reportClicks(view, ad);
            }
        }
        payRevenueOnce(ad);
    }

    /** The ad counts as expired from now on and stops reporting. */
    public void destroy(MaxAd ad) {
        if (ad != null && ad.getNativeAd() != null) {
            ad.getNativeAd().destroyed = true;
        }
    }

    private void reportClicks(View view, final MaxAd ad) {
        if (view == null) {
            return;
        }
        view.setOnClickListener(v -> post(() -> {
            MaxNativeAdListener listener = nativeAdListener;
            if (listener != null && !ad.getNativeAd().destroyed) {
                listener.onNativeAdClicked(ad);
            }
        }));
    }

    private void payRevenueOnce(final MaxAd ad) {
        MaxNativeAd nativeAd = ad.getNativeAd();
        synchronized (nativeAd) {
            if (nativeAd.revenuePaid || nativeAd.destroyed) {
                return;
            }
            nativeAd.revenuePaid = true;
        }
        post(() -> {
            MaxAdRevenueListener listener = revenueListener;
            if (listener != null && !ad.getNativeAd().destroyed) {
                listener.onAdRevenuePaid(ad);
            }
        });
    }

    private static void post(Runnable callback) {
        new Handler(Looper.getMainLooper()).post(callback);
    }
}
