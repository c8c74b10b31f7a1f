/*
 * Collects the ad platforms to initialise plus an init timeout, assembled through Builder. The
 * Builder keeps a list for iteration order and a map keyed by mediation id for lookup, and adds to
 * both only for accepted entries. The built config holds the Builder's own collections rather than
 * copies, so later additions to that Builder also show up in configs already built from it.
 */
package com.velvatra.core.api;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Initialize support for third-party ad source platform collections
 *
 */
public class MCMediationConfig {
    List<MCMediationInfo> mediationInfoList;
    Map<Integer, MCMediationInfo> mediationInfoMap;
    long initTimeout;

    private MCMediationConfig(Builder builder) {
        this.mediationInfoList = builder.mediationInfoList;
        this.mediationInfoMap = builder.mediationInfoMap;
        this.initTimeout = builder.initTimeout;
    }

    public List<MCMediationInfo> getMediationInfoList() {
        return mediationInfoList;
    }

    public MCMediationInfo getMediationInfo(int mediationId) {
        // Returns null for any id that was never added; the int is autoboxed to match the Integer
        // map keys.
        return mediationInfoMap.get(mediationId);
    }

    public long getInitTimeout() {
        return initTimeout;
    }

    @Override
    public String toString() {
        return "MCMediationConfig{" +
                "mediationInfoList=" + mediationInfoList +
                ", mediationInfoMap=" + mediationInfoMap +
                ", initTimeout=" + initTimeout +
                '}';
    }

    public static final class Builder {
        private List<MCMediationInfo> mediationInfoList = Collections.synchronizedList(new ArrayList<MCMediationInfo>());
        private Map<Integer, MCMediationInfo> mediationInfoMap = new ConcurrentHashMap<>();
        /**
         * Starts at 5 * 1000 = 5000; initTimeout() keeps this value unless it is given a positive
         * number.
         */
        private long initTimeout = 5 * 1000;

        public final Builder addMediationInfo(MCMediationInfo mediationInfo) {
            // Null infos and ids of 0 or below are skipped. contains relies on equals, which is
            // identity unless a subclass overrides it. So two distinct objects that both report id
            // 3 both enter the list, but the map keeps only the later one.
            if (mediationInfo != null && mediationInfo.getMediationId() > 0 && !mediationInfoList.contains(mediationInfo)) {
                mediationInfoList.add(mediationInfo);
                mediationInfoMap.put(mediationInfo.getMediationId(), mediationInfo);
            }
            return this;
        }

        public final Builder initTimeout(long initTimeout) {
            // Zero or negative values leave the previous timeout in place.
            if (initTimeout > 0) {
                this.initTimeout = initTimeout;
            }
            return this;
        }

        public final MCMediationConfig build() {
            return new MCMediationConfig(this);
        }

    }
}
