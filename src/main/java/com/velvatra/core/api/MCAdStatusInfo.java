package com.velvatra.core.api;

import java.util.List;

/**
 * A snapshot of one ad unit: whether it is loading, whether an ad is ready, and the ready ads.
 */
public final class MCAdStatusInfo {

    private final boolean loading;
    private final boolean ready;
    private final List<MCAdInfo> adInfoList;

    public MCAdStatusInfo(boolean loading, boolean ready, List<MCAdInfo> adInfoList) {
        this.loading = loading;
        this.ready = ready;
        // The list is kept as passed, not copied; later changes by the caller show through.
        this.adInfoList = adInfoList;
    }

    public boolean isLoading() {
        return loading;
    }

    public boolean isReady() {
        return ready;
    }

    public List<MCAdInfo> getAdInfoList() {
        return adInfoList;
    }

    @Override
    public String toString() {
        return "MCAdStatusInfo{loading=" + loading + ", ready=" + ready + ", adInfoList=" + adInfoList + '}';
    }
}
