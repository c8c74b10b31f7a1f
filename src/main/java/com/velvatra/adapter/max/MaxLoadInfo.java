/*
 * Load request for a placement that identifies its mediation as "Max" with numeric id 2, the same
 * id MaxMediationInfo returns.
 */
package com.velvatra.adapter.max;

import com.velvatra.core.api.MCLoadInfo;

public class MaxLoadInfo extends MCLoadInfo {
    public MaxLoadInfo(String placementId) {
        super(placementId);
    }

    @Override
    public int getMediationId() {
        return 2;
    }

    @Override
    public String getMediationName() {
        return "Max";
    }
}
