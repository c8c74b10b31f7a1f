/*
 * Acts as a static bridge that Unity calls into: each public method either forwards straight to
 * the VELVATRA SDK or routes through one lazily created MCUnityAdManager, trimming the ad unit id
 * before handing it on. Two flags track state. sIsPluginInitialized turns true when
 * maybeInitializePlugin creates the manager, which happens inside initializeSdk or updateConfig.
 * sIsSdkInitialized turns true only when the manager reports that SDK initialization has
 * completed. Banner, MRec, cross-promo and full-screen ad calls check only the first flag, so they
 * work as soon as the manager exists; before that they log an error and return "", "{}" or false.
 */
package com.velvatra.unitybridge;

import android.text.TextUtils;
import android.util.Log;

import com.velvatra.core.api.JsonUtils;
import com.velvatra.core.api.VELVATRA;
import com.velvatra.core.api.VELVATRAUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * All members are static, so the state shared between Unity calls lives in the class fields below
 * and persists for the life of the process.
 */
public class MCUnityPlugin {
    /**
     * Log tag for the config-call traces and for the message written by
     * logUninitializedAccessError.
     */
    public static final String SDK_TAG = "velvatra_unity";
    private static final String TAG = "MCUnityPlugin";

    /**
     * Set to true only by the listener passed in initializeSdk and never reset here.
     * getSdkConfiguration and isInitialized both require it.
     */
    private static boolean sIsSdkInitialized;
    /**
     * Set in the same step that assigns sAdManager, so whenever this is true sAdManager is
     * non-null. The ad methods rely on that when they dereference the manager.
     */
    private static boolean sIsPluginInitialized;
    /**
     * Created once by maybeInitializePlugin. Every ad operation goes through this instance, so all
     * ad objects keyed by ad unit id or tag share one manager.
     */
    private static MCUnityAdManager sAdManager;

    /**
     * Pending debug-logging value; null means nothing is pending. initializeSdk applies it and
     * clears it back to null, so it takes effect at most once.
     */
    private static Boolean sVerboseLogging;

    /**
     * Pending user id. initializeSdk skips it when it is null or empty, otherwise pushes it to the
     * SDK and clears it.
     */
    private static String sUserIdToSet;
    /**
     * The boxed and list fields start as null, which keeps an unset value distinct from false,
     * zero or an empty list.
     */
    private static Boolean sCreativeDebuggerEnabled;
    private static Boolean sLocationCollectionEnabled;
    private static Integer sTargetingYearOfBirth;
    private static String sTargetingGender;
    private static Integer sTargetingMaximumAdContentRating;
    private static String sTargetingEmail;
    private static String sTargetingPhoneNumber;
    private static List<String> sTargetingKeywords;
    private static List<String> sTargetingInterests;
    private static Boolean sExceptionHandlerEnabled;
    private static List<String> sTestDeviceAdvertisingIds;
    private static String sUserSegmentNameToSet;
    /**
     * Final, so the map object itself is never replaced; only its entries can change.
     */
    private static final Map<String, String> sExtraParametersToSet = new HashMap<>();
    private static final Object sExtraParametersToSetLock = new Object();

    private static boolean isPluginInitialized() {
        return sIsPluginInitialized;
    }

    /**
     * Checks only that the plugin and manager exist, not that SDK initialization has finished. Ads
     * can therefore be created or loaded while the SDK is still initializing.
     */
    private static boolean isReadyToInteractWithSdk() {
        return isPluginInitialized();
    }

    /**
     * Idempotent: the first call creates the manager and later calls do nothing. The manager is
     * assigned before the flag is raised.
     */
    private static void maybeInitializePlugin() {
        if ( !isPluginInitialized() )
        {
            sAdManager = new MCUnityAdManager();
            sIsPluginInitialized = true;
        }
    }

