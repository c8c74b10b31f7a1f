// Plain stand-in for the TopOn SDK class ATAdxSetting, written for this project's calls only (not the real SDK).
package com.anythink.core.basead.adx.api;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class ATAdxSetting {
    private static final ATAdxSetting INSTANCE = new ATAdxSetting();

    private final Set<String> adxPlacements = new HashSet<>();
    private final List<String> adxNotices = new ArrayList<>();

    private ATAdxSetting() {
    }

    public static ATAdxSetting getInstance() {
        return INSTANCE;
    }

    public synchronized void openAdxNetworkMode(String placementId) {
        adxPlacements.add(placementId);
    }

    public synchronized boolean isAdxNetworkMode(String placementId) {
        return adxPlacements.contains(placementId);
    }

    /**
     * Stand-in internal: the handler an ad of placementId carries, null unless ADX mode is open for
     * it. The handler records what it is told in getAdxNotices.
     */
    public synchronized IATAdxHandler getAdxHandler(final String placementId) {
        if (!adxPlacements.contains(placementId)) {
            return null;
        }
        return new IATAdxHandler() {
            @Override
            public void notifyWin(Map<String, Object> extraMap) {
                record("win " + placementId);
            }

            @Override
            public void notifyLose(LOSS_REASON reason, double winPrice, Map<String, Object> extraMap) {
                record("lose " + placementId + " " + reason + " " + winPrice);
            }
        };
    }

    private synchronized void record(String notice) {
        adxNotices.add(notice);
    }

    /** Every ADX handler notice, oldest first, e.g. "win p1" or "lose p1 LOSS_TO_NORMAL 1.5". */
    public synchronized List<String> getAdxNotices() {
        return new ArrayList<>(adxNotices);
    }
}
