/*
 * Mutable bundle of the inputs for one mediation load: context, format, placement, mediation and
 * load info, event listener and custom data. It also has banner-only fields.
 */
package com.velvatra.core.loading;

import android.content.Context;

import com.velvatra.banner.api.MCBannerSize;
import com.velvatra.core.api.MCAdFormat;
import com.velvatra.core.api.MCLoadInfo;
import com.velvatra.core.api.MCMediationInfo;
import com.velvatra.core.manager.callback.MediationEventListener;

public final class LoadRequest {

    public Context context;
    String customData;
    MCAdFormat adFormat;
    String placement;
    MCMediationInfo mediationInfo;
    MCLoadInfo loadInfo;
    MediationEventListener listener;


    /**
     * These two apply only to banners; autoRefresh may be null when no choice was made.
     */
    MCBannerSize bannerSize;
    Boolean autoRefresh;


}
