// Plain stand-in for the AppLovin MAX SDK class MaxRewardedAd, written for this project's calls only (not the real SDK).
package com.applovin.mediation.ads;

import android.content.Context;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.sdk.AppLovinSdk;

import java.util.HashMap;
import java.util.Map;

/**
 * Loading, showing and the remaining setters come from StandInFullscreenAd. A show also rewards
 * the user, with amount 0 and an empty label since no reward is configured for any ad unit here.
 */
public class MaxRewardedAd extends StandInFullscreenAd {

    private static final Map<String, MaxRewardedAd> sInstances = new HashMap<>();

    private MaxRewardedAd(String adUnitId) {
        super(adUnitId, MaxAdFormat.REWARDED);
    }

    /** One instance per ad unit id until it is destroyed; sdk and context are not used. */
    public static synchronized MaxRewardedAd getInstance(String adUnitId, AppLovinSdk sdk, Context context) {
        MaxRewardedAd ad = sInstances.get(adUnitId);
        if (ad == null || ad.destroyed) {
            ad = new MaxRewardedAd(adUnitId);
            sInstances.put(adUnitId, ad);
        }
        return ad;
    }

    public void setListener(MaxRewardedAdListener listener) {
        this.listener = listener;
    }

    @Override
    void reportReward(final MaxAd shown) {
        // Every show rewards here; the SDK rewards only once the user has earned it.
        post(() -> {
            if (listener != null) {
                ((MaxRewardedAdListener) listener).onUserRewarded(shown, new MaxReward(0, ""));
            }
        });
    }
}
