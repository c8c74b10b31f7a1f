package com.velvatra.reward.api;

import com.velvatra.core.api.MCAdInfo;
import com.velvatra.core.api.MCAdListener;
import com.velvatra.core.api.MCReward;

/**
 * Adds a reward callback on top of the base MCAdListener callbacks.
 */
public interface MCRewardedAdListener extends MCAdListener {

    /**
     * Called when the user should receive the reward.
     *
     * @param mcAdInfo Ad information
     * @param mcReward Reward information
     */
    void onUserRewarded(MCAdInfo mcAdInfo, MCReward mcReward);

    /**
     * Deprecated, but implementations must still define it because the interface declares it.
     */
    @Deprecated
    void onRewardedVideoStarted(MCAdInfo mcAdInfo);

    @Deprecated
    void onRewardedVideoCompleted(MCAdInfo mcAdInfo);
}
