/*
 * Robolectric tests for VELVATRA's init of MAX and TopOn, the global settings it passes to both
 * SDKs, the local-broadcast load report and the per-source mediation debugger. The init helper
 * turns the init callback into a list holding the success ids and the failure map. Each test reads
 * state back from the SDK test shims to check that a setting or action reached the right SDK, with
 * MAX as mediation id 2 and TopOn as id 1.
 */
package com.velvatra.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.anythink.core.api.ATSDK;
import com.anythink.debug.api.ATDebuggerUITest;
import com.anythink.network.admob.AdMobATInitManager;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkSettings;
import com.velvatra.TestSupport;
import com.velvatra.TestSupport.Recorder;
import com.velvatra.adapter.max.MaxLoadInfo;
import com.velvatra.adapter.max.MaxMCMediationAdapter;
import com.velvatra.adapter.max.MaxMediationInfo;
import com.velvatra.adapter.topon.TopOnLoadInfo;
import com.velvatra.adapter.topon.TopOnMediationInfo;
import com.velvatra.core.api.InitializationStatus;
import com.velvatra.core.api.MCMediationConfig;
import com.velvatra.core.api.VELVATRA;
import com.velvatra.interstitial.api.MCInterstitialAd;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Initialisation of both sources, the global settings reaching their SDKs, the load report and the
 * mediation debuggers.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkSettingsTest {

    /**
     * The Robolectric application context shared by init, ads and the broadcast receiver.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Resets SDK state only; each test initialises the sources it needs.
        TestSupport.resetSdk();
    }

    /**
     * Blocks until the init callback runs, then returns two items: index 0 the list of ids that
     * initialised, index 1 the map of failure messages by id.
     */
    private List<Object> init(MCMediationConfig config) throws Exception {
        final List<Object> result = new ArrayList<>();
        VELVATRA.init(context, config, (successList, failMap) -> {
            result.add(successList);
            result.add(failMap);
        });
        TestSupport.waitFor("init", () -> !result.isEmpty());
        return result;
    }

    @Test
    public void bothSourcesInitialise() throws Exception {
        List<Object> result = init(new MCMediationConfig.Builder()
                .addMediationInfo(new MaxMediationInfo("sdk-key"))
                .addMediationInfo(new TopOnMediationInfo("app-id", "app-key")).build());

        // Both ids succeed and the failure map is empty.
        List<?> successes = (List<?>) result.get(0);
        assertEquals(2, successes.size());
        assertTrue(successes.containsAll(Arrays.asList(1, 2)));
        assertEquals(Collections.emptyMap(), result.get(1));
    }

    @Test
    public void emptyKeysAreReportedAsFailed() throws Exception {
        // An empty MAX sdk key and an empty TopOn app key.
        List<Object> result = init(new MCMediationConfig.Builder()
                .addMediationInfo(new MaxMediationInfo(""))
                .addMediationInfo(new TopOnMediationInfo("app-id", "")).build());

        Map<?, ?> failures = (Map<?, ?>) result.get(1);
        assertEquals(Collections.emptyList(), result.get(0));
        // Failures are keyed by mediation id and carry each adapter's own message; TopOn's names
        // the app id and the empty key.
        assertEquals("Please check sdkKey, it can not be empty", failures.get(2));
        assertEquals("Please Check AppId:app-id and AppKey:, can not be empty", failures.get(1));
    }

    @Test
    public void aTopOnLoadAfterAFailedTopOnInitFailsAtOnce() throws Exception {
        // TopOn's app id is empty, so its init fails before the load.
        init(new MCMediationConfig.Builder().addMediationInfo(new TopOnMediationInfo("", "app-key")).build());
        MCInterstitialAd ad = new MCInterstitialAd(context, TestSupport.loadConfig(new TopOnLoadInfo("after-failed-init")));
        Recorder recorder = new Recorder();
        ad.setListener(recorder);
        ad.setAdExListener(recorder);

        ad.loadAd();
        TestSupport.waitFor("load finished", () -> recorder.has("finished"));

        // The load fails without waiting on the SDK: only load failed then finished are recorded,
        // and the placement's error carries code -5204.
        assertEquals(Arrays.asList("load failed", "finished"), recorder.events);
        assertEquals(-5204, recorder.lastError.getAdapterErrorMap().get("after-failed-init").getErrorCode());
    }

    @Test
    public void aMaxAdapterAskedAgainWhileInitialisingStillAnswersTheFirstCaller() throws Exception {
        // Clears AppLovinSdk's static instance by reflection so the adapter sees an SDK that is
        // not yet initialised.
        Field sdk = AppLovinSdk.class.getDeclaredField("sInstance");
        sdk.setAccessible(true);
        sdk.set(null, null);
        MaxMCMediationAdapter adapter = new MaxMCMediationAdapter();
        List<InitializationStatus> first = Collections.synchronizedList(new ArrayList<InitializationStatus>());
        List<InitializationStatus> second = Collections.synchronizedList(new ArrayList<InitializationStatus>());

        // The second initSDK arrives while the first is under way; the first caller gets success
        // and the second is told INITIALIZING.
        adapter.initSDK(context, new MaxMediationInfo("sdk-key"), (status, message) -> first.add(status));
        adapter.initSDK(context, new MaxMediationInfo("sdk-key"), (status, message) -> second.add(status));
        TestSupport.waitFor("first caller answered", () -> !first.isEmpty());

        assertEquals(Collections.singletonList(InitializationStatus.INITIALIZED_SUCCESS), first);
        assertEquals(Collections.singletonList(InitializationStatus.INITIALIZING), second);
    }

    @Test
    public void settingsReachBothSdks() throws Exception {
        // Every global setting is made before the sources initialise, so init must carry each one
        // into the SDKs.
        VELVATRA.setMuted(true);
        VELVATRA.setUserId("user-42");
        VELVATRA.setHasUserConsent(true);
        VELVATRA.setIsAgeRestrictedUser(true);
        VELVATRA.setDoNotSell(true);
        VELVATRA.setLogDebug(true);
        Map<String, Object> rules = new HashMap<>();
        rules.put("channel", "store-a");
        // A null value sits beside a real one; the assertions check only that the real entry
        // arrives.
        rules.put("campaign", null);
        VELVATRA.setCustomRule(rules);
        TestSupport.initBothSources();
        AppLovinSdkSettings maxSettings = AppLovinSdk.getInstance(context).getSettings();

        assertTrue(maxSettings.isMuted());
        assertEquals("user-42", maxSettings.getUserIdentifier());
        assertTrue(maxSettings.isVerboseLoggingEnabled());
        assertTrue(AppLovinPrivacySettings.hasUserConsent(context));
        assertTrue(AppLovinPrivacySettings.isAgeRestrictedUser(context));
        assertTrue(AppLovinPrivacySettings.isDoNotSell(context));
        // TopOn's mute reaches the AdMob network through TopOn's AdMob init manager.
        assertEquals(Boolean.TRUE, AdMobATInitManager.getInstance().getAdmobAppMuted());
        assertTrue(ATSDK.isNetworkLogDebug());
        // With consent given, TopOn's GDPR data level reads 0.
        assertEquals(0, ATSDK.getGDPRDataLevel(context));
        assertEquals("store-a", ATSDK.getCustomMap().get("channel"));
        // The user id is also put in TopOn's custom map under user_id.
        assertEquals("user-42", ATSDK.getCustomMap().get("user_id"));
        // The log flag is global, so it is turned off before the test ends.
        VELVATRA.setLogDebug(false);
    }

    @Test
    public void loadIsReportedByLocalBroadcast() throws Exception {
        TestSupport.initBothSources();
        final List<String> reports = new ArrayList<>();
        // Collects the data extra of every local broadcast with action anythink_log_agent.
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                reports.add(intent.getStringExtra("anythink_log_agent_data"));
            }
        }, new IntentFilter("anythink_log_agent"));
        MCInterstitialAd ad = new MCInterstitialAd(context,
                TestSupport.loadConfig(new MaxLoadInfo("report-max"), new TopOnLoadInfo("report-topon")));
        Recorder recorder = new Recorder();
        ad.setAdExListener(recorder);

        ad.loadAd();
        // Waits for both a report and the finished event, so the report covers the whole round.
        TestSupport.waitFor("load report", () -> !reports.isEmpty() && recorder.has("finished"));
        JSONObject report = new JSONObject(reports.get(0));

        assertEquals("3", report.getString("msg"));
        // msg1 lists each source as mediation id to placement id, in the order of the load config.
        assertEquals("[{\"2\":\"report-max\"},{\"1\":\"report-topon\"}]", report.getString("msg1"));
        assertEquals("-1", report.getString("msg2"));
        assertEquals("2", report.getString("msg4"));
    }

    @Test
    public void mediationDebuggerOpensForTheChosenSource() throws Exception {
        TestSupport.initBothSources();
        int maxOpened = AppLovinSdk.getInstance(context).getMediationDebuggerShowCount();
        int topOnOpened = ATDebuggerUITest.getOpenCount();

        // Id 2 opens only the MAX debugger; the TopOn count stays put.
        VELVATRA.showMediationDebugger(2);
        assertEquals(maxOpened + 1, AppLovinSdk.getInstance(context).getMediationDebuggerShowCount());
        assertEquals(topOnOpened, ATDebuggerUITest.getOpenCount());

        // Id 1 opens the TopOn debugger.
        VELVATRA.showMediationDebugger(1);
        assertEquals(topOnOpened + 1, ATDebuggerUITest.getOpenCount());
    }
}
