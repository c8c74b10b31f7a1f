/*
 * Connects the mediation core's adapter calls to the AppLovin MAX SDK. initSDK sets up one
 * process-wide AppLovin instance, tracked by static fields, and races a five-second timer against
 * the SDK's own callback. setCustomMaps and setLogDebug should run before initSDK, because initSDK
 * reads the user id and debug flag they store. Each load method first runs initParams to record
 * the placement id and extra parameters, then builds one MAX ad object for its format. It forwards
 * MAX callbacks to the MCAdapterListener, wrapping each MaxAd in a MaxAdInfo. The last loaded
 * MaxAd is kept in mMaxAd, which isAdReady, show, destroy and getWfJSONObject then read.
 */
package com.velvatra.adapter.max;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.applovin.impl.sdk.AppLovinSdkInitializationConfigurationImpl;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.mediation.ads.MaxAppOpenAd;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.mediation.nativeAds.MaxNativeAd;
import com.applovin.mediation.nativeAds.MaxNativeAdListener;
import com.applovin.mediation.nativeAds.MaxNativeAdLoader;
import com.applovin.mediation.nativeAds.MaxNativeAdView;
import com.applovin.mediation.nativeAds.MaxNativeAdViewBinder;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.applovin.sdk.AppLovinSdkSettings;
import com.velvatra.banner.api.MCBannerSize;
import com.velvatra.core.api.InitializationStatus;
import com.velvatra.core.api.MCAdapterError;
import com.velvatra.core.api.MCAdapterInitListener;
import com.velvatra.core.api.MCAdapterListener;
import com.velvatra.core.api.MCLoadInfo;
import com.velvatra.core.api.MCMediationAdapter;
import com.velvatra.core.api.MCMediationInfo;
import com.velvatra.core.api.MCNativeAd;
import com.velvatra.core.api.MCNativeAdView;
import com.velvatra.core.api.MCRewardImpl;
import com.velvatra.core.api.VELVATRA;
import com.velvatra.core.api.PrivacyInfo;

import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

/**
 * Max mediation SDK、平台广告加载和播放
 */
public class MaxMCMediationAdapter extends MCMediationAdapter {
    static final String TAG = "MaxMCMediationAdapter";
    /**
     * Process-wide guard set by the first initSDK call that finds the SDK not yet initialized;
     * nothing in this class sets it back to false. Any later call that arrives while the SDK is
     * still not initialized therefore gets INITIALIZING instead of starting a second
     * initialization.
     */
    static final AtomicBoolean initialized = new AtomicBoolean();
    /**
     * Written only by callbackSuccess. The load methods pass it straight into the MAX ad
     * constructors, so they expect an earlier initSDK to have reported success.
     */
    static AppLovinSdk sAppLovinSdk;
    /**
     * Set together with sAppLovinSdk in callbackSuccess; when both are set, initSDK reports
     * success at once without reading any parameters.
     */
    static boolean hasInit = false;

    /**
     * Assigned only when a banner load succeeds; getBannerView, startAutoRefresh, stopAutoRefresh
     * and destroy all act on this field.
     */
    MaxAdView mMaxAdView;
    MaxInterstitialAd mMaxInterstitialAd;
    MaxAppOpenAd mMaxAppOpenAd;
    /**
     * isAdReady, show and destroy check the full-screen formats in a fixed order: rewarded, then
     * interstitial, then app open. The first non-null object decides the result.
     */
    MaxMCRewardedAd mMaxMcRewardedAd;
    MaxNativeAdLoader mNativeAdLoader;

    /**
     * Both maps are replaced by every initParams call and are then copied onto whichever MAX
     * object that load creates.
     */
    Map<String, Object> loadExtraParameter;
    Map<String, String> extraParameter;

    /**
     * Latest MaxAd from any format's load success. For native ads it is also the ad passed to the
     * loader's destroy and the source for isAdReady.
     */
    MaxAd mMaxAd;

    String mAdUnitId;
    String mUserId;

    /**
     * Built lazily by getWfJSONObject from mMaxAd and cached after that.
     */
    JSONObject mWfJSONObject;

    /**
     * Read only when initSDK configures the settings; setLogDebug also pushes the value to an SDK
     * that is already set up.
     */
    boolean mIsLogDebug;
    /**
     * Per instance, and claimed by whichever path reports initialization first, so the listener of
     * the call that started initialization gets at most one result from the timer or the SDK
     * callback.
     */
    AtomicBoolean hasCallbackInit = new AtomicBoolean();

