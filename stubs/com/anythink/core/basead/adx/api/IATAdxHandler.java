// Plain stand-in for the TopOn SDK interface IATAdxHandler, written for this project's calls only (not the real SDK).
package com.anythink.core.basead.adx.api;

import java.util.Map;

public interface IATAdxHandler {
    enum LOSS_REASON {
        LOSS_TO_HIGHER_BID,
        LOSS_TO_NORMAL
    }

    void notifyWin(Map<String, Object> extraMap);

    void notifyLose(LOSS_REASON reason, double winPrice, Map<String, Object> extraMap);
}
