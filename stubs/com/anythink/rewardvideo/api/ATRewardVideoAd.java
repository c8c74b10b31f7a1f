// Plain stand-in for the TopOn SDK class ATRewardVideoAd, written for this project's calls only (not the real SDK).
package com.anythink.rewardvideo.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATAdStatusInfo;
import com.anythink.core.api.ATSDK;
import com.anythink.core.api.AdError;

import java.util.Map;

public class ATRewardVideoAd {
    private static final String FORMAT = "RewardedVideo";

    private final String placementId;
    private ATRewardVideoListener listener;
    private Map<String, Object> localExtra;
    /** The loaded ad not yet shown, or null. */
    private ATAdInfo loaded;

    public ATRewardVideoAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(ATRewardVideoListener listener) {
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
                    listener.onRewardedVideoAdFailed(error);
                }
            } else {
                loaded = new ATAdInfo(placementId, "", FORMAT, revenue);
                if (listener != null) {
                    listener.onRewardedVideoAdLoaded();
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

    /** Reports play start, play end, reward then close; without a ready ad, reports play failed. */
    public void show(Activity activity, String scenario) {
        if (loaded == null) {
            post(() -> {
                if (listener != null) {
                    listener.onRewardedVideoAdPlayFailed(new AdError("-1", "ad not ready"), null);
                }
            });
            return;
        }
        final ATAdInfo info = new ATAdInfo(placementId, scenario, FORMAT, loaded.getPublisherRevenue());
        loaded = null;
        post(() -> {
            if (listener != null) {
                listener.onRewardedVideoAdPlayStart(info);
            }
        });
        post(() -> {
            if (listener != null) {
                listener.onRewardedVideoAdPlayEnd(info);
            }
        });
        post(() -> {
            if (listener != null) {
                listener.onReward(info);
            }
        });
        post(() -> {
            if (listener != null) {
                listener.onRewardedVideoAdClosed(info);
            }
        });
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
