// Plain stand-in for the TopOn SDK class ATInterstitial, written for this project's calls only (not the real SDK).
package com.anythink.interstitial.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATAdStatusInfo;
import com.anythink.core.api.ATSDK;
import com.anythink.core.api.AdError;

import java.util.Map;

public class ATInterstitial {
    private static final String FORMAT = "Interstitial";

    private final String placementId;
    private ATInterstitialListener listener;
    private Map<String, Object> localExtra;
    /** The loaded ad not yet shown, or null. */
    private ATAdInfo loaded;

    public ATInterstitial(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(ATInterstitialListener listener) {
        this.listener = listener;
    }

    public void setLocalExtra(Map<String, Object> localExtra) {
        this.localExtra = localExtra;
    }

    public Map<String, Object> getLocalExtra() {
        return localExtra;
    }

    public void load() {
        final AdError error = ATSDK.getTestLoadError(placementId);
        final double revenue = ATSDK.getTestRevenue(placementId);
        post(() -> {
            if (error != null) {
                loaded = null;
                if (listener != null) {
                    listener.onInterstitialAdLoadFail(error);
                }
            } else {
                loaded = new ATAdInfo(placementId, "", FORMAT, revenue);
                if (listener != null) {
                    listener.onInterstitialAdLoaded();
                }
            }
        });
    }

    public boolean isAdReady() {
        return loaded != null;
    }

    public ATAdStatusInfo checkAdStatus() {
        return new ATAdStatusInfo(loaded);
    }

    /** Reports show then close; without a ready ad, reports a video error instead. */
    public void show(Activity activity, String scenario) {
        if (loaded == null) {
            post(() -> {
                if (listener != null) {
                    listener.onInterstitialAdVideoError(new AdError("-1", "ad not ready"));
                }
            });
            return;
        }
        final ATAdInfo info = new ATAdInfo(placementId, scenario, FORMAT, loaded.getPublisherRevenue());
        loaded = null;
        post(() -> {
            if (listener != null) {
                listener.onInterstitialAdShow(info);
            }
        });
        post(() -> {
            if (listener != null) {
                listener.onInterstitialAdClose(info);
            }
        });
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
