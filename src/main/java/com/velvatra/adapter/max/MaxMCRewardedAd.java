/*
 * Keeps one wrapper per ad unit id around a MAX rewarded ad; wrappers are created through the
 * synchronized getInstance and removed by destroy. The constructor registers forwarding listeners
 * on the SDK ad once. The caller-facing listeners are swapped in later by load, show and
 * setImpressionRevenueListener, so each callback reaches whichever listener was set most recently.
 * Load events go to the listener from load, display and reward events to the one from show, and
 * paid revenue to the revenue listener.
 */
package com.velvatra.adapter.max;

import android.content.Context;
import android.util.Log;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.applovin.sdk.AppLovinSdk;

import java.util.HashMap;
import java.util.Map;

public class MaxMCRewardedAd {

    /**
     * destroy() removes the wrapper, so the next getInstance for that id builds a new one.
     */
    private static final Map<String, MaxMCRewardedAd> sMaxRewardedAdMap = new HashMap<>();

    /**
     * One SDK ad per wrapper, obtained in the constructor and released only by destroy.
     */
    private final MaxRewardedAd mMaxRewardedAd;

    /**
     * Receives paid-revenue events; while it is null those events are dropped.
     */
    private MaxAdRevenueListener mAdRevenueListener;
    /**
     * Receives only onAdLoaded and onAdLoadFailed, and is replaced on each load call.
     */
    private MaxRewardedAdListener mLoadListener;
    /**
     * Receives display, click, hide, reward and display-failure callbacks, and is replaced on each
     * show call.
     */
    private MaxRewardedAdListener mImpressionListener;

    private MaxMCRewardedAd(String adUnitId, AppLovinSdk sdk, Context context) {
        mMaxRewardedAd = MaxRewardedAd.getInstance(adUnitId, sdk, context);
        // The forwarders read the fields when each callback fires, so a listener set after
        // construction, or replaced between loads, still receives later events.
        mMaxRewardedAd.setRevenueListener(new MaxAdRevenueListener() {
            @Override
            public void onAdRevenuePaid(MaxAd ad) {
                if (mAdRevenueListener != null) {
                    mAdRevenueListener.onAdRevenuePaid(ad);
                }
            }
        });

        mMaxRewardedAd.setListener(new MaxRewardedAdListener() {
            @Override
            public void onAdLoaded(MaxAd ad) {
                if (mLoadListener != null) {
                    mLoadListener.onAdLoaded(ad);
                }
            }

            @Override
            public void onAdLoadFailed(String adUnitId, MaxError error) {
                // Load failures are logged even when no load listener is set.
                Log.e("MaxMCRewardedAd", "onAdLoadFailed: " + error);
                if (mLoadListener != null) {
                    mLoadListener.onAdLoadFailed(adUnitId, error);
                }
            }

            @Override
            public void onRewardedVideoStarted(MaxAd ad) {
                if (mImpressionListener != null) {
                    mImpressionListener.onRewardedVideoStarted(ad);
                }
            }

            @Override
            public void onRewardedVideoCompleted(MaxAd ad) {
                if (mImpressionListener != null) {
                    mImpressionListener.onRewardedVideoCompleted(ad);
                }
            }

            @Override
            public void onUserRewarded(MaxAd ad, MaxReward reward) {
                if (mImpressionListener != null) {
                    mImpressionListener.onUserRewarded(ad, reward);
                }
            }

            @Override
            public void onAdDisplayed(MaxAd ad) {
                if (mImpressionListener != null) {
                    mImpressionListener.onAdDisplayed(ad);
                }
            }

            @Override
            public void onAdHidden(MaxAd ad) {
                if (mImpressionListener != null) {
                    mImpressionListener.onAdHidden(ad);
                }
            }

            @Override
            public void onAdClicked(MaxAd ad) {
                if (mImpressionListener != null) {
                    mImpressionListener.onAdClicked(ad);
                }
            }

            @Override
            public void onAdDisplayFailed(MaxAd ad, MaxError error) {
                if (mImpressionListener != null) {
                    mImpressionListener.onAdDisplayFailed(ad, error);
                }
            }
        });
    }

    /**
     * Synchronized on the class, like the block in destroy, so lookup and insertion never
     * interleave with removal. A second call with the same id returns the existing wrapper and
     * ignores the new sdk and context.
     */
    public static synchronized MaxMCRewardedAd getInstance(String pid, AppLovinSdk sdk, Context context) {
        if (sMaxRewardedAdMap.containsKey(pid)) {
            return sMaxRewardedAdMap.get(pid);
        } else {
            MaxMCRewardedAd rewardedAd = new MaxMCRewardedAd(pid, sdk, context);
            sMaxRewardedAdMap.put(pid, rewardedAd);
            return rewardedAd;
        }
    }

    public void setExtraParameter(String key, String value) {
        mMaxRewardedAd.setExtraParameter(key, value);
    }

    public void setLocalExtraParameter(String key, Object value) {
        mMaxRewardedAd.setLocalExtraParameter(key, value);
    }

    /**
     * The listener is replaced before loadAd, so any load callback arriving after this call,
     * including one from an earlier request, goes to the new listener.
     */
    public void load(MaxRewardedAdListener loadListener) {
        mLoadListener = loadListener;
        mMaxRewardedAd.loadAd();
    }

    public boolean isReady() {
        if (mMaxRewardedAd != null) {
            return mMaxRewardedAd.isReady();
        }
        return false;
    }

    /**
     * placementId is passed to showAd and is separate from the ad unit id the wrapper is keyed by;
     * customData is passed on unchanged.
     */
    public void show(String placementId, String customData, MaxRewardedAdListener listener) {
        mImpressionListener = listener;
        mMaxRewardedAd.showAd(placementId, customData);
    }

    public void setImpressionRevenueListener(MaxAdRevenueListener revenueListener) {
        mAdRevenueListener = revenueListener;
    }

    /**
     * Removing by value drops every map entry pointing at this wrapper; the SDK ad is then
     * destroyed outside the lock, and later calls on this wrapper still reach that destroyed ad.
     */
    public void destroy() {
        synchronized (MaxMCRewardedAd.class) {
            sMaxRewardedAdMap.values().remove(this);
        }
        mMaxRewardedAd.destroy();
    }
}
