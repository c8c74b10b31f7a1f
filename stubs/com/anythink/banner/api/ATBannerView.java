// Plain stand-in for the TopOn SDK class ATBannerView, written for this project's calls only (not the real SDK).
package com.anythink.banner.api;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATAdStatusInfo;
import com.anythink.core.api.ATSDK;
import com.anythink.core.api.AdError;

import java.util.Map;

/** A plain View; a loaded banner reports onBannerShow once it is attached to a window. */
public class ATBannerView extends View {
    private static final String FORMAT = "Banner";

    private String placementId;
    private String scenario;
    private ATBannerListener listener;
    private Map<String, Object> localExtra;
    /** The loaded ad not yet shown, or null. */
    private ATAdInfo loaded;

    public ATBannerView(Context context) {
        super(context);
        // a plain placeholder that shows: one solid shape in the stand-in's own colour
        setBackgroundColor(Color.rgb(255, 152, 0));
    }

    public void setPlacementId(String placementId) {
        this.placementId = placementId;
    }

    public String getPlacementId() {
        return placementId;
    }

    public void setScenario(String scenario) {
        this.scenario = scenario;
    }

    public String getScenario() {
        return scenario;
    }

    public void setBannerAdListener(ATBannerListener listener) {
        this.listener = listener;
    }

    public void setLocalExtra(Map<String, Object> localExtra) {
        this.localExtra = localExtra;
    }

    public Map<String, Object> getLocalExtra() {
        return localExtra;
    }

    /**
     * The result comes from the ATSDK test hooks rather than a network request as in the real SDK,
     * and the stored localExtra plays no part in the load.
     */
    public void loadAd() {
        final String id = placementId;
        final AdError error = ATSDK.getTestLoadError(id);
        final double revenue = ATSDK.getTestRevenue(id);
        postToMain(() -> {
            if (error != null) {
                loaded = null;
                if (listener != null) {
                    listener.onBannerFailed(error);
                }
            } else {
                loaded = new ATAdInfo(id, scenario, FORMAT, revenue);
                if (listener != null) {
                    listener.onBannerLoaded();
                }
                showIfAttached();
            }
        });
    }

    public ATAdStatusInfo checkAdStatus() {
        return new ATAdStatusInfo(loaded);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        showIfAttached();
    }

    private void showIfAttached() {
        if (loaded == null || !isAttachedToWindow()) {
            return;
        }
        final ATAdInfo info = loaded;
        loaded = null;
        postToMain(() -> {
            if (listener != null) {
                listener.onBannerShow(info);
            }
        });
    }

    private static void postToMain(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
