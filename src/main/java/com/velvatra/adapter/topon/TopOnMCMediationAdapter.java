/*
 * Connects a mediation layer to the TopOn (AnyThink) ad SDK. It starts the SDK once per process,
 * loads and shows rewarded, interstitial, banner, splash and native ads, and passes on bidding win
 * and loss notices. Each load method first calls initParams, which stores the placement id and
 * extra maps in fields. It then creates the SDK ad object, adds a listener that turns SDK
 * callbacks into MCAdapterListener events wrapped in TopOnAdInfo, and starts the load. Load
 * callbacks cache the top ad info in atTopAdInfo, which later display failures and ADX notices
 * use. Native ads also need fillNativeAd to run after the load callback, before
 * prepareForInteraction can bind views.
 */
package com.velvatra.adapter.topon;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;

import com.anythink.banner.api.ATBannerListener;
import com.anythink.banner.api.ATBannerView;
import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATAdStatusInfo;
import com.anythink.core.api.ATSDK;
import com.anythink.core.api.AdError;
import com.anythink.core.api.NoticeUtils;
import com.anythink.core.basead.adx.api.ATAdxSetting;
import com.anythink.core.basead.adx.api.IATAdxHandler;
import com.anythink.debug.api.ATDebuggerUITest;
import com.anythink.interstitial.api.ATInterstitial;
import com.anythink.interstitial.api.ATInterstitialListener;
import com.anythink.nativead.api.ATNative;
import com.anythink.nativead.api.ATNativeAdView;
import com.anythink.nativead.api.ATNativeEventListener;
import com.anythink.nativead.api.ATNativeImageView;
import com.anythink.nativead.api.ATNativeMaterial;
import com.anythink.nativead.api.ATNativeNetworkListener;
import com.anythink.nativead.api.ATNativePrepareInfo;
import com.anythink.nativead.api.NativeAd;
import com.anythink.network.admob.AdMobATInitManager;
import com.anythink.rewardvideo.api.ATRewardVideoAd;
import com.anythink.rewardvideo.api.ATRewardVideoListener;
import com.anythink.splashad.api.ATSplashAd;
import com.anythink.splashad.api.ATSplashAdExtraInfo;
import com.anythink.splashad.api.ATSplashAdListener;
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
import com.velvatra.core.api.MCReward;
import com.velvatra.core.api.MCRewardImpl;
import com.velvatra.core.api.VELVATRA;
import com.velvatra.core.api.VELVATRAUtil;
import com.velvatra.core.api.PrivacyInfo;

import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Ad object fields are never cleared between loads. isAdReady and show test them in a fixed order,
 * so when one instance has loaded several formats, the first non-null field decides the answer.
 */
public class TopOnMCMediationAdapter extends MCMediationAdapter {
    public final static String TAG = "TopOnMCMediationAdapter";
    /**
     * Set by the first initSDK call, so SDK init is attempted at most once per process. A call with
     * an empty app_id or app_key clears it again, so the next call checks its keys anew.
     */
    static final AtomicBoolean initialized = new AtomicBoolean();
    /**
     * Becomes true only after ATSDK.init has been called. Later callers use it to tell "finished"
     * apart from "first call still in progress".
     */
    static boolean hasInit = false;

    /**
     * The rewarded, interstitial, splash and native objects are assigned before their load starts.
     * isAdReady therefore asks the SDK about them even while a load is still running.
     */
    ATRewardVideoAd mRewardVideoAd;
    ATInterstitial mInterstitialAd;
    /**
     * Unlike the other ad objects, the banner is published here only from onBannerLoaded, and only
     * once a top ad info exists.
     */
    ATBannerView mBannerView;
    ATSplashAd mATSplashAd;
    ATNative mATNative;
    /**
     * Set by fillNativeAd and released by destroy. TopOnNativeAd keeps its own reference to the
     * same object for view binding.
     */
    NativeAd mNativeAd;

    String mPlacementId;
    boolean isLogDebug;
    //是否自适应Banner
    boolean isAdaptiveBanner;
    //自适应宽度 dp
    int adaptiveBannerWidth;
    //广告回调时返回
    ATAdInfo atTopAdInfo;

    /**
     * String map from the load info. initParams reads the "adaptive_banner" flag from it.
     */
    Map<String, String> extraParameter;
    /**
     * Object map from the load info. It is passed as the local extra to each SDK ad object, and it
     * is also read for the placement custom map, the adaptive width and the splash timeout.
     */
    Map<String, Object> loadExtraParameter;

