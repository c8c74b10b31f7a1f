package com.velvatra.core.api;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Immutable view of a Builder's settings; the list is a synchronized copy of the builder's list.
 */
public class MCLoadConfig {
    List<MCLoadInfo> loadInfoList;
    int requestCount;
    int nextAdInterval;
    int cacheCount;

    private MCLoadConfig(Builder builder) {
        this.loadInfoList = Collections.synchronizedList(new ArrayList<>(builder.loadInfoList));
        this.requestCount = builder.requestCount;
        this.nextAdInterval = builder.nextAdInterval;
        this.cacheCount = builder.cacheCount;
    }

    public List<MCLoadInfo> getLoadInfoList() {
        return loadInfoList;
    }

    public int getRequestCount() {
        return requestCount;
    }

    public int getNextAdInterval() {
        return nextAdInterval;
    }

    public int getCacheCount() {
        return cacheCount;
    }

    @Override
    public String toString() {
        return "MCLoadConfig{" +
                "loadInfoList=" + loadInfoList +
                '}';
    }

    public static final class Builder {

        private final List<MCLoadInfo> loadInfoList = Collections.synchronizedList(new ArrayList<MCLoadInfo>());

        /**
         * -1 means no request count was set; the setter accepts any value, including zero and
         * negatives.
         */
        int requestCount = -1;
        /**
         * Milliseconds; 10 * 1000 gives a 10 second default.
         */
        int nextAdInterval = 10 * 1000;
        int cacheCount = 1;

        /**
         * @param loadInfo the ad source load info to add, ignored if null
         * @see #setLoadInfoList(List)
         * @deprecated use {@link #setLoadInfoList(List)}
         */
        @Deprecated
        public final Builder addLoadInfo(MCLoadInfo loadInfo) {
            // Null entries are dropped so the list never holds null.
            if (loadInfo != null) {
                loadInfoList.add(loadInfo);
            }
            return this;
        }

        /**
         * Set the third party ad source List.
         *
         * @param loadInfoList the loadInfoList of MCLoadInfo
         */
        public final Builder setLoadInfoList(List<MCLoadInfo> loadInfoList) {
            // Replaces rather than appends, so a call after addLoadInfo discards those entries.
            this.loadInfoList.clear();
            if (loadInfoList != null) {
                for (MCLoadInfo loadInfo : loadInfoList) {
                    if (loadInfo != null) {
                        this.loadInfoList.add(loadInfo);
                    }
                }
            }
            return this;
        }

        /**
         * @param requestCount request ad count
         */
        public final Builder setRequestCount(int requestCount) {
            this.requestCount = requestCount;
            return this;
        }

        /**
         * @param nextAdInterval request next ad interval
         */
        public final Builder setNextAdInterval(int nextAdInterval) {
            // Zero or negative values keep the previous interval.
            if (nextAdInterval > 0) {
                this.nextAdInterval = nextAdInterval;
            }
            return this;
        }

        /**
         * Set the number of ads per cache
         *
         * @param cacheCount number of caches
         */
        public final Builder setCacheCount(int cacheCount) {
            // Zero or negative values keep the previous count, default 1.
            if (cacheCount > 0) {
                this.cacheCount = cacheCount;
            }
            return this;
        }

        public final MCLoadConfig build() {
            return new MCLoadConfig(this);
        }

    }
}
