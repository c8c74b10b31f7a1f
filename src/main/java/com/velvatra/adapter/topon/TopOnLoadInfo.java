/*
 * Tags loads made through this mediation with the name "TopOn" and id 1, matching
 * TopOnMediationInfo.
 */
package com.velvatra.adapter.topon;

import com.velvatra.core.api.MCLoadInfo;

public class TopOnLoadInfo extends MCLoadInfo {
    public TopOnLoadInfo(String mediationUnitId) {
        super(mediationUnitId);
    }

    @Override
    public String getMediationName() {
        return "TopOn";
    }

    @Override
    public int getMediationId() {
        return 1;
    }
}
