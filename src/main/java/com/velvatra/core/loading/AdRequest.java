package com.velvatra.core.loading;

import android.content.Context;

import com.velvatra.banner.api.MCBannerSize;
import com.velvatra.core.api.MCAdFormat;
import com.velvatra.core.api.MCLoadConfig;
import com.velvatra.core.api.MCMediationConfig;

/**
 * Parameters shared by every load in one round; sessionId is passed on as adapterName and adTag as
 * slotId.
 */
public final class AdRequest {

    Context context;
    MCAdFormat adFormat;
    MCMediationConfig mediationConfig;
    MCLoadConfig loadConfig;
    MCBannerSize bannerSize;
    Boolean autoLoadFlag;
    String sessionId;
    String adTag;

}
