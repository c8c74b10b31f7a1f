// Plain stand-in for the TopOn SDK class ATSplashAd, written for this project's calls only (not the real SDK).
package com.anythink.splashad.api;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATAdStatusInfo;
import com.anythink.core.api.ATSDK;
import com.anythink.core.api.AdError;

import java.util.Map;

public class ATSplashAd {
    private static final String FORMAT = "Splash";

    private final String placementId;
    private final ATSplashAdListener listener;
    private Map<String, Object> localExtra;
    /** The loaded ad not yet shown, or null. */
    private ATAdInfo loaded;

    /** fetchAdTimeout and defaultAdSourceConfig are ignored: the stand-in never waits on a network. */
    public ATSplashAd(Context context, String placementId, ATSplashAdListener listener, int fetchAdTimeout, String defaultAdSourceConfig) {
        this.placementId = placementId;
        this.listener = listener;
    }

    public void setLocalExtra(Map<String, Object> localExtra) {
        this.localExtra = localExtra;
    }

    public Map<String, Object> getLocalExtra() {
        return localExtra;
    }

    public void loadAd() {
        final AdError error = ATSDK.getTestLoadError(placementId);
        final double revenue = ATSDK.getTestRevenue(placementId);
        post(() -> {
            if (error != null) {
                loaded = null;
                if (listener != null) {
                    listener.onNoAdError(error);
                }
            } else {
                loaded = new ATAdInfo(placementId, "", FORMAT, revenue);
                if (listener != null) {
                    listener.onAdLoaded(false);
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

    /**
     * Adds a plain child view to container and reports onAdShow; when the splash's five seconds
     * are up, removes it and reports onAdDismiss. Does nothing without a ready ad or a container.
     */
    public void show(Activity activity, final ViewGroup container, String scenario) {
        if (loaded == null || container == null) {
            return;
        }
        final ATAdInfo info = new ATAdInfo(placementId, scenario, FORMAT, loaded.getPublisherRevenue());
        loaded = null;
        final View adView = new View(container.getContext());
        adView.setBackgroundColor(Color.rgb(255, 152, 0));
        post(() -> {
            container.addView(adView);
            if (listener != null) {
                listener.onAdShow(info);
            }
        });
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            container.removeView(adView);
            if (listener != null) {
                listener.onAdDismiss(info, new ATSplashAdExtraInfo());
            }
        }, 5000);
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