    @Override
    public void initSDK(Context context, MCMediationInfo mediationInfo, MCAdapterInitListener listener) {
        // compareAndSet lets only one caller run the init path. A concurrent caller falls into the
        // else branch and gets INITIALIZING until hasInit becomes true.
        if (initialized.compareAndSet(false, true)) {
            Map<String, Object> params = mediationInfo.getInitParamsMap();
            String appId = "";
            String appKey = "";
            Object value = params.get("app_id");
            // A non-string value, such as a number, is ignored and leaves the key empty, which
            // then fails the canInit check.
            if (value instanceof String) {
                appId = value.toString();
            }
            value = params.get("app_key");
            if (value instanceof String) {
                appKey = value.toString();
            }
            boolean canInit = !TextUtils.isEmpty(appId) && !TextUtils.isEmpty(appKey);
            if (!canInit) {
                initialized.set(false);
                if (listener != null) {
                    // The message includes both values as read, so an empty one shows as nothing
                    // after its colon.
                    listener.onCompletion(InitializationStatus.INITIALIZED_FAILURE, "Please Check AppId:" + appId + " and AppKey:" + appKey + ", can not be empty");
                }
                return;
            }
            //静音设置
            try {
                // A null from isMuted leaves the AdMob mute flag untouched. Any error here is only
                // printed, so SDK init still goes ahead.
                Boolean isMuted = VELVATRA.isMuted();
                if (isMuted != null) {
                    AdMobATInitManager.getInstance().setAdmobAppMuted(isMuted);
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }

            //调用SDK初始化方法
            ATSDK.init(context, appId, appKey);

            // Success is reported right after ATSDK.init is called, without waiting for any SDK
            // callback.
            hasInit = true;
            if (listener != null) {
                listener.onCompletion(InitializationStatus.INITIALIZED_SUCCESS, null);
            }
        } else {
            if (listener != null) {
                // A repeat call only reports status and never retries.
                if (hasInit) {
                    listener.onCompletion(InitializationStatus.INITIALIZED_SUCCESS, null);
                } else {
                    listener.onCompletion(InitializationStatus.INITIALIZING, null);
                }
            }
        }
    }

    /**
     * info must be non-null because its field is read directly. A null hasUserConsent leaves the
     * SDK's GDPR level as it was.
     */
    @Override
    public void setCustomMaps(Context context, Map<String, Object> maps, PrivacyInfo info) {
        //自定义参数传递到mediation中
        ATSDK.initCustomMap(maps);
        //GDPR 设置
        if (info.hasUserConsent != null) {
            //GDPR数据上传等级设置，0 代表上传 1 代表不上传
            ATSDK.setGDPRUploadDataLevel(context, info.hasUserConsent ? 0 : 1);
        }

        // The level is read back from the SDK, so the log shows the value the SDK actually holds.
        if (VELVATRA.isLogDebug()) {
            Log.i(TAG, "getGDPRDataLevel=" + ATSDK.getGDPRDataLevel(context));
        }
    }

    //是否打印日志，方便排查
    @Override
    public void setLogDebug(boolean logDebug) {
        this.isLogDebug = logDebug;
        ATSDK.setNetworkLogDebug(logDebug);
    }

    /**
     * Shared first step of every load method. It returns an error only when the placement id is
     * empty; otherwise it stores the load settings in fields and returns null. Each optional
     * setting runs in its own try block, so a null map or a bad entry skips only that setting.
     */
    private MCAdapterError initParams(MCLoadInfo loadInfo) {
        String placementId = loadInfo.getPlacementId();
        if (TextUtils.isEmpty(placementId)) {
            return new MCAdapterError(0, "placementId is empty");
        }
        // This overwrites the placement from any earlier load on this instance, and notifyWin and
        // notifyLoss use the newest value.
        mPlacementId = placementId;
        //创建ad对象时使用
        loadExtraParameter = loadInfo.getLoadExtraParameter();
        extraParameter = loadInfo.getExtraParameter();

        //设置自定义参数，回调中返回
        try {
            Object value = loadExtraParameter.get(TopOnConst.PL_CUSTOM_MAP);
            if (value instanceof Map) {
                ATSDK.initPlacementCustomMap(mPlacementId, (Map) value);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        //设置自适应宽度的 Banner
        try {
            String bannerAdaptiveBoolean = extraParameter.get("adaptive_banner");
            // Only the exact string "true" turns adaptive mode on. "TRUE", "1" or a missing key
            // leave it off.
            isAdaptiveBanner = TextUtils.equals(bannerAdaptiveBoolean, "true");
            if (isAdaptiveBanner) {
                Object bannerAdaptiveWidth = loadExtraParameter.get("adaptive_banner_width");
                // The width must be a boxed Integer. A Long or a String is ignored, and
                // adaptiveBannerWidth then keeps its earlier value, which is zero on a new
                // instance.
                if (bannerAdaptiveWidth instanceof Integer) {
                    adaptiveBannerWidth = (int) bannerAdaptiveWidth;
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        //接入ADX渠道，需要调用激活方法传递 placement
        if (loadInfo instanceof TopOnAdxLoadInfo) {
            // This runs before any SDK ad object is created, because each load method calls
            // initParams first.
            ATAdxSetting.getInstance().openAdxNetworkMode(mPlacementId);
        }
        return null;
    }

    @Override
    public void loadRewardedAd(Context context, MCLoadInfo loadInfo, MCAdapterListener listener) {
        // On an initParams error the listener gets onAdLoadFail and no SDK object is created, so
        // mRewardVideoAd still holds any earlier ad.
        MCAdapterError adapterError = initParams(loadInfo);
        if (adapterError != null) {
            if (listener != null) {
                listener.onAdLoadFail(adapterError);
            }
            return;
        }
        mRewardVideoAd = new ATRewardVideoAd(context, mPlacementId);
        mRewardVideoAd.setAdListener(new ATRewardVideoListener() {
            @Override
            public void onRewardedVideoAdLoaded() {
                // Load success is reported only when the SDK also returns a top ad info; a loaded
                // callback without one becomes AD_NOT_READY. The info is cached for later display
                // failures and ADX notices.
                ATAdStatusInfo atAdStatusInfo = mRewardVideoAd.checkAdStatus();
                if (atAdStatusInfo != null) {
                    atTopAdInfo = atAdStatusInfo.getATTopAdInfo();
                    if (atTopAdInfo != null) {
                        if (listener != null) {
                            listener.onAdLoadSuccess(new TopOnAdInfo(atTopAdInfo));
                        }
                        return;
                    }
                }
                if (listener != null) {
                    listener.onAdLoadFail(MCAdapterError.AD_NOT_READY);
                }
            }

            @Override
            public void onRewardedVideoAdFailed(AdError adError) {
                if (listener != null) {
                    listener.onAdLoadFail(toAdapterError(adError));
                }
            }

            @Override
            public void onRewardedVideoAdPlayStart(ATAdInfo entity) {
                // One TopOnAdInfo is shared by three events fired in this order: revenue, show,
                // then video start. Revenue is therefore reported at play start.
                TopOnAdInfo adInfo = new TopOnAdInfo(entity);
                if (listener != null) {
                    listener.onAdRevenuePaid(adInfo);
                }
                if (listener != null) {
                    listener.onAdShow(adInfo);
                }
                if (listener != null) {
                    listener.onAdVideoStart(adInfo);
                }
            }

            @Override
            public void onRewardedVideoAdPlayEnd(ATAdInfo entity) {
                if (listener != null) {
                    listener.onAdVideoEnd(new TopOnAdInfo(entity));
                }
            }

            @Override
            public void onRewardedVideoAdPlayFailed(AdError adError, ATAdInfo entity) {
                if (listener != null) {
                    listener.onAdDisplayFailed(new TopOnAdInfo(entity), toAdapterError(adError));
                }
            }

            @Override
            public void onRewardedVideoAdClosed(ATAdInfo entity) {
                if (listener != null) {
                    listener.onAdClose(new TopOnAdInfo(entity));
                }
            }

            @Override
            public void onRewardedVideoAdPlayClicked(ATAdInfo entity) {
                if (listener != null) {
                    listener.onAdClick(new TopOnAdInfo(entity));
                }
            }

            @Override
            public void onReward(ATAdInfo entity) {
                if (listener != null) {
                    MCReward mcReward = null;
                    try {
                        // If entity is null or the reward getters throw, the empty catch leaves
                        // mcReward null, and the default reward is used. A null from create also
                        // falls back to the default.
                        mcReward = MCRewardImpl.create(entity.getScenarioRewardNumber(), entity.getScenarioRewardName());
                    } catch (Throwable e) {
                    }
                    if (mcReward == null) {
                        mcReward = MCRewardImpl.createDefault();
                    }
                    listener.onAdReward(new TopOnAdInfo(entity), mcReward);
                }
            }
        });

        // Local extras are attached after the listener and before load(), so this request carries
        // them.
        if (loadExtraParameter != null) {
            //传递给加载方法 localMap
            mRewardVideoAd.setLocalExtra(loadExtraParameter);
        }

        mRewardVideoAd.load();
    }

    @Override
    public void loadInterstitialAd(Context context, MCLoadInfo loadInfo, MCAdapterListener listener) {
        MCAdapterError adapterError = initParams(loadInfo);
        if (adapterError != null) {
            if (listener != null) {
                listener.onAdLoadFail(adapterError);
            }
            return;
        }
        mInterstitialAd = new ATInterstitial(context, mPlacementId);
        mInterstitialAd.setAdListener(new ATInterstitialListener() {
            @Override
            public void onInterstitialAdLoaded() {
                // Same readiness rule as the rewarded load: success only when a top ad info is
                // present, otherwise AD_NOT_READY.
                ATAdStatusInfo atAdStatusInfo = mInterstitialAd.checkAdStatus();
                if (atAdStatusInfo != null) {
                    atTopAdInfo = atAdStatusInfo.getATTopAdInfo();
                    if (atTopAdInfo != null) {
                        if (listener != null) {
                            listener.onAdLoadSuccess(new TopOnAdInfo(atTopAdInfo));
                        }
                        return;
                    }
                }
                if (listener != null) {
                    listener.onAdLoadFail(MCAdapterError.AD_NOT_READY);
                }
            }

            @Override
            public void onInterstitialAdLoadFail(AdError adError) {
                if (listener != null) {
                    listener.onAdLoadFail(toAdapterError(adError));
                }
            }

            @Override
            public void onInterstitialAdClicked(ATAdInfo entity) {
                if (listener != null) {
                    listener.onAdClick(new TopOnAdInfo(entity));
                }
            }

            @Override
            public void onInterstitialAdShow(ATAdInfo entity) {
                TopOnAdInfo adInfo = new TopOnAdInfo(entity);
                if (listener != null) {
                    listener.onAdRevenuePaid(adInfo);
                }
                if (listener != null) {
                    listener.onAdShow(adInfo);
                }
            }

            @Override
            public void onInterstitialAdClose(ATAdInfo entity) {
                if (listener != null) {
                    listener.onAdClose(new TopOnAdInfo(entity));
                }
            }

            // Interstitial video start and end send no mediation events. Only rewarded ads report
            // video progress.
            @Override
            public void onInterstitialAdVideoStart(ATAdInfo entity) {

            }

            @Override
            public void onInterstitialAdVideoEnd(ATAdInfo entity) {

            }

            @Override
            public void onInterstitialAdVideoError(AdError adError) {
                // This callback has no ATAdInfo, so the report wraps the info cached in
                // onInterstitialAdLoaded, which is null if no load ever succeeded.
                if (listener != null) {
                    listener.onAdDisplayFailed(new TopOnAdInfo(atTopAdInfo), toAdapterError(adError));
                }
            }
        });
        if (loadExtraParameter != null) {
            //传递给加载方法 localMap
            mInterstitialAd.setLocalExtra(loadExtraParameter);
        }
        mInterstitialAd.load();
    }

    @Override
    public void loadAdViewAd(Context context, MCLoadInfo loadInfo, MCBannerSize adSize, MCAdapterListener listener) {
        MCAdapterError adapterError = initParams(loadInfo);
        if (adapterError != null) {
            if (listener != null) {
                listener.onAdLoadFail(adapterError);
            }
            return;
        }

        // The view is kept in a local until the load succeeds, so getBannerView keeps returning
        // the previous banner, or null, until then.
        ATBannerView bannerView = new ATBannerView(context);
        bannerView.setPlacementId(mPlacementId);

        //设置场景，方便展示回调中获取
        String scenario = getPlacement();
        // When the placement name is empty, no scenario is set on the banner.
        if (!TextUtils.isEmpty(scenario)) {
            bannerView.setScenario(scenario);
        }

        bannerView.setBannerAdListener(new ATBannerListener() {
            @Override
            public void onBannerLoaded() {
                // The view is published to mBannerView only here, after a top ad info is
                // confirmed. A loaded callback without one leaves the field unchanged and reports
                // AD_NOT_READY.
                ATAdStatusInfo atAdStatusInfo = bannerView.checkAdStatus();
                if (atAdStatusInfo != null) {
                    atTopAdInfo = atAdStatusInfo.getATTopAdInfo();
                    if (atTopAdInfo != null) {
                        mBannerView = bannerView;
                        if (listener != null) {
                            listener.onAdLoadSuccess(new TopOnAdInfo(atTopAdInfo, adSize));
                        }
                        return;
                    }
                }
                if (listener != null) {
                    listener.onAdLoadFail(MCAdapterError.AD_NOT_READY);
                }
            }

            @Override
            public void onBannerFailed(AdError adError) {
                if (listener != null) {
                    listener.onAdLoadFail(toAdapterError(adError));
                }
            }

            @Override
            public void onBannerClicked(ATAdInfo entity) {
                if (listener != null) {
                    listener.onAdClick(new TopOnAdInfo(entity));
                }
            }

            @Override
            public void onBannerShow(ATAdInfo entity) {
                // The banner size is added to the info so show, close and refresh events carry the
                // requested size.
                TopOnAdInfo adInfo = new TopOnAdInfo(entity, adSize);
                if (listener != null) {
                    listener.onAdRevenuePaid(adInfo);
                }
                if (listener != null) {
                    listener.onAdShow(adInfo);
                }
            }

            @Override
            public void onBannerClose(ATAdInfo entity) {
                if (listener != null) {
                    listener.onAdClose(new TopOnAdInfo(entity, adSize));
                }
            }

            @Override
            public void onBannerAutoRefreshed(ATAdInfo entity) {
                // Each auto refresh is reported as a new revenue and show pair, just like the
                // first display.
                TopOnAdInfo topOnAdInfo = new TopOnAdInfo(entity, adSize);
                if (listener != null) {
                    listener.onAdRevenuePaid(topOnAdInfo);
                }
                if (listener != null) {
                    listener.onAdShow(topOnAdInfo);
                }
            }

            @Override
            public void onBannerAutoRefreshFail(AdError adError) {
                // Refresh failures are only logged, and the listener gets no event for them.
                Log.e(TAG, "" + mPlacementId + ", onBannerAutoRefreshFail: " + adError.getFullErrorInfo());
            }
        });

        // With no load extras, no local map is set at all, so the adaptive keys below are not sent
        // either.
        if (loadExtraParameter != null) {
            try {
                //传递给加载方法 localMap
                Map<String, Object> localMap = new HashMap<>(loadExtraParameter);
                // The adaptive keys go into a copy, so the shared loadExtraParameter is not
                // changed. The width is converted from dp to pixels before it is handed to the
                // SDK.
                if (isAdaptiveBanner && adaptiveBannerWidth > 0) {
                    localMap.put("adaptive_type", 0);
                    localMap.put("adaptive_orientation", 0);
                    localMap.put("adaptive_width", VELVATRAUtil.dpToPx(context, adaptiveBannerWidth));
                }
                bannerView.setLocalExtra(localMap);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        bannerView.loadAd();
    }

    @Override
    public View getBannerView() {
        // Null until a banner load succeeds on this instance.
        return mBannerView;
    }

    @Override
    public void loadAppOpenAd(Context context, MCLoadInfo loadInfo, MCAdapterListener listener) {
        MCAdapterError adapterError = initParams(loadInfo);
        if (adapterError != null) {
            if (listener != null) {
                listener.onAdLoadFail(adapterError);
            }
            return;
        }
        //SDK请求开始
        int timeoutMs = -1;
        // Any value whose string form parses as an int is accepted, such as Integer 5000 or
        // "5000". A non-numeric value, or a null map, throws inside the try and leaves -1.
        try {
            Object object = loadExtraParameter.get(TopOnConst.SPLASH_FETCH_TIMEOUT);
            if (object != null) {
                timeoutMs = Integer.parseInt(object.toString());
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        ATSplashAdListener splashAdListener = new ATSplashAdListener() {
            //广告加载状态
            @Override
            public void onAdLoaded(boolean isTimeout) {
                // mATSplashAd is the field assigned below before loadAd is called, so it is
                // already set when this callback reads it.
                ATAdStatusInfo atAdStatusInfo = mATSplashAd.checkAdStatus();
                if (atAdStatusInfo != null) {
                    atTopAdInfo = atAdStatusInfo.getATTopAdInfo();
                    if (atTopAdInfo != null) {
                        if (listener != null) {
                            listener.onAdLoadSuccess(new TopOnAdInfo(atTopAdInfo));
                        }
                        return;
                    }
                }
                if (listener != null) {
                    listener.onAdLoadFail(MCAdapterError.AD_NOT_READY);
                }
            }

            //广告加载失败
            @Override
            public void onNoAdError(AdError adError) {
                //失败回调
                if (listener != null) {
                    // A load timeout gives no event of its own here, so only this callback reports
                    // a failed splash load.
                    listener.onAdLoadFail(toAdapterError(adError));
                }
            }

            //广告加载超时回调
            @Override
            public void onAdLoadTimeout() {
                //暂时不处理超时
            }

            //广告展示事件
            @Override
            public void onAdShow(ATAdInfo entity) {
                TopOnAdInfo adInfo = new TopOnAdInfo(entity);
                if (listener != null) {
                    listener.onAdRevenuePaid(adInfo);
                }
                if (listener != null) {
                    listener.onAdShow(adInfo);
                }
            }

            //广告点击事件
            @Override
            public void onAdClick(ATAdInfo entity) {
                if (listener != null) {
                    listener.onAdClick(new TopOnAdInfo(entity));
                }
            }

            //广告关闭事件
            @Override
            public void onAdDismiss(ATAdInfo entity, ATSplashAdExtraInfo extraInfo) {
                if (listener != null) {
                    listener.onAdClose(new TopOnAdInfo(entity));
                }
            }
        };
        // Timeouts of zero or below, including the -1 default, pass 0 to the constructor; a value
        // of 3000 is passed as 3000.
        if (timeoutMs > 0) {
            mATSplashAd = new ATSplashAd(context, mPlacementId, splashAdListener, timeoutMs, "");
        } else {
            mATSplashAd = new ATSplashAd(context, mPlacementId, splashAdListener, 0, "");
        }

        if (loadExtraParameter != null) {
            //传递给加载方法 localMap
            mATSplashAd.setLocalExtra(loadExtraParameter);
        }

        mATSplashAd.loadAd();
    }

    @Override
    public void loadNativeAd(Context context, MCLoadInfo loadInfo, MCAdapterListener listener) {
        MCAdapterError adapterError = initParams(loadInfo);
        if (adapterError != null) {
            if (listener != null) {
                listener.onAdLoadFail(adapterError);
            }
            return;
        }

        // onNativeAdLoaded uses the mATNative field, which holds this object once the constructor
        // returns and before makeAdRequest runs.
        mATNative = new ATNative(context, mPlacementId, new ATNativeNetworkListener() {
            //广告加载成功回调，需要用到类成员中的 mATNative
            @Override
            public void onNativeAdLoaded() {
                handleTopOnNativeAd(listener);
            }

            //广告加载失败回调
            @Override
            public void onNativeAdLoadFail(AdError adError) {
                if (listener != null) {
                    listener.onAdLoadFail(toAdapterError(adError));
                }
            }
        });

        if (loadExtraParameter != null) {
            //传递给加载方法 localMap
            mATNative.setLocalExtra(loadExtraParameter);
        }

        mATNative.makeAdRequest();
    }

    /**
     * Handed to the mediation layer at load time with no material. fillNativeAd later attaches the
     * builder and the SDK NativeAd, and prepareForInteraction then binds the app's views to that
     * NativeAd.
     */
    private class TopOnNativeAd extends MCNativeAd {
        ATNative mATNative;
        String scenarioId;
        NativeAd mNativeAd;

        public TopOnNativeAd(ATNative mATNative, String scenarioId) {
            this.mATNative = mATNative;
            this.scenarioId = scenarioId;
        }

        public void fillNativeAd(Builder builder, NativeAd nativeAd) {
            this.mNativeAd = nativeAd;
            setBuilder(builder);
        }

        @Override
        public void prepareForInteraction(List<View> clickViews, ViewGroup container) {
            // Each guard returns early or logs, so a call made before fillNativeAd has attached a
            // NativeAd does nothing.
            if (mATNative == null) {
                return;
            }
            if (mNativeAd == null) {
                Log.e(TAG, "Failed to register native ad views: native ad is null.");
                return;
            }
            if (container == null) {
                Log.e(TAG, "Failed to register native ad views: viewGroup is null.");
                return;
            }
            // Two kinds of container are handled. An MCNativeAdView exposes typed child views; any
            // other container is searched by view tags.
            if (container instanceof MCNativeAdView) {
                MCNativeAdView mcNativeAdView = (MCNativeAdView) container;
                ATNativeAdView atNativeAdView = new ATNativeAdView(mcNativeAdView.getContext());
                //这里默认是通过 setMainView 方法设置了 mainView，这个mainView 其实就是添加的平台 layout，正常情况下， mcNativeAdView 中只会有一个子 View
                View mainView = mcNativeAdView.getMainView();
                // The main view is detached first because a view can have only one parent.
                // renderAdContainer then places it inside atNativeAdView.
                mcNativeAdView.removeView(mainView);
                //为了给 renderAdContainer 的方法提供容器
                mcNativeAdView.addView(atNativeAdView);
                try {
                    //atNativeAdView 的容器会添加 mainView，removeView 会从 atNativeAdView 中移除
                    mNativeAd.renderAdContainer(atNativeAdView, mainView);
                } catch (Throwable throwable) {
                    loge("prepareForInteraction, error", throwable);
                    throwable.printStackTrace();
                }
                // The prepare info is built even if rendering threw, so prepare still gets the
                // view references.
                ATNativePrepareInfo atNativePrepareInfo = new ATNativePrepareInfo();
                atNativePrepareInfo.setTitleView(mcNativeAdView.getTitleTextView());
                atNativePrepareInfo.setDescView(mcNativeAdView.getBodyTextView());
                atNativePrepareInfo.setCtaView(mcNativeAdView.getCallToActionButton());
                atNativePrepareInfo.setAdLogoView(mcNativeAdView.getOptionsContentViewGroup());
                //渲染之后需要设置这个引用
                atNativePrepareInfo.setParentView(mainView);
                atNativePrepareInfo.setMainImageView(mcNativeAdView.getMediaContentViewGroup());
                atNativePrepareInfo.setIconView(mcNativeAdView.getIconImageView());
                if (clickViews != null) {
                    atNativePrepareInfo.setClickViewList(clickViews);
                }
                //ATNativeAdView is add mainView,
                mNativeAd.prepare(atNativeAdView, atNativePrepareInfo);
            } else {
                //非自渲染，扩展玩法添加的
                ATNativeAdView atNativeAdView = new ATNativeAdView(container.getContext());
                // The SDK view takes the container's place in its parent, with the container's
                // layout params. If the parent is not a ViewGroup, atNativeAdView is never added
                // to the hierarchy.
                ViewParent parent = container.getParent();
                if (parent instanceof ViewGroup) {
                    ViewGroup gp = (ViewGroup) parent;
                    gp.removeView(container);
                    ViewGroup.LayoutParams layoutParams = container.getLayoutParams();
                    gp.addView(atNativeAdView, layoutParams);
                }
                try {
                    mNativeAd.renderAdContainer(atNativeAdView, container);
                } catch (Throwable throwable) {
                    loge("prepareForInteraction, error", throwable);
                    throwable.printStackTrace();
                }
                ATNativePrepareInfo atNativePrepareInfo = new ATNativePrepareInfo();
                atNativePrepareInfo.setParentView(container);

                //按 view 的 tag 设置各元素：1 标题，3 图标，4 描述，5 按钮，8 广告标识
                for (View view : clickViews != null ? clickViews : Collections.<View>emptyList()) {
                    // Only Integer tags count. Clickable views with other tags, or with no tag,
                    // stay clickable but get no element role.
                    Object object = view.getTag();
                    if (object instanceof Integer) {
                        int tag = (int) object;
                        if (tag == TITLE_LABEL_TAG) {
                            atNativePrepareInfo.setTitleView(view);
                        } else if (tag == ICON_VIEW_TAG) {
                            atNativePrepareInfo.setIconView(view);
                        } else if (tag == BODY_VIEW_TAG) {
                            atNativePrepareInfo.setDescView(view);
                        } else if (tag == CALL_TO_ACTION_VIEW_TAG) {
                            atNativePrepareInfo.setCtaView(view);
                        } else if (tag == ADVERTISER_VIEW_TAG) {
                            atNativePrepareInfo.setAdLogoView(view);
                        }
                    }
                }

                //找到 mediaView（tag 为 2）
                View mediaView = null;
                // Only direct children are scanned, and the first one tagged
                // MEDIA_VIEW_CONTAINER_TAG is used; deeper descendants are not found.
                int childCount = container.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    View view = container.getChildAt(i);
                    Object object = view.getTag();
                    if (object instanceof Integer) {
                        int tag = (int) object;
                        if (tag == MEDIA_VIEW_CONTAINER_TAG) {
                            mediaView = view;
                            break;
                        }
                    }
                }

                if (mediaView != null) {
                    atNativePrepareInfo.setMainImageView(mediaView);
                }
                // Unlike the MCNativeAdView branch, clickViews is passed here even when it is
                // null.
                atNativePrepareInfo.setClickViewList(clickViews);

                //ATNativeAdView is add container,
                mNativeAd.prepare(atNativeAdView, atNativePrepareInfo);
            }
        }
    }

    private TopOnNativeAd mTopOnNativeAd;
    private MCAdapterListener mNativeAdapterListener;


    /**
     * Stores the listener so the impression and click events added later in fillNativeAd can reach
     * it, then reports success with an empty shell. Unlike the other formats, success is sent even
     * without a top ad info; if the status itself is null, the cached info from an earlier load is
     * wrapped.
     */
    private void handleTopOnNativeAd(MCAdapterListener listener) {
        mNativeAdapterListener = listener;
        //MCNativeAd 对象是我们封装的一个外层对象
        String scenario = getPlacement();
        mTopOnNativeAd = new TopOnNativeAd(mATNative, scenario);
        ATAdStatusInfo atAdStatusInfo = mATNative.checkAdStatus();
        if (atAdStatusInfo != null) {
            atTopAdInfo = atAdStatusInfo.getATTopAdInfo();
        }
        if (listener != null) {
            listener.onAdLoadSuccess(new TopOnAdInfo(atTopAdInfo), mTopOnNativeAd);
        }
    }

    @Override
    public void fillNativeAd() {
        // This only does anything after a native load has produced the shell. When a placement
        // name is set, it is used as the scenario for getNativeAd.
        if(mTopOnNativeAd == null) {
            return;
        }

        String scenario = getPlacement();
        if (!TextUtils.isEmpty(scenario)) {
            mNativeAd = mATNative.getNativeAd(scenario);
        } else {
            mNativeAd = mATNative.getNativeAd();
        }
        // With no cached ad, the shell gets no material, and a later prepareForInteraction logs
        // that the native ad is null.
        if (mNativeAd == null) {
            Log.e(TAG, " fillNativeAd, placementId: " + mPlacementId + ", nativeAd = null");
            return;
        }
        mNativeAd.setNativeEventListener(new ATNativeEventListener() {
            //广告曝光事件回调
            @Override
            public void onAdImpressed(ATNativeAdView view, ATAdInfo entity) {
                //entity 包含广告详细信息，接入文档可获取
                TopOnAdInfo adInfo = new TopOnAdInfo(entity);
                // Events go to the listener stored at load time, because this listener is created
                // in a separate call from the load.
                if (mNativeAdapterListener != null) {
                    mNativeAdapterListener.onAdRevenuePaid(adInfo);
                }
                if (mNativeAdapterListener != null) {
                    mNativeAdapterListener.onAdShow(adInfo);
                }
            }

            //广告点击回调
            @Override
            public void onAdClicked(ATNativeAdView view, ATAdInfo entity) {
                if (mNativeAdapterListener != null) {
                    mNativeAdapterListener.onAdClick(new TopOnAdInfo(entity));
                }
            }

            //广告视频播放开始回调
            @Override
            public void onAdVideoStart(ATNativeAdView view) {

            }

            //广告视频播放结束回调
            @Override
            public void onAdVideoEnd(ATNativeAdView view) {

            }

            //广告视频播放进度回调
            @Override
            public void onAdVideoProgress(ATNativeAdView view, int progress) {

            }
        });

        // The SDK media view is preferred. A main image URL is used only when that view is null.
        ATNativeMaterial adMaterial = mNativeAd.getAdMaterial();
        View mediaView = adMaterial.getAdMediaView();
        TopOnConst.print(TAG + "_" + mPlacementId, adMaterial);
        MCNativeAd.Builder builder = new MCNativeAd.Builder()
                .isTemplateNativeAd(mNativeAd.isNativeExpress())
                .setTitle(adMaterial.getTitle())
                .setBody(adMaterial.getDescriptionText())
                .setCallToAction(adMaterial.getCallToActionText())
                .setAdvertiser(adMaterial.getAdvertiserName())
                .setMediaView(mediaView);

        if (adMaterial.getAdIconView() != null) {
            builder.setIconView(adMaterial.getAdIconView());
        }

        String iconUrl = adMaterial.getIconImageUrl();
        String imageUrl = adMaterial.getMainImageUrl();
        if (mediaView == null && !TextUtils.isEmpty(imageUrl)) {
            // The fallback image views are built with the application context, so they are not
            // tied to any Activity.
            ATNativeImageView imageView = new ATNativeImageView(getApplicationContext());
            imageView.setImage(imageUrl);
            builder.setMediaView(imageView);
        }
        //mediation 标识信息，使用 options 设置
        View optionsView = null;
        // The options view is chosen in priority order: the SDK logo view, then the logo bitmap,
        // then the ad-choice icon URL. If none of these exist, no options view is set.
        if (adMaterial.getAdLogoView() != null) {
            optionsView = adMaterial.getAdLogoView();
        } else if (adMaterial.getAdLogo() != null) {
            ImageView imageView = new ImageView(getApplicationContext());
            imageView.setImageBitmap(adMaterial.getAdLogo());
            optionsView = imageView;
        } else {
            String adChoiceUrl = adMaterial.getAdChoiceIconUrl();
            if (!TextUtils.isEmpty(adChoiceUrl)) {
                ATNativeImageView imageView = new ATNativeImageView(getApplicationContext());
                imageView.setImage(adChoiceUrl);
                optionsView = imageView;
            }
        }
        if (optionsView != null) {
            builder.setOptionsView(optionsView);
        }
        int mainImageWidth = adMaterial.getMainImageWidth();
        int mainImageHeight = adMaterial.getMainImageHeight();
        if (mainImageWidth > 0 && mainImageHeight > 0) {
            // Float division keeps the fraction: 1200 by 627 gives about 1.914, where integer
            // division would give 1.
            builder.setMediaContentAspectRatio(mainImageWidth / (mainImageHeight * 1.0f));
        }

        if (!TextUtils.isEmpty(iconUrl)) {
            try {
                // Parsing through URL and then URI rejects malformed strings. The error is logged,
                // the icon is skipped, and the rest of the ad is still filled.
                Uri uri = Uri.parse(new URL(iconUrl).toURI().toString());
                if (uri != null) {
                    builder.setIcon(new MCNativeAd.MCNativeAdImage(uri));
                }
            } catch (Throwable e) {
                loge("Failed to fetch icon image from URL: " + iconUrl, e);
            }
        }

        // The builder is attached last, so the shell gets its material only after every field
        // above has been set.
        mTopOnNativeAd.fillNativeAd(builder, mNativeAd);
    }

    @Override
    public boolean isAdReady() {
        // The first non-null ad object decides, in this order: rewarded, interstitial, splash,
        // native, banner. For native and banner, a null status falls through to the next check,
        // and the method ends with false.
        if (mRewardVideoAd != null) {
            return mRewardVideoAd.isAdReady();
        }
        if (mInterstitialAd != null) {
            return mInterstitialAd.isAdReady();
        }
        if (mATSplashAd != null) {
            return mATSplashAd.isAdReady();
        }
        if (mATNative != null) {
            ATAdStatusInfo info = mATNative.checkAdStatus();
            if (info != null) {
                return info.isReady();
            }
        }
        if (mBannerView != null) {
            ATAdStatusInfo info = mBannerView.checkAdStatus();
            if (info != null) {
                return info.isReady();
            }
        }
        return false;
    }

    @Override
    public void show(Activity activity, ViewGroup container, Map<String, Object> localMap, MCAdapterListener listener) {
        // The scenario comes only from the "extra_placement_scenario_id" entry. A missing or
        // non-string value gives the empty string.
        String scenario = null;
        if (localMap != null) {
            //mc 透传过来的参数
            Object object = localMap.get("extra_placement_scenario_id");
            if (object instanceof String) {
                scenario = object.toString();
            }
        }
        if (scenario == null) {
            scenario = "";
        }
        if (mRewardVideoAd != null) {
            mRewardVideoAd.show(activity, scenario);
            return;
        }
        if (mInterstitialAd != null) {
            mInterstitialAd.show(activity, scenario);
            return;
        }

        if (mATSplashAd != null) {
            // A splash ad needs a container. Without one, a display failure with code 2 is
            // reported using the cached top ad info.
            if (container == null) {
                if (listener != null) {
                    listener.onAdDisplayFailed(new TopOnAdInfo(atTopAdInfo), new MCAdapterError(2, "container can not be null"));
                }
                return;
            }
            mATSplashAd.show(activity, container, scenario);
            return;
        }

        // Banner and native ads are not shown through this method, so an instance holding only
        // those, or nothing, reaches this failure.
        if (listener != null) {
            listener.onAdDisplayFailed(new TopOnAdInfo(atTopAdInfo), new MCAdapterError(2, "display failed"));
        }
    }

    @Override
    public void notifyWin(Map<String, Object> extraMap) {
        // The notice is sent for every format. A failure is only printed, so the ADX step below
        // still runs.
        try {
            //竞价胜利回调
            NoticeUtils.notifyWin(mPlacementId, TopOnConst.getFormatString(format), extraMap);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        // The ADX handler is notified only for ADX load info, and only when a load callback cached
        // a top ad info.
        if (getLoadInfo() instanceof TopOnAdxLoadInfo) {
            if (atTopAdInfo != null) {
                IATAdxHandler adxHandler = atTopAdInfo.getAdxHandler();
                if (adxHandler != null) {
                    adxHandler.notifyWin(extraMap);
                }
            }
        }
    }

    @Override
    public void notifyLoss(String winPlatformAbbr, double ecpm, Map<String, Object> extraMap) {
        try {
            //竞价失败回调
            NoticeUtils.notifyLoss(mPlacementId, TopOnConst.getFormatString(format), winPlatformAbbr, ecpm, extraMap);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        if (getLoadInfo() instanceof TopOnAdxLoadInfo) {
            if (atTopAdInfo != null) {
                IATAdxHandler adxHandler = atTopAdInfo.getAdxHandler();
                if (adxHandler != null) {
                    //103为普通损耗,其他为竞败损耗
                    IATAdxHandler.LOSS_REASON loss_reason = IATAdxHandler.LOSS_REASON.LOSS_TO_HIGHER_BID;
                    // Only the exact string "103" selects LOSS_TO_NORMAL; any other winner,
                    // including null, counts as a higher bid.
                    if (TextUtils.equals(winPlatformAbbr, "103")) {
                        loss_reason = IATAdxHandler.LOSS_REASON.LOSS_TO_NORMAL;
                    }
                    //第一个参数是枚举类型；第二个参数是多少价格胜出
                    adxHandler.notifyLose(loss_reason, ecpm, extraMap);
                }
            }
        }
    }

    @Override
    public void setPersonalizedAdState(int state) {

    }

    @Override
    public void destroy() {
        // Only the native ad object is released here; the other ad fields keep their references.
        if (mNativeAd != null) {
            mNativeAd.destory();
        }
        mNativeAd = null;
    }

    /**
     * The SDK gives codes as strings. Empty or non-numeric codes become -1: "2001" gives 2001 and
     * "abc" gives -1. The SDK's AdError object is passed along as well.
     */
    private MCAdapterError toAdapterError(AdError adError) {
        int code = -1;
        if (!TextUtils.isEmpty(adError.getCode())) {
            try {
                code = Integer.parseInt(adError.getCode());
            } catch (Throwable e) {
            }
        }
        int platformCode = -1;
        if (!TextUtils.isEmpty(adError.getPlatformCode())) {
            try {
                platformCode = Integer.parseInt(adError.getPlatformCode());
            } catch (Throwable e) {
            }
        }
        return new MCAdapterError(code, adError.getDesc(), platformCode, adError.getPlatformMSG(), adError.getFullErrorInfo(), adError);
    }

    @Override
    public void showMediationDebugger(Context context) {
        // Debugger errors are logged with their message and printed, and they never reach the
        // caller.
        try {
            ATDebuggerUITest.showDebuggerUI(context);
        } catch (Throwable e) {
            log("TopOn showMediationDebugger failed: " + e.getMessage());
            e.printStackTrace();
        }
    }
}
