/*
 * Robolectric tests that drive interstitial, rewarded and app-open ads through MCInterstitialAd,
 * MCRewardedAd and MCAppOpenAd, each with a MAX and a TopOn load info. Each test builds the ad and
 * attaches a TestSupport Recorder as its listener. It then loads and blocks in TestSupport.waitFor
 * until the recorder holds the expected event, because loads and shows complete through callbacks.
 * The SDK test shims set each unit's fill, error and revenue, so the order of shows and the
 * reported revenue can be asserted. Setup resets the SDKs and initialises both sources before
 * every test.
 */
package com.velvatra.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.FrameLayout;

import com.anythink.core.api.ATSDK;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.applovin.sdk.AppLovinSdk;
import com.velvatra.TestSupport;
import com.velvatra.TestSupport.Recorder;
import com.velvatra.adapter.max.MaxLoadInfo;
import com.velvatra.adapter.topon.TopOnLoadInfo;
import com.velvatra.core.api.MCAdStatusInfo;
import com.velvatra.core.api.MCAdapterError;
import com.velvatra.interstitial.api.MCInterstitialAd;
import com.velvatra.reward.api.MCRewardedAd;
import com.velvatra.splash.api.MCAppOpenAd;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Interstitial, rewarded and app-open ads from both sources, through the public ad classes.
 */
@RunWith(RobolectricTestRunner.class)
public class FullscreenAdTest {

    /**
     * A real activity built and set up by Robolectric before each test; shows and the app-open
     * container need one.
     */
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // Clears SDK state left by an earlier test and initialises MAX and TopOn again, so each
        // test starts from fresh sources.
        TestSupport.resetSdk();
        TestSupport.initBothSources();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void interstitialFromBothSourcesLoadsAndShowsBestFirst() throws Exception {
        // A null code and message with a revenue makes the unit fill at that revenue; MAX's 0.004
        // beats TopOn's 0.002, so MAX is expected to show first.
        AppLovinSdk.setTestAdUnitResult("inter-max", null, null, 0.004);
        ATSDK.setTestPlacementResult("inter-topon", null, null, 0.002);
        MCInterstitialAd ad = new MCInterstitialAd(RuntimeEnvironment.getApplication(),
                TestSupport.loadConfig(new MaxLoadInfo("inter-max"), new TopOnLoadInfo("inter-topon")));
        Recorder recorder = new Recorder();
        ad.setListener(recorder);
        ad.setRevenueListener(recorder);
        ad.setAdExListener(recorder);

        ad.loadAd();
        // Status is read only after the round's finished event, so both ads are already counted.
        TestSupport.waitFor("load finished", () -> recorder.has("finished"));
        MCAdStatusInfo status = ad.checkStatusInfo();

        assertTrue(ad.isReady());
        assertTrue(status.isReady());
        assertFalse(status.isLoading());
        assertEquals(2, status.getAdInfoList().size());

        // The number in each event is the mediation id, 2 for MAX and 1 for TopOn, as the error
        // map assertions in the failure test confirm; the first show takes the higher-revenue MAX
        // ad and the second takes the remaining TopOn ad.
        ad.showAd(activity, null);
        TestSupport.waitFor("first ad hidden", () -> recorder.has("hidden 2"));
        ad.showAd(activity, null);
        TestSupport.waitFor("second ad hidden", () -> recorder.has("hidden 1"));

        assertTrue(recorder.events.indexOf("displayed 2") < recorder.events.indexOf("hidden 2"));
        assertTrue(recorder.has("revenue 2 0.004"));
        assertTrue(recorder.has("displayed 1"));
        assertTrue(recorder.has("revenue 1 0.002"));
        // Each show consumes its ad, so after two shows nothing is left ready.
        assertFalse(ad.isReady());
    }

    @Test
    public void rewardedFromBothSourcesGrantsTheReward() throws Exception {
        // No test results are set, so both units fill on the shims' defaults; only the counts of
        // ads, revenues and rewards are checked, not the order.
        MCRewardedAd ad = new MCRewardedAd(RuntimeEnvironment.getApplication(),
                TestSupport.loadConfig(new MaxLoadInfo("reward-max"), new TopOnLoadInfo("reward-topon")));
        Recorder recorder = new Recorder();
        ad.setListener(recorder);
        ad.setRevenueListener(recorder);
        ad.setAdExListener(recorder);

        ad.loadAd();
        TestSupport.waitFor("load finished", () -> recorder.has("finished"));
        assertEquals(2, ad.checkStatusInfo().getAdInfoList().size());

        for (int shown = 1; shown <= 2; shown++) {
            // Cleared on each pass, so the check below proves this show granted its own reward.
            recorder.lastReward = null;
            ad.showAd(activity, null);
            // shown changes in the loop, so a final copy is captured for the lambda; the wait ends
            // when the number of hidden events reaches this pass.
            final int hidden = shown;
            TestSupport.waitFor("rewarded ad hidden", () -> recorder.events.stream().filter(e -> e.startsWith("hidden")).count() == hidden);
            assertTrue(recorder.lastReward != null);
        }

        assertTrue(recorder.has("displayed 1") && recorder.has("displayed 2"));
        assertTrue(recorder.events.stream().filter(e -> e.startsWith("revenue")).count() == 2);
        // One rewarded event per show.
        assertEquals(2, recorder.events.stream().filter(e -> e.equals("rewarded")).count());
    }

