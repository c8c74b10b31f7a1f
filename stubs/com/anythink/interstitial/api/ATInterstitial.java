// Plain stand-in for the TopOn SDK class ATInterstitial, written for this project's calls only (not the real SDK).
package com.anythink.interstitial.api;

import android.app.Activity;
import android.content.Context;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;
import com.anythink.core.api.StandInFullscreenAd;

public class ATInterstitial extends StandInFullscreenAd {

    private ATInterstitialListener listener;

    public ATInterstitial(Context context, String placementId) {
        super(placementId, "Interstitial");
    }

    public void setAdListener(ATInterstitialListener listener) {
        this.listener = listener;
    }

    public void load() {
        fill();
    }

    @Override
    protected void reportLoaded() {
        if (listener != null) {
            listener.onInterstitialAdLoaded();
        }
    }

    @Override
    protected void reportLoadFailed(AdError error) {
        if (listener != null) {
            listener.onInterstitialAdLoadFail(error);
        }
    }

    /** Reports show then close; without a ready ad, reports a video error instead. */
    public void show(Activity activity, String scenario) {
        final ATAdInfo info = takeLoaded(scenario);
        if (info == null) {
            post(() -> {
                if (listener != null) {
                    listener.onInterstitialAdVideoError(new AdError("-1", "ad not ready"));
                }
            });
            return;
        }
        // Unlike the SDK, which displays the ad in the given activity, this stub draws nothing and
        // ignores the activity: it only posts the show and close callbacks back to back.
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
}