    @Override
    public void initSDK(Context context, MCMediationInfo mediationInfo, MCAdapterInitListener listener) {
        // Fast path: once callbackSuccess has run, any adapter instance reports success
        // immediately and skips reading the key and settings.
        if (hasInit && sAppLovinSdk != null) {
            if (listener != null) {
                listener.onCompletion(InitializationStatus.INITIALIZED_SUCCESS, null);
            }
            return;
        }

        // initParamsMap is dereferenced without a null check. An "sdk_key" that is missing or not
        // a String leaves sdkKey empty, which fails below.
        Map<String, Object> initParamsMap = mediationInfo.getInitParamsMap();
        Object sdkKeyObj = initParamsMap.get("sdk_key");
        String sdkKey = "";
        if (sdkKeyObj instanceof String) {
            sdkKey = sdkKeyObj.toString();
        }

        if (TextUtils.isEmpty(sdkKey)) {
            if (listener != null) {
                listener.onCompletion(InitializationStatus.INITIALIZED_FAILURE, "Please check sdkKey, it can not be empty");
            }
            return;
        }

        // Settings come from the shared instance obtained through the application context. When a
        // MaxMediationInfo supplies its own settings object, the mute, user id and logging writes
        // below go to that object instead.
        Context applicationContext = context.getApplicationContext();
        AppLovinSdk appLovinSdk = AppLovinSdk.getInstance(applicationContext);
        AppLovinSdkSettings sdkSettings = appLovinSdk.getSettings();
        if (mediationInfo instanceof MaxMediationInfo) {
            AppLovinSdkSettings customSettings = ((MaxMediationInfo) mediationInfo).getSdkSettings();
            if (customSettings != null) {
                sdkSettings = customSettings;
            }
        }

        Boolean isMuted = VELVATRA.isMuted();
        // A null mute preference leaves the SDK's current mute setting untouched.
        if (isMuted != null) {
            sdkSettings.setMuted(isMuted);
        }

        // mUserId is set only by setCustomMaps, so the user identifier reaches the SDK only if
        // that call came first.
        if (!TextUtils.isEmpty(mUserId)) {
            sdkSettings.setUserIdentifier(mUserId);
        }
        sdkSettings.setVerboseLogging(mIsLogDebug);

        String mediationProvider = "max";

        // If the SDK was already initialized by an earlier call or elsewhere, success is reported
        // directly; the timer and the static guard are not involved.
        if (appLovinSdk.isInitialized()) {
            callbackSuccess(appLovinSdk, listener);
        } else {
            // Only the caller that flips the guard from false to true starts the timer and calls
            // initialize.
            if (initialized.compareAndSet(false, true)) {
                // Counts down 5000 ms and ticks about every 1000 ms. Each tick polls
                // isInitialized, so success is reported even if the SDK callback has not yet
                // arrived. For example, if the SDK becomes ready at 2.3 s, the tick near 3 s or
                // the SDK callback claims hasCallbackInit first. Every later tick then returns
                // early, and onFinish finds the flag already claimed and stays silent.
                final CountDownTimer timer = new CountDownTimer(5000, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (hasCallbackInit.get()) {
                            return;
                        }
                        if (appLovinSdk.isInitialized()) {
                            if (hasCallbackInit.compareAndSet(false, true)) {
                                callbackSuccess(appLovinSdk, listener);
                            }
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Reports the timeout only if neither a tick nor the SDK callback claimed
                        // the flag first. After a timeout, a late SDK callback reports nothing and
                        // does not run callbackSuccess. A later initSDK call then reaches the
                        // isInitialized check and completes through callbackSuccess.
                        if (hasCallbackInit.compareAndSet(false, true)) {
                            Log.i(TAG, "onFinish: callback timeout");
                            if (listener != null) {
                                listener.onCompletion(InitializationStatus.INITIALIZED_FAILURE, "init timeout");
                            }
                        }
                    }
                };
                timer.start();
                // The initialization configuration is built from the SDK key and the caller's
                // context, with "max" as the mediation provider.
                appLovinSdk.initialize(new AppLovinSdkInitializationConfigurationImpl.BuilderImpl(sdkKey, context)
                        .setMediationProvider(mediationProvider)
                        .build(), new AppLovinSdk.SdkInitializationListener() {
                    @Override
                    public void onSdkInitialized(final AppLovinSdkConfiguration sdkConfiguration) {
                        try {
                            // Cancelling stops further ticks and the timeout. Any throwable here
                            // is swallowed so the success report below still runs.
                            timer.cancel();
                        } catch (Throwable e) {
                        }
                        // The compare-and-set keeps this path from reporting a second time if a
                        // tick already reported success.
                        if (hasCallbackInit.compareAndSet(false, true)) {
                            callbackSuccess(appLovinSdk, listener);
                        }
                    }
                });
            } else {
                // Another call is already initializing. This listener gets INITIALIZING and never
                // a later success or failure.
                if (listener != null) {
                    listener.onCompletion(InitializationStatus.INITIALIZING, null);
                }
            }
        }
    }

    /**
     * Publishes the SDK to the static fields before notifying the listener. That way a load
     * started from inside onCompletion already sees sAppLovinSdk and hasInit set, and MaxConst
     * receives the country code first.
     */
    private void callbackSuccess(AppLovinSdk appLovinSdk, MCAdapterInitListener listener) {
        sAppLovinSdk = appLovinSdk;
        hasInit = true;
        MaxConst.setCountryCode(appLovinSdk);
        if (listener != null) {
            listener.onCompletion(InitializationStatus.INITIALIZED_SUCCESS, null);
        }
    }

    @Override
    public void setCustomMaps(Context context, Map<String, Object> customMap, PrivacyInfo privacyInfo) {
        // Only a String value is taken. Any other type leaves mUserId as it was. customMap and
        // privacyInfo must both be non-null, since both are dereferenced.
        if (customMap.containsKey("user_id")) {
            if (customMap.get("user_id") instanceof String) {
                mUserId = customMap.get("user_id").toString();
            }
        }

        // Each privacy flag is forwarded only when non-null, so a null keeps whatever value
        // AppLovinPrivacySettings already held.
        if (privacyInfo.hasUserConsent != null) {
            AppLovinPrivacySettings.setHasUserConsent(privacyInfo.hasUserConsent, context);
        }
        if (privacyInfo.isAgeRestrictedUser != null) {
            AppLovinPrivacySettings.setIsAgeRestrictedUser(privacyInfo.isAgeRestrictedUser, context);
        }
        if (privacyInfo.doNotSell != null) {
            AppLovinPrivacySettings.setDoNotSell(privacyInfo.doNotSell, context);
        }
        if (VELVATRA.isLogDebug()) {
            // Reads the values back from AppLovinPrivacySettings, so the log shows the values now
            // in effect, including any set by earlier calls.
            Log.i(TAG, "hasUserConsent=" + AppLovinPrivacySettings.hasUserConsent(context)
                    + ", isDoNotSell=" + AppLovinPrivacySettings.isDoNotSell(context)
                    + ", isAgeRestrictedUser=" + AppLovinPrivacySettings.isAgeRestrictedUser(context));
        }
    }

