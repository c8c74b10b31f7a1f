package com.velvatra.core.loading;

import android.content.Context;

import com.velvatra.banner.api.MCBannerSize;
import com.velvatra.core.api.MCAdFormat;
import com.velvatra.core.api.MCLoadConfig;
import com.velvatra.core.api.MCMediationConfig;

/**
 * Parameters shared by every load in one round; placement and customData are passed on to each
 * load's LoadRequest.
 */
public final class AdRequest {

    Context context;
    MCAdFormat adFormat;
    MCMediationConfig mediationConfig;
    MCLoadConfig loadConfig;
    MCBannerSize bannerSize;
    Boolean autoRefresh;
    String placement;
    String customData;

}
