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
import com.anythink.core.api.AdError;
import com.anythink.core.api.StandInFullscreenAd;

public class ATSplashAd extends StandInFullscreenAd {

    private final ATSplashAdListener listener;

    /** fetchAdTimeout and defaultAdSourceConfig are ignored: the stand-in never waits on a network. */
    public ATSplashAd(Context context, String placementId, ATSplashAdListener listener, int fetchAdTimeout, String defaultAdSourceConfig) {
        super(placementId, "Splash");
        this.listener = listener;
    }

    public void loadAd() {
        fill();
    }

    @Override
    protected void reportLoaded() {
        if (listener != null) {
            listener.onAdLoaded(false);
        }
    }

    @Override
    protected void reportLoadFailed(AdError error) {
        if (listener != null) {
            listener.onNoAdError(error);
        }
    }

    /**
     * Adds a plain child view to container and reports onAdShow; when the splash's five seconds
     * are up, removes it and reports onAdDismiss. Does nothing without a ready ad or a container.
     */
    public void show(Activity activity, final ViewGroup container, String scenario) {
        if (container == null || !isAdReady()) {
            return;
        }
        final ATAdInfo info = takeLoaded(scenario);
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
}
