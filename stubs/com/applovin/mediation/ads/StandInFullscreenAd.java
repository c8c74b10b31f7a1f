// Shared code of this project's plain stand-ins for the AppLovin MAX SDK classes MaxInterstitialAd,
// MaxRewardedAd and MaxAppOpenAd; it has no counterpart in the real SDK.
package com.applovin.mediation.ads;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.sdk.AppLovinSdk;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Every callback is posted to the main looper, and callbacks still pending when the ad is
 * destroyed are dropped. An ad is ready from its fill until it is shown or destroyed; a destroyed
 * ad ignores further loads and shows.
 */
abstract class StandInFullscreenAd {

    final String adUnitId;
    private final MaxAdFormat format;
    private final Map<String, String> extraParameters = new ConcurrentHashMap<>();
    private final Map<String, Object> localExtraParameters = new ConcurrentHashMap<>();
    volatile MaxAdListener listener;
    private volatile MaxAdRevenueListener revenueListener;
    private volatile MaxAd loadedAd;
    volatile boolean destroyed;

    StandInFullscreenAd(String adUnitId, MaxAdFormat format) {
        this.adUnitId = adUnitId;
        this.format = format;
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

    /** Fails or fills as AppLovinSdk.setTestAdUnitResult set for this ad unit. */
    public void loadAd() {
        if (destroyed) {
            return;
        }
        final long start = SystemClock.elapsedRealtime();
        final MaxError error = AppLovinSdk.getTestLoadError(adUnitId);
        final double revenue = AppLovinSdk.getTestRevenue(adUnitId);
        post(() -> {
            MaxAdListener current = listener;
            if (error != null) {
                loadedAd = null;
                if (current != null) {
                    current.onAdLoadFailed(adUnitId, error);
                }
                return;
            }
            MaxAd ad = new MaxAd(adUnitId, format, revenue, null, SystemClock.elapsedRealtime() - start, null);
            loadedAd = ad;
            if (current != null) {
                current.onAdLoaded(ad);
            }
        });
    }

    public boolean isReady() {
        return !destroyed && loadedAd != null;
    }

    /**
     * Reports displayed, revenue paid, what reportReward adds, then hidden. Without a ready ad it
     * reports a display failure (code -1) with a null ad instead.
     */
    public void showAd(String placement, String customData) {
        if (destroyed) {
            return;
        }
        final MaxAd loaded = loadedAd;
        if (loaded == null) {
            post(() -> {
                if (listener != null) {
                    listener.onAdDisplayFailed(null, new MaxError(-1, "No ad is ready for ad unit id " + adUnitId));
                }
            });
            return;
        }
        loadedAd = null;
        final MaxAd shown = new MaxAd(adUnitId, format, loaded.getRevenue(), placement,
                loaded.getRequestLatencyMillis(), null);
        post(() -> {
            if (listener != null) {
                listener.onAdDisplayed(shown);
            }
        });
        post(() -> {
            if (revenueListener != null) {
                revenueListener.onAdRevenuePaid(shown);
            }
        });
        reportReward(shown);
        // Nothing is put on screen, so hidden follows displayed at once; the SDK reports hidden
        // only when the user closes the ad.
        post(() -> {
            if (listener != null) {
                listener.onAdHidden(shown);
            }
        });
    }

    /** Called between the revenue and the hidden callbacks of a show; nothing by default. */
    void reportReward(MaxAd shown) {
    }

    public void destroy() {
        destroyed = true;
        loadedAd = null;
    }

    /** Runs the callback on the main looper unless the ad has been destroyed by then. */
    final void post(final Runnable callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!destroyed) {
                callback.run();
            }
        });
    }
}
