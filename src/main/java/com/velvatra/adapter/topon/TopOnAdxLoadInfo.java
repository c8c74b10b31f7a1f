/*
 * Reuses TopOnLoadInfo, including mediation id 1, but reports the name "TopOn ADX".
 */
package com.velvatra.adapter.topon;

public class TopOnAdxLoadInfo extends TopOnLoadInfo {
    public TopOnAdxLoadInfo(String placementId) {
        super(placementId);
    }

    @Override
    public String getMediationName() {
        return "TopOn ADX";
    }
}
