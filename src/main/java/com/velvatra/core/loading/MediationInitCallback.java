/*
 * Holds everything one ad load needs until its mediation has initialised, then starts the load on
 * the adapter it is given. onSuccess gives the adapter its format and load info, wraps the
 * caller's listener in a MediationManager.MediationAdListener, and picks the adapter's load method
 * by format. onFailure, and any throw during that work, reach the caller's listener as an
 * MCAdapterError.
 */
package com.velvatra.core.loading;

import android.content.Context;

import com.velvatra.banner.api.MCBannerSize;
import com.velvatra.core.api.MCAdFormat;
import com.velvatra.core.api.MCAdapterError;
import com.velvatra.core.api.MCLoadInfo;
import com.velvatra.core.api.MCMediationAdapter;
import com.velvatra.core.api.MCMediationInfo;
import com.velvatra.core.manager.callback.MediationEventListener;
import com.velvatra.core.util.AdLogger;

/**
 * Runs one load once its mediation is initialised: configures the adapter, attaches the listener
 * and starts the load for the format.
 */
final class MediationInitCallback implements MediationManager.InitCallback {
    private static final String TAG = "mediation_manager";

    final MediationManager mediationManager;
    final MCMediationInfo mediationInfo;
    final MCAdFormat format;
    final MCLoadInfo loadInfo;
    final MediationEventListener listener;
    final String placement;
    final String customData;
    final Context context;
    /**
     * autoRefresh and bannerSize reach the adapter only for ad view formats; the other formats
     * ignore them.
     */
    final Boolean autoRefresh;
    final MCBannerSize bannerSize;

    MediationInitCallback(MediationManager mediationManager, MCMediationInfo mediationInfo, MCAdFormat format,
                          MCLoadInfo loadInfo, MediationEventListener listener, String placement, String customData,
                          Context context, Boolean autoRefresh, MCBannerSize bannerSize) {
        this.mediationManager = mediationManager;
        this.mediationInfo = mediationInfo;
        this.format = format;
        this.loadInfo = loadInfo;
        this.listener = listener;
        this.placement = placement;
        this.customData = customData;
        this.context = context;
        this.autoRefresh = autoRefresh;
        this.bannerSize = bannerSize;
    }

    @Override
    public final void onSuccess(final MCMediationAdapter adapter) {

        try {
            AdLogger.logInfoWithModule(TAG, "loadAd, init mediation success: " + mediationInfo);

            // The adapter is configured before any load starts, so it already has its format and
            // load info when the load call below runs.
            adapter.setFormat(format);
            adapter.setLoadInfo(loadInfo);

            // ad adapter listener
            final MediationManager.MediationAdListener adListener = new MediationManager.MediationAdListener(mediationInfo, loadInfo, format, listener, adapter);
            // The same wrapper is set on the adapter and passed to the load call below.
            adapter.setAdapterListener(adListener);

            // Formats are checked in this order. NATIVE and the ad view formats also get the
            // placement and custom data; rewarded, interstitial and app open loads do not.
            if (MCAdFormat.NATIVE.equals(format)) {
                // native
                adapter.internalSetPlacementParams(placement, customData);
                adapter.loadNativeAd(context, loadInfo, adListener);

            } else if (MCAdFormat.REWARDED.equals(format)) {
                // reward
                adapter.loadRewardedAd(context, loadInfo, adListener);

            } else if (format.isAdViewAd()) {
                // ad view formats
                adapter.setBannerAutoRefresh(autoRefresh);
                adapter.internalSetPlacementParams(placement, customData);
                adapter.loadAdViewAd(context, loadInfo, bannerSize, adListener);

            } else if (MCAdFormat.INTERSTITIAL.equals(format)) {
                // interstitial
                adapter.loadInterstitialAd(context, loadInfo, adListener);

            } else if (MCAdFormat.APP_OPEN.equals(format)){
                // AppOpen
                adapter.loadAppOpenAd(context, loadInfo, adListener);

            }
        } catch (Throwable e) {
            // Any throw, even an Error, is caught here, so it reaches the listener instead of the
            // code that reported init success.
            AdLogger.logErrorWithModule(TAG, "loadAd error", e);
            if (listener != null) {
                // Code -5200 marks an exception thrown while configuring the adapter or starting
                // the load, with the exception's message appended.
                MCAdapterError adapterError = new MCAdapterError(-5200, "unknown error: " + e.getMessage());
                listener.onError(adapterError);
            }
        }
    }

    @Override
    public final void onFailure(String errMsg) {
        AdLogger.logErrorWithModuleQuiet(TAG, "loadAd, init mediation failed: " + errMsg);

        if (listener != null) {
            // Code -5204 marks a mediation that failed to initialise. With a null listener, the
            // failure is only logged.
            MCAdapterError adapterError = new MCAdapterError(-5204, "init failed: " + errMsg);
            listener.onError(adapterError);
        }
    }
}
