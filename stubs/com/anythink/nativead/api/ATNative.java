// Plain stand-in for the TopOn SDK class ATNative, written for this project's calls only (not the real SDK).
package com.anythink.nativead.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATAdStatusInfo;
import com.anythink.core.api.ATSDK;
import com.anythink.core.api.AdError;

import java.util.Map;

public class ATNative {
    private static final String FORMAT = "Native";

    private final String placementId;
    private final ATNativeNetworkListener listener;
    private Map<String, Object> localExtra;
    /** The loaded ad not yet taken by getNativeAd, or null. */
    private ATAdInfo loaded;

    public ATNative(Context context, String placementId, ATNativeNetworkListener listener) {
        this.placementId = placementId;
        this.listener = listener;
    }

    public void setLocalExtra(Map<String, Object> localExtra) {
        this.localExtra = localExtra;
    }

    public Map<String, Object> getLocalExtra() {
        return localExtra;
    }

    public void makeAdRequest() {
        final AdError error = ATSDK.getTestLoadError(placementId);
        final double revenue = ATSDK.getTestRevenue(placementId);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (error != null) {
                loaded = null;
                if (listener != null) {
                    listener.onNativeAdLoadFail(error);
                }
            } else {
                loaded = new ATAdInfo(placementId, "", FORMAT, revenue);
                if (listener != null) {
                    listener.onNativeAdLoaded();
                }
            }
        });
    }

    public ATAdStatusInfo checkAdStatus() {
        return new ATAdStatusInfo(loaded);
    }

    public NativeAd getNativeAd() {
        return getNativeAd("");
    }

    /** Takes the loaded ad out of the cache; null when none is loaded. */
    public NativeAd getNativeAd(String scenario) {
        if (loaded == null) {
            return null;
        }
        NativeAd nativeAd = new NativeAd(new ATAdInfo(placementId, scenario, FORMAT, loaded.getPublisherRevenue()));
        loaded = null;
        return nativeAd;
    }
}
