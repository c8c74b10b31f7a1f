// Shared code of this project's plain stand-ins for the TopOn SDK classes ATInterstitial,
// ATRewardVideoAd and ATSplashAd; it has no counterpart in the real SDK.
package com.anythink.core.api;

import android.os.Handler;
import android.os.Looper;

import java.util.Map;

/**
 * A load fails or fills as ATSDK.setTestPlacementResult set for the placement; every callback is
 * posted to the main looper. An ad is ready from its fill until it is shown.
 */
public abstract class StandInFullscreenAd {

    protected final String placementId;
    private final String format;
    private Map<String, Object> localExtra;
    /** The loaded ad not yet shown, or null. */
    private ATAdInfo loaded;

    protected StandInFullscreenAd(String placementId, String format) {
        this.placementId = placementId;
        this.format = format;
    }

    public void setLocalExtra(Map<String, Object> localExtra) {
        this.localExtra = localExtra;
    }

    public Map<String, Object> getLocalExtra() {
        return localExtra;
    }

    public boolean isAdReady() {
        return loaded != null;
    }

    public ATAdStatusInfo checkAdStatus() {
        return new ATAdStatusInfo(loaded);
    }

    protected abstract void reportLoaded();

    protected abstract void reportLoadFailed(AdError error);

    protected final void fill() {
        final AdError error = ATSDK.getTestLoadError(placementId);
        final double revenue = ATSDK.getTestRevenue(placementId);
        post(() -> {
            if (error != null) {
                loaded = null;
                reportLoadFailed(error);
            } else {
                loaded = new ATAdInfo(placementId, "", format, revenue);
                reportLoaded();
            }
        });
    }

    /** The info of the ad shown now under this scenario, or null with no ready ad. */
    protected final ATAdInfo takeLoaded(String scenario) {
        if (loaded == null) {
            return null;
        }
        ATAdInfo info = new ATAdInfo(placementId, scenario, format, loaded.getPublisherRevenue());
        loaded = null;
        return info;
    }

    protected static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
