/*
 * Connects a Unity game to a mediation ad SDK on Android. Unity calls the public methods by ad
 * unit id, and the class creates interstitial, app-open, rewarded and ad-view objects (banner,
 * leader, MREC, cross-promo) on first use and caches them in per-type maps. Each SDK callback
 * becomes a JSON event. Ad views sit in full-screen RelativeLayouts on the activity content, and
 * positionAdView places them from stored positions, offsets, widths and display-cutout insets;
 * layout listeners rerun it when the window bounds change. Extra parameters set before a load or
 * before an ad view exists are buffered per ad unit and copied onto every MCLoadInfo when loading.
 * Events are serialized on a small daemon thread pool and go either to the Unity object or, for
 * fullscreen revenue events, to the BackgroundCallback registered at init.
 */
package com.velvatra.unitybridge;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.DisplayCutout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowInsets;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdWaterfallInfo;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxNetworkResponseInfo;
import com.velvatra.adapter.max.MaxConst;
import com.velvatra.banner.api.MCAdView;
import com.velvatra.banner.api.MCAdViewAdListener;
import com.velvatra.core.api.BundleUtils;
import com.velvatra.core.api.JsonUtils;
import com.velvatra.core.api.MCAdExListener;
import com.velvatra.core.api.MCAdFormat;
import com.velvatra.core.api.MCAdInfo;
import com.velvatra.core.api.MCAdListener;
import com.velvatra.core.api.MCAdRevenueListener;
import com.velvatra.core.api.MCAdStatusInfo;
import com.velvatra.core.api.MCAdapterError;
import com.velvatra.core.api.MCError;
import com.velvatra.core.api.MCInitListener;
import com.velvatra.core.api.MCLoadConfig;
import com.velvatra.core.api.MCLoadInfo;
import com.velvatra.core.api.MCMediationConfig;
import com.velvatra.core.api.MCMediationInfo;
import com.velvatra.core.api.MCReward;
import com.velvatra.core.api.VELVATRA;
import com.velvatra.core.api.VELVATRAUtil;
import com.velvatra.interstitial.api.MCInterstitialAd;
import com.velvatra.reward.api.MCRewardedAd;
import com.velvatra.reward.api.MCRewardedAdListener;
import com.velvatra.splash.api.MCAppOpenAd;
import com.unity3d.player.UnityPlayer;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;

import org.json.JSONArray;
import org.json.JSONObject;

public class MCUnityAdManager {
    /**
     * d and e log under SDK_TAG and prefix every message with TAG, so both constants show up in
     * each line this class writes.
     */
    private static final String TAG = "MCUnityAdManager";
    private static final String SDK_TAG = "velvatra_unity_manager";
    private static final String VERSION = "1.1.5";
    /**
     * Every forwarded event runs here, so JSON serialization and UnitySendMessage happen off the
     * caller's thread. Up to three tasks run at once, so two events queued close together are not
     * guaranteed to reach Unity in the order they were queued.
     */
    private static final ScheduledThreadPoolExecutor sThreadPoolExecutor = new ScheduledThreadPoolExecutor(3, new SdkThreadFactory());
    /**
     * Assigned on each initializeSdkWithCompletionHandler call and read by forwardUnityEvent when
     * an event is forwarded in the background; currently that means revenue events of fullscreen
     * formats.
     */
    private static BackgroundCallback backgroundCallback;

    /**
     * Static and weakly held. The constructor replaces it, and so does every later getInstance
     * call, with whatever activity was passed in.
     */
    private static WeakReference<Activity> currentActivity;
    /**
     * This map and the next three hold one ad object per ad unit id and type. The retrieve methods
     * fill them on first use, and every WrapperListener keeps references to these same map objects
     * so it can tell which kind an id belongs to.
     */
    private final Map<String, MCInterstitialAd> mInterstitials;
    private final Map<String, MCAppOpenAd> mAppOpenAds;
    private final Map<String, MCRewardedAd> mRewardedAds;
    private final Map<String, MCAdView> mAdViews;
    /**
     * Format of each attached ad view. It is written when createAdView attaches a view and again
     * by force_banner. Banner calls read it through getAdViewAdFormat, and the root layout
     * listener iterates it to re-place every view.
     */
    private final Map<String, MCAdFormat> mAdViewAdFormats;
    /**
     * Position strings such as top_left or bottom_center, kept per ad view and read by
     * positionAdView.
     */
    private final Map<String, String> mAdViewPositions;
    /**
     * Offsets in pixels, already converted from dp by getOffsetPixels; positionAdView adds them to
     * the left and top margins.
     */
    private final Map<String, Point> mAdViewOffsets;
    /**
     * Custom widths in dp. A present key makes positionAdView use this width instead of the frame
     * or format width, and setBannerWidth and the cross-promo calls both write here.
     */
    private final Map<String, Integer> mAdViewWidths;
    /**
     * Cross-promo height in dp and, on the next line, rotation in degrees. A present key overrides
     * the format height or adds a rotation in positionAdView.
     */
    private final Map<String, Integer> mCrossPromoAdViewHeights;
    private final Map<String, Integer> mCrossPromoAdViewRotations;
    /**
     * Latest successfully loaded MCAdInfo per ad unit, written by WrapperListener.onAdLoaded,
     * removed on a load failure, and read by getAdInfo. Every access goes through mAdInfoMapLock.
     */
    private final Map<String, MCAdInfo> mAdInfoMap;
    private final Object mAdInfoMapLock;
    /**
     * Custom data for ad views that did not exist yet when setAdViewCustomData ran; createAdView
     * applies it once and removes the entry.
     */
    private final Map<String, String> mAdViewCustomDataToSetAfterCreate;
    /**
     * Ids whose show was asked for before their ad view existed. createAdView shows each such view
     * after loading it, and hideAdView removes the id so a hide cancels an earlier pending show.
     */
    private final List<String> mAdUnitIdsToShowAfterCreate;
    /**
     * Ad units with adaptive sizing switched off through the adaptive_banner extra; positionAdView
     * then uses the fixed format height.
     */
    private final Set<String> mDisabledAdaptiveBannerAdUnitIds;
    /**
     * Ad units whose auto-refresh the caller stopped. The entry survives destroyAdView, so
     * createAdView, loadAdView and showAdView keep honouring it for a later view with the same id.
     */
    private final Set<String> mDisabledAutoRefreshAdViewAdUnitIds;
    /**
     * Buffered extras per ad unit, local here and string-valued in the next map. Fullscreen loads
     * copy them on every load and never clear them, while createAdView copies them onto a new ad
     * view once and then removes the entry.
     */
    private final Map<String, Map<String, Object>> mLocalExtraParametersToSet;
    private final Map<String, Map<String, String>> mExtraParametersToSet;
    /**
     * The x/y overloads use top_left plus a pixel offset from these defaults; the position-string
     * overloads use the zero offset.
     */
    private static final Point DEFAULT_AD_VIEW_OFFSET = new Point(0, 0);
    private static final String DEFAULT_AD_VIEW_POSITION = "top_left";
    private static MCUnityAdManager instance;
    /**
     * A colored strip placed behind top_center or bottom_center banners to fill the cutout inset.
     * It starts hidden with 0x0 size, and positionAdView sizes it only once a background color is
     * set.
     */
    private View mSafeAreaBackground;
    /**
     * Null until setAdViewBackgroundColor runs. It is one value shared by every banner, because
     * the single safe-area strip uses it too.
     */
    private Integer mPublisherBannerBackgroundColor = null;
    /**
     * The activity's android.R.id.content frame; showAppOpenAd adds the splash container to it.
     */
    private ViewGroup mContentContainer;
    /**
     * Reused container for app-open ads. It is re-added on each show and emptied and detached in
     * onAdHidden.
     */
    private ViewGroup mSplashContainer;
    /**
     * Parameters of the OnSdkInitializedEvent, kept after init completes. It is a package-visible
     * field, not a getter.
     */
    JSONObject         mSdkConfigurationJSONObject;

    /**
     * Display-cutout safe insets in pixels; all four stay 0 when the API level is below 28 or no
     * cutout is reported.
     */
    public static class Insets {
        int left;
        int top;
        int right;
        int bottom;

        private Insets() {
        }
    }

    /**
     * Builds a manager with a null activity reference. getInstance does not return this object,
     * and its views are still built from Utils.getCurrentActivity.
     */
    public MCUnityAdManager() {
        this(null);
    }

