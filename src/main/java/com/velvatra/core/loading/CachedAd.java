/*
 * Holds one loaded ad waiting to be shown: the adapter that loaded it, its ad info, an optional
 * native ad and a consumed flag. The ordering sorts ads by expected value, so a sorted collection
 * puts the most valuable ad first.
 */
package com.velvatra.core.loading;

import com.velvatra.core.api.IAdInfo;
import com.velvatra.core.api.MCAdInfo;
import com.velvatra.core.api.MCLoadInfo;
import com.velvatra.core.api.MCMediationAdapter;
import com.velvatra.core.api.MCNativeAd;
import com.velvatra.core.util.AdRevenue;

public final class CachedAd implements Comparable {

    // 加载该广告的adapter
    MCMediationAdapter adapter;
    MCAdInfo adInfo;
    // 原生广告对象，可能为null
    MCNativeAd nativeAd;

    // 标记当前缓存数据是否已经消耗
    boolean consumed;

    public CachedAd(MCMediationAdapter adapter, MCAdInfo adInfo, MCNativeAd nativeAd) {
        this.adapter = adapter;
        this.adInfo = adInfo;
        this.nativeAd = nativeAd;
    }

    @Override
    public final int compareTo(Object o) {
        // Throws ClassCastException when given anything other than a CachedAd.
        return compareByWeight((CachedAd) o);
    }

    private MCMediationAdapter getAdapter() {
        return adapter;
    }

    private MCAdInfo getAdInfo() {
        return adInfo;
    }

    private MCNativeAd getNativeAd() {
        return nativeAd;
    }


    private boolean isConsumed() {
        return consumed;
    }

    private void setConsumed(boolean consumed) {
        this.consumed = consumed;
    }

    // 按收益乘以权重降序排列
    private int compareByWeight(CachedAd other) {

        MCLoadInfo loadInfo = adapter.getLoadInfo();
        // An adapter without load info gets a neutral weight of 1.0.
        double weight0 = loadInfo != null ? loadInfo.getWeight() : 1.0D;
        double v0 = getAdValue(this.adInfo) * weight0;

        MCLoadInfo otherLoadInfo = other.adapter.getLoadInfo();
        double weight1 = otherLoadInfo != null ? otherLoadInfo.getWeight() : 1.0D;
        double v1 = getAdValue(other.adInfo) * weight1;

        // The order is descending, so the larger value sorts first. For example, revenue 2.0 with
        // weight 1.5 gives 3.0, which beats revenue 2.5 with weight 1.0 and returns -1.
        if (v0 > v1) {
            return -1;
        } else if (v0 < v1) {
            return 1;
        } else {
            return 0;
        }
    }

    private static double getAdValue(IAdInfo adInfo) {
        return AdRevenue.getRevenue(adInfo);
    }
}
