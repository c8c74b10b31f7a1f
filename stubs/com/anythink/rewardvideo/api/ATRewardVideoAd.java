// Plain stand-in for the TopOn SDK class ATRewardVideoAd, written for this project's calls only (not the real SDK).
package com.anythink.rewardvideo.api;

import android.app.Activity;
import android.content.Context;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;
import com.anythink.core.api.StandInFullscreenAd;

public class ATRewardVideoAd extends StandInFullscreenAd {

    private ATRewardVideoListener listener;

    public ATRewardVideoAd(Context context, String placementId) {
        super(placementId, "RewardedVideo");
    }

    public void setAdListener(ATRewardVideoListener listener) {
        this.listener = listener;
    }

    public void load() {
        fill();
    }

    @Override
    protected void reportLoaded() {
        if (listener != null) {
            listener.onRewardedVideoAdLoaded();
        }
    }

    @Override
    protected void reportLoadFailed(AdError error) {
        if (listener != null) {
            listener.onRewardedVideoAdFailed(error);
        }
    }

    /** Reports play start, play end, reward then close; without a ready ad, reports play failed. */
    public void show(Activity activity, String scenario) {
        final ATAdInfo info = takeLoaded(scenario);
        if (info == null) {
            post(() -> {
                if (listener != null) {
                    listener.onRewardedVideoAdPlayFailed(new AdError("-1", "ad not ready"), null);
                }
            });
            return;
        }
        post(() -> {
            if (listener != null) {
                listener.onRewardedVideoAdPlayStart(info);
                listener.onRewardedVideoAdPlayEnd(info);
                listener.onReward(info);
                listener.onRewardedVideoAdClosed(info);
            }
        });
    }
}