    @Test
    public void aMaxRewardedUnitFillsAgainAfterItsAdIsDestroyed() throws Exception {
        // Each round builds a new ad on the same MAX unit; the second round passes only if the
        // unit fills again after the first round's destroy.
        for (int round = 0; round < 2; round++) {
            MCRewardedAd ad = new MCRewardedAd(RuntimeEnvironment.getApplication(),
                    TestSupport.loadConfig(new MaxLoadInfo("reward-again-max")));
            Recorder recorder = new Recorder();
            ad.setListener(recorder);

            ad.loadAd();
            TestSupport.waitFor("rewarded ad loaded", () -> recorder.has("loaded 2"));
            ad.destroy();
        }
    }

    @Test
    public void aLoadThatFillsAfterDestroyReleasesItsAd() throws Exception {
        // getInstance returns the SDK's rewarded ad for this unit id, so the test can look at the
        // same object the adapter loads into.
        MaxRewardedAd sdkAd = MaxRewardedAd.getInstance("reward-destroyed-max", null, null);
        MCRewardedAd ad = new MCRewardedAd(RuntimeEnvironment.getApplication(),
                TestSupport.loadConfig(new MaxLoadInfo("reward-destroyed-max")));
        Recorder recorder = new Recorder();
        ad.setAdExListener(recorder);

        ad.loadAd();
        // destroy runs before the fill arrives; the finished event still comes, and the
        // late-filled SDK ad must be left not ready.
        ad.destroy();
        TestSupport.waitFor("load finished", () -> recorder.has("finished"));

        assertFalse(sdkAd.isReady());
    }

    @Test
    public void failedSourcesReportTheirErrorsByPlacement() throws Exception {
        // Both sources are set to fail, MAX with code 204 and TopOn with the string code "4001".
        AppLovinSdk.setTestAdUnitResult("fail-max", 204, "no fill", 0);
        ATSDK.setTestPlacementResult("fail-topon", "4001", "topon no fill", 0);
        MCInterstitialAd ad = new MCInterstitialAd(RuntimeEnvironment.getApplication(),
                TestSupport.loadConfig(new MaxLoadInfo("fail-max"), new TopOnLoadInfo("fail-topon")));
        Recorder recorder = new Recorder();
        ad.setListener(recorder);
        ad.setAdExListener(recorder);

        ad.loadAd();
        TestSupport.waitFor("load finished", () -> recorder.has("finished"));

        assertTrue(recorder.has("load failed"));
        // The overall error carries the generic load-failure code. The per-source errors are keyed
        // by placement id and keep each source's own id and code, with TopOn's string parsed to
        // 4001.
        assertEquals(MCAdapterError.AD_LOAD_FAILED.getErrorCode(), recorder.lastError.getCode());
        Map<String, MCAdapterError> errors = recorder.lastError.getAdapterErrorMap();
        assertEquals(2, errors.get("fail-max").getMediationId());
        assertEquals(204, errors.get("fail-max").getErrorCode());
        assertEquals(1, errors.get("fail-topon").getMediationId());
        assertEquals(4001, errors.get("fail-topon").getErrorCode());
        assertFalse(ad.isReady());
    }

    @Test
    public void appOpenShowsFromMaxAndTopOnSplashShowsInTheContainer() throws Exception {
        // The container is placed in the activity so the TopOn splash view has a parent to attach
        // to.
        FrameLayout container = new FrameLayout(activity);
        activity.setContentView(container);
        AppLovinSdk.setTestAdUnitResult("open-max", null, null, 0.003);
        ATSDK.setTestPlacementResult("splash-topon", null, null, 0.001);
        MCAppOpenAd ad = new MCAppOpenAd(RuntimeEnvironment.getApplication(),
                TestSupport.loadConfig(new MaxLoadInfo("open-max"), new TopOnLoadInfo("splash-topon")));
        Recorder recorder = new Recorder();
        ad.setListener(recorder);
        ad.setAdExListener(recorder);

        ad.loadAd();
        TestSupport.waitFor("load finished", () -> recorder.has("finished"));
        // MAX wins on 0.003 against 0.001, so the first show is the MAX app-open ad.
        ad.showAd(activity, container, null);
        TestSupport.waitFor("MAX app open hidden", () -> recorder.has("hidden 2"));
        // The second show draws the TopOn splash into the container.
        ad.showAd(activity, container, null);
        TestSupport.waitFor("TopOn splash displayed", () -> recorder.has("displayed 1"));

        assertTrue(recorder.has("displayed 2"));
        // While displayed, the splash is a single child view of the container.
        assertEquals(1, container.getChildCount());
        // Advances the main looper's clock by five seconds so the splash ends on its own; it then
        // reports hidden and removes its view.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertTrue(recorder.has("hidden 1"));
        assertEquals(0, container.getChildCount());
    }
}