    @Override
    public void setLogDebug(boolean value) {
        // Stored for a later initSDK, and also applied to the live SDK when one has already been
        // published by callbackSuccess.
        mIsLogDebug = value;
        if (sAppLovinSdk != null) {
            sAppLovinSdk.getSettings().setVerboseLogging(value);
        }
    }

    /**
     * Returns null on success, or an error with code 0 when the placement id is empty. On success
     * it overwrites mAdUnitId and both extra-parameter maps, so each load uses only its own
     * MCLoadInfo.
     */
    private MCAdapterError initParams(Context context, MCLoadInfo loadInfo, boolean isCheckCountry) {
        String placementId = loadInfo.getPlacementId();

        if (TextUtils.isEmpty(placementId)) {
            return new MCAdapterError(0, "placementId is empty");
        }

        mAdUnitId = placementId;
        loadExtraParameter = loadInfo.getLoadExtraParameter();
        extraParameter = loadInfo.getExtraParameter();
        return null;
    }

    @Override
    public void loadRewardedAd(Context context, MCLoadInfo loadInfo, final MCAdapterListener listener) {
        MCAdapterError adapterError = initParams(context, loadInfo, true);
        if (adapterError != null) {
            if (listener != null) {
                listener.onAdLoadFail(adapterError);
            }
            return;
        }

        // Every load method follows the same order: validate, create the MAX object, attach the
        // revenue listener, copy local then server extra parameters, and finally start the load.
        // Parameters must be set before the load begins to take part in it.
        mMaxMcRewardedAd = MaxMCRewardedAd.getInstance(mAdUnitId, sAppLovinSdk, context);
        mMaxMcRewardedAd.setImpressionRevenueListener(new MaxAdRevenueListener() {
            @Override
            public void onAdRevenuePaid(MaxAd maxAd) {
                if (listener != null) {
                    listener.onAdRevenuePaid(new MaxAdInfo(maxAd));
                }
            }
        });

        if (loadExtraParameter != null) {
            for (Map.Entry<String, Object> entry : loadExtraParameter.entrySet()) {
                // Each entry is set inside its own try, so one rejected key or value does not stop
                // the remaining entries from being copied.
                try {
                    mMaxMcRewardedAd.setLocalExtraParameter(entry.getKey(), entry.getValue());
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }

        if (extraParameter != null) {
            for (Map.Entry<String, String> entry : extraParameter.entrySet()) {
                try {
                    mMaxMcRewardedAd.setExtraParameter(entry.getKey(), entry.getValue());
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }

        // This listener forwards only the load result and records mMaxAd. Display, reward, click
        // and close events come from the separate listener that show passes to the rewarded ad.
        mMaxMcRewardedAd.load(new MaxRewardedAdListener() {
            @Override
            public void onUserRewarded(MaxAd maxAd, MaxReward maxReward) {
            }

            @Override
            public void onRewardedVideoStarted(MaxAd maxAd) {
            }

            @Override
            public void onRewardedVideoCompleted(MaxAd maxAd) {
            }

            @Override
            public void onAdLoaded(MaxAd maxAd) {
                mMaxAd = maxAd;
                if (listener != null) {
                    listener.onAdLoadSuccess(new MaxAdInfo(maxAd));
                }
            }

            @Override
            public void onAdDisplayed(MaxAd maxAd) {
            }

            @Override
            public void onAdHidden(MaxAd maxAd) {
            }

            @Override
            public void onAdClicked(MaxAd maxAd) {
            }

            @Override
            public void onAdLoadFailed(String adUnitId, MaxError maxError) {
                if (listener != null) {
                    listener.onAdLoadFail(toAdapterError(maxError));
                }
            }

            @Override
            public void onAdDisplayFailed(MaxAd maxAd, MaxError maxError) {
            }
        });
    }

    @Override
    public void loadInterstitialAd(Context context, MCLoadInfo loadInfo, final MCAdapterListener listener) {
        MCAdapterError adapterError = initParams(context, loadInfo, true);
        if (adapterError != null) {
            if (listener != null) {
                listener.onAdLoadFail(adapterError);
            }
            return;
        }

        // Unlike rewarded, one listener covers both load and display. show passes no listener for
        // this format, so show, click, close and display-failure events reach the listener given
        // at load time.
        mMaxInterstitialAd = new MaxInterstitialAd(mAdUnitId, sAppLovinSdk, context);
        mMaxInterstitialAd.setListener(new MaxAdListener() {
            @Override
            public void onAdLoaded(MaxAd maxAd) {
                mMaxAd = maxAd;
                if (listener != null) {
                    listener.onAdLoadSuccess(new MaxAdInfo(maxAd));
                }
            }

            @Override
            public void onAdDisplayed(MaxAd maxAd) {
                if (listener != null) {
                    listener.onAdShow(new MaxAdInfo(maxAd));
                }
            }

            @Override
            public void onAdHidden(MaxAd maxAd) {
                if (listener != null) {
                    listener.onAdClose(new MaxAdInfo(maxAd));
                }
            }

            @Override
            public void onAdClicked(MaxAd maxAd) {
                if (listener != null) {
                    listener.onAdClick(new MaxAdInfo(maxAd));
                }
            }

            @Override
            public void onAdLoadFailed(String adUnitId, MaxError maxError) {
                if (listener != null) {
                    listener.onAdLoadFail(toAdapterError(maxError));
                }
            }

            @Override
            public void onAdDisplayFailed(MaxAd maxAd, MaxError maxError) {
                Log.e(TAG, "onAdDisplayFailed: errorCode: " + maxError.getCode()
                        + ", adLoadFailureInfo: " + maxError.getAdLoadFailureInfo());
                if (listener != null) {
                    listener.onAdDisplayFailed(new MaxAdInfo(maxAd), toAdapterError(maxError));
                }
            }
        });
        mMaxInterstitialAd.setRevenueListener(new MaxAdRevenueListener() {
            @Override
            public void onAdRevenuePaid(MaxAd maxAd) {
                if (listener != null) {
                    listener.onAdRevenuePaid(new MaxAdInfo(maxAd));
                }
            }
        });

        if (loadExtraParameter != null) {
            for (Map.Entry<String, Object> entry : loadExtraParameter.entrySet()) {
                try {
                    mMaxInterstitialAd.setLocalExtraParameter(entry.getKey(), entry.getValue());
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }

        if (extraParameter != null) {
            for (Map.Entry<String, String> entry : extraParameter.entrySet()) {
                try {
                    mMaxInterstitialAd.setExtraParameter(entry.getKey(), entry.getValue());
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }

        // Called last, after the listeners and all parameters are in place.
        mMaxInterstitialAd.loadAd();
    }

    @Override
    public void loadAdViewAd(Context context, MCLoadInfo loadInfo, MCBannerSize bannerSize, final MCAdapterListener listener) {
        MCAdapterError adapterError = initParams(context, loadInfo, false);
        if (adapterError != null) {
            if (listener != null) {
                listener.onAdLoadFail(adapterError);
            }
            return;
        }

        final MaxAdView maxAdView;
        // LEADER and MREC map to their MAX formats. Any other size, including null, uses the
        // constructor without a format argument.
        if (bannerSize == MCBannerSize.LEADER) {
            maxAdView = new MaxAdView(mAdUnitId, MaxAdFormat.LEADER, sAppLovinSdk, context);
        } else if (bannerSize == MCBannerSize.MREC) {
            maxAdView = new MaxAdView(mAdUnitId, MaxAdFormat.MREC, sAppLovinSdk, context);
        } else {
            maxAdView = new MaxAdView(mAdUnitId, sAppLovinSdk, context);
        }
        // A stop of auto refresh asked for before this banner existed reaches the new view.
        if (Boolean.FALSE.equals(getBannerAutoRefresh())) {
            maxAdView.stopAutoRefresh();
        }
        maxAdView.setListener(new MaxAdViewAdListener() {
            @Override
            public void onAdLoaded(MaxAd maxAd) {
                // mMaxAdView must be assigned before registerBannerImpressionListener runs,
                // because that method works on the field rather than on the local view.
                mMaxAd = maxAd;
                mMaxAdView = maxAdView;
                registerBannerImpressionListener(listener, maxAd);
                if (listener != null) {
                    listener.onAdLoadSuccess(new MaxAdInfo(maxAd));
                }
            }

            @Override
            public void onAdDisplayed(MaxAd maxAd) {
            }

            @Override
            public void onAdHidden(MaxAd maxAd) {
                if (listener != null) {
                    listener.onAdClose(new MaxAdInfo(maxAd));
                }
            }

            @Override
            public void onAdClicked(MaxAd maxAd) {
                if (listener != null) {
                    listener.onAdClick(new MaxAdInfo(maxAd));
                }
            }

            @Override
            public void onAdLoadFailed(String adUnitId, MaxError maxError) {
                // The failed view is destroyed. mMaxAdView is left unchanged, so a banner from an
                // earlier successful load remains the one getBannerView returns.
                maxAdView.destroy();
                if (listener != null) {
                    listener.onAdLoadFail(toAdapterError(maxError));
                }
            }

            @Override
            public void onAdDisplayFailed(MaxAd maxAd, MaxError maxError) {
                Log.e(TAG, "onAdDisplayFailed: errorCode: " + maxError.getCode()
                        + ", errorMsg: " + maxError.getMessage());
                if (listener != null) {
                    listener.onAdDisplayFailed(new MaxAdInfo(maxAd), toAdapterError(maxError));
                }
            }

            @Override
            public void onAdExpanded(MaxAd ad) {
                if (listener != null) {
                    listener.onAdExpanded(new MaxAdInfo(ad));
                }
            }

            @Override
            public void onAdCollapsed(MaxAd ad) {
                if (listener != null) {
                    listener.onAdCollapsed(new MaxAdInfo(ad));
                }
            }
        });
        maxAdView.setRevenueListener(new MaxAdRevenueListener() {
            @Override
            public void onAdRevenuePaid(MaxAd maxAd) {
                if (listener != null) {
                    listener.onAdRevenuePaid(new MaxAdInfo(maxAd));
                }
            }
        });

        if (loadExtraParameter != null) {
            for (Map.Entry<String, Object> entry : loadExtraParameter.entrySet()) {
                try {
                    maxAdView.setLocalExtraParameter(entry.getKey(), entry.getValue());
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }

        if (extraParameter != null) {
            for (Map.Entry<String, String> entry : extraParameter.entrySet()) {
                try {
                    maxAdView.setExtraParameter(entry.getKey(), entry.getValue());
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }

        // Placement and custom data from the adapter's getters apply to banner and native loads
        // here. For full-screen formats, show passes its own values instead.
        String placement = getPlacement();
        if (!TextUtils.isEmpty(placement)) {
            maxAdView.setPlacement(placement);
        }

        String customData = getCustomData();
        if (!TextUtils.isEmpty(customData)) {
            maxAdView.setCustomData(customData);
        }
        maxAdView.loadAd();
    }

    /**
     * Reports onAdShow at once if the banner is already visible on screen. Otherwise it waits for
     * the first pre-draw pass in which the view is shown, reports then, and removes its own
     * listener so the event fires once per call. This method runs on every onAdLoaded of the
     * banner.
     */
    private void registerBannerImpressionListener(final MCAdapterListener listener, final MaxAd maxAd) {
        if (mMaxAdView == null) {
            return;
        }
        if (mMaxAdView.isShown()) {
            if (listener != null) {
                listener.onAdShow(new MaxAdInfo(maxAd));
            }
        } else {
            mMaxAdView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    if (mMaxAdView != null && mMaxAdView.isShown()) {
                        mMaxAdView.getViewTreeObserver().removeOnPreDrawListener(this);
                        if (listener != null) {
                            listener.onAdShow(new MaxAdInfo(maxAd));
                        }
                    }
                    // Returning true lets the draw go ahead; the listener only observes and never
                    // cancels a frame.
                    return true;
                }
            });
        }
    }

    @Override
    public View getBannerView() {
        // Null until a banner load succeeds.
        return mMaxAdView;
    }

    @Override
    public void loadAppOpenAd(Context context, MCLoadInfo loadInfo, final MCAdapterListener listener) {
        MCAdapterError adapterError = initParams(context, loadInfo, false);
        if (adapterError != null) {
            if (listener != null) {
                listener.onAdLoadFail(adapterError);
            }
            return;
        }

        // The app open ad is built from the unit id and SDK only, without a context. Its events
        // flow exactly as for interstitials, through the load-time listener.
        mMaxAppOpenAd = new MaxAppOpenAd(mAdUnitId, sAppLovinSdk);
        mMaxAppOpenAd.setListener(new MaxAdListener() {
            @Override
            public void onAdLoaded(MaxAd maxAd) {
                mMaxAd = maxAd;
                if (listener != null) {
                    listener.onAdLoadSuccess(new MaxAdInfo(maxAd));
                }
            }

            @Override
            public void onAdDisplayed(MaxAd maxAd) {
                if (listener != null) {
                    listener.onAdShow(new MaxAdInfo(maxAd));
                }
            }

            @Override
            public void onAdHidden(MaxAd maxAd) {
                if (listener != null) {
                    listener.onAdClose(new MaxAdInfo(maxAd));
                }
            }

            @Override
            public void onAdClicked(MaxAd maxAd) {
                if (listener != null) {
                    listener.onAdClick(new MaxAdInfo(maxAd));
                }
            }

            @Override
            public void onAdLoadFailed(String adUnitId, MaxError maxError) {
                if (listener != null) {
                    listener.onAdLoadFail(toAdapterError(maxError));
                }
            }

            @Override
            public void onAdDisplayFailed(MaxAd maxAd, MaxError maxError) {
                Log.e(TAG, "onAdDisplayFailed: errorCode: " + maxError.getCode()
                        + ", adLoadFailureInfo: " + maxError.getAdLoadFailureInfo());
                if (listener != null) {
                    listener.onAdDisplayFailed(new MaxAdInfo(maxAd), toAdapterError(maxError));
                }
            }
        });
        mMaxAppOpenAd.setRevenueListener(new MaxAdRevenueListener() {
            @Override
            public void onAdRevenuePaid(MaxAd maxAd) {
                if (listener != null) {
                    listener.onAdRevenuePaid(new MaxAdInfo(maxAd));
                }
            }
        });

        if (loadExtraParameter != null) {
            for (Map.Entry<String, Object> entry : loadExtraParameter.entrySet()) {
                try {
                    mMaxAppOpenAd.setLocalExtraParameter(entry.getKey(), entry.getValue());
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }

        if (extraParameter != null) {
            for (Map.Entry<String, String> entry : extraParameter.entrySet()) {
                try {
                    mMaxAppOpenAd.setExtraParameter(entry.getKey(), entry.getValue());
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }

        mMaxAppOpenAd.loadAd();
    }

    @Override
    public void loadNativeAd(Context context, MCLoadInfo loadInfo, final MCAdapterListener listener) {
        MCAdapterError adapterError = initParams(context, loadInfo, false);
        if (adapterError != null) {
            if (listener != null) {
                listener.onAdLoadFail(adapterError);
            }
            return;
        }

        // A fresh loader is created for each native load, replacing the previous one in
        // mNativeAdLoader; prepareForInteraction and destroy use whichever loader is current.
        mNativeAdLoader = new MaxNativeAdLoader(mAdUnitId, sAppLovinSdk, context);
        mNativeAdLoader.setNativeAdListener(new MaxNativeAdListener() {
            @Override
            public void onNativeAdLoaded(MaxNativeAdView maxNativeAdView, MaxAd maxAd) {
                mMaxAd = maxAd;
                handleMaxNativeAd(maxNativeAdView, maxAd, listener);
            }

            @Override
            public void onNativeAdLoadFailed(String adUnitId, MaxError maxError) {
                if (listener != null) {
                    listener.onAdLoadFail(toAdapterError(maxError));
                }
            }

            @Override
            public void onNativeAdClicked(final MaxAd maxAd) {
                if (listener != null) {
                    listener.onAdClick(new MaxAdInfo(maxAd));
                }
            }

            @Override
            public void onNativeAdExpired(MaxAd maxAd) {
                // Expiry is only logged. isAdReady reads isExpired itself, so an expired ad then
                // counts as not ready.
                Log.e(TAG, "onNativeAdExpired, maxAd: " + maxAd);
            }
        });
        // 用于上报广告收益和展示
        mNativeAdLoader.setRevenueListener(new MaxAdRevenueListener() {
            @Override
            public void onAdRevenuePaid(final MaxAd maxAd) {
                // The native listener has no displayed callback, so a paid-revenue event also
                // stands for the impression. The listener gets onAdRevenuePaid and then onAdShow,
                // both with the same MaxAdInfo instance.
                MaxAdInfo maxAdInfo = new MaxAdInfo(maxAd);
                if (listener != null) {
                    listener.onAdRevenuePaid(maxAdInfo);
                }
                if (listener != null) {
                    listener.onAdShow(maxAdInfo);
                }
            }
        });

        if (loadExtraParameter != null) {
            for (Map.Entry<String, Object> entry : loadExtraParameter.entrySet()) {
                try {
                    mNativeAdLoader.setLocalExtraParameter(entry.getKey(), entry.getValue());
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }

        if (extraParameter != null) {
            for (Map.Entry<String, String> entry : extraParameter.entrySet()) {
                try {
                    mNativeAdLoader.setExtraParameter(entry.getKey(), entry.getValue());
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }

        String placement = getPlacement();
        if (!TextUtils.isEmpty(placement)) {
            mNativeAdLoader.setPlacement(placement);
        }

        String customData = getCustomData();
        if (!TextUtils.isEmpty(customData)) {
            mNativeAdLoader.setCustomData(customData);
        }

        mNativeAdLoader.loadAd();
    }

    // 处理max原生广告数据，转化统一的mcNativeAd
    private void handleMaxNativeAd(MaxNativeAdView maxNativeAdView,
                                   MaxAd maxAd,
                                   MCAdapterListener listener) {
        // When MAX reports a load but supplies no native data, the load is turned into a failure.
        // The failure carries AD_NOT_READY's code and message, plus network code 1 and a text
        // naming the null result.
        MaxNativeAd nativeAd = maxAd.getNativeAd();
        if (nativeAd == null) {
            Log.e(TAG, " handleMaxNativeAd, adUnitId: " + mAdUnitId + ", maxNativeAd = null");
            MCAdapterError adapterError = MCAdapterError.AD_NOT_READY;
            if (listener != null) {
                listener.onAdLoadFail(new MCAdapterError(adapterError.getErrorCode(),
                        adapterError.getErrorMessage(),
                        1,
                        "getNativeAd = null"));
            }
            return;
        }

        // A non-null MaxNativeAdView means MAX already built a template view.
        // prepareForInteraction then only attaches that view instead of binding to the app's own
        // layout.
        View mediaView = nativeAd.getMediaView();
        MCNativeAd.Builder builder = new MCNativeAd.Builder()
                .isTemplateNativeAd(maxNativeAdView != null)
                .setTitle(nativeAd.getTitle())
                .setBody(nativeAd.getBody())
                .setCallToAction(nativeAd.getCallToAction())
                .setAdvertiser(nativeAd.getAdvertiser())
                .setOptionsView(nativeAd.getOptionsView())
                .setMediaContentAspectRatio(nativeAd.getMediaContentAspectRatio())
                .setMediaView(mediaView);
        View iconView = nativeAd.getIconView();
        if (iconView != null) {
            builder.setIconView(iconView);
        }

        MaxNativeAd.MaxNativeAdImage icon = nativeAd.getIcon();
        // When an image has both a drawable and a Uri, setIcon is called twice and the Uri-based
        // image is passed last; the main image below follows the same order.
        if (icon != null) {
            Drawable drawable = icon.getDrawable();
            if (drawable != null) {
                builder.setIcon(new MCNativeAd.MCNativeAdImage(drawable));
            }
            Uri uri = icon.getUri();
            if (uri != null) {
                builder.setIcon(new MCNativeAd.MCNativeAdImage(uri));
            }
        }

        MaxNativeAd.MaxNativeAdImage mainImage = nativeAd.getMainImage();
        if (mainImage != null) {
            Drawable drawable = mainImage.getDrawable();
            if (drawable != null) {
                builder.setMainImage(new MCNativeAd.MCNativeAdImage(drawable));
            }
            Uri uri = mainImage.getUri();
            if (uri != null) {
                builder.setMainImage(new MCNativeAd.MCNativeAdImage(uri));
            }
        }
        // The wrapper keeps the MaxAd and any template view so prepareForInteraction can bind or
        // attach them later.
        MaxMCNativeAd maxMCNativeAd = new MaxMCNativeAd(builder, maxNativeAdView, maxAd);
        MaxAdInfo adInfo = new MaxAdInfo(maxAd);
        if (listener != null) {
            listener.onAdLoadSuccess(adInfo, maxMCNativeAd);
        }
    }

    @Override
    public boolean isAdReady() {
        // After a rewarded, interstitial or app open load, readiness comes from that object's
        // isReady. Otherwise it is true only when mMaxAd carries native data that has not expired.
        if (mMaxMcRewardedAd != null) {
            return mMaxMcRewardedAd.isReady();
        }

        if (mMaxInterstitialAd != null) {
            return mMaxInterstitialAd.isReady();
        }

        if (mMaxAppOpenAd != null) {
            return mMaxAppOpenAd.isReady();
        }

        if (mMaxAd != null) {
            MaxNativeAd nativeAd = mMaxAd.getNativeAd();
            if (nativeAd != null && !nativeAd.isExpired()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void destroy() {
        // Destroys every format object that exists. The native loader is destroyed with mMaxAd, so
        // it is skipped when no ad was ever loaded.
        if (mMaxMcRewardedAd != null) {
            mMaxMcRewardedAd.destroy();
        }
        if (mMaxInterstitialAd != null) {
            mMaxInterstitialAd.destroy();
        }
        if (mMaxAppOpenAd != null) {
            mMaxAppOpenAd.destroy();
        }
        if (mMaxAdView != null) {
            mMaxAdView.destroy();
        }
        if (mNativeAdLoader != null && mMaxAd != null) {
            mNativeAdLoader.destroy(mMaxAd);
        }
    }

    @Override
    public void show(Activity activity, ViewGroup viewForNativeAd, Map<String, Object> extraInfo, final MCAdapterListener listener) {
        // Both values default to empty strings. A missing key or a non-String value in extraInfo
        // leaves the default in place.
        String extra_placement_scenario_id = "";
        String extra_custom_data = "";
        if (extraInfo != null) {
            Object idObj = extraInfo.get("extra_placement_scenario_id");
            if (idObj instanceof String) {
                extra_placement_scenario_id = idObj.toString();
            }
            Object customData = extraInfo.get("extra_custom_data");
            if (customData instanceof String) {
                extra_custom_data = customData.toString();
            }
        }

        if (mMaxMcRewardedAd != null) {
            // Only the rewarded ad takes a listener at show time. Its reward is converted into the
            // core's reward type from MAX's amount and label.
            mMaxMcRewardedAd.show(extra_placement_scenario_id, extra_custom_data, new MaxRewardedAdListener() {
                @Override
                public void onUserRewarded(MaxAd maxAd, MaxReward maxReward) {
                    if (listener != null) {
                        listener.onAdReward(new MaxAdInfo(maxAd), MCRewardImpl.create(maxReward.getAmount(), maxReward.getLabel()));
                    }
                }

                @Override
                public void onRewardedVideoStarted(MaxAd maxAd) {
                    if (listener != null) {
                        listener.onAdVideoStart(new MaxAdInfo(maxAd));
                    }
                }

                @Override
                public void onRewardedVideoCompleted(MaxAd maxAd) {
                    if (listener != null) {
                        listener.onAdVideoEnd(new MaxAdInfo(maxAd));
                    }
                }

                @Override
                public void onAdLoaded(MaxAd maxAd) {
                }

                @Override
                public void onAdDisplayed(MaxAd maxAd) {
                    if (listener != null) {
                        listener.onAdShow(new MaxAdInfo(maxAd));
                    }
                }

                @Override
                public void onAdHidden(MaxAd maxAd) {
                    if (listener != null) {
                        listener.onAdClose(new MaxAdInfo(maxAd));
                    }
                }

                @Override
                public void onAdClicked(MaxAd maxAd) {
                    if (listener != null) {
                        listener.onAdClick(new MaxAdInfo(maxAd));
                    }
                }

                @Override
                public void onAdLoadFailed(String adUnitId, MaxError maxError) {
                }

                @Override
                public void onAdDisplayFailed(MaxAd maxAd, MaxError maxError) {
                    Log.e(TAG, "onAdDisplayFailed: errorCode: " + maxError.getCode()
                            + ", adLoadFailureInfo: " + maxError.getAdLoadFailureInfo());
                    if (listener != null) {
                        listener.onAdDisplayFailed(new MaxAdInfo(maxAd), toAdapterError(maxError));
                    }
                }
            });
        } else if (mMaxInterstitialAd != null) {
            // Events for this show, and for the app open one below, arrive through the listener
            // attached when the ad was loaded.
            mMaxInterstitialAd.showAd(extra_placement_scenario_id, extra_custom_data);
        } else if (mMaxAppOpenAd != null) {
            mMaxAppOpenAd.showAd(extra_placement_scenario_id, extra_custom_data);
        } else {
            // Reached when no rewarded, interstitial or app open object exists, such as after a
            // banner or native load. It reports display failure code 2 with a MaxAdInfo around
            // mMaxAd, which may be null.
            if (listener != null) {
                listener.onAdDisplayFailed(new MaxAdInfo(mMaxAd), new MCAdapterError(2, "display failed"));
            }
        }
    }

    // 转化为 MCAdapterError
    private MCAdapterError toAdapterError(MaxError maxError) {
        // Keeps MAX's own code and message plus the mediated network's code and message, the
        // load-failure info, and the original MaxError for callers that need more detail.
        return new MCAdapterError(maxError.getCode(),
                maxError.getMessage(),
                maxError.getMediatedNetworkErrorCode(),
                maxError.getMediatedNetworkErrorMessage(),
                maxError.getAdLoadFailureInfo(),
                maxError);
    }

    @Override
    public JSONObject getWfJSONObject() {
        // Built from the first mMaxAd present when this is called and cached. Later loads on the
        // same instance keep returning that first object.
        if (mWfJSONObject == null) {
            if (mMaxAd != null) {
                mWfJSONObject = MaxUtil.getMediationNotifyJSONObject(mMaxAd);
            }
        }
        return mWfJSONObject;
    }

    @Override
    public void setPersonalizedAdState(int value) {

    }

    @Override
    public void startAutoRefresh() {
        // Acts only on a banner that has loaded successfully. Before that, the call does nothing.
        if (mMaxAdView != null) {
            mMaxAdView.startAutoRefresh();
        }
    }

    @Override
    public void stopAutoRefresh() {
        if (mMaxAdView != null) {
            mMaxAdView.stopAutoRefresh();
        }
    }

    /**
     * 打开 Max 的 mediation 调试界面
     */
    @Override
    public void showMediationDebugger(Context context) {
        // Requires an initSDK call that reached callbackSuccess; otherwise only a message is
        // logged.
        if (sAppLovinSdk != null) {
            sAppLovinSdk.showMediationDebugger();
        } else {
            log("Max showMediationDebugger failed: please init max sdk first");
        }
    }

    // Max 原生广告的统一封装
    private final class MaxMCNativeAd extends MCNativeAd {
        MaxAd mMaxAd;
        /**
         * Holds MAX's template view when there is one; the custom-layout path replaces it with the
         * view it builds and binds.
         */
        MaxNativeAdView mMaxNativeAdView;

        public MaxMCNativeAd(Builder builder, MaxNativeAdView maxNativeAdView, MaxAd maxAd) {
            super(builder);
            mMaxAd = maxAd;
            mMaxNativeAdView = maxNativeAdView;
        }

        /**
         * 将广告视图注册并添加到 adContainer
         */
        @Override
        public void prepareForInteraction(List<View> clickableViews, ViewGroup adContainer) {
            // Both checks log and return without touching the container, so nothing is attached or
            // rendered.
            if (mMaxAd == null) {
                Log.e(TAG, "Failed to register native ad views: native ad is null.");
                return;
            }
            if (adContainer == null) {
                Log.e(TAG, "Failed to register native ad views: viewGroup is null.");
                return;
            }

            if (adContainer instanceof MCNativeAdView) { // 需要展示的容器
                MCNativeAdView mcNativeAdView = (MCNativeAdView) adContainer;

                // Template ads need no binding: the view MAX built is simply added to the
                // container.
                if (isTemplateNativeAd()) {
                    mcNativeAdView.addView(mMaxNativeAdView);
                    return;
                }
                // 为各个视图设置标记
                try {
                    // The tags are applied inside a try so that a failure while tagging does not
                    // stop the binding and rendering below.
                    View iconImageView = mcNativeAdView.getIconImageView();
                    if (iconImageView != null) {
                        iconImageView.setTag(ICON_VIEW_TAG);
                    }
                    View titleTextView = mcNativeAdView.getTitleTextView();
                    if (titleTextView != null) {
                        titleTextView.setTag(TITLE_LABEL_TAG);
                    }
                    View bodyTextView = mcNativeAdView.getBodyTextView();
                    if (bodyTextView != null) {
                        bodyTextView.setTag(BODY_VIEW_TAG);
                    }
                    View callToActionButton = mcNativeAdView.getCallToActionButton();
                    if (callToActionButton != null) {
                        callToActionButton.setTag(CALL_TO_ACTION_VIEW_TAG);
                    }
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }

                // 拿到需要展示的view
                View mainView = mcNativeAdView.getMainView();
                // 移除父控件
                mcNativeAdView.removeView(mainView);

                // The main view has just been detached from its container, because Android allows
                // a view only one parent and it is about to be placed in a MaxNativeAdView. The
                // binder records the id of each subview that exists; views that are absent are
                // skipped, so MAX fills only those it can find by id inside the main view.
                MaxNativeAdViewBinder.Builder mBuilder = new MaxNativeAdViewBinder.Builder(mainView);
                TextView titleTextView = mcNativeAdView.getTitleTextView();
                TextView bodyTextView = mcNativeAdView.getBodyTextView();
                TextView advertiserTextView = mcNativeAdView.getAdvertiserTextView();
                ImageView iconImageView = mcNativeAdView.getIconImageView();
                Button callToActionButton = mcNativeAdView.getCallToActionButton();
                ViewGroup optionsContentViewGroup = mcNativeAdView.getOptionsContentViewGroup();
                ViewGroup starRatingContentViewGroup = mcNativeAdView.getStarRatingContentViewGroup();
                ViewGroup mediaContentViewGroup = mcNativeAdView.getMediaContentViewGroup();

                if (titleTextView != null) {
                    mBuilder.setTitleTextViewId(titleTextView.getId());
                }
                if (bodyTextView != null) {
                    mBuilder.setBodyTextViewId(bodyTextView.getId());
                }
                if (advertiserTextView != null) {
                    mBuilder.setAdvertiserTextViewId(advertiserTextView.getId());
                }
                if (iconImageView != null) {
                    mBuilder.setIconImageViewId(iconImageView.getId());
                }
                if (callToActionButton != null) {
                    mBuilder.setCallToActionButtonId(callToActionButton.getId());
                }
                if (optionsContentViewGroup != null) {
                    mBuilder.setOptionsContentViewGroupId(optionsContentViewGroup.getId());
                }
                if (starRatingContentViewGroup != null) {
                    mBuilder.setStarRatingContentViewGroupId(starRatingContentViewGroup.getId());
                }
                if (mediaContentViewGroup != null) {
                    mBuilder.setMediaContentViewGroupId(mediaContentViewGroup.getId());
                }
                // Replaces the template field, so later calls on this wrapper use the newly bound
                // view.
                mMaxNativeAdView = new MaxNativeAdView(mBuilder.build(), getApplicationContext());

                // 添加展示容器
                mcNativeAdView.addView(mMaxNativeAdView);
                // The bound view is added to the container first, and then the current loader
                // fills its subviews from mMaxAd.
                mNativeAdLoader.render(mMaxNativeAdView, mMaxAd);
            } else {
                // 非 MCNativeAdView 容器，直接添加到 adContainer
                if (isTemplateNativeAd()) {
                    // A template ad in a plain container is added as is, and clickableViews are
                    // not used.
                    adContainer.addView(mMaxNativeAdView);
                    return;
                }
                mNativeAdLoader.a(clickableViews, adContainer, mMaxAd);
            }
        }
    }
}
