/*
 * Plain mutable record that groups what one load produced: load info, adapter, ad info, mediation
 * info and a native ad; each field stays null until it is assigned.
 */
package com.velvatra.core.timer.state;

import com.velvatra.core.api.MCAdInfo;
import com.velvatra.core.api.MCLoadInfo;
import com.velvatra.core.api.MCMediationAdapter;
import com.velvatra.core.api.MCMediationInfo;
import com.velvatra.core.api.MCNativeAd;

public final class LoadResult {
    public MCLoadInfo loadInfo;
    public MCMediationAdapter adapter;
    public MCAdInfo adInfo;
    public MCMediationInfo mediationInfo;
    public MCNativeAd nativeAd;
}
