/*
 * Calls MCUnityPlugin's static entry points as the Unity game does and checks the events they send
 * back. setUp resets the SDK, the plugin's static flags and WrapperUtil's parsed config. It then
 * starts a Robolectric Activity as UnityPlayer.currentActivity and swaps System.out for a stream
 * that parses each line starting with PREFIX as a JSON event. Events delivered through the
 * callback passed to initializeSdk go to backgroundEvents instead. Tests wait on these two lists
 * by event name and ad unit id, and steer ad outcomes through the AppLovinSdk and ATSDK test
 * hooks.
 */
package com.velvatra.unitybridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;

import com.anythink.core.api.ATSDK;
import com.anythink.network.admob.AdMobATInitManager;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.unity3d.player.UnityPlayer;
import com.velvatra.TestSupport;
import com.velvatra.banner.api.MCAdView;
import com.velvatra.core.api.MCLoadInfo;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;

import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The Unity bridge, called as the game's C# calls it: every event is read back from the
 * UnitySendMessage lines that the Unity stand-in prints.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityBridgeTest {

    /**
     * A printed line starting with this text carries one JSON event right after it; other stdout
     * lines are only passed through.
     */
    private static final String PREFIX = "UnitySendMessage VelvaTraCallbacks.ForwardEvent: ";

    /**
     * Synchronized because events may be printed from another thread while the test thread polls.
     * Iteration still locks the list by hand, as findEvent does.
     */
    private final List<JSONObject> events = Collections.synchronizedList(new ArrayList<JSONObject>());
    /**
     * Filled only by the callback handed to initializeSdk; revenue events are awaited here, not in
     * events.
     */
    private final List<JSONObject> backgroundEvents = Collections.synchronizedList(new ArrayList<JSONObject>());
    /**
     * Kept so tearDown can put the real stdout back for later tests.
     */
    private PrintStream originalOut;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSdk();
        // The plugin keeps its init state in statics that outlive a test, so reflection returns
        // them to unset values before each test.
        setStatic(MCUnityPlugin.class, "sIsPluginInitialized", false);
        setStatic(MCUnityPlugin.class, "sIsSdkInitialized", false);
        setStatic(MCUnityPlugin.class, "sAdManager", null);
        // WrapperUtil's parse flag and its two collections are static too; clearing them keeps
        // config parsed in an earlier test from carrying over.
        WrapperUtil.parseSuccess = false;
        ((Map<?, ?>) getStatic(WrapperUtil.class, "placementGroupSettingMap")).clear();
        ((List<?>) getStatic(WrapperUtil.class, "mediationInfoList")).clear();
        // A fully set up Activity gives the plugin a content view that banners are placed into and
        // that the banner tests search.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = activity;
        originalOut = System.out;
        // Only println(String) is intercepted. A matching line is parsed and recorded, and every
        // line is still written to the original stream.
        System.setOut(new PrintStream(originalOut, true) {
            @Override
            public void println(String line) {
                if (line != null && line.startsWith(PREFIX)) {
                    try {
                        events.add(new JSONObject(line.substring(PREFIX.length())));
                    } catch (Exception e) {
                        // A malformed event payload fails the test at once rather than being
                        // silently dropped.
                        throw new AssertionError(e);
                    }
                }
                super.println(line);
            }
        });
    }

    @After
    public void tearDown() {
        System.setOut(originalOut);
    }

    private void initialize() throws Exception {
        // The callback gets one JSON string per background event; a string that does not parse
        // becomes an AssertionError.
        MCUnityPlugin.initializeSdk(parameters -> {
            try {
                backgroundEvents.add(new JSONObject(parameters));
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        // Initialization counts as finished only once the printed OnSdkInitializedEvent appears.
        awaitEvent("OnSdkInitializedEvent", null);
    }

    /**
     * Returns the first event whose name matches and, when adUnitId is non-null, whose adUnitId
     * matches too. A null adUnitId accepts any unit, and null is returned when nothing matches.
     */
    private JSONObject findEvent(List<JSONObject> list, String name, String adUnitId) {
        // The synchronized wrapper does not guard its iterator, so the loop holds the list's own
        // lock.
        synchronized (list) {
            for (JSONObject event : list) {
                if (name.equals(event.optString("name")) && (adUnitId == null || adUnitId.equals(event.optString("adUnitId")))) {
                    return event;
                }
            }
        }
        return null;
    }

    private JSONObject awaitEvent(String name, String adUnitId) throws Exception {
        // Polls until a match exists, then looks it up again to return it. Because the first match
        // wins, a later event with the same name and unit is never returned.
        TestSupport.waitFor(name, () -> findEvent(events, name, adUnitId) != null);
        return findEvent(events, name, adUnitId);
    }

    private JSONObject awaitBackgroundEvent(String name, String adUnitId) throws Exception {
        TestSupport.waitFor(name, () -> findEvent(backgroundEvents, name, adUnitId) != null);
        return findEvent(backgroundEvents, name, adUnitId);
    }

    /**
     * Reports whether any message Robolectric captured under tag contains text.
     */
    private static boolean loggedContaining(String tag, String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void initializeReportsBothSourcesFromTheBundledConfig() throws Exception {
        // A load before initialization must log a failure and leave the plugin uninitialized.
        MCUnityPlugin.loadInterstitial("inter_main");
        assertTrue(loggedContaining("velvatra_unity", "Failed to execute LoadInterstitial()"));
        assertFalse(MCUnityPlugin.isInitialized());

        initialize();
        JSONObject initialized = findEvent(events, "OnSdkInitializedEvent", null);

        JSONArray successes = initialized.getJSONArray("successMediationList");
        // Exactly two entries are expected in successMediationList.
        assertEquals(2, successes.length());
        // countryCode must equal the country of the Activity's first configured locale.
        assertEquals(activity.getResources().getConfiguration().getLocales().get(0).getCountry(), initialized.getString("countryCode"));
        assertTrue(MCUnityPlugin.isInitialized());
        // getSdkConfiguration must return the same JSON text that the initialized event carried.
        assertEquals(initialized.toString(), MCUnityPlugin.getSdkConfiguration());
        // The failed pre-init load must not have produced any interstitial event.
        synchronized (events) {
            for (JSONObject event : events) {
                assertFalse(event.optString("name").contains("Interstitial"));
            }
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    public void interstitialLoadsShowsAndPaysInTheBackground() throws Exception {
        initialize();
        // max_inter_main is set to fill with revenue 0.05, which the revenue event later reports
        // as the string "0.05".
        AppLovinSdk.setTestAdUnitResult("max_inter_main", null, null, 0.05);
        // Both extras are set before the load; the loop below checks that every load info of the
        // unit got them, with the local value kept as the Integer 5.
        MCUnityPlugin.setInterstitialExtraParameter("inter_main", "test_key", "test_value");
        MCUnityPlugin.setInterstitialLocalExtraParameter("inter_main", "local_key", 5);

        MCUnityPlugin.loadInterstitial("inter_main");
        awaitEvent("OnInterstitialLoadedEvent", "inter_main");
        awaitEvent("OnInterstitialAdLoadFinishedEvent", "inter_main");
        // The loaded event can arrive before every source has finished, so the test also waits for
        // the finish event and then for three cached entries in ad_info_list.
        TestSupport.waitFor("all three sources cached", () -> new JSONObject(MCUnityPlugin.checkInterstitialAdStatus("inter_main"))
                .getJSONArray("ad_info_list").length() == 3);
        JSONObject status = new JSONObject(MCUnityPlugin.checkInterstitialAdStatus("inter_main"));

        assertTrue(MCUnityPlugin.isInterstitialReady("inter_main"));
        assertTrue(status.getBoolean("is_ready"));
        assertEquals("inter_main", new JSONObject(MCUnityPlugin.getAdInfo("inter_main")).getString("adUnitId"));
        // Reads the unit's parsed GroupSetting straight from WrapperUtil's private static map.
        GroupSetting groupSetting = ((Map<String, GroupSetting>) getStatic(WrapperUtil.class, "placementGroupSettingMap")).get("inter_main");
        for (MCLoadInfo loadInfo : groupSetting.loadInfoList) {
            assertEquals("test_value", loadInfo.getExtraParameter().get("test_key"));
            assertEquals(5, loadInfo.getLoadExtraParameter().get("local_key"));
        }

        // Shows under placement level_end with custom data custom-1; the displayed event must echo
        // the placement.
        MCUnityPlugin.showInterstitial("inter_main", "level_end", "custom-1");
        JSONObject displayed = awaitEvent("OnInterstitialDisplayedEvent", "inter_main");
        awaitEvent("OnInterstitialHiddenEvent", "inter_main");
        // Revenue comes through the initializeSdk callback rather than stdout, so it is awaited in
        // backgroundEvents.
        JSONObject revenue = awaitBackgroundEvent("OnInterstitialAdRevenuePaidEvent", "inter_main");

        // mediationId 2 is the source expected to have served this show.
        assertEquals("2", displayed.getString("mediationId"));
        assertEquals("level_end", displayed.getString("placement"));
        assertEquals("0.05", revenue.getString("revenue"));
    }

    @Test
    public void rewardedAndAppOpenShowWithTheirEvents() throws Exception {
        initialize();
        // Both loads start before either is awaited, so they are in flight together.
        MCUnityPlugin.loadRewardedAd("reward_main");
        MCUnityPlugin.loadAppOpenAd("appopen_main");
        awaitEvent("OnRewardedAdLoadedEvent", "reward_main");
        awaitEvent("OnAppOpenAdLoadedEvent", "appopen_main");
        assertTrue(MCUnityPlugin.isRewardedAdReady("reward_main"));
        assertTrue(MCUnityPlugin.isAppOpenAdReady("appopen_main"));
        assertTrue(new JSONObject(MCUnityPlugin.checkRewardedAdStatus("reward_main")).getBoolean("is_ready"));
        assertTrue(new JSONObject(MCUnityPlugin.checkAppOpenAdStatus("appopen_main")).getBoolean("is_ready"));

        // A null custom data argument is accepted.
        MCUnityPlugin.showRewardedAd("reward_main", "bonus", null);
        JSONObject reward = awaitEvent("OnRewardedAdReceivedRewardEvent", "reward_main");
        awaitEvent("OnRewardedAdHiddenEvent", "reward_main");
        awaitBackgroundEvent("OnRewardedAdRevenuePaidEvent", "reward_main");
        MCUnityPlugin.showAppOpenAd("appopen_main", null, null);
        awaitEvent("OnAppOpenAdDisplayedEvent", "appopen_main");
        awaitBackgroundEvent("OnAppOpenAdRevenuePaidEvent", "appopen_main");

        assertNotNull(reward.getString("rewardAmount"));
        // Displayed is checked afterwards because it precedes the reward event that was awaited.
        assertNotNull(findEvent(events, "OnRewardedAdDisplayedEvent", "reward_main"));
    }

    @Test
    public void configUpdatesReplaceAUnitAndBadConfigsAreRefused() throws Exception {
        initialize();
        // Both ids are set to fail with no fill: the AppLovin one with code 204, the TopOn one
        // with code 3001.
        AppLovinSdk.setTestAdUnitResult("max_unity_fail", 204, "no fill", 0);
        ATSDK.setTestPlacementResult("topon_unity_fail", "3001", "no fill", 0);
        // Replaces inter_main's group with two sources, one per network, both of which now fail.
        MCUnityPlugin.updateConfig("inter_main", "{\"group\":[{\"max\":\"max_unity_fail\"},{\"topon\":\"topon_unity_fail\"}]}");

        MCUnityPlugin.loadInterstitial("inter_main");
        JSONObject failed = awaitEvent("OnInterstitialLoadFailedEvent", "inter_main");
        // mediationError holds one entry per failed source, so two.
        assertEquals(2, failed.getJSONArray("mediationError").length());

        // A pl_setting block adds the new unit global_inter, served only by a TopOn placement. No
        // test result is set for that placement, so ATSDK fills it with its default revenue.
        MCUnityPlugin.setGlobalConfig("{\"pl_setting\":{\"global_inter\":{\"group\":[{\"topon\":\"topon_global_inter\"}]}}}");
        MCUnityPlugin.loadInterstitial("global_inter");
        JSONObject loaded = awaitEvent("OnInterstitialLoadedEvent", "global_inter");
        assertEquals("topon_global_inter", loaded.getString("mediationPlacementId"));

        // A config without pl_setting must be refused with a logged message.
        MCUnityPlugin.setGlobalConfig("{\"init_timeout\":3000}");
        assertTrue(loggedContaining("velvatra_unity", "'pl_setting' no found"));
    }

    @Test
    public void bannerAndMrecAreLaidOutShownAndDestroyed() throws Exception {
        initialize();
        ViewGroup content = activity.findViewById(android.R.id.content);
        // Three views are created: a banner at a named position, an MRec at 10,20, and a
        // cross-promo ad with position and size arguments.
        MCUnityPlugin.createBanner("banner_main", "bottom_center");
        MCUnityPlugin.createMRec("mrec_main", 10, 20);
        MCUnityPlugin.createCrossPromoAd("promo_main", 0, 100, 320, 50, 0);
        awaitEvent("OnBannerAdLoadedEvent", "banner_main");
        awaitEvent("OnMRecAdLoadedEvent", "mrec_main");
        awaitEvent("OnCrossPromoAdLoadedEvent", "promo_main");
        // findAdView returns the first MCAdView found depth-first, which is taken here to be the
        // banner.
        MCAdView banner = findAdView(content);
        assertNotNull(banner);

        // "#FF0000" should become the opaque ARGB value 0xFFFF0000 checked below.
        MCUnityPlugin.setBannerBackgroundColor("banner_main", "#FF0000");
        MCUnityPlugin.setBannerWidth("banner_main", 300);
        MCUnityPlugin.showBanner("banner_main");
        // Stopping then restarting auto refresh must not stop the banner from showing.
        MCUnityPlugin.stopBannerAutoRefresh("banner_main");
        MCUnityPlugin.startBannerAutoRefresh("banner_main");
        MCUnityPlugin.updateBannerPosition("banner_main", "top_center");
        // The layout and visibility calls take effect asynchronously, so visibility is polled.
        TestSupport.waitFor("banner shown", () -> banner.getVisibility() == View.VISIBLE);
        JSONObject layout = new JSONObject(MCUnityPlugin.getBannerLayout("banner_main"));

        assertEquals(0xFFFF0000, ((ColorDrawable) banner.getBackground()).getColor());
        // The layout JSON reports the width as the string "300".
        assertEquals("300", layout.getString("width"));
        assertTrue(new JSONObject(MCUnityPlugin.getMRecLayout("mrec_main")).has("origin_x"));

        MCUnityPlugin.hideBanner("banner_main");
        // Hiding sets the view to GONE, and destroying detaches it from its parent; both are
        // polled.
        TestSupport.waitFor("banner hidden", () -> banner.getVisibility() == View.GONE);
        MCUnityPlugin.destroyBanner("banner_main");
        TestSupport.waitFor("banner removed", () -> banner.getParent() == null);
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void aTabletBannerReportsUnderTheBannerEventNames() throws Exception {
        initialize();
        MCUnityPlugin.createBanner("banner_main", "bottom_center");

        awaitEvent("OnBannerAdLoadFinishedEvent", "banner_main");
        MCUnityPlugin.showBanner("banner_main");
        awaitEvent("OnBannerAdDisplayedEvent", "banner_main");
    }

    @Test
    public void bannerExtraParametersSetBeforeCreateReachItsLoadInfos() throws Exception {
        initialize();
        // Parameters set before the banner exists must still reach each of its load infos when it
        // is created.
        MCUnityPlugin.setBannerExtraParameter("banner_main", "game_key", "game_value");
        MCUnityPlugin.setBannerExtraParameter("banner_main", "adaptive_banner", "false");
        MCUnityPlugin.createBanner("banner_main", "bottom_center");
        awaitEvent("OnBannerAdLoadedEvent", "banner_main");

        for (MCLoadInfo loadInfo : findAdView(activity.findViewById(android.R.id.content)).getLoadConfig().getLoadInfoList()) {
            Map<String, String> extra = loadInfo.getExtraParameter();
            assertEquals("game_value", extra.get("game_key"));
            assertEquals("false", extra.get("adaptive_banner"));
            // allow_pause_auto_refresh_immediately must read "true" in every load info even though
            // the test never set it.
            assertEquals("true", extra.get("allow_pause_auto_refresh_immediately"));
        }
    }

    /**
     * Depth-first walk of the view tree that returns the first MCAdView found, or null if there is
     * none.
     */
    private static MCAdView findAdView(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof MCAdView) {
                return (MCAdView) child;
            }
            if (child instanceof ViewGroup) {
                MCAdView found = findAdView((ViewGroup) child);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void isMutedIsFalseUntilTheGameSetsIt() {
        // Nothing in this test calls setMuted before the check.
        assertFalse(MCUnityPlugin.isMuted());
    }

    @Test
    public void settingsAndHelpersReachTheSdk() throws Exception {
        // Every setting is made before initialize, so the checks below show they were kept and
        // applied once the SDK started.
        MCUnityPlugin.setUserId("unity-user");
        MCUnityPlugin.setHasUserConsent(true);
        MCUnityPlugin.setIsAgeRestrictedUser(true);
        MCUnityPlugin.setDoNotSell(true);
        MCUnityPlugin.setMuted(true);
        MCUnityPlugin.setVerboseLogging(true);
        MCUnityPlugin.setCustomRule("{\"channel\":\"unity\"}");
        initialize();

        assertTrue(AppLovinPrivacySettings.isDoNotSell(activity));
        // Muting is expected to reach the AdMob init manager as Boolean.TRUE.
        assertEquals(Boolean.TRUE, AdMobATInitManager.getInstance().getAdmobAppMuted());
        assertEquals("unity-user", AppLovinSdk.getInstance(activity).getSettings().getUserIdentifier());
        // The JSON custom rule must land in ATSDK's custom map under the key channel.
        assertEquals("unity", ATSDK.getCustomMap().get("channel"));
        assertTrue(MCUnityPlugin.isMuted());
        assertTrue(MCUnityPlugin.isVerboseLoggingEnabled());
        assertFalse(MCUnityPlugin.isTablet());
        // The build fingerprint is swapped so isPhysicalDevice is checked both ways.
        ShadowBuild.setFingerprint("generic/sdk_gphone64/emu64a:15");
        assertFalse(MCUnityPlugin.isPhysicalDevice());
        ShadowBuild.setFingerprint("brand/phone/device:15/release-keys");
        assertTrue(MCUnityPlugin.isPhysicalDevice());
        assertEquals(activity.getResources().getDisplayMetrics().density, MCUnityPlugin.getScreenDensity(), 0);
        // For a width of 320 the adaptive banner height is expected to be 50.
        assertEquals(50f, MCUnityPlugin.getAdaptiveBannerHeight(320), 0);
        // The debugger show counter is compared before and after, rather than against a fixed
        // value, so earlier opens do not matter.
        int opened = AppLovinSdk.getInstance(activity).getMediationDebuggerShowCount();
        MCUnityPlugin.showMediationDebugger(2);
        assertEquals(opened + 1, AppLovinSdk.getInstance(activity).getMediationDebuggerShowCount());
        // Verbose logging is switched back off because setUp does not reset it by reflection.
        MCUnityPlugin.setVerboseLogging(false);
    }

    /**
     * Reads a private static field by name through reflection; a field name that does not exist
     * throws NoSuchFieldException.
     */
    private static Object getStatic(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }

    /**
     * Writes a private static field by name through reflection, bypassing its access modifier.
     */
    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
