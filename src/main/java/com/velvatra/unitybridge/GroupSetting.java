/*
 * Holds per-group load settings, defaulting to one cached ad, a requestCount of -1 and an interval
 * of 10 * 1000 = 10000.
 */
package com.velvatra.unitybridge;

import com.velvatra.core.api.MCLoadInfo;

import java.util.List;

public class GroupSetting {

    int cacheCount = 1;
    int requestCount = -1;
    int loadNextAdInterval = 10 * 1000;

    /**
     * Null until assigned, and toString then prints "null".
     */
    List<MCLoadInfo> loadInfoList;

    @Override
    public String toString() {
        return "GroupSetting{" +
                "cacheCount=" + cacheCount +
                ", requestCount=" + requestCount +
                ", loadNextAdInterval=" + loadNextAdInterval +
                ", loadInfoList=" + loadInfoList +
                '}';
    }
}