    /**
     * Every view below is created from Utils.getCurrentActivity rather than the argument, so an
     * activity must already be available there. The constructor also reads the decor view
     * directly, outside the posted runnable.
     */
    private MCUnityAdManager(Activity activity) {
        currentActivity = new WeakReference<>(activity);
        mInterstitials = new HashMap<>(2);
        mAppOpenAds = new HashMap<>(2);
        mRewardedAds = new HashMap<>(2);
        mAdViews = new HashMap<>(2);
        mAdViewAdFormats = new HashMap<>(2);
        mAdViewPositions = new HashMap<>(2);
        mAdViewOffsets = new HashMap<>(2);
        mAdViewWidths = new HashMap<>(2);
        mCrossPromoAdViewHeights = new HashMap<>(2);
        mCrossPromoAdViewRotations = new HashMap<>(2);
        mAdInfoMap = new HashMap<>();
        mAdInfoMapLock = new Object();
        mAdViewCustomDataToSetAfterCreate = new HashMap<>(1);
        mAdUnitIdsToShowAfterCreate = new ArrayList<>(2);
        mDisabledAdaptiveBannerAdUnitIds = new HashSet<>(2);
        mDisabledAutoRefreshAdViewAdUnitIds = new HashSet<>(2);
        mLocalExtraParametersToSet = new HashMap<>(1);
        mExtraParametersToSet = new HashMap<>(1);

        // View creation is posted to the UI thread. Any code that touches mSafeAreaBackground,
        // mContentContainer or mSplashContainer relies on this runnable having run first.
        VELVATRAUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mSafeAreaBackground = new View(getCurrentActivity());
                mSafeAreaBackground.setVisibility(View.GONE);
                mSafeAreaBackground.setBackgroundColor(Color.TRANSPARENT);
                mSafeAreaBackground.setClickable(false);
                FrameLayout safeAreaView = new FrameLayout(getCurrentActivity());
                // Zero size keeps the strip invisible in the layout until positionAdView gives it
                // a width, height and gravity.
                safeAreaView.addView(mSafeAreaBackground, new FrameLayout.LayoutParams(0, 0));

                // addContentView stacks the wrapper above the existing content, so the strip can
                // draw over the game view.
                getCurrentActivity().addContentView(safeAreaView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

                mContentContainer = getCurrentActivity().findViewById(android.R.id.content);
                mSplashContainer = new FrameLayout(getCurrentActivity());

                // The parent is the content frame that also holds every ad wrapper. After each
                // layout pass its listener brings every ad view's RelativeLayout to the front, so
                // views added to the content later do not cover the ads.
                ViewParent safeAreaParent = safeAreaView.getParent();
                if (safeAreaParent instanceof View) {
                    ((View) safeAreaParent).addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                        @Override
                        public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                            for (MCAdView adView : mAdViews.values()) {
                                ViewParent viewParent = adView.getParent();
                                if (viewParent instanceof View) {
                                    ((View) viewParent).bringToFront();
                                }
                            }
                        }
                    });
                }
            }
        });

        // A change of the window bounds, for example rotation or a resize, re-places every
        // attached ad view. Only views registered in mAdViewAdFormats take part.
        getCurrentActivity().getWindow().getDecorView().getRootView().addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // The listener fires on every layout pass; the rectangle compare skips passes
                // where the bounds stay the same (for example 0,0,1080,2340 twice).
                boolean isBoundsChanged = !(left == oldLeft && right == oldRight && bottom == oldBottom && top == oldTop);
                if (isBoundsChanged) {
                    for (Map.Entry<String, MCAdFormat> entry : mAdViewAdFormats.entrySet()) {
                        positionAdView(entry.getKey(), entry.getValue());
                    }
                }
            }
        });

        // 检测配置json是否存在，以及其中的数据是否完整、有效
        WrapperUtil.parse(getCurrentActivity());
        // A failed config parse only logs. Construction continues, and later WrapperUtil calls
        // work with whatever the parse left.
        if (!WrapperUtil.parseSuccess) {
            Log.e(SDK_TAG, "Init failed. Please check your config json passed in the code or the json in assets directory!!!");
        }

    }

    /**
     * Creates the singleton on the first call. Later calls only replace the stored activity
     * reference and return the existing manager, so the views and listeners the constructor made
     * stay tied to the first activity.
     */
    public static MCUnityAdManager getInstance(Activity activity) {
        if (instance == null) {
            instance = new MCUnityAdManager(activity);
        } else {
            currentActivity = new WeakReference<>(activity);
        }
        return instance;
    }

    /**
     * Stores the background callback before init, builds the mediation config from the parsed
     * WrapperUtil settings, and starts the SDK. On completion it reports to the Java listener
     * first and then to Unity.
     */
    public void initializeSdkWithCompletionHandler(BackgroundCallback callback, Listener listener) {

        backgroundCallback = callback;

        Activity activity = getCurrentActivity();
        MCMediationConfig.Builder builder = new MCMediationConfig.Builder();

        int initTimeout = WrapperUtil.getInitTimeout();
        // A timeout of 0 or less leaves the builder's default in place.
        if (initTimeout > 0) {
            builder.initTimeout(initTimeout);
        }

        List<MCMediationInfo> mediationInfoList = WrapperUtil.getMediationInfoList();
        for (MCMediationInfo info : mediationInfoList) {
            builder.addMediationInfo(info);
        }

        VELVATRA.init(activity, builder.build(), new MCInitListener() {
            @Override
            public void onMediationInitFinished(List<Integer> successMediationList, Map<Integer, String> failedMediationMap) {
                // Resulting event, e.g. with successes 1 and 3 and mediation 2 failing on a
                // timeout:
                // {"name":"OnSdkInitializedEvent","successMediationList":[1,3],"failedMediationMap":{"2":"timeout"},"countryCode":...}.
                // An empty or null list or map leaves its key out.
                JSONObject parameters = new JSONObject();
                JsonUtils.putString(parameters, "name", "OnSdkInitializedEvent");
                if (successMediationList != null && successMediationList.size() > 0) {
                    JSONArray jsonArray = new JSONArray();
                    for (Integer mediationId : successMediationList) {
                        jsonArray.put(mediationId);
                    }
                    JsonUtils.putJsonArray(parameters, "successMediationList", jsonArray);
                }
                if (failedMediationMap != null && failedMediationMap.size() > 0) {
                    JSONObject jsonObject = new JSONObject();
                    for (Map.Entry<Integer, String> entry : failedMediationMap.entrySet()) {
                        // A failing put only drops that one entry; the other failed mediations are
                        // still reported.
                        try {
                            jsonObject.put(String.valueOf(entry.getKey()), entry.getValue());
                        } catch (Throwable th) {
                            th.printStackTrace();
                        }
                    }
                    JsonUtils.putJSONObject(parameters, "failedMediationMap", jsonObject);
                }
                // Any throwable from the country-code lookup is caught, so the init event is still
                // sent, just without countryCode.
                try {
                    JsonUtils.putString(parameters, "countryCode", MaxConst.getCountryCode());
                } catch (Throwable th) {
                    th.printStackTrace();
                }
                // The object is stored before the listener runs, so the listener can already read
                // mSdkConfigurationJSONObject. The Unity event is queued to the executor
                // afterwards.
                mSdkConfigurationJSONObject = parameters;
                if (listener != null) {
                    listener.onSdkInitializationComplete();
                }
                forwardUnityEvent(parameters);
            }
        });
    }

    /**
     * The format comes from getAdViewAdFormat: the format already recorded for this id (possibly
     * changed by force_banner), or LEADER on tablets and BANNER elsewhere. Every banner method
     * below resolves the format the same way.
     */
    public void createBanner(final String adUnitId, final String position) {
        createAdView(adUnitId, getAdViewAdFormat(adUnitId), position, DEFAULT_AD_VIEW_OFFSET);
    }

    /**
     * x and y are dp from Unity; getOffsetPixels truncates and converts them, and the view is
     * anchored at top_left with that offset.
     */
    public void createBanner(final String adUnitId, final float x, final float y) {
        createAdView(adUnitId, getAdViewAdFormat(adUnitId), DEFAULT_AD_VIEW_POSITION, getOffsetPixels(x, y, getCurrentActivity()));
    }

    public void loadBanner(final String adUnitId) {
        loadAdView(adUnitId, getAdViewAdFormat(adUnitId));
    }

    public void setBannerPlacement(final String adUnitId, final String placement) {
        setAdViewPlacement(adUnitId, getAdViewAdFormat(adUnitId), placement);
    }

    public void startBannerAutoRefresh(final String adUnitId) {
        startAdViewAutoRefresh(adUnitId, getAdViewAdFormat(adUnitId));
    }

    public void stopBannerAutoRefresh(final String adUnitId) {
        stopAdViewAutoRefresh(adUnitId, getAdViewAdFormat(adUnitId));
    }

    public void setBannerWidth(final String adUnitId, final int width) {
        setAdViewWidth(adUnitId, width, getAdViewAdFormat(adUnitId));
    }

    public void updateBannerPosition(final String adUnitId, final String position) {
        updateAdViewPosition(adUnitId, position, DEFAULT_AD_VIEW_OFFSET, getAdViewAdFormat(adUnitId));
    }

    public void updateBannerPosition(final String adUnitId, final float x, final float y) {
        updateAdViewPosition(adUnitId, DEFAULT_AD_VIEW_POSITION, getOffsetPixels(x, y, getCurrentActivity()), getAdViewAdFormat(adUnitId));
    }

    public void showBanner(final String adUnitId) {
        showAdView(adUnitId, getAdViewAdFormat(adUnitId));
    }

    public void hideBanner(final String adUnitId) {
        hideAdView(adUnitId, getAdViewAdFormat(adUnitId));
    }

    public void destroyBanner(final String adUnitId) {
        destroyAdView(adUnitId, getAdViewAdFormat(adUnitId));
    }

    public void setBannerBackgroundColor(final String adUnitId, final String hexColorCode) {
        setAdViewBackgroundColor(adUnitId, getAdViewAdFormat(adUnitId), hexColorCode);
    }

    public void setBannerExtraParameter(final String adUnitId, final String key, final String value) {
        setAdViewExtraParameter(adUnitId, getAdViewAdFormat(adUnitId), key, value);
    }

    /**
     * A null key is rejected here because it would be stored in the per-unit buffer map and later
     * passed to every load info.
     */
    public void setBannerLocalExtraParameter(final String adUnitId, final String key, final Object value) {
        if (key == null) {
            e("Failed to set local extra parameter: No key specified");
            return;
        }
        setAdViewLocalExtraParameter(adUnitId, getAdViewAdFormat(adUnitId), key, value);
    }

    public void setBannerCustomData(final String adUnitId, final String customData) {
        setAdViewCustomData(adUnitId, getAdViewAdFormat(adUnitId), customData);
    }

    public String getBannerLayout(final String adUnitId) {
        return getAdViewLayout(adUnitId, getAdViewAdFormat(adUnitId));
    }

    /**
     * Uses the device default format, not any forced format, and truncates the width, so 320.9 dp
     * is measured as 320.
     */
    public static float getAdaptiveBannerHeight(final float widthDp) {
        return getDeviceSpecificAdViewAdFormat().getAdaptiveSize((int) widthDp, getCurrentActivity()).getHeight();
    }

    /**
     * The MREC methods pass the fixed MREC format, so force_banner and adaptive_banner never
     * affect them (maybeHandleExtraParameterChanges returns early for MREC).
     */
    public void createMRec(final String adUnitId, final String position) {
        createAdView(adUnitId, MCAdFormat.MREC, position, DEFAULT_AD_VIEW_OFFSET);
    }

    public void createMRec(final String adUnitId, final float x, final float y) {
        createAdView(adUnitId, MCAdFormat.MREC, DEFAULT_AD_VIEW_POSITION, getOffsetPixels(x, y, getCurrentActivity()));
    }

    public void loadMRec(final String adUnitId) {
        loadAdView(adUnitId, MCAdFormat.MREC);
    }

    public void setMRecPlacement(final String adUnitId, final String placement) {
        setAdViewPlacement(adUnitId, MCAdFormat.MREC, placement);
    }

    public void startMRecAutoRefresh(final String adUnitId) {
        startAdViewAutoRefresh(adUnitId, MCAdFormat.MREC);
    }

    public void stopMRecAutoRefresh(final String adUnitId) {
        stopAdViewAutoRefresh(adUnitId, MCAdFormat.MREC);
    }

    public void updateMRecPosition(final String adUnitId, final String position) {
        updateAdViewPosition(adUnitId, position, DEFAULT_AD_VIEW_OFFSET, MCAdFormat.MREC);
    }

    public void updateMRecPosition(final String adUnitId, final float x, final float y) {
        updateAdViewPosition(adUnitId, DEFAULT_AD_VIEW_POSITION, getOffsetPixels(x, y, getCurrentActivity()), MCAdFormat.MREC);
    }

    public void showMRec(final String adUnitId) {
        showAdView(adUnitId, MCAdFormat.MREC);
    }

    public void hideMRec(final String adUnitId) {
        hideAdView(adUnitId, MCAdFormat.MREC);
    }

    public void setMRecExtraParameter(final String adUnitId, final String key, final String value) {
        setAdViewExtraParameter(adUnitId, MCAdFormat.MREC, key, value);
    }

    public void setMRecLocalExtraParameter(final String adUnitId, final String key, final Object value) {
        if (key == null) {
            e("Failed to set local extra parameter: No key specified");
            return;
        }
        setAdViewLocalExtraParameter(adUnitId, MCAdFormat.MREC, key, value);
    }

    public void setMRecCustomData(final String adUnitId, final String customData) {
        setAdViewCustomData(adUnitId, MCAdFormat.MREC, customData);
    }

    public String getMRecLayout(final String adUnitId) {
        return getAdViewLayout(adUnitId, MCAdFormat.MREC);
    }

    public void destroyMRec(final String adUnitId) {
        destroyAdView(adUnitId, MCAdFormat.MREC);
    }

    // CrossPromo
    public void createCrossPromoAd(final String adUnitId, final float x, final float y, final int width, final int height, final int rotation) {
        mAdViewWidths.put(adUnitId, width);
        mCrossPromoAdViewHeights.put(adUnitId, height);
        mCrossPromoAdViewRotations.put(adUnitId, rotation);
        createAdView(adUnitId, MCAdFormat.CROSS_PROMO, DEFAULT_AD_VIEW_POSITION, getOffsetPixels(x, y, getCurrentActivity()));
    }

    public void setCrossPromoAdPlacement(final String adUnitId, final String placement) {
        setAdViewPlacement(adUnitId, MCAdFormat.CROSS_PROMO, placement);
    }

    /**
     * The new size and rotation are written even if no view exists; updateAdViewPosition then logs
     * and returns without re-placing anything.
     */
    public void updateCrossPromoAdPosition(final String adUnitId, final float x, final float y, final int width, final int height, final int rotation) {
        mAdViewWidths.put(adUnitId, width);
        mCrossPromoAdViewHeights.put(adUnitId, height);
        mCrossPromoAdViewRotations.put(adUnitId, rotation);
        updateAdViewPosition(adUnitId, DEFAULT_AD_VIEW_POSITION, getOffsetPixels(x, y, getCurrentActivity()), MCAdFormat.CROSS_PROMO);
    }

    public void showCrossPromoAd(final String adUnitId) {
        showAdView(adUnitId, MCAdFormat.CROSS_PROMO);
    }

    public void hideCrossPromoAd(final String adUnitId) {
        hideAdView(adUnitId, MCAdFormat.CROSS_PROMO);
    }

    public String getCrossPromoAdLayout(final String adUnitId) {
        return getAdViewLayout(adUnitId, MCAdFormat.CROSS_PROMO);
    }

    public void destroyCrossPromoAd(final String adUnitId) {
        destroyAdView(adUnitId, MCAdFormat.CROSS_PROMO);
    }

    // Interstitial methods
    public void loadInterstitial(final String adUnitId) {
        MCInterstitialAd mcInterstitialAd = retrieveInterstitial(adUnitId);
        setExtraForLoadInfo(adUnitId, mcInterstitialAd.getLoadConfig());
        setLocalExtraForLoadInfo(adUnitId, mcInterstitialAd.getLoadConfig());
        mcInterstitialAd.loadAd();
    }

    /**
     * Calling this for an id that was never loaded creates and caches a fresh ad object, with its
     * listener, just to ask it.
     */
    public boolean isInterstitialReady(final String adUnitId) {
        return retrieveInterstitial(adUnitId).isReady();
    }
    /**
     * 获取广告状态信息
     * @param adUnitId 广告位ID
     */
    public String checkInterstitialAdStatus(final String adUnitId) {
        // The SDK's status object is flattened to JSON by getStatusInfoString; a null status
        // yields "{}".
        return getStatusInfoString(retrieveInterstitial(adUnitId).checkStatusInfo(), adUnitId);
    }

    /**
     * Placement and custom data travel in the show extras under fixed keys; null values are put
     * into the map as they are.
     */
    public void showInterstitial(final String adUnitId, final String placement, final String customData) {
        MCInterstitialAd mcInterstitialAd = retrieveInterstitial(adUnitId);

        Map<String, Object> extraMap = new HashMap<String, Object>();
        extraMap.put("extra_placement_scenario_id", placement);
        extraMap.put("extra_custom_data", customData);

        mcInterstitialAd.showAd(getCurrentActivity(), extraMap);
    }

    public void setInterstitialExtraParameter(final String adUnitId, final String key, final String value) {
        setExtraParameters(adUnitId, key, value);
    }

    public void setInterstitialLocalExtraParameter(final String adUnitId, final String key, final Object value) {
        if (key == null) {
            e("Failed to set local extra parameter: No key specified");
            return;
        }
        setLocalExtraParameters(adUnitId, key, value);
    }

    // App Open methods
    public void loadAppOpenAd(final String adUnitId) {
        // Same load path as interstitials, using the shared per-unit extra buffers.
        MCAppOpenAd mcAppOpenAd = retrieveAppOpenAd(adUnitId);
        setExtraForLoadInfo(adUnitId, mcAppOpenAd.getLoadConfig());
        setLocalExtraForLoadInfo(adUnitId, mcAppOpenAd.getLoadConfig());
        mcAppOpenAd.loadAd();
    }

    public boolean isAppOpenAdReady(final String adUnitId) {
        return retrieveAppOpenAd(adUnitId).isReady();
    }

    public String checkAppOpenAdStatus(final String adUnitId) {
        return getStatusInfoString(retrieveAppOpenAd(adUnitId).checkStatusInfo(), adUnitId);
    }

    /**
     * The container work must happen on the UI thread. It is detached from any old parent and
     * emptied, then added full-size to the content frame so the app-open ad draws above it.
     * Failures there are swallowed, and showAd is still called with the container.
     */
    public void showAppOpenAd(final String adUnitId, final String placement, final String customData) {
        MCAppOpenAd appOpenAd = retrieveAppOpenAd(adUnitId);
        Map<String, Object> extraMap = new HashMap<String, Object>();
        extraMap.put("extra_placement_scenario_id", placement);
        extraMap.put("extra_custom_data", customData);
        Utils.runSafelyOnUiThread(getCurrentActivity(), new Runnable() {
            @Override
            public void run() {
                try {
                    if (mSplashContainer.getParent() != null) {
                        ((ViewGroup) mSplashContainer.getParent()).removeView(mSplashContainer);
                    }
                    mSplashContainer.removeAllViews();

                    if (mContentContainer != null) {
                        mContentContainer.addView(mSplashContainer, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                    }
                } catch (Throwable th) {
                    // ignore it
                }
                // The ad renders into mSplashContainer. WrapperListener.onAdHidden removes and
                // empties the container again.
                appOpenAd.showAd(getCurrentActivity(), mSplashContainer, extraMap);
            }
        });

    }

    public void setAppOpenAdExtraParameter(final String adUnitId, final String key, final String value) {
        setExtraParameters(adUnitId, key, value);
    }

    public void setAppOpenAdLocalExtraParameter(final String adUnitId, final String key, final Object value) {
        if (key == null) {
            e("Failed to set local extra parameter: No key specified");
            return;
        }

        setLocalExtraParameters(adUnitId, key, value);
    }

    // Rewarded methods
    public void loadRewardedAd(final String adUnitId) {
        // Same load path as the other fullscreen ads; extras are re-applied on every load.
        MCRewardedAd mcRewardedAd = retrieveRewardedAd(adUnitId);
        setExtraForLoadInfo(adUnitId, mcRewardedAd.getLoadConfig());
        setLocalExtraForLoadInfo(adUnitId, mcRewardedAd.getLoadConfig());
        mcRewardedAd.loadAd();
    }

    public boolean isRewardedAdReady(final String adUnitId) {
        return retrieveRewardedAd(adUnitId).isReady();
    }

    public String checkRewardedAdStatus(String adUnitId) {
        return getStatusInfoString(retrieveRewardedAd(adUnitId).checkStatusInfo(), adUnitId);
    }

    public void showRewardedAd(final String adUnitId, final String placement, final String customData) {
        MCRewardedAd rewardedAd = retrieveRewardedAd(adUnitId);
        Map<String, Object> extraMap = new HashMap<String, Object>();
        extraMap.put("extra_placement_scenario_id", placement);
        extraMap.put("extra_custom_data", customData);
        rewardedAd.showAd(getCurrentActivity(), extraMap);
    }

    public void setRewardedAdExtraParameter(final String adUnitId, final String key, final String value) {
        if (key == null) {
            e("Failed to set local extra parameter: No key specified");
            return;
        }
        // Goes to the same per-unit string buffer as interstitial and app-open extras. Ad units
        // are keyed only by id, so one id used for several formats shares one buffer.
        setExtraParameters(adUnitId, key, value);
    }

    public void setRewardedAdLocalExtraParameter(final String adUnitId, final String key, final Object value) {
        setLocalExtraParameters(adUnitId, key, value);
    }

    /**
     * Returns "" for an empty id, or when no load has succeeded since the last failure for this
     * id. Otherwise it returns the ad info JSON as a string.
     */
    public String getAdInfo(final String adUnitId) {
        if (!TextUtils.isEmpty(adUnitId)) {
            MCAdInfo ad = getAd(adUnitId);
            if (ad != null) {
                return getAdInfo(ad, adUnitId).toString();
            }
        }
        return "";
    }

    /**
     * Builds a flat JSON of string values, e.g. revenue 0.0012 becomes "0.0012". Placement falls
     * back to "". When the SDK supplies raw ad-level JSON it is passed through as originILRD, and
     * creativeId, dspName and waterfallInfo are lifted out of it.
     */
    private JSONObject getAdInfo(MCAdInfo adInfo, String adUnitId) {
        JSONObject jsonObject = new JSONObject();
        JsonUtils.putString(jsonObject, "mediationId", String.valueOf(adInfo.getMediationId()));
        JsonUtils.putString(jsonObject, "adUnitId", adUnitId);
        JsonUtils.putString(jsonObject, "mediationPlacementId", adInfo.getMediationPlacementId());
        JsonUtils.putString(jsonObject, "adFormat", adInfo.getFormat().getLabel());
        JsonUtils.putString(jsonObject, "networkName", adInfo.getNetworkFirmName());
        JsonUtils.putString(jsonObject, "networkPlacement", adInfo.getNetworkPlacementId());
        JsonUtils.putString(jsonObject, "placement", !TextUtils.isEmpty(adInfo.getScenarioId()) ? adInfo.getScenarioId() : "");
        JsonUtils.putString(jsonObject, "revenue", String.valueOf(adInfo.getRevenue()));
        JsonUtils.putString(jsonObject, "revenuePrecision", adInfo.getRevenuePrecision());
        JsonUtils.putString(jsonObject, "country", adInfo.getCountry());
        JsonUtils.putString(jsonObject, "currency", adInfo.getCurrency());

        // Invalid raw JSON throws on parsing. The catch keeps the fields already put, including
        // originILRD, and drops only creativeId, dspName and waterfallInfo.
        try {
            String originJsonString = adInfo.getOriginJsonString();
            if (!TextUtils.isEmpty(originJsonString)) {
                JsonUtils.putString(jsonObject, "originILRD", originJsonString);
                JSONObject originJsonObject = new JSONObject(originJsonString);
                String creativeId = originJsonObject.optString("creativeId");
                String dspName = originJsonObject.optString("dspName");
                JSONObject waterfallObject = originJsonObject.optJSONObject("waterfallInfo");
                JsonUtils.putString(jsonObject, "creativeId", !TextUtils.isEmpty(creativeId) ? creativeId : "");
                JsonUtils.putString(jsonObject, "dspName", !TextUtils.isEmpty(dspName) ? dspName : "");
                JsonUtils.putJSONObject(jsonObject, "waterfallInfo", waterfallObject);
            } else {
                JsonUtils.putString(jsonObject, "originILRD", "");
            }
        } catch (Throwable th) {

        }
        return jsonObject;
    }

    /**
     * A null waterfall yields an empty object, not null, so callers can always attach it. Latency
     * is written as a string.
     */
    private JSONObject createAdWaterfallInfo(MaxAdWaterfallInfo adWaterfallInfo) {
        JSONObject jsonObject = new JSONObject();
        if (adWaterfallInfo == null) {
            return jsonObject;
        }
        JsonUtils.putString(jsonObject, "name", adWaterfallInfo.getName());
        JsonUtils.putString(jsonObject, "testName", adWaterfallInfo.getTestName());
        JSONArray jsonArray = new JSONArray();
        List<MaxNetworkResponseInfo> networkResponseInfoList = adWaterfallInfo.getNetworkResponses();
        for (MaxNetworkResponseInfo info : networkResponseInfoList) {
            jsonArray.put(createNetworkResponseInfo(info));
        }
        JsonUtils.putJsonArray(jsonObject, "networkResponses", jsonArray);
        JsonUtils.putString(jsonObject, "latencyMillis", String.valueOf(adWaterfallInfo.getLatencyMillis()));
        return jsonObject;
    }


    /**
     * adLoadState is the enum's ordinal written as a string, so the third constant becomes "2".
     * mediatedNetwork and error appear only when present, and credentials are converted from a
     * Bundle.
     */
    private JSONObject createNetworkResponseInfo(MaxNetworkResponseInfo responseInfo) {
        JSONObject jsonObject = new JSONObject();
        JsonUtils.putString(jsonObject, "adLoadState", Integer.toString(responseInfo.getAdLoadState().ordinal()));

        if (responseInfo.getMediatedNetwork() != null) {
            JSONObject mediatedNetworkJSONObject = new JSONObject();
            JsonUtils.putString(mediatedNetworkJSONObject, "name", responseInfo.getMediatedNetwork().getName());
            JsonUtils.putString(mediatedNetworkJSONObject, "adapterClassName", responseInfo.getMediatedNetwork().getAdapterClassName());
            JsonUtils.putString(mediatedNetworkJSONObject, "adapterVersion", responseInfo.getMediatedNetwork().getAdapterVersion());
            JsonUtils.putString(mediatedNetworkJSONObject, "sdkVersion", responseInfo.getMediatedNetwork().getSdkVersion());
            JsonUtils.putJSONObject(jsonObject, "mediatedNetwork", mediatedNetworkJSONObject);
        }
        JsonUtils.putJSONObject(jsonObject, "credentials", BundleUtils.toJSONObject(responseInfo.getCredentials()));
        JsonUtils.putBoolean(jsonObject, "isBidding", responseInfo.isBidding());
        MaxError error = responseInfo.getError();
        if (error != null) {
            JSONObject errorJSONObject = new JSONObject();
            JsonUtils.putString(errorJSONObject, "errorMessage", error.getMessage());
            JsonUtils.putString(errorJSONObject, "adLoadFailureInfo", error.getAdLoadFailureInfo());
            JsonUtils.putString(errorJSONObject, "errorCode", Integer.toString(error.getCode()));
            JsonUtils.putJSONObject(jsonObject, "error", errorJSONObject);
        }
        JsonUtils.putString(jsonObject, "latencyMillis", String.valueOf(responseInfo.getLatencyMillis()));
        return jsonObject;
    }

    /**
     * Load-finished events carry only name and adUnitId and no ad info.
     */
    private JSONObject getAdLoadFinishedEventParameters(String name, String adUnitId) {
        JSONObject jsonObject = new JSONObject();
        JsonUtils.putString(jsonObject, "name", name);
        JsonUtils.putString(jsonObject, "adUnitId", adUnitId);
        return jsonObject;
    }

    /**
     * Starts from the full ad info and adds name; getAdInfo writes no name key, so nothing is
     * overwritten.
     */
    private JSONObject getDefaultAdEventParameters(String eventName, MCAdInfo adInfo, String adUnitId) {
        JSONObject jsonObject = getAdInfo(adInfo, adUnitId);
        JsonUtils.putString(jsonObject, "name", eventName);
        return jsonObject;
    }

    /**
     * Runs on the UI thread. It attaches the view, applies buffered settings, loads, and then
     * honours earlier stop-refresh and show requests, in that order. Reordering would make the
     * first request miss parameters or show before loading.
     */
    private void createAdView(final String adUnitId, final MCAdFormat adFormat, final String adViewPosition, final Point offset) {
        Utils.runSafelyOnUiThread(getCurrentActivity(), new Runnable() {
            public void run() {
                d("Creating " + adFormat.getLabel() + " with ad unit id \"" + adUnitId + "\" and position: \"" + adViewPosition + "\"");
                // For an id that already exists, retrieveAdView below returns the same object and
                // ignores the new position and offset. Use updateAdViewPosition to move it.
                if (mAdViews.get(adUnitId) != null) {
                    Log.w(TAG, "Trying to create a " + adFormat.getLabel() + " that was already created. This will cause the current ad to be hidden.");
                }

                MCAdView adView = retrieveAdView(adUnitId, adFormat, adViewPosition, offset);
                if (adView == null) {
                    e(adFormat.getLabel() + " does not exist");
                    return;
                }

                // Both the view and the shared safe-area strip start hidden; only showAdView
                // (directly or through the pending list) makes them visible.
                mSafeAreaBackground.setVisibility(View.GONE);
                adView.setVisibility(View.GONE);

                // Only attach the ad view if it is not attached yet
                if (adView.getParent() == null) {
                    // Each view gets its own match-parent RelativeLayout on top of the content.
                    // positionAdView casts the view's parent to RelativeLayout, so this wrapper is
                    // required.
                    Activity activity = getCurrentActivity();
                    RelativeLayout relativeLayout = new RelativeLayout(activity);
                    activity.addContentView(relativeLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

                    // Wrap adView in a RelativeLayout
                    relativeLayout.addView(adView);

                    // The format is recorded only when the view is first attached, which also
                    // enrols it in the re-layout on bounds change.
                    mAdViewAdFormats.put(adUnitId, adFormat);
                    positionAdView(adUnitId, adFormat);
                }

                // Enable adaptive banners by default for banner and leader formats
                Map<String, String> unitExtraParameters = mExtraParametersToSet.get(adUnitId);
                // Applies only when the caller has not set adaptive_banner for this unit. The call
                // also clears the unit from the disabled set and re-positions the view.
                if ((unitExtraParameters == null || !unitExtraParameters.containsKey("adaptive_banner")) && (adFormat == MCAdFormat.BANNER || adFormat == MCAdFormat.LEADER)) {
                    d("internal setAdViewExtraParameter " + adFormat.getLabel() + " with ad unit id \"" + adUnitId + "\" ,  adaptive_banner=true");
                    setAdViewExtraParameter(adUnitId, adFormat, "adaptive_banner", "true");
                }

                MCLoadConfig loadConfig = adView.getLoadConfig();
                if (loadConfig != null) {
                    List<MCLoadInfo> loadInfoList = loadConfig.getLoadInfoList();
                    if (loadInfoList != null) {

                        // By now the buffer holds at least
                        // allow_pause_auto_refresh_immediately=true from retrieveAdView, plus
                        // adaptive_banner=true for banners unless set otherwise. All entries go
                        // onto every load info, and then the buffer is dropped.
                        if (mExtraParametersToSet.containsKey(adUnitId)) {
                            Map<String, String> extraParametersToSet = mExtraParametersToSet.get(adUnitId);
                            if (extraParametersToSet != null) {
                                for (MCLoadInfo loadInfo : loadInfoList) {
                                    try {
                                        loadInfo.setExtraParameter(extraParametersToSet);
                                    } catch (Throwable th) {
                                        th.printStackTrace();
                                    }
                                }
                                // After removal, extras set for this id go into a new buffer that
                                // only a later createAdView applies. Loads of an existing view do
                                // not read it.
                                mExtraParametersToSet.remove(adUnitId);
                            }
                        }

                        // Local extras are handled the same way: copied onto every load info, then
                        // removed.
                        if (mLocalExtraParametersToSet.containsKey(adUnitId)) {
                            Map<String, Object> localExtra = mLocalExtraParametersToSet.get(adUnitId);
                            if (localExtra != null) {
                                for (MCLoadInfo loadInfo : loadInfoList) {
                                    try {
                                        loadInfo.setLoadExtraParameter(localExtra);
                                    } catch (Throwable th) {
                                        th.printStackTrace();
                                    }
                                }
                                mLocalExtraParametersToSet.remove(adUnitId);
                            }
                        }
                    }
                }

                if (mAdViewCustomDataToSetAfterCreate.containsKey(adUnitId)) {
                    adView.setCustomData(mAdViewCustomDataToSetAfterCreate.get(adUnitId));
                    mAdViewCustomDataToSetAfterCreate.remove(adUnitId);
                }

                // The load comes after every parameter, so the first request already carries them.
                adView.loadAd();

                // Keep auto-refresh stopped if it was disabled for this ad unit
                if (mDisabledAutoRefreshAdViewAdUnitIds.contains(adUnitId)) {
                    adView.stopAutoRefresh();
                }

                // A show that arrived before the view existed is carried out now and the request
                // removed.
                if (mAdUnitIdsToShowAfterCreate.contains(adUnitId)) {
                    showAdView(adUnitId, adFormat);
                    mAdUnitIdsToShowAfterCreate.remove(adUnitId);
                }
            }
        });
    }

    /**
     * Only loads when auto-refresh was stopped for this unit. Otherwise it just logs whether the
     * view is hidden or showing, because refresh is driving the loads.
     */
    private void loadAdView(final String adUnitId, final MCAdFormat adFormat) {
        Utils.runSafelyOnUiThread(getCurrentActivity(), new Runnable() {
            public void run() {
                MCAdView adView = retrieveAdView(adUnitId, adFormat);
                if (adView == null) {
                    e(adFormat.getLabel() + " does not exist");
                    return;
                }
                // Ads with auto-refresh disabled load immediately
                if (mDisabledAutoRefreshAdViewAdUnitIds.contains(adUnitId)) {
                    adView.loadAd();
                    return;
                }

                if (adView.getVisibility() != View.VISIBLE) {
                    e("Auto-refresh will resume when the " + adFormat.getLabel() + " ad is shown. You should only call LoadBanner() or LoadMRec() if you explicitly pause auto-refresh and want to manually load an ad.");
                } else {
                    e("You must stop auto-refresh if you want to manually load " + adFormat.getLabel() + " ads.");
                }
            }
        });
    }

    private void setAdViewPlacement(final String adUnitId, final MCAdFormat adFormat, final String placement) {
        Utils.runSafelyOnUiThread(getCurrentActivity(), new Runnable() {
            public void run() {
                d("Setting placement \"" + placement + "\" for " + adFormat.getLabel() + " with ad unit id \"" + adUnitId + "\"");
                MCAdView adView = retrieveAdView(adUnitId, adFormat);
                if (adView == null) {
                    e(adFormat.getLabel() + " does not exist");
                    return;
                }

                adView.setPlacement(placement);
            }
        });
    }

    /**
     * The unit leaves the disabled set before the lookup, so starting refresh for a view that does
     * not exist yet still takes effect when it is created.
     */
    private void startAdViewAutoRefresh(final String adUnitId, final MCAdFormat adFormat) {
        Utils.runSafelyOnUiThread(getCurrentActivity(), new Runnable() {
            public void run() {
                d("Starting " + adFormat.getLabel() + " auto refresh for ad unit identifier \"" + adUnitId + "\"");
                mDisabledAutoRefreshAdViewAdUnitIds.remove(adUnitId);

                MCAdView adView = retrieveAdView(adUnitId, adFormat);
                if (adView == null) {
                    e(adFormat.getLabel() + " does not exist for ad unit identifier \"" + adUnitId + "\"");
                    return;
                }

                adView.startAutoRefresh();
            }
        });
    }

    /**
     * Added to the disabled set before the lookup, so a stop issued before creation keeps
     * auto-refresh off once createAdView runs.
     */
    private void stopAdViewAutoRefresh(final String adUnitId, final MCAdFormat adFormat) {
        Utils.runSafelyOnUiThread(getCurrentActivity(), new Runnable() {
            public void run() {
                d("Stopping " + adFormat.getLabel() + " auto refresh for ad unit identifier \"" + adUnitId + "\"");
                mDisabledAutoRefreshAdViewAdUnitIds.add(adUnitId);

                MCAdView adView = retrieveAdView(adUnitId, adFormat);
                if (adView == null) {
                    e(adFormat.getLabel() + " does not exist for ad unit identifier \"" + adUnitId + "\"");
                    return;
                }

                adView.stopAutoRefresh();
            }
        });
    }

    /**
     * Banner and leader are checked against the MAX banner width, other formats against their own
     * width. A smaller width is still stored and applied; it is only logged.
     */
    private void setAdViewWidth(final String adUnitId, final int widthDp, final MCAdFormat adFormat) {
        Utils.runSafelyOnUiThread(getCurrentActivity(), new Runnable() {
            public void run() {
                d("Setting width " + widthDp + " for \"" + adFormat + "\" with ad unit identifier \"" + adUnitId + "\"");

                int minimumWidth = (adFormat == MCAdFormat.BANNER || adFormat == MCAdFormat.LEADER) ? MaxAdFormat.BANNER.getSize().getWidth() : adFormat.getSize().getWidth();
                if (widthDp < minimumWidth) {
                    e("The provided width: " + widthDp + "dp is smaller than the minimum required width: " + minimumWidth + "dp for ad format: " + adFormat + ". Please set the width higher than the minimum required.");
                }

                mAdViewWidths.put(adUnitId, widthDp);
                positionAdView(adUnitId, adFormat);
            }
        });
    }

    /**
     * Position and offset are replaced only for an existing view; otherwise the call logs and
     * changes nothing.
     */
    private void updateAdViewPosition(final String adUnitId, final String adViewPosition, final Point offset, final MCAdFormat adFormat) {
        Utils.runSafelyOnUiThread(getCurrentActivity(), new Runnable() {
            public void run() {
                d("Updating " + adFormat.getLabel() + " position to \"" + adViewPosition + "\" for ad unit id \"" + adUnitId + "\"");

                if (retrieveAdView(adUnitId, adFormat) == null) {
                    e(adFormat.getLabel() + " does not exist");
                    return;
                }

                mAdViewPositions.put(adUnitId, adViewPosition);
                mAdViewOffsets.put(adUnitId, offset);
                positionAdView(adUnitId, adFormat);
            }
        });
    }

    /**
     * For a missing view the id is queued so createAdView shows it later. Otherwise the view and
     * the shared safe-area strip become visible, and refresh resumes unless the caller stopped it.
     */
    public void showAdView(final String adUnitId, final MCAdFormat adFormat) {
        Utils.runSafelyOnUiThread(getCurrentActivity(), new Runnable() {
            public void run() {
                d("Showing " + adFormat.getLabel() + " with ad unit id \"" + adUnitId + "\"");

                MCAdView adView = retrieveAdView(adUnitId, adFormat);
                if (adView == null) {
                    e(adFormat.getLabel() + " does not exist for ad unit id " + adUnitId);
                    mAdUnitIdsToShowAfterCreate.add(adUnitId);
                    return;
                }

                mSafeAreaBackground.setVisibility(View.VISIBLE);
                adView.setVisibility(View.VISIBLE);
                if (!mDisabledAutoRefreshAdViewAdUnitIds.contains(adUnitId)) {
                    adView.startAutoRefresh();
                }
            }
        });
    }

    /**
     * The pending-show entry is removed even when the view does not exist, so a create that
     * follows stays hidden.
     */
    private void hideAdView(final String adUnitId, final MCAdFormat adFormat) {
        Utils.runSafelyOnUiThread(getCurrentActivity(), new Runnable() {
            public void run() {
                d("Hiding " + adFormat.getLabel() + " with ad unit id \"" + adUnitId + "\"");

                mAdUnitIdsToShowAfterCreate.remove(adUnitId);

                MCAdView adView = retrieveAdView(adUnitId, adFormat);
                if (adView == null) {
                    e(adFormat.getLabel() + " does not exist");
                    return;
                }

                mSafeAreaBackground.setVisibility(View.GONE);
                adView.setVisibility(View.GONE);
                adView.stopAutoRefresh();
            }
        });
    }

    /**
     * Runs on the calling thread and reads the view's current on-screen location and size. Before
     * the first layout pass width and height are 0. Values are converted from pixels to dp and
     * returned as strings.
     */
    private String getAdViewLayout(final String adUnitId, final MCAdFormat adFormat) {
        d("Getting " + adFormat.getLabel() + " absolute position with ad unit id \"" + adUnitId + "\"");

        MCAdView adView = retrieveAdView(adUnitId, adFormat);
        if (adView == null) {
            e(adFormat.getLabel() + " does not exist");
            return "";
        }
        int[] adviewPosition = new int[2];
        adView.getLocationOnScreen(adviewPosition);

        int xDp = VELVATRAUtil.pxToDp(getCurrentActivity(), adviewPosition[0]);
        int yDp = VELVATRAUtil.pxToDp(getCurrentActivity(), adviewPosition[1]);
        int widthDp = VELVATRAUtil.pxToDp(getCurrentActivity(), adView.getWidth());
        int heightDp = VELVATRAUtil.pxToDp(getCurrentActivity(), adView.getHeight());

        JSONObject values = new JSONObject();
        JsonUtils.putString(values, "origin_x", String.valueOf(xDp));
        JsonUtils.putString(values, "origin_y", String.valueOf(yDp));
        JsonUtils.putString(values, "width", String.valueOf(widthDp));
        JsonUtils.putString(values, "height", String.valueOf(heightDp));

        return values.toString();
    }

    /**
     * Detaches the view, clears its listeners so no more events arrive, destroys it, and drops its
     * layout state. The empty RelativeLayout wrapper stays in the content. Custom data, pending
     * shows, buffered extras and the disabled-refresh entry remain keyed by the id.
     */
    private void destroyAdView(final String adUnitId, final MCAdFormat adFormat) {
        Utils.runSafelyOnUiThread(getCurrentActivity(), new Runnable() {
            public void run() {
                d("Destroying " + adFormat.getLabel() + " with ad unit id \"" + adUnitId + "\"");

                MCAdView adView = retrieveAdView(adUnitId, adFormat);
                if (adView == null) {
                    e(adFormat.getLabel() + " does not exist");
                    return;
                }

                ViewParent parent = adView.getParent();
                if (parent instanceof ViewGroup) {
                    ((ViewGroup) parent).removeView(adView);
                }

                adView.setListener(null);
                adView.setRevenueListener(null);
                adView.setAdExListener(null);

                adView.destroy();

                mAdViews.remove(adUnitId);
                mAdViewAdFormats.remove(adUnitId);
                mAdViewPositions.remove(adUnitId);
                mAdViewOffsets.remove(adUnitId);
                mAdViewWidths.remove(adUnitId);
                mCrossPromoAdViewHeights.remove(adUnitId);
                mCrossPromoAdViewRotations.remove(adUnitId);
                mDisabledAdaptiveBannerAdUnitIds.remove(adUnitId);
            }
        });
    }

    /**
     * Color.parseColor takes forms such as #RRGGBB or #AARRGGBB and throws for anything else
     * before any state changes. The color is stored for the safe-area strip shared by all banners
     * and set on this view.
     */
    private void setAdViewBackgroundColor(final String adUnitId, final MCAdFormat adFormat, final String hexColorCode) {
        Utils.runSafelyOnUiThread(getCurrentActivity(), new Runnable() {
            public void run() {
                d("Setting " + adFormat.getLabel() + " with ad unit id \"" + adUnitId + "\" to color: " + hexColorCode);

                MCAdView adView = retrieveAdView(adUnitId, adFormat);
                if (adView == null) {
                    e(adFormat.getLabel() + " does not exist");
                    return;
                }

                int backgroundColor = Color.parseColor(hexColorCode);
                mPublisherBannerBackgroundColor = backgroundColor;
                mSafeAreaBackground.setBackgroundColor(backgroundColor);

                adView.setBackgroundColor(backgroundColor);
            }
        });
    }

    /**
     * Runs on the calling thread. The pair is buffered under the map's lock, and format-changing
     * keys (force_banner, adaptive_banner) are handled while the lock is still held.
     */
    private void setAdViewExtraParameter(final String adUnitId, final MCAdFormat adFormat, final String key, final String value) {
        d(adFormat.getLabel() + " does not exist for ad unit ID " + adUnitId + ". Saving extra parameter to be set when it is created.");

        synchronized (mExtraParametersToSet) {
            Map<String, String> extraParameters = mExtraParametersToSet.get(adUnitId);
            if (extraParameters == null) {
                extraParameters = new HashMap<>(1);
                mExtraParametersToSet.put(adUnitId, extraParameters);
            }

            extraParameters.put(key, value);

            maybeHandleExtraParameterChanges(adUnitId, adFormat, key, value);
        }
    }

    /**
     * Buffers a local extra without any side effects; the value is read at the next fullscreen
     * load or ad-view creation.
     */
    private void setAdViewLocalExtraParameter(final String adUnitId, final MCAdFormat adFormat, final String key, final Object value) {
        d("Setting " + adFormat.getLabel() + " local extra with key: \"" + key + "\" value: " + value);
        synchronized (mLocalExtraParametersToSet) {
            Map<String, Object> localExtraParameters = mLocalExtraParametersToSet.get(adUnitId);
            if (localExtraParameters == null) {
                localExtraParameters = new HashMap<>(1);
                mLocalExtraParametersToSet.put(adUnitId, localExtraParameters);
            }

            localExtraParameters.put(key, value);
        }
    }

    /**
     * Only force_banner and adaptive_banner have side effects, and MREC ignores both. force_banner
     * "true" records BANNER, anything else the device default (LEADER on a tablet).
     * Boolean.parseBoolean accepts only "true" in any case, so "yes" counts as false.
     */
    public void maybeHandleExtraParameterChanges(final String adUnitId,
                                                 final MCAdFormat format,
                                                 final String key, final String value) {
        if (MCAdFormat.MREC == format) return;

        if ("force_banner".equalsIgnoreCase(key)) {
            MCAdFormat adFormat = Boolean.parseBoolean(value) ? MCAdFormat.BANNER : getDeviceSpecificAdViewAdFormat();
            // Recording the format here makes every later banner call for this id use it, because
            // getAdViewAdFormat reads this map first.
            mAdViewAdFormats.put(adUnitId, adFormat);
            positionAdView(adUnitId, adFormat);
        } else if ("adaptive_banner".equalsIgnoreCase(key)) {
            // adaptive_banner false adds the unit to the disabled set, so positionAdView switches
            // to the fixed format height; true removes it again.
            if (Boolean.parseBoolean(value)) {
                mDisabledAdaptiveBannerAdUnitIds.remove(adUnitId);
            } else {
                mDisabledAdaptiveBannerAdUnitIds.add(adUnitId);
            }
            positionAdView(adUnitId, format);
        }
    }

    /**
     * Sets the data directly on an existing view; otherwise it is buffered for createAdView.
     */
    private void setAdViewCustomData(final String adUnitId, final MCAdFormat adFormat, final String customData) {
        Utils.runSafelyOnUiThread(getCurrentActivity(), new Runnable() {
            public void run() {
                MCAdView adView = retrieveAdView(adUnitId, adFormat);
                if (adView != null) {
                    adView.setCustomData(customData);
                    return;
                }

                d(adFormat.getLabel() + " does not exist for ad unit ID " + adUnitId + ". Saving custom data to be set when it is created.");
                mAdViewCustomDataToSetAfterCreate.put(adUnitId, customData);
            }
        });
    }

    /**
     * Turns an unexpected format into a logged stack trace instead of throwing, so the callback
     * simply sends no event.
     */
    private void logInvalidAdFormat(final MCAdFormat adFormat) {
        logStackTrace(new IllegalStateException("invalid ad format: " + adFormat));
    }

    private void logStackTrace(final Exception e) {
        e(Log.getStackTraceString(e));
    }

    public static void d(final String message) {
        Log.d(SDK_TAG, TAG + " " + message);
    }

    public static void e(final String message) {
        Log.e(SDK_TAG, TAG + " " + message);
    }

    /**
     * Creates the ad on first request through WrapperUtil and registers one WrapperListener for
     * all three listener roles. The ad is cached so later calls for the id reuse it. The next two
     * methods follow the same pattern.
     */
    private MCInterstitialAd retrieveInterstitial(final String adUnitId) {
        MCInterstitialAd mcInterstitialAd = mInterstitials.get(adUnitId);
        if (mcInterstitialAd != null) return mcInterstitialAd;

        mcInterstitialAd = WrapperUtil.createMCInterstitialAd(adUnitId);
        WrapperListener listener = new WrapperListener(this, adUnitId, MCAdFormat.INTERSTITIAL);
        mcInterstitialAd.setListener(listener);
        mcInterstitialAd.setRevenueListener(listener);
        mcInterstitialAd.setAdExListener(listener);

        mInterstitials.put(adUnitId, mcInterstitialAd);
        return mcInterstitialAd;
    }

    private MCAppOpenAd retrieveAppOpenAd(final String adUnitId) {
        MCAppOpenAd appOpenAd = mAppOpenAds.get(adUnitId);
        if (appOpenAd != null) return appOpenAd;

        appOpenAd = WrapperUtil.createMCAppOpenAd(adUnitId);
        WrapperListener listener = new WrapperListener(this, adUnitId, MCAdFormat.APP_OPEN);
        appOpenAd.setListener(listener);
        appOpenAd.setRevenueListener(listener);
        appOpenAd.setAdExListener(listener);

        mAppOpenAds.put(adUnitId, appOpenAd);
        return appOpenAd;
    }

    private MCRewardedAd retrieveRewardedAd(final String adUnitId) {
        MCRewardedAd rewardedAd = mRewardedAds.get(adUnitId);
        if (rewardedAd != null) return rewardedAd;

        rewardedAd = WrapperUtil.createMCRewardedAd(adUnitId);
        WrapperListener listener = new WrapperListener(this, adUnitId, MCAdFormat.REWARDED);
        rewardedAd.setListener(listener);
        rewardedAd.setRevenueListener(listener);
        rewardedAd.setAdExListener(listener);

        mRewardedAds.put(adUnitId, rewardedAd);
        return rewardedAd;
    }

    /**
     * The lookup-only form; with null position and offset it never creates a view.
     */
    public MCAdView retrieveAdView(final String adUnitId, final MCAdFormat adFormat) {
        return retrieveAdView(adUnitId, adFormat, null, null);
    }

    /**
     * A view is created only when both position and offset are given, which only createAdView
     * does. Position and offset are stored only at creation.
     */
    public MCAdView retrieveAdView(final String adUnitId, final MCAdFormat adFormat, final String adViewPosition, final Point offset) {
        MCAdView adView = mAdViews.get(adUnitId);
        if (adView == null && adViewPosition != null && offset != null) {
            adView = WrapperUtil.createMCAdView(adUnitId, adFormat);
            WrapperListener listener = new WrapperListener(this, adUnitId, adFormat);
            adView.setListener(listener);
            adView.setRevenueListener(listener);
            adView.setAdExListener(listener);

            mAdViews.put(adUnitId, adView);
            mAdViewPositions.put(adUnitId, adViewPosition);
            mAdViewOffsets.put(adUnitId, offset);

            // Allow auto-refresh to be paused immediately
            setExtraParameters(adUnitId, "allow_pause_auto_refresh_immediately", "true");
        }
        return adView;
    }

    /**
     * Runs later on the UI thread. It works out size, margins and gravity from the stored state
     * and applies them to the view and its RelativeLayout wrapper. It returns early when the view
     * or its wrapper is missing, for example before createAdView attached it.
     */
    public void positionAdView(final String adUnitId, final MCAdFormat adFormat) {
        getCurrentActivity().runOnUiThread(new Runnable() {
            public void run() {
                MCAdView adView = retrieveAdView(adUnitId, adFormat);
                if (adView == null) {
                    e(adFormat.getLabel() + " does not exist");
                    return;
                }

                RelativeLayout parent = (RelativeLayout) adView.getParent();

                if (parent == null) {
                    e(adFormat.getLabel() + "'s parent does not exist");
                    return;
                }

                Rect frame = new Rect();
                // The visible display frame in pixels, excluding system bars; the centered widths
                // and the side-banner geometry are based on it.
                parent.getWindowVisibleDisplayFrame(frame);

                String verticalAlignment = mAdViewPositions.get(adUnitId);

                Point adViewOffset = mAdViewOffsets.get(adUnitId);
                Insets safeAreaPaddingDp = getSafeInsets();

                boolean shouldDisableAdaptiveBanners = mDisabledAdaptiveBannerAdUnitIds.contains(adUnitId);
                boolean hasCustomWidth = mAdViewWidths.containsKey(adUnitId);
                boolean hasCustomHeight = mCrossPromoAdViewHeights.containsKey(adUnitId);
                boolean hasCustomTransformation = mCrossPromoAdViewRotations.containsKey(adUnitId);
                // A custom width wins. Otherwise top_center and bottom_center take the full frame
                // width (1080 px at density 3 gives 360 dp), and every other position takes the
                // format width.
                int widthDp = hasCustomWidth ? mAdViewWidths.get(adUnitId) : ("top_center".equalsIgnoreCase(verticalAlignment) || "bottom_center".equalsIgnoreCase(verticalAlignment)) ? VELVATRAUtil.pxToDp(getCurrentActivity(), frame.width()) : adFormat.getSize().getWidth();

                int heightDp;
                if (hasCustomHeight) {
                    heightDp = mCrossPromoAdViewHeights.get(adUnitId);
                } else {
                    // MREC, cross-promo and banners with adaptive sizing switched off use the
                    // fixed format height. Adaptive banners ask the format for the height that
                    // fits widthDp.
                    heightDp = ((adFormat != MCAdFormat.BANNER && adFormat != MCAdFormat.LEADER) || shouldDisableAdaptiveBanners
                            ? adFormat.getSize()
                            : adFormat.getAdaptiveSize(widthDp, getCurrentActivity())).getHeight();
                }

                int widthPx = VELVATRAUtil.dpToPx(getCurrentActivity(), widthDp);
                int heightPx = VELVATRAUtil.dpToPx(getCurrentActivity(), heightDp);

                // Update the ad size
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) adView.getLayoutParams();
                // Only the height is set here; each position branch below sets the width.
                params.height = heightPx;
                adView.setLayoutParams(params);

                // Re-set any previous transformations
                adView.setRotation(0);
                adView.setTranslationX(0);

                params.setMargins(0, 0, 0, 0);

                // Margins in pixels: left and top are inset plus offset, right and bottom are the
                // inset alone. For example, a 80 px top inset with an offset of (0, 30) gives a
                // top margin of 110.
                int marginX = safeAreaPaddingDp.left + adViewOffset.x;
                int marginY = safeAreaPaddingDp.top + adViewOffset.y;

                int centerXMargin = safeAreaPaddingDp.right;
                int centerYMargin = safeAreaPaddingDp.bottom;
                int gravity;

                // centered places the view in the middle of its wrapper. MREC and custom-width
                // views keep their computed width; banners stretch across the wrapper.
                if ("centered".equalsIgnoreCase(verticalAlignment)) {
                    // Updating this here so it gets resized
                    if (MCAdFormat.MREC == adFormat || hasCustomWidth) {
                        params.width = widthPx;
                    } else {
                        params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
                    }

                    gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
                } else {
                    gravity = Gravity.NO_GRAVITY;

                    // Matching is by substring, so any name containing top, bottom, center, left
                    // or right selects those gravities.
                    if (verticalAlignment.contains("top")) {
                        gravity |= Gravity.TOP;
                    } else if (verticalAlignment.contains("bottom")) {
                        gravity |= Gravity.BOTTOM;
                    }

                    if (verticalAlignment.contains("center")) {
                        gravity |= Gravity.CENTER_HORIZONTAL;

                        // Updating this here so it gets resized
                        if (MCAdFormat.MREC == adFormat || hasCustomWidth) {
                            params.width = widthPx;
                        } else {
                            params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
                        }

                        // center_left or center_right (any name with center plus left or right)
                        // puts a banner vertically along a side edge, while an MREC is just
                        // gravity-aligned to that edge.
                        final boolean isLeft = verticalAlignment.contains("left");
                        final boolean isRight = verticalAlignment.contains("right");
                        if (isLeft || isRight) {
                            gravity |= Gravity.CENTER_VERTICAL;
                            if (MCAdFormat.MREC == adFormat) {
                                gravity |= verticalAlignment.contains("left") ? Gravity.LEFT : Gravity.RIGHT;
                            } else {
                                // Example with a 1080x2340 px frame and zero insets: the long side
                                // is 2340 and the short side 1080, so horizontalSpaceMargin is -1
                                // * 1260 / 2 = -630. The negative side margins let the laid-out
                                // strip reach past both edges, matching the long side before the
                                // 90-degree rotation.
                                int frameWidth = frame.width() - safeAreaPaddingDp.left - safeAreaPaddingDp.right;
                                int frameHeight = frame.height() - safeAreaPaddingDp.top - safeAreaPaddingDp.bottom;
                                int availableHorizontalSpace = frameWidth > frameHeight ? frameWidth : frameHeight;
                                int availableVerticalSpace = frameHeight < frameWidth ? frameHeight : frameWidth;

                                int horizontalSpaceMargin = (frameHeight > frameWidth ? -1 : 1) * (availableHorizontalSpace - availableVerticalSpace) / 2;
                                marginX += horizontalSpaceMargin;
                                centerXMargin += horizontalSpaceMargin;

                                // With a 150 px tall banner the offset is 1080 / 2 - 150 / 2 =
                                // 465, and the rotated strip is shifted 465 px left or right so it
                                // lies against that edge.
                                int translationXOffset = frameWidth / 2 - heightPx / 2;
                                int translateXDp = isLeft ? -translationXOffset : translationXOffset;

                                adView.setTranslationX(translateXDp);
                                adView.setRotation(90); // Rotate the AdView by 90 degrees
                            }
                            parent.setBackgroundColor(Color.TRANSPARENT);
                        }
                    } else {
                        // Corner positions use the computed width exactly, and gravity pins the
                        // view to the named corner.
                        params.width = widthPx;

                        if (verticalAlignment.contains("left")) {
                            gravity |= Gravity.LEFT;
                        } else if (verticalAlignment.contains("right")) {
                            gravity |= Gravity.RIGHT;
                        }
                    }
                }

                // Set only for cross-promo units. The stored rotation is applied after the
                // position branches and replaces any rotation set above.
                if (hasCustomTransformation) {
                    adView.setRotation(mCrossPromoAdViewRotations.get(adUnitId));
                    parent.setBackgroundColor(Color.TRANSPARENT);
                }

                // The colored safe-area strip is sized only for banners and only when a background
                // color was set. For top_center or bottom_center it fills the top or bottom inset
                // and mirrors the ad's visibility; for every other position it is hidden.
                if (MCAdFormat.BANNER == adFormat || MCAdFormat.LEADER == adFormat) {
                    boolean hasBackgroundColor = mPublisherBannerBackgroundColor != null;
                    if (hasBackgroundColor) {
                        FrameLayout.LayoutParams paddingParams = (FrameLayout.LayoutParams) mSafeAreaBackground.getLayoutParams();

                        int gravitySafeArea;
                        if ("top_center".equals(verticalAlignment)) {
                            paddingParams.height = safeAreaPaddingDp.top;
                            paddingParams.width = FrameLayout.LayoutParams.MATCH_PARENT;
                            mSafeAreaBackground.setVisibility(adView.getVisibility());

                            // Removing the side insets again lets a top_center or bottom_center
                            // banner run edge to edge under the colored strip; marginX ends up
                            // equal to the caller's x offset.
                            marginX -= safeAreaPaddingDp.left;
                            centerXMargin -= safeAreaPaddingDp.right;
                            gravitySafeArea = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                        } else if ("bottom_center".equals(verticalAlignment)) {
                            paddingParams.height = safeAreaPaddingDp.bottom;
                            paddingParams.width = FrameLayout.LayoutParams.MATCH_PARENT;
                            mSafeAreaBackground.setVisibility(adView.getVisibility());

                            marginX -= safeAreaPaddingDp.left;
                            centerXMargin -= safeAreaPaddingDp.right;
                            gravitySafeArea = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                        } else {
                            gravitySafeArea = Gravity.CENTER_HORIZONTAL;
                            mSafeAreaBackground.setVisibility(View.GONE);
                        }
                        paddingParams.gravity = gravitySafeArea;
                        mSafeAreaBackground.requestLayout();
                    } else {
                        mSafeAreaBackground.setVisibility(View.GONE);
                    }
                }

                // Margins and gravity are applied last. The params object is the one already
                // attached to the view, and parent.setGravity triggers the new layout.
                params.setMargins(marginX, marginY, centerXMargin, centerYMargin);
                parent.setGravity(gravity);
            }
        });
    }

    /**
     * Reads the safe insets of the current display cutout in pixels from the root window insets.
     * It returns zeros before API 28, when there is no window, when the decor view is not attached
     * (insets are null) or when there is no cutout.
     */
    public static Insets getSafeInsets() {
        Insets insets = new Insets();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            Window window = getCurrentActivity().getWindow();
            if (window != null) {
                WindowInsets windowInsets = window.getDecorView().getRootWindowInsets();
                if (windowInsets != null) {
                    DisplayCutout cutout = windowInsets.getDisplayCutout();
                    if (cutout != null) {
                        insets.left = cutout.getSafeInsetLeft();
                        insets.top = cutout.getSafeInsetTop();
                        insets.right = cutout.getSafeInsetRight();
                        insets.bottom = cutout.getSafeInsetBottom();
                    }
                }
            }
        }
        return insets;
    }

    /**
     * Called on the SDK's init-callback thread, before the init event is queued for Unity.
     */
    public interface Listener {
        void onSdkInitializationComplete();
    }

    /**
     * Receives the serialized JSON of events forwarded in the background, on one of the executor
     * threads.
     */
    public interface BackgroundCallback {
        void onEvent(String parameters);
    }

    /**
     * Everything goes to Unity except the callers that ask for background forwarding explicitly.
     */
    public static void forwardUnityEvent(final JSONObject parameters) {
        forwardUnityEvent(parameters, false);
    }

    /**
     * Events run on the executor. Background events go to backgroundCallback; all others go to the
     * Unity object "VelvaTraCallbacks" through its method "ForwardEvent".
     */
    private static void forwardUnityEvent(final JSONObject parameters, final boolean forwardInBackground) {
        sThreadPoolExecutor.execute(new Runnable() {
            public void run() {
                // Serialization happens on the worker thread, so callers must not change the
                // JSONObject after handing it in.
                final String serializedParams = parameters.toString();
                if (forwardInBackground) {
                    backgroundCallback.onEvent(serializedParams);
                } else {
                    UnityPlayer.UnitySendMessage("VelvaTraCallbacks", "ForwardEvent", serializedParams);
                }
            }
        });
    }

    /**
     * Turns a JSON string into a string map; an empty input or any parse error gives an immutable
     * empty map.
     */
    private static Map<String, String> deserializeParameters(String serializedParameters) {
        if (TextUtils.isEmpty(serializedParameters)) return Collections.emptyMap();

        try {
            JSONObject object = JsonUtils.jsonObjectFromJsonString(serializedParameters, new JSONObject());
            return JsonUtils.toStringMap(object);
        } catch (Throwable th) {
            e("Failed to deserialize: (" + serializedParameters + ") with exception: " + th);
            return Collections.emptyMap();
        }
    }

    /**
     * The format recorded for an attached or forced ad view wins; otherwise the device default is
     * used.
     */
    private MCAdFormat getAdViewAdFormat(final String adUnitId) {
        if (mAdViewAdFormats.containsKey(adUnitId)) {
            return mAdViewAdFormats.get(adUnitId);
        }

        return getDeviceSpecificAdViewAdFormat();
    }

    /**
     * Tablets get LEADER and everything else BANNER; adaptive sizing and the banner event names
     * treat both alike.
     */
    private static MCAdFormat getDeviceSpecificAdViewAdFormat() {
        return VELVATRAUtil.isTablet(getCurrentActivity()) ? MCAdFormat.LEADER : MCAdFormat.BANNER;
    }

    public static Activity getCurrentActivity() {
        return Utils.getCurrentActivity();
    }

    /**
     * Convert offsets specified in DP into device-specific pixels (used for ad positioning)
     *
     * @param x       The x offset in DP to translate to pixels.
     * @param y       The y offset in DP to translate to pixels.
     * @param context An Android {@link Context}.
     * @return A point in the coordinate space of device pixels defined by the provided offsets.
     */
    private static Point getOffsetPixels(float x, float y, Context context) {
        return new Point(VELVATRAUtil.dpToPx(context, (int) x), VELVATRAUtil.dpToPx(context, (int) y));
    }

    // Utility Methods

    private MCAdInfo getAd(String adUnitId) {
        // Reads under the same lock WrapperListener uses when writing, so a concurrent load
        // callback cannot race the lookup.
        synchronized (mAdInfoMapLock) {
            return mAdInfoMap.get(adUnitId);
        }
    }

    /**
     * Same buffering as setAdViewExtraParameter but without the force_banner or adaptive_banner
     * handling; used for fullscreen ads and internal flags.
     */
    private void setExtraParameters(String adUnitId, final String key, final String value) {
        synchronized (mExtraParametersToSet) {
            Map<String, String> extraParameters = mExtraParametersToSet.get(adUnitId);
            if (extraParameters == null) {
                extraParameters = new HashMap<>();
                mExtraParametersToSet.put(adUnitId, extraParameters);
            }
            extraParameters.put(key, value);
        }
    }

    /**
     * Local extras counterpart of setExtraParameters, used by the fullscreen ad paths.
     */
    private void setLocalExtraParameters(String adUnitId, final String key, final Object value) {
        synchronized (mLocalExtraParametersToSet) {
            Map<String, Object> localExtraParameters = mLocalExtraParametersToSet.get(adUnitId);
            if (localExtraParameters == null) {
                localExtraParameters = new HashMap<>();
                mLocalExtraParametersToSet.put(adUnitId, localExtraParameters);
            }

            localExtraParameters.put(key, value);
        }
    }

    /**
     * One instance per ad object, with its ad unit id and format fixed at creation. It maps each
     * SDK callback to a named Unity event. The map fields point at the manager's own maps, and as
     * an inner class it also uses the manager's positionAdView and splash container.
     */
    private class WrapperListener implements MCAdListener, MCAdViewAdListener, MCRewardedAdListener, MCAdRevenueListener, MCAdExListener {
        String adUnitId;
        MCAdFormat adFormat;

        Map<String, MCInterstitialAd> mInterstitials;
        Map<String, MCAppOpenAd> mAppOpenAds;
        Map<String, MCRewardedAd> mRewardedAds;
        Map<String, MCAdView> mAdViews;
        Map<String, MCAdFormat> mAdViewAdFormats;
        Map<String, MCAdInfo> mAdInfoMap;
        Object mAdInfoMapLock;

        public WrapperListener(MCUnityAdManager wrapper, String adUnitId, MCAdFormat adFormat) {
            this.adUnitId = adUnitId;
            this.adFormat = adFormat;
            this.mAdInfoMapLock = wrapper.mAdInfoMapLock;
            this.mAdInfoMap = wrapper.mAdInfoMap;
            this.mAdViewAdFormats = wrapper.mAdViewAdFormats;
            this.mInterstitials = wrapper.mInterstitials;
            this.mAppOpenAds = wrapper.mAppOpenAds;
            this.mRewardedAds = wrapper.mRewardedAds;
            this.mAdViews = wrapper.mAdViews;
        }

        @Override
        public void onAdLoaded(MCAdInfo adInfo) {
            String name;

            // Ad views are re-placed on every load because an adaptive height can change. A view
            // that is currently hidden gets auto-refresh stopped so it does not keep loading while
            // out of sight.
            if (adFormat.isAdViewAd()) {
                if (MCAdFormat.MREC == adFormat) {
                    name = "OnMRecAdLoadedEvent";
                } else if (MCAdFormat.CROSS_PROMO == adFormat) {
                    name = "OnCrossPromoAdLoadedEvent";
                } else {
                    name = "OnBannerAdLoadedEvent";
                }

                // Position ad when it is loaded
                positionAdView(adUnitId, adFormat);

                MCAdView adView = retrieveAdView(adUnitId, adFormat);
                if (adView != null) {
                    // Hidden ads should not keep auto-refreshing
                    if (adView.getVisibility() != View.VISIBLE) {
                        adView.stopAutoRefresh();
                    }
                }
            } else if (MCAdFormat.INTERSTITIAL == adFormat) {
                name = "OnInterstitialLoadedEvent";
            } else if (MCAdFormat.APP_OPEN == adFormat) {
                name = "OnAppOpenAdLoadedEvent";
            } else if (MCAdFormat.REWARDED == adFormat) {
                name = "OnRewardedAdLoadedEvent";
            } else if (MCAdFormat.REWARDED_INTERSTITIAL == adFormat) {
                name = "OnRewardedInterstitialAdLoadedEvent";
            } else {
                // A format that matches no branch stores no ad info and sends no event.
                logInvalidAdFormat(adFormat);
                return;
            }

            // The info is stored before the event is queued, so a getAdInfo call made when Unity
            // handles the event already sees this ad.
            synchronized (mAdInfoMapLock) {
                mAdInfoMap.put(adUnitId, adInfo);
            }
            forwardUnityEvent(getDefaultAdEventParameters(name, adInfo, adUnitId));
        }

        @Override
        public void onAdLoadFailed(MCError error) {
            // The event name depends on which map holds the id, not on this listener's format, and
            // ad views are checked first. A missing ad-view format falls through to the banner
            // name.
            if (TextUtils.isEmpty(adUnitId)) {
                logStackTrace(new IllegalArgumentException("adUnitId cannot be null"));
                return;
            }

            String name;

            if (mAdViews.containsKey(adUnitId)) {
                MCAdFormat adFormat = mAdViewAdFormats.get(adUnitId);
                if (MCAdFormat.MREC == adFormat) {
                    name = "OnMRecAdLoadFailedEvent";
                } else if (MCAdFormat.CROSS_PROMO == adFormat) {
                    name = "OnCrossPromoAdLoadFailedEvent";
                } else {
                    name = "OnBannerAdLoadFailedEvent";
                }
            } else if (mInterstitials.containsKey(adUnitId)) {
                name = "OnInterstitialLoadFailedEvent";
            } else if (mAppOpenAds.containsKey(adUnitId)) {
                name = "OnAppOpenAdLoadFailedEvent";
            } else if (mRewardedAds.containsKey(adUnitId)) {
                name = "OnRewardedAdLoadFailedEvent";
            } else {
                logStackTrace(new IllegalStateException("invalid adUnitId: " + adUnitId));
                return;
            }

            // Clearing the stored info makes getAdInfo return "" until the next successful load.
            synchronized (mAdInfoMapLock) {
                mAdInfoMap.remove(adUnitId);
            }

            JSONObject jsonObject = new JSONObject();
            JsonUtils.putString(jsonObject, "name", name);
            JsonUtils.putString(jsonObject, "adUnitId", adUnitId);
            JsonUtils.putString(jsonObject, "errorCode", Integer.toString(error.getCode()));
            JsonUtils.putString(jsonObject, "errorMessage", error.getMessage());
            // Adapter errors become a mediationError array; it is left out when the error map is
            // null or empty.
            JSONArray jsonArray = createAdapterErrorJSONArray(error.getAdapterErrorMap(), true);
            if (jsonArray != null) {
                JsonUtils.putJsonArray(jsonObject, "mediationError", jsonArray);
            }
            forwardUnityEvent(jsonObject);
        }

        @Override
        public void onAdClicked(MCAdInfo adInfo) {
            String name;
            // Banner and leader share one event name; every format has its own click event here,
            // including cross-promo.
            if (MCAdFormat.BANNER == adFormat || MCAdFormat.LEADER == adFormat) {
                name = "OnBannerAdClickedEvent";
            } else if (MCAdFormat.MREC == adFormat) {
                name = "OnMRecAdClickedEvent";
            } else if (MCAdFormat.CROSS_PROMO == adFormat) {
                name = "OnCrossPromoAdClickedEvent";
            } else if (MCAdFormat.INTERSTITIAL == adFormat) {
                name = "OnInterstitialClickedEvent";
            } else if (MCAdFormat.APP_OPEN == adFormat) {
                name = "OnAppOpenAdClickedEvent";
            } else if (MCAdFormat.REWARDED == adFormat) {
                name = "OnRewardedAdClickedEvent";
            } else if (MCAdFormat.REWARDED_INTERSTITIAL == adFormat) {
                name = "OnRewardedInterstitialAdClickedEvent";
            } else {
                logInvalidAdFormat(adFormat);
                return;
            }

            forwardUnityEvent(getDefaultAdEventParameters(name, adInfo, adUnitId));
        }

        @Override
        public void onAdDisplayed(MCAdInfo adInfo) {

            // Fullscreen formats not named in the checks fall to the rewarded-interstitial name.
            if (adFormat.isFullscreenAd()) {
                String name;
                if (MCAdFormat.INTERSTITIAL == adFormat) {
                    name = "OnInterstitialDisplayedEvent";
                } else if (MCAdFormat.APP_OPEN == adFormat) {
                    name = "OnAppOpenAdDisplayedEvent";
                } else if (MCAdFormat.REWARDED == adFormat) {
                    name = "OnRewardedAdDisplayedEvent";
                } else {
                    name = "OnRewardedInterstitialAdDisplayedEvent";
                }

                forwardUnityEvent(getDefaultAdEventParameters(name, adInfo, adUnitId));
            } else if (adFormat.isAdViewAd()) {
                // BANNER and LEADER are reported with the banner event name; every other ad-view
                // format, cross-promo included, with the MREC one.
                String name = (MCAdFormat.BANNER == adFormat || MCAdFormat.LEADER == adFormat) ? "OnBannerAdDisplayedEvent" : "OnMrecAdDisplayedEvent";
                forwardUnityEvent(getDefaultAdEventParameters(name, adInfo, adUnitId));
            }
        }

        @Override
        public void onAdDisplayFailed(MCAdInfo adInfo, MCError error) {

            // Only fullscreen formats report display failures; for ad-view formats this callback
            // sends nothing.
            if (adFormat.isFullscreenAd()) {
                String name;
                if (MCAdFormat.INTERSTITIAL == adFormat) {
                    name = "OnInterstitialAdFailedToDisplayEvent";
                } else if (MCAdFormat.APP_OPEN == adFormat) {
                    name = "OnAppOpenAdFailedToDisplayEvent";
                } else if (MCAdFormat.REWARDED == adFormat) {
                    name = "OnRewardedAdFailedToDisplayEvent";
                } else {
                    name = "OnRewardedInterstitialAdFailedToDisplayEvent";
                }

                JSONObject jsonObject = getDefaultAdEventParameters(name, adInfo, adUnitId);
                JsonUtils.putString(jsonObject, "errorCode", Integer.toString(error.getCode()));
                JsonUtils.putString(jsonObject, "errorMessage", error.getMessage());
                JSONArray jsonArray = createAdapterErrorJSONArray(error.getAdapterErrorMap(), true);
                if (jsonArray != null) {
                    JsonUtils.putJsonArray(jsonObject, "mediationError", jsonArray);
                }
                forwardUnityEvent(jsonObject);
            }
        }

        @Override
        public void onAdHidden(MCAdInfo adInfo) {
            // The splash container is removed and emptied on every hide callback, whatever the
            // format, so a finished app-open ad no longer covers the content.
            Utils.runSafelyOnUiThread(getCurrentActivity(), new Runnable() {
                public void run() {
                    if (mSplashContainer.getParent() != null) {
                        ((ViewGroup) mSplashContainer.getParent()).removeView(mSplashContainer);
                    }
                    mSplashContainer.removeAllViews();
                }
            });

            // Only fullscreen formats send a hidden event.
            if (adFormat.isFullscreenAd()) {
                String eventName;
                if (MCAdFormat.INTERSTITIAL == adFormat) {
                    eventName = "OnInterstitialHiddenEvent";
                } else if (MCAdFormat.APP_OPEN == adFormat) {
                    eventName = "OnAppOpenAdHiddenEvent";
                } else if (MCAdFormat.REWARDED == adFormat) {
                    eventName = "OnRewardedAdHiddenEvent";
                } else {
                    eventName = "OnRewardedInterstitialAdHiddenEvent";
                }

                forwardUnityEvent(getDefaultAdEventParameters(eventName, adInfo, adUnitId));
            }
        }

        // AdViewListener

        @Override
        public void onAdCollapsed(MCAdInfo adInfo) {
            String name;
            // Only ad-view formats expand or collapse; any other format is logged as invalid. The
            // same applies in onAdExpanded.
            if (!adFormat.isAdViewAd()) {
                logInvalidAdFormat(adFormat);
                return;
            }

            if (MCAdFormat.MREC == adFormat) {
                name = "OnMRecAdCollapsedEvent";
            } else if (MCAdFormat.CROSS_PROMO == adFormat) {
                name = "OnCrossPromoAdCollapsedEvent";
            } else {
                name = "OnBannerAdCollapsedEvent";
            }

            forwardUnityEvent(getDefaultAdEventParameters(name, adInfo, adUnitId));
        }

        @Override
        public void onAdExpanded(MCAdInfo adInfo) {
            String name;
            if (!adFormat.isAdViewAd()) {
                logInvalidAdFormat(adFormat);
                return;
            }

            if (MCAdFormat.MREC == adFormat) {
                name = "OnMRecAdExpandedEvent";
            } else if (MCAdFormat.CROSS_PROMO == adFormat) {
                name = "OnCrossPromoAdExpandedEvent";
            } else {
                name = "OnBannerAdExpandedEvent";
            }

            forwardUnityEvent(getDefaultAdEventParameters(name, adInfo, adUnitId));
        }

        // RewardedAdListener

        @Override
        public void onUserRewarded(MCAdInfo adInfo, MCReward reward) {
            // Only rewarded formats may report rewards. A null reward is sent as label "" and
            // amount "0".
            if (!(adFormat == MCAdFormat.REWARDED || adFormat == MCAdFormat.REWARDED_INTERSTITIAL)) {
                logInvalidAdFormat(adFormat);
                return;
            }

            String label = reward != null ? reward.getLabel() : "";
            String amount = Integer.toString(reward != null ? reward.getAmount() : 0);
            String name = (MCAdFormat.REWARDED == adFormat ? "OnRewardedAdReceivedRewardEvent" : "OnRewardedInterstitialAdReceivedRewardEvent");

            JSONObject jsonObject = getDefaultAdEventParameters(name, adInfo, adUnitId);
            JsonUtils.putString(jsonObject, "rewardLabel", label);
            JsonUtils.putString(jsonObject, "rewardAmount", amount);

            forwardUnityEvent(jsonObject);
        }

        /**
         * Video start and completion send no Unity event, and neither does the completion callback
         * below.
         */
        @Override
        public void onRewardedVideoStarted(MCAdInfo adInfo) {

        }

        @Override
        public void onRewardedVideoCompleted(MCAdInfo adInfo) {

        }

        // AdRevenueListener

        @Override
        public void onAdRevenuePaid(MCAdInfo adInfo) {
            final String name;

            if (MCAdFormat.BANNER == adFormat || MCAdFormat.LEADER == adFormat) {
                name = "OnBannerAdRevenuePaidEvent";
            } else if (MCAdFormat.MREC == adFormat) {
                name = "OnMRecAdRevenuePaidEvent";
            } else if (MCAdFormat.CROSS_PROMO == adFormat) {
                name = "OnCrossPromoAdRevenuePaidEvent";
            } else if (MCAdFormat.INTERSTITIAL == adFormat) {
                name = "OnInterstitialAdRevenuePaidEvent";
            } else if (MCAdFormat.APP_OPEN == adFormat) {
                name = "OnAppOpenAdRevenuePaidEvent";
            } else if (MCAdFormat.REWARDED == adFormat) {
                name = "OnRewardedAdRevenuePaidEvent";
            } else if (MCAdFormat.REWARDED_INTERSTITIAL == adFormat) {
                name = "OnRewardedInterstitialAdRevenuePaidEvent";
            } else {
                logInvalidAdFormat(adFormat);
                return;
            }
            // Fullscreen revenue events go to backgroundCallback instead of Unity, so the host
            // gets them even while the game view is covered by the ad; ad-view revenue goes to
            // Unity.
            forwardUnityEvent(getDefaultAdEventParameters(name, adInfo, adUnitId), adFormat.isFullscreenAd());
        }

        /**
         * App-open and cross-promo have no branch here, so their creative-id callbacks are logged
         * as invalid and not forwarded.
         */
        public void onCreativeIdGenerated(String adReviewCreativeId, MCAdInfo adInfo) {

            String name;
            if (MCAdFormat.BANNER == adFormat || MCAdFormat.LEADER == adFormat) {
                name = "OnBannerAdReviewCreativeIdGeneratedEvent";
            } else if (MCAdFormat.MREC == adFormat) {
                name = "OnMRecAdReviewCreativeIdGeneratedEvent";
            } else if (MCAdFormat.INTERSTITIAL == adFormat) {
                name = "OnInterstitialAdReviewCreativeIdGeneratedEvent";
            } else if (MCAdFormat.REWARDED == adFormat) {
                name = "OnRewardedAdReviewCreativeIdGeneratedEvent";
            } else if (MCAdFormat.REWARDED_INTERSTITIAL == adFormat) {
                name = "OnRewardedInterstitialAdReviewCreativeIdGeneratedEvent";
            } else {
                logInvalidAdFormat(adFormat);
                return;
            }

            JSONObject jsonObject = getDefaultAdEventParameters(name, adInfo, adUnitId);
            JsonUtils.putString(jsonObject, "adReviewCreativeId", adReviewCreativeId);
            forwardUnityEvent(jsonObject);
        }

        @Override
        public void onAdLoadFinished() {
            // Ad-view formats other than banner and leader use the MREC event name, as in
            // onAdDisplayed.
            if (adFormat.isFullscreenAd()) {
                String name;
                if (MCAdFormat.INTERSTITIAL == adFormat) {
                    name = "OnInterstitialAdLoadFinishedEvent";
                } else if (MCAdFormat.APP_OPEN == adFormat) {
                    name = "OnAppOpenAdLoadFinishedEvent";
                } else if (MCAdFormat.REWARDED == adFormat) {
                    name = "OnRewardedAdLoadFinishedEvent";
                } else {
                    name = "OnRewardedInterstitialAdLoadFinishedEvent";
                }

                forwardUnityEvent(getAdLoadFinishedEventParameters(name, adUnitId));
            } else if (adFormat.isAdViewAd()) {
                String name = (MCAdFormat.BANNER == adFormat || MCAdFormat.LEADER == adFormat) ? "OnBannerAdLoadFinishedEvent" : "OnMrecAdLoadFinishedEvent";
                forwardUnityEvent(getAdLoadFinishedEventParameters(name, adUnitId));
            }
        }
    }

    /**
     * 获取广告状态信息，并填充json字符串
     */
    private String getStatusInfoString(MCAdStatusInfo statusInfo, String adUnitId) {
        try {
            JSONObject statusInfoObj = new JSONObject();
            if (statusInfo != null) {
                statusInfoObj.put("is_loading", statusInfo.isLoading());
                statusInfoObj.put("is_ready", statusInfo.isReady());

                List<MCAdInfo> adInfoList = statusInfo.getAdInfoList();
                if (adInfoList != null) {
                    JSONArray jsonArray = new JSONArray();
                    for (MCAdInfo info : adInfoList) {
                        if (info != null) {
                            try {
                                jsonArray.put(getAdInfo(info, adUnitId).toString());
                            } catch (Throwable th) {
                                th.printStackTrace();
                            }
                        }
                    }
                    if (jsonArray.length() > 0) {
                        statusInfoObj.put("ad_info_list", jsonArray);
                    }
                }
                return statusInfoObj.toString();
            }
        } catch (Throwable th) {
            th.printStackTrace();
        }
        return "{}";
    }

    /**
     * Only the lookup is under the lock. The same buffer map instance is then handed to every load
     * info of the config, and an empty or missing buffer changes nothing.
     */
    private void setExtraForLoadInfo(String adUnitId, MCLoadConfig loadConfig) {
        if (loadConfig == null) return;

        Map<String, String> extraParameters;
        synchronized (mExtraParametersToSet) {
            extraParameters = mExtraParametersToSet.get(adUnitId);
        }

        if (extraParameters != null && extraParameters.size() != 0) {
            List<MCLoadInfo> loadInfoList = loadConfig.getLoadInfoList();
            if (loadInfoList != null) {
                for (MCLoadInfo loadInfo : loadInfoList) {
                    try {
                        loadInfo.setExtraParameter(extraParameters);
                    } catch (Throwable th) {
                        th.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Same as setExtraForLoadInfo, but for the local extras buffer and setLoadExtraParameter.
     */
    private void setLocalExtraForLoadInfo(String adUnitId, MCLoadConfig loadConfig) {
        if (loadConfig == null) return;

        Map<String, Object> localExtraParameters;
        synchronized (mLocalExtraParametersToSet) {
            localExtraParameters = mLocalExtraParametersToSet.get(adUnitId);
        }

        if (localExtraParameters != null && localExtraParameters.size() != 0) {
            List<MCLoadInfo> loadInfoList = loadConfig.getLoadInfoList();
            if (loadInfoList != null) {
                for (MCLoadInfo loadInfo : loadInfoList) {
                    try {
                        loadInfo.setLoadExtraParameter(localExtraParameters);
                    } catch (Throwable th) {
                        th.printStackTrace();
                    }
                }
            }
        }
    }

    // Utils: Waterfall Info
    private JSONObject createAdapterErrorJSONObject(Map<Integer, MCAdapterError> adapterErrorMap, boolean addLoadFailureInfo) {
        if (adapterErrorMap == null || adapterErrorMap.size() == 0) return null;
        JSONObject jsonObject = new JSONObject();
        for (Map.Entry<Integer, MCAdapterError> errorEntry : adapterErrorMap.entrySet()) {
            try {
                Integer mediationId = errorEntry.getKey();
                MCAdapterError adapterError = errorEntry.getValue();
                JSONObject errorObject = new JSONObject();
                JsonUtils.putString(errorObject, "errorCode", Integer.toString(adapterError.getCode()));
                JsonUtils.putString(errorObject, "errorMessage", adapterError.getMessage());
                JsonUtils.putString(errorObject, "mediatedNetworkErrorCode", Integer.toString(adapterError.getMediatedNetworkErrorCode()));
                JsonUtils.putString(errorObject, "mediatedNetworkErrorMessage", adapterError.getMediatedNetworkErrorMessage());
                try {
                    Object originError = adapterError.getOriginError();
                    if (originError instanceof MaxError) {
                        MaxError maxError = (MaxError) originError;
                        JSONObject waterFallJSONObject = createAdWaterfallInfo(maxError.getWaterfall());
                        JsonUtils.putJSONObject(errorObject, "waterfallInfo", waterFallJSONObject);

                        if (addLoadFailureInfo) {
                            String adLoadFailureInfo = maxError.getAdLoadFailureInfo();
                            if (TextUtils.isEmpty(adLoadFailureInfo)) {
                                adLoadFailureInfo = "";
                            }
                            JsonUtils.putString(errorObject, "adLoadFailureInfo", adLoadFailureInfo);
                        }
                    }
                } catch (Throwable th) {

                }
                jsonObject.put(Integer.toString(mediationId), errorObject);
            } catch (Throwable th) {
                th.printStackTrace();
            }
        }
        return jsonObject;
    }


    /**
     * Builds one array entry per adapter error. mediationId is included only when it is positive,
     * and waterfallInfo and adLoadFailureInfo only when the original error is a MaxError. An entry
     * that throws is skipped, not sent half-built.
     */
    private JSONArray createAdapterErrorJSONArray(Map<String, MCAdapterError> adapterErrorMap, boolean addLoadFailureInfo) {
        if (adapterErrorMap == null || adapterErrorMap.size() == 0) return null;
        JSONArray jsonArray = new JSONArray();
        for (Map.Entry<String, MCAdapterError> errorEntry : adapterErrorMap.entrySet()) {
            try {
                String mediationPlacementId = errorEntry.getKey();
                MCAdapterError adapterError = errorEntry.getValue();
                int mediationId = adapterError.getMediationId();
                JSONObject errorObject = new JSONObject();
                if (mediationId > 0) {
                    JsonUtils.putString(errorObject, "mediationId", Integer.toString(mediationId));
                }
                JsonUtils.putString(errorObject, "mediationPlacementId", mediationPlacementId);
                JsonUtils.putString(errorObject, "errorCode", Integer.toString(adapterError.getCode()));
                JsonUtils.putString(errorObject, "errorMessage", adapterError.getMessage());
                JsonUtils.putString(errorObject, "mediatedNetworkErrorCode", Integer.toString(adapterError.getMediatedNetworkErrorCode()));
                JsonUtils.putString(errorObject, "mediatedNetworkErrorMessage", adapterError.getMediatedNetworkErrorMessage());
                try {
                    Object originError = adapterError.getOriginError();
                    if (originError instanceof MaxError) {
                        MaxError maxError = (MaxError) originError;
                        JSONObject waterFallJSONObject = createAdWaterfallInfo(maxError.getWaterfall());
                        JsonUtils.putJSONObject(errorObject, "waterfallInfo", waterFallJSONObject);
                        if (addLoadFailureInfo) {
                            String adLoadFailureInfo = maxError.getAdLoadFailureInfo();
                            // An empty or null failure description is sent as "" so the key is
                            // always present for MaxError origins.
                            if (TextUtils.isEmpty(adLoadFailureInfo)) {
                                adLoadFailureInfo = "";
                            }
                            JsonUtils.putString(errorObject, "adLoadFailureInfo", adLoadFailureInfo);
                        }
                    }
                } catch (Throwable th) {

                }
                jsonArray.put(errorObject);
            } catch (Throwable th) {
                th.printStackTrace();
            }
        }
        return jsonArray;
    }

    /**
     * Drops the cached objects for the id, so the next retrieve creates fresh ones. It neither
     * destroys nor detaches them, and the ad-view format, position and offset entries remain.
     */
    public void removeAdObject(String adUnitId) {
        mRewardedAds.remove(adUnitId);
        mInterstitials.remove(adUnitId);
        mAppOpenAds.remove(adUnitId);
        mAdViews.remove(adUnitId);
    }

    /**
     * Creates the executor's threads: daemon threads at normal priority, all with the same name,
     * whose uncaught exceptions are logged instead of propagating.
     */
    private static class SdkThreadFactory implements ThreadFactory {

        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "VelvaTra-Unity-Plugin:thread");
            thread.setDaemon(true);
            thread.setPriority(Thread.NORM_PRIORITY);
            thread.setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
                @Override
                public void uncaughtException(Thread t, Throwable e) {
                    Log.e(TAG, "Caught unhandled exception", e);
                }
            });
            return thread;
        }
    }
}
