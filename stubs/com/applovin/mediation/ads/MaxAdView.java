// Plain stand-in for the AppLovin MAX SDK class MaxAdView, written for this project's calls only (not the real SDK).
package com.applovin.mediation.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.FrameLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.sdk.AppLovinSdk;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * An empty FrameLayout. A load fails or fills as AppLovinSdk.setTestAdUnitResult set for the ad
 * unit; a fill reports loaded and then, since the view shows what it loaded, revenue paid. Every
 * callback is posted to the main looper and dropped if the view is destroyed by then. A click on a
 * loaded view reports clicked, then expanded and collapsed (the ad's page opens and closes). There
 * is no refresh timer; auto-refresh is only a recorded state.
 */
public class MaxAdView extends FrameLayout {

    private final String adUnitId;
    private final MaxAdFormat format;
    private final Map<String, String> extraParameters = new ConcurrentHashMap<>();
    private final Map<String, Object> localExtraParameters = new ConcurrentHashMap<>();
    private volatile MaxAdViewAdListener listener;
    private volatile MaxAdRevenueListener revenueListener;
    private volatile String placement;
    private volatile String customData;
    private volatile boolean autoRefresh = true;
    private volatile boolean destroyed;
    private volatile MaxAd loadedAd;

    /** A banner; sdk is not used. */
    public MaxAdView(String adUnitId, AppLovinSdk sdk, Context context) {
        this(adUnitId, MaxAdFormat.BANNER, sdk, context);
    }

    /** sdk is not used. */
    public MaxAdView(String adUnitId, MaxAdFormat adFormat, AppLovinSdk sdk, Context context) {
        super(context);
        // a plain placeholder that shows: one solid shape in the stand-in's own colour
        setBackgroundColor(Color.rgb(33, 150, 243));
        this.adUnitId = adUnitId;
        this.format = adFormat;
    }

    public void setListener(MaxAdViewAdListener listener) {
        this.listener = listener;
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

    /** Becomes the placement of the ads this view loads. */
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
        if (destroyed) {
            return;
        }
        final long start = SystemClock.elapsedRealtime();
        final MaxError error = AppLovinSdk.getTestLoadError(adUnitId);
        final double revenue = AppLovinSdk.getTestRevenue(adUnitId);
        final String adPlacement = placement;
        postCallback(() -> {
            if (error != null) {
                if (listener != null) {
                    listener.onAdLoadFailed(adUnitId, error);
                }
                return;
            }
            final MaxAd ad = new MaxAd(adUnitId, format, revenue, adPlacement,
                    SystemClock.elapsedRealtime() - start, null);
            loadedAd = ad;
            if (listener != null) {
                listener.onAdLoaded(ad);
            }
            postCallback(() -> {
                if (revenueListener != null) {
                    revenueListener.onAdRevenuePaid(ad);
                }
            });
        });
    }

    @Override
    public boolean performClick() {
        final MaxAd ad = loadedAd;
        if (ad != null) {
            postCallback(() -> {
                if (listener != null) {
                    listener.onAdClicked(ad);
                    listener.onAdExpanded(ad);
                    listener.onAdCollapsed(ad);
                }
            });
        }
        return super.performClick();
    }

    public void startAutoRefresh() {
        autoRefresh = true;
    }

    public void stopAutoRefresh() {
        autoRefresh = false;
    }

    public boolean isAutoRefresh() {
        return autoRefresh;
    }

    public void destroy() {
        destroyed = true;
    }

    private void postCallback(final Runnable callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!destroyed) {
                callback.run();
            }
        });
    }
}
