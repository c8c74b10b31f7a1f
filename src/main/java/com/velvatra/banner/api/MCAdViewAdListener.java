package com.velvatra.banner.api;

import com.velvatra.core.api.MCAdInfo;
import com.velvatra.core.api.MCAdListener;

/**
 * Adds the expanded and collapsed events of an ad view to the base callbacks.
 */
public interface MCAdViewAdListener extends MCAdListener {

    /**
     * Reported with the same ad info type as the base callbacks.
     */
    void onAdExpanded(MCAdInfo adInfo);

    void onAdCollapsed(MCAdInfo adInfo);
}