    /**
     * A null or empty json returns at once. A null map from parsing is skipped. Any Throwable from
     * parsing or from the SDK is printed and swallowed, so a bad rule never reaches the Unity
     * caller as an exception.
     */
    public static void setCustomRule(String json) {
        if (TextUtils.isEmpty(json)) {
            return;
        }
        try {
            Map<String, Object> map = JsonUtils.toStringObjectMap(json);
            if (map != null) {
                VELVATRA.setCustomRule(map);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Logs the raw config at error level, then ignores null or empty input. The current activity
     * is passed along with the text for parsing. The ad manager is not created here.
     */
    public static void setGlobalConfig(String config) {
        Log.e(SDK_TAG,"setGlobalConfig: " + config);
        if (TextUtils.isEmpty(config)) {
            return;
        }

        WrapperUtil.parseJsonConfig(Utils.getCurrentActivity(),config);
    }

    /**
     * The order matters: the stored config for tagName is updated first. Then the manager is
     * ensured, because it may not exist yet and removeAdObject would otherwise dereference null.
     * Finally the manager's ad object for that tag is dropped. An empty jsonConfig changes
     * nothing, not even the existing ad object.
     */
    public static void updateConfig(String tagName, String jsonConfig) {
        Log.e(SDK_TAG,"updateConfig: " + tagName + ", " + jsonConfig);
        if (TextUtils.isEmpty(jsonConfig)) {
            return;
        }

        WrapperUtil.updateJsonConfig(tagName,jsonConfig);
        maybeInitializePlugin();
        sAdManager.removeAdObject(tagName);
    }

    /**
     * Pending settings are pushed to the SDK before initialization starts, so they are in effect
     * during it. The manager is created first because the rest of this method uses it.
     */
    public static void initializeSdk(MCUnityAdManager.BackgroundCallback backgroundCallback) {
        maybeInitializePlugin();

        if ( sVerboseLogging != null )
        {
            VELVATRA.setLogDebug( sVerboseLogging );
            sVerboseLogging = null;
        }

        // Set user id if it was set before calling initialize
        if ( !TextUtils.isEmpty( sUserIdToSet ) )
        {
            VELVATRA.setUserId( sUserIdToSet );
            sUserIdToSet = null;
        }

        // sIsSdkInitialized becomes true only when the manager invokes this listener. Until then,
        // isInitialized and getSdkConfiguration report the SDK as not ready.
        sAdManager.initializeSdkWithCompletionHandler( backgroundCallback, new MCUnityAdManager.Listener()
        {
            @Override
            public void onSdkInitializationComplete()
            {
                sIsSdkInitialized = true;
            }
        } );
    }

    /**
     * Both flags are needed. The plugin flag can be true long before the SDK flag, for example
     * after updateConfig alone.
     */
    public static boolean isInitialized()
    {
        return sIsPluginInitialized && sIsSdkInitialized;
    }

    /**
     * Goes straight to the SDK with no readiness check and does not touch sUserIdToSet.
     */
    public static void setUserId(String userId) {
        VELVATRA.setUserId(userId);
    }

    public static void showMediationDebugger(int platform) {
        VELVATRA.showMediationDebugger(platform);
    }

    /**
     * Returns "" in three cases: the SDK has not completed initialization, there is no manager, or
     * the manager has not filled its configuration object yet. Otherwise it serializes that
     * object, which the manager's field exposes directly.
     */
    public static String getSdkConfiguration()
    {
        if ( !sIsSdkInitialized || ( sAdManager == null ) || ( sAdManager.mSdkConfigurationJSONObject == null ) )
        {
            Log.e( "[MaxUnityPlugin]", "Failed to get SDK configuration - please ensure the VELVATRA Unity Plugin has been initialized by calling 'VelvaTra.InitializeSdk();'!" );
            return "";
        }

        return sAdManager.mSdkConfigurationJSONObject.toString();
    }

    /**
     * The consent, age-restriction and do-not-sell setters forward immediately, with no readiness
     * check, so they can be called before initializeSdk.
     */
    public static void setHasUserConsent(boolean hasUserConsent) {
        VELVATRA.setHasUserConsent(hasUserConsent);
    }

    public static void setIsAgeRestrictedUser(boolean isAgeRestricted) {
        VELVATRA.setIsAgeRestrictedUser(isAgeRestricted);
    }

    public static void setDoNotSell(boolean doNotSell) {
        VELVATRA.setDoNotSell(doNotSell);
    }

    public static void setSdkKey(String sdkKey) {
    }

    /**
     * This starts the common pattern for ad calls: check the plugin, then delegate with the
     * trimmed id. adUnitId must be non-null because trim() is called on it. Surrounding spaces are
     * removed, so " abc " and "abc" refer to the same ad unit.
     */
    public static void createBanner(final String adUnitId, final String bannerPosition) {
        if ( !isReadyToInteractWithSdk() )
        {
            logUninitializedAccessError( "CreateBanner" );
        }
        else
        {
            sAdManager.createBanner( adUnitId.trim(), bannerPosition );
        }
    }

    /**
     * Same as the position-string variant, but places the banner at explicit coordinates. The
     * floats are passed through without conversion.
     */
    public static void createBanner(final String adUnitId, final float x, final float y) {
        if ( !isReadyToInteractWithSdk() )
        {
            logUninitializedAccessError( "CreateBannerXY" );
        }
        else
        {
            sAdManager.createBanner( adUnitId.trim(), x, y );
        }
    }

    public static void loadBanner(final String adUnitId) {
        if ( !isReadyToInteractWithSdk() )
        {
            logUninitializedAccessError( "LoadBanner" );
        }
        else
        {
            sAdManager.loadBanner( adUnitId.trim() );
        }
    }

    public static void setBannerExtraParameter(final String adUnitId, final String key, final String value) {
        if ( !isReadyToInteractWithSdk() )
        {
            logUninitializedAccessError( "SetBannerExtraParameter" );
        }
        else
        {
            sAdManager.setBannerExtraParameter( adUnitId.trim(), key, value );
        }
    }

    /**
     * The value is an arbitrary Object and is passed through as is. Only the ad unit id is
     * trimmed, never the key or the value.
     */
    public static void setBannerLocalExtraParameter(final String adUnitId, final String key, final Object value) {
        if ( !isReadyToInteractWithSdk() )
        {
            logUninitializedAccessError( "setBannerLocalExtraParameter" );
        }
        else
        {
            sAdManager.setBannerLocalExtraParameter( adUnitId.trim(), key, value );
        }
    }

    public static void setBannerCustomData(final String adUnitId, final String customData) {
        if ( !isReadyToInteractWithSdk() )
        {
            logUninitializedAccessError( "setBannerCustomData" );
        }
        else
        {
            sAdManager.setBannerCustomData( adUnitId.trim(), customData );
        }
    }

    public static void setBannerPlacement(final String adUnitId, final String placement) {
        if ( !isReadyToInteractWithSdk() )
        {
            logUninitializedAccessError( "SetBannerPlacement" );
        }
        else
        {
            sAdManager.setBannerPlacement( adUnitId.trim(), placement );
        }
    }

    public static void startBannerAutoRefresh(final String adUnitId) {
        if ( !isReadyToInteractWithSdk() )
        {
            logUninitializedAccessError( "StartBannerAutoRefresh" );
        }
        else
        {
            sAdManager.startBannerAutoRefresh( adUnitId.trim() );
        }
    }

    public static void stopBannerAutoRefresh(final String adUnitId) {
        if ( !isReadyToInteractWithSdk() )
        {
            logUninitializedAccessError( "StopBannerAutoRefresh" );
        }
        else
        {
            sAdManager.stopBannerAutoRefresh( adUnitId.trim() );
        }
    }

    /**
     * The float width is cast to int, which truncates toward zero: 320.9 dp becomes 320 and 0.5
     * becomes 0.
     */
    public static void setBannerWidth(final String adUnitId, final float widthDp) {
        if ( !isReadyToInteractWithSdk() )
        {
            logUninitializedAccessError( "SetBannerWidth" );
        }
        else
        {
            sAdManager.setBannerWidth( adUnitId.trim(), (int) widthDp );
        }
    }

    public static void updateBannerPosition(final String adUnitId, final String bannerPosition) {
        if ( !isReadyToInteractWithSdk() )
        {
            logUninitializedAccessError( "UpdateBannerPosition" );
        }
        else
        {
            sAdManager.updateBannerPosition( adUnitId.trim(), bannerPosition );
        }
    }

    public static void updateBannerPosition(final String adUnitId, final float x, final float y) {
        if ( !isReadyToInteractWithSdk() )
        {
            logUninitializedAccessError( "UpdateBannerPositionXY" );
        }
        else
        {
            sAdManager.updateBannerPosition( adUnitId.trim(), x, y );
        }
    }

    public static void showBanner(final String adUnitId) {
        if ( !isReadyToInteractWithSdk() )
        {
            logUninitializedAccessError( "ShowBanner" );
        }
        else
        {
            sAdManager.showBanner( adUnitId.trim() );
        }
    }

    public static void destroyBanner(final String adUnitId) {
        if ( !isReadyToInteractWithSdk() )
        {
            logUninitializedAccessError( "DestroyBanner" );
        }
        else
        {
            sAdManager.destroyBanner( adUnitId.trim() );
        }
    }

    public static void hideBanner(final String adUnitId) {
        if ( !isReadyToInteractWithSdk() )
        {
            logUninitializedAccessError( "HideBanner" );
        }
        else
        {
            sAdManager.hideBanner( adUnitId.trim() );
        }
    }

    /**
     * Returns "" when the plugin is not ready. Otherwise it returns whatever string the manager
     * builds for this banner's layout.
     */
    public static String getBannerLayout(final String adUnitId) {
        if ( !isReadyToInteractWithSdk() )
        {
            logUninitializedAccessError( "GetBannerLayout" );
            return "";
        }

        return sAdManager.getBannerLayout( adUnitId.trim() );
    }

    public static void setBannerBackgroundColor(final String adUnitId, final String bgColorHex) {
        if ( !isReadyToInteractWithSdk() )
        {
            logUninitializedAccessError( "SetBannerBackgroundColor" );
        }
        else
        {
            sAdManager.setBannerBackgroundColor( adUnitId.trim(), bgColorHex );
        }
    }

    /**
     * Not gated, because it calls a static method on the manager class. It works before any
     * initialization.
     */
    public static float getAdaptiveBannerHeight(float width) {
        return MCUnityAdManager.getAdaptiveBannerHeight(width);
    }

    /**
     * The MRec methods follow the banner pattern exactly: the same plugin check, trimmed id and
     * per-caller error label.
     */
    public static void createMRec(final String adUnitId, final String mrecPosition) {
        if (!isReadyToInteractWithSdk()) {
            logUninitializedAccessError("CreateMRec");
        } else {
            sAdManager.createMRec(adUnitId.trim(), mrecPosition);
        }
    }

    public static void createMRec(final String adUnitId, final float x, final float y) {
        if (!isReadyToInteractWithSdk()) {
            logUninitializedAccessError("CreateMRecXY");
        } else {
            sAdManager.createMRec(adUnitId.trim(), x, y);
        }
    }

    public static void loadMRec(final String adUnitId) {
        if (!isReadyToInteractWithSdk()) {
            logUninitializedAccessError("LoadMRec");
        } else {
            sAdManager.loadMRec(adUnitId.trim());
        }
    }

    public static void setMRecPlacement(final String adUnitId, final String placement) {
        if (!isReadyToInteractWithSdk()) {
            logUninitializedAccessError("SetMRecPlacement");
        } else {
            sAdManager.setMRecPlacement(adUnitId.trim(), placement);
        }
    }

    public static void startMRecAutoRefresh(final String adUnitId) {
        if (!isReadyToInteractWithSdk()) {
            logUninitializedAccessError("StartMRecAutoRefresh");
        } else {
            sAdManager.startMRecAutoRefresh(adUnitId.trim());
        }
    }

    public static void stopMRecAutoRefresh(final String adUnitId) {
        if (!isReadyToInteractWithSdk()) {
            logUninitializedAccessError("StopMRecAutoRefresh");
        } else {
            sAdManager.stopMRecAutoRefresh(adUnitId.trim());
        }
    }

    public static void updateMRecPosition(final String adUnitId, final String mrecPosition) {
        if (!isReadyToInteractWithSdk()) {
            logUninitializedAccessError("UpdateMRecPosition");
        } else {
            sAdManager.updateMRecPosition(adUnitId.trim(), mrecPosition);
        }
    }

    public static void updateMRecPosition(final String adUnitId, final float x, final float y) {
        if (!isReadyToInteractWithSdk()) {
            logUninitializedAccessError("UpdateMRecPositionXY");
        } else {
            sAdManager.updateMRecPosition(adUnitId.trim(), x, y);
        }
    }

    public static void showMRec(final String adUnitId) {
        if (!isReadyToInteractWithSdk()) {
            logUninitializedAccessError("ShowMRec");
        } else {
            sAdManager.showMRec(adUnitId.trim());
        }
    }

    public static void destroyMRec(final String adUnitId) {
        if (!isReadyToInteractWithSdk()) {
            logUninitializedAccessError("DestroyMRec");
        } else {
            sAdManager.destroyMRec(adUnitId.trim());
        }
    }

    public static void hideMRec(final String adUnitId) {
        if (!isReadyToInteractWithSdk()) {
            logUninitializedAccessError("HideMRec");
        } else {
            sAdManager.hideMRec(adUnitId.trim());
        }
    }

    public static void setMRecExtraParameter(final String adUnitId, final String key, final String value) {
        if (!isReadyToInteractWithSdk()) {
            logUninitializedAccessError("SetMRecExtraParameter");
        } else {
            sAdManager.setMRecExtraParameter(adUnitId.trim(), key, value);
        }
    }

    public static void setMRecLocalExtraParameter(final String adUnitId, final String key, final Object value) {
        if (!isReadyToInteractWithSdk()) {
            logUninitializedAccessError("setMRecLocalExtraParameter");
        } else {
            sAdManager.setMRecLocalExtraParameter(adUnitId.trim(), key, value);
        }
    }

    public static void setMRecCustomData(String adUnitId, String customData) {
        if (!isReadyToInteractWithSdk()) {
            logUninitializedAccessError("setMRecCustomData");
        } else {
            sAdManager.setMRecCustomData(adUnitId.trim(), customData);
        }
    }

    public static String getMRecLayout(final String adUnitId) {
        if (!isReadyToInteractWithSdk()) {
            logUninitializedAccessError("GetMRecLayout");
            return "";
        }

        return sAdManager.getMRecLayout(adUnitId.trim());
    }

    /**
     * x and y stay floats, but width, height and rotation are truncated to int. For example, 300.7
     * becomes 300 and -45.5 becomes -45.
     */
    public static void createCrossPromoAd(final String adUnitId, float x, float y, float width, float height, float rotation) {
        if ( !isReadyToInteractWithSdk() )
        {
            logUninitializedAccessError( "CreateCrossPromoAd" );
        }
        else
        {
            sAdManager.createCrossPromoAd( adUnitId.trim(), x, y, (int) width, (int) height, (int) rotation );
        }
    }

    public static void setCrossPromoAdPlacement(final String adUnitId, final String placement) {
        if ( !isReadyToInteractWithSdk() )
        {
            logUninitializedAccessError( "SetCrossPromoAdPlacement" );
        }
        else
        {
            sAdManager.setCrossPromoAdPlacement( adUnitId.trim(), placement );
        }
    }

    /**
     * Repositioning applies the same truncation as creation, so passing identical floats to both
     * gives identical integer sizes.
     */
    public static void updateCrossPromoAdPosition(final String adUnitId, float x, float y, float width, float height, float rotation) {
        if ( !isReadyToInteractWithSdk() )
        {
            logUninitializedAccessError( "UpdateCrossPromoAdPosition" );
        }
        else
        {
            sAdManager.updateCrossPromoAdPosition( adUnitId.trim(), x, y, (int) width, (int) height, (int) rotation );
        }
    }

    public static void showCrossPromoAd(final String adUnitId) {
        if ( !isReadyToInteractWithSdk() )
        {
            logUninitializedAccessError( "ShowCrossPromoAd" );
        }
        else
        {
            sAdManager.showCrossPromoAd( adUnitId.trim() );
        }
    }

    public static void destroyCrossPromoAd(final String adUnitId) {
        if ( !isReadyToInteractWithSdk() )
        {
            logUninitializedAccessError( "DestroyCrossPromoAd" );
        }
        else
        {
            sAdManager.destroyCrossPromoAd( adUnitId.trim() );
        }
    }

    public static void hideCrossPromoAd(final String adUnitId) {
        if ( !isReadyToInteractWithSdk() )
        {
            logUninitializedAccessError( "HideCrossPromoAd" );
        }
        else
        {
            sAdManager.hideCrossPromoAd( adUnitId.trim() );
        }
    }

    public static String getCrossPromoAdLayout(final String adUnitId) {
        if ( !isReadyToInteractWithSdk() )
        {
            logUninitializedAccessError( "GetCrossPromoAdLayout" );
            return "";
        }

        return sAdManager.getCrossPromoAdLayout( adUnitId.trim() );
    }

    public static void loadInterstitial(final String adUnitId) {
        if ( !isReadyToInteractWithSdk() )
        {
            logUninitializedAccessError( "LoadInterstitial" );
        }
        else
        {
            sAdManager.loadInterstitial( adUnitId.trim() );
        }
    }

    /**
     * Returns false when the plugin is not ready. From the return value alone, that cannot be told
     * apart from an ad that is simply not loaded.
     */
    public static boolean isInterstitialReady(final String adUnitId) {
        if ( !isReadyToInteractWithSdk() )
        {
            logUninitializedAccessError( "IsInterstitialReady" );
            return false;
        }

        return sAdManager.isInterstitialReady( adUnitId.trim() );
    }

    /**
     * When not ready it returns "{}", an empty JSON object, rather than "", so a caller that
     * parses the result as JSON still gets valid input.
     */
    public static String checkInterstitialAdStatus(final String adUnitId) {
        if ( !isReadyToInteractWithSdk() )
        {
            logUninitializedAccessError( "checkInterstitialAdStatus" );
            return "{}";
        }

        return sAdManager.checkInterstitialAdStatus( adUnitId.trim() );
    }

    /**
     * Unlike the status checks, this returns "" when not ready.
     */
    public static String getAdInfo(final String adUnitId) {
        if ( !isReadyToInteractWithSdk() )
        {
            logUninitializedAccessError( "getAdInfo" );
            return "";
        }

        return sAdManager.getAdInfo( adUnitId.trim() );
    }

    /**
     * Only adUnitId is trimmed. placement and customData reach the manager unchanged, including
     * null.
     */
    public static void showInterstitial( String adUnitId, String placement, String customData) {
        if ( !isReadyToInteractWithSdk() )
        {
            logUninitializedAccessError( "ShowInterstitial" );
        }
        else
        {
            sAdManager.showInterstitial( adUnitId.trim(), placement, customData );
        }
    }

    public static void setInterstitialExtraParameter(String adUnitId, String key, String value) {
        if ( !isReadyToInteractWithSdk() )
        {
            logUninitializedAccessError( "SetInterstitialExtraParameter" );
        }
        else
        {
            sAdManager.setInterstitialExtraParameter( adUnitId.trim(), key, value );
        }
    }

    public static void setInterstitialLocalExtraParameter(String adUnitId, String key, Object value) {
        if (!isReadyToInteractWithSdk()) {
            logUninitializedAccessError("setInterstitialLocalExtraParameter");
        } else {
            sAdManager.setInterstitialLocalExtraParameter(adUnitId.trim(), key, value);
        }
    }

    // AppOpenAd

    public static void loadAppOpenAd(final String adUnitId) {
        if ( !isReadyToInteractWithSdk() )
        {
            logUninitializedAccessError( "LoadAppOpenAd" );
        }
        else
        {
            sAdManager.loadAppOpenAd( adUnitId.trim() );
        }
    }

    /**
     * Same readiness contract as isInterstitialReady: false covers both "plugin not ready" and
     * whatever the manager reports.
     */
    public static boolean isAppOpenAdReady(final String adUnitId) {
        if ( !isReadyToInteractWithSdk() )
        {
            logUninitializedAccessError( "IsAppOpenAdReady" );
            return false;
        }

        return sAdManager.isAppOpenAdReady( adUnitId.trim() );
    }

    /**
     * Returns "{}" when not ready, matching checkInterstitialAdStatus.
     */
    public static String checkAppOpenAdStatus(final String adUnitId) {
        if ( !isReadyToInteractWithSdk() )
        {
            logUninitializedAccessError( "checkAppOpenAdStatus" );
            return "{}";
        }

        return sAdManager.checkAppOpenAdStatus( adUnitId.trim() );
    }

    /**
     * As with interstitials, placement and customData are forwarded untrimmed.
     */
    public static void showAppOpenAd(String adUnitId, String placement, String customData) {
        if ( !isReadyToInteractWithSdk() )
        {
            logUninitializedAccessError( "ShowAppOpenAd" );
        }
        else
        {
            sAdManager.showAppOpenAd( adUnitId.trim(), placement, customData );
        }
    }

    public static void setAppOpenAdExtraParameter(String adUnitId, String key, String value) {
        if (!isReadyToInteractWithSdk()) {
            logUninitializedAccessError("SetAppOpenAdExtraParameter");
        } else {
            sAdManager.setAppOpenAdExtraParameter(adUnitId.trim(), key, value);
        }
    }

    public static void setAppOpenAdLocalExtraParameter(String adUnitId, String key, Object value) {
        if (!isReadyToInteractWithSdk()) {
            logUninitializedAccessError("setAppOpenAdLocalExtraParameter");
        } else {
            sAdManager.setAppOpenAdLocalExtraParameter(adUnitId.trim(), key, value);
        }
    }

    // Rewarded Ad

    public static void loadRewardedAd(final String adUnitId) {
        if ( !isReadyToInteractWithSdk() )
        {
            logUninitializedAccessError( "LoadRewardedAd" );
        }
        else
        {
            sAdManager.loadRewardedAd( adUnitId.trim() );
        }
    }

    /**
     * Returns false before plugin initialization, without consulting the manager.
     */
    public static boolean isRewardedAdReady(final String adUnitId) {
        if ( !isReadyToInteractWithSdk() )
        {
            logUninitializedAccessError( "IsRewardedAdReady" );
            return false;
        }

        return sAdManager.isRewardedAdReady( adUnitId.trim() );
    }

    /**
     * Returns "{}" when not ready, consistent with the other status checks.
     */
    public static String checkRewardedAdStatus(final String adUnitId) {
        if ( !isReadyToInteractWithSdk() )
        {
            logUninitializedAccessError( "checkRewardedAdStatus" );
            return "{}";
        }

        return sAdManager.checkRewardedAdStatus( adUnitId.trim() );
    }

    public static void showRewardedAd(String adUnitId, String placement, String customData) {
        if ( !isReadyToInteractWithSdk() )
        {
            logUninitializedAccessError( "ShowRewardedAd" );
        }
        else
        {
            sAdManager.showRewardedAd( adUnitId.trim(), placement, customData );
        }
    }

    public static void setRewardedAdExtraParameter(String adUnitId, String key, String value) {
        if ( !isReadyToInteractWithSdk() )
        {
            logUninitializedAccessError( "SetRewardedAdExtraParameter" );
        }
        else
        {
            sAdManager.setRewardedAdExtraParameter( adUnitId.trim(), key, value );
        }
    }

    public static void setRewardedAdLocalExtraParameter(String adUnitId, String key, Object value) {
        if (!isReadyToInteractWithSdk()) {
            logUninitializedAccessError("setRewardedAdLocalExtraParameter");
        } else {
            sAdManager.setRewardedAdLocalExtraParameter(adUnitId.trim(), key, value);
        }
    }

    // Generic Helpers

    public static boolean isTablet()
    {
        // Uses the current activity without a readiness check, so it depends only on an activity
        // being available.
        return VELVATRAUtil.isTablet( Utils.getCurrentActivity() );
    }

    public static boolean isPhysicalDevice()
    {
        // Inverts the SDK's emulator check: true means no emulator was detected.
        return !VELVATRAUtil.isEmulator();
    }

    public static boolean isMuted()
    {
        // Boolean.TRUE.equals maps a null result from the SDK to false rather than throwing on
        // unboxing.
        return Boolean.TRUE.equals(VELVATRA.isMuted());
    }

    public static void setMuted(boolean muted) {
        VELVATRA.setMuted(muted);
    }

    public static float getScreenDensity()
    {
        // The density scale turns dp into pixels. At density 2.0, a 50 dp banner is 100 px tall.
        // It reads the current activity's resources directly.
        return Utils.getCurrentActivity().getResources().getDisplayMetrics().density;
    }

    /**
     * Applies the setting to the SDK immediately. It does not use the pending sVerboseLogging
     * field.
     */
    public static void setVerboseLogging(boolean enabled) {
        VELVATRA.setLogDebug(enabled);
    }

    public static boolean isVerboseLoggingEnabled() {
        return VELVATRA.isLogDebug();
    }

    /**
     * Only logs, using SDK_TAG, with the caller's label embedded in the message. It throws
     * nothing, so each caller must choose its own fallback return value.
     */
    private static void logUninitializedAccessError(String callerMethod)
    {
        final String message = "[MaxUnityPlugin] ERROR: Failed to execute " + callerMethod + "() - please ensure the AppLovin MAX Unity Plugin has been initialized by calling 'MaxSdk.InitializeSdk();'!";
        Log.e( SDK_TAG, message );
    }
}
