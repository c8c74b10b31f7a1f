// Plain stand-in for the TopOn SDK class NoticeUtils, written for this project's calls only (not the real SDK).
package com.anythink.core.api;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class NoticeUtils {
    private static final List<String> notices = new ArrayList<>();

    private NoticeUtils() {
    }

    public static synchronized void notifyWin(String placementId, String format, Map<String, Object> extraMap) {
        notices.add("win " + placementId + " " + format + " " + (extraMap != null ? extraMap.get("second_price") : null));
    }

    public static synchronized void notifyLoss(String placementId, String format, String winPlatformAbbr, double ecpm, Map<String, Object> extraMap) {
        notices.add("loss " + placementId + " " + format + " " + winPlatformAbbr + " " + ecpm);
    }

    /** Every bidding notice received, oldest first, e.g. "win p1 3 2.5" (with the second price) or "loss p1 3 103 1.5". */
    public static synchronized List<String> getNotices() {
        return new ArrayList<>(notices);
    }
}
