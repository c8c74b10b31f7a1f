// Plain stand-in for the TopOn SDK class NativeAd, written for this project's calls only (not the real SDK).
package com.anythink.nativead.api;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.anythink.core.api.ATAdInfo;

import java.util.ArrayList;
import java.util.List;

public class NativeAd {
    private final ATAdInfo adInfo;
    private final ATNativeMaterial material;
    private final List<View> clickViews = new ArrayList<>();
    private ATNativeEventListener listener;
    private boolean impressed;
    private boolean destroyed;

    NativeAd(ATAdInfo adInfo) {
        this.adInfo = adInfo;
        this.material = new ATNativeMaterial(adInfo.getPlacementId());
    }

    public void setNativeEventListener(ATNativeEventListener listener) {
        this.listener = listener;
    }

    public ATNativeMaterial getAdMaterial() {
        return material;
    }

    /** Self-rendered: the material carries the assets. */
    public boolean isNativeExpress() {
        return false;
    }

    /** Moves content (out of any former parent) into view. */
    public void renderAdContainer(ATNativeAdView view, View content) {
        if (content == null || content.getParent() == view) {
            return;
        }
        ViewParent parent = content.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(content);
        }
        view.addView(content);
    }

    /**
     * Registers the prepare info's click views (a click on one reports onAdClicked) and, the first
     * time, reports onAdImpressed.
     */
    public void prepare(final ATNativeAdView view, ATNativePrepareInfo prepareInfo) {
        if (destroyed) {
            return;
        }
        clickViews.clear();
        List<View> views = prepareInfo != null ? prepareInfo.getClickViewList() : null;
        if (views != null) {
            for (View clickView : views) {
                if (clickView == null) {
                    continue;
                }
                clickViews.add(clickView);
                clickView.setOnClickListener(v -> {
                    if (!destroyed && listener != null) {
                        listener.onAdClicked(view, adInfo);
                    }
                });
            }
        }
        if (!impressed) {
            impressed = true;
            // Posted as soon as prepare runs, whether or not the view is on screen, unlike the
            // SDK, which counts an impression only once the ad is shown.
            new Handler(Looper.getMainLooper()).post(() -> {
                if (!destroyed && listener != null) {
                    listener.onAdImpressed(view, adInfo);
                }
            });
        }
    }

    public List<View> getClickViews() {
        return new ArrayList<>(clickViews);
    }

    public void destory() {
        // Only sets the flag that silences later click and impression callbacks; unlike the SDK,
        // nothing is released.
        destroyed = true;
    }

    public boolean isDestroyed() {
        return destroyed;
    }
}
