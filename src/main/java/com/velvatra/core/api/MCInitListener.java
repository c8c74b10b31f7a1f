package com.velvatra.core.api;

import java.util.List;
import java.util.Map;

/**
 * Receives the outcome once per mediation init pass, split into ids that succeeded and ids that
 * failed.
 */
public interface MCInitListener {
    /**
     * Init MediationAdapter callback
     *
     * @param successList Initialized successfully mediationId list
     * @param failMap     Failed to initialize mediationId and error message
     */
    void onMediationInitFinished(List<Integer> successList, Map<Integer, String> failMap);
}
