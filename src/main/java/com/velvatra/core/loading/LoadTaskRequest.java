/*
 * Pairs the round's shared AdRequest with one placement's mediation info and load info.
 */
package com.velvatra.core.loading;

import com.velvatra.core.api.MCLoadInfo;
import com.velvatra.core.api.MCMediationInfo;

public final class LoadTaskRequest {

    AdRequest adRequest;
    MCMediationInfo mediationInfo;
    MCLoadInfo loadInfo;

}
