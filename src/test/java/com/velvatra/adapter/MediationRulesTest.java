/*
 * Robolectric tests for how sources are chosen and paced during a load. The shown ad is the best
 * by revenue times weight, and TopOn placements get win or loss notices, which are read through
 * NoticeUtils. Request and cache counts bound a round, and a source that never answers is dropped
 * after the next-ad interval. Tests that need such a source register SilentMediationInfo, whose
 * SilentAdapter succeeds at init and ignores every load. Time-out tests advance the Robolectric
 * main looper by hand, so the interval runs on a fake clock. One test calls MaxUtil directly on a
 * hand-built MaxAd.
 */
package com.velvatra.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import com.anythink.core.api.ATSDK;
import com.anythink.core.api.NoticeUtils;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.sdk.AppLovinSdk;
import com.velvatra.TestSupport;
import com.velvatra.TestSupport.Recorder;
import com.velvatra.adapter.max.MaxLoadInfo;
import com.velvatra.adapter.max.MaxMediationInfo;
import com.velvatra.adapter.max.MaxUtil;
import com.velvatra.adapter.topon.TopOnLoadInfo;
import com.velvatra.banner.api.MCBannerSize;
import com.velvatra.core.api.InitializationStatus;
import com.velvatra.core.api.MCAdapterInitListener;
import com.velvatra.core.api.MCAdapterListener;
import com.velvatra.core.api.MCLoadConfig;
import com.velvatra.core.api.MCLoadInfo;
import com.velvatra.core.api.MCMediationAdapter;
import com.velvatra.core.api.MCMediationConfig;
import com.velvatra.core.api.MCMediationInfo;
import com.velvatra.core.api.PrivacyInfo;
import com.velvatra.core.api.VELVATRA;
import com.velvatra.interstitial.api.MCInterstitialAd;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * The mediation rules that every load rests on: best by revenue x weight with win and loss
 * notices, parallel request and cache limits, the per-source time-out and the finished event.
 */
@RunWith(RobolectricTestRunner.class)
public class MediationRulesTest {

    /**
     * The Robolectric application context, used for init and for every ad.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Only resets; each test picks which sources to initialise.
        TestSupport.resetSdk();
    }

    /**
     * Attaches a fresh recorder, starts a load and blocks until the finished event, so callers
     * inspect the status and events of a completed round.
     */
    private Recorder load(MCInterstitialAd ad) throws Exception {
        Recorder recorder = new Recorder();
        ad.setListener(recorder);
        ad.setAdExListener(recorder);
        ad.loadAd();
        TestSupport.waitFor("load finished", () -> recorder.has("finished"));
        return recorder;
    }

    /**
     * Returns the notices added after the given count; callers take the count just before a show,
     * so only that show's notices are compared. The result is a subList view of the notice list.
     */
    private List<String> noticesAfter(int before) {
        List<String> notices = NoticeUtils.getNotices();
        return notices.subList(before, notices.size());
    }

    @Test
    public void bestRevenueTimesWeightIsShownAndNotified() throws Exception {
        TestSupport.initBothSources();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AppLovinSdk.setTestAdUnitResult("rule-max", null, null, 0.004);
        ATSDK.setTestPlacementResult("rule-topon", null, null, 0.002);

        // Weight 3 raises TopOn's score to 0.002 × 3 = 0.006, above MAX's 0.004, so TopOn is
        // expected to show despite its lower revenue.
        TopOnLoadInfo weighted = new TopOnLoadInfo("rule-topon");
        weighted.setWeight(3);
        MCInterstitialAd topOnWins = new MCInterstitialAd(context, TestSupport.loadConfig(new MaxLoadInfo("rule-max"), weighted));
        Recorder recorder = load(topOnWins);
        int before = NoticeUtils.getNotices().size();
        topOnWins.showAd(activity, null);
        TestSupport.waitFor("TopOn shown", () -> recorder.has("displayed 1"));
        // Exactly one notice: a win for the TopOn placement.
        assertEquals(Collections.singletonList("win rule-topon 3 4.0"), noticesAfter(before));

        // Without the weight, TopOn scores 0.002 against MAX's 0.004, so MAX shows and the TopOn
        // placement gets a single loss notice.
        MCInterstitialAd maxWins = new MCInterstitialAd(context,
                TestSupport.loadConfig(new MaxLoadInfo("rule-max"), new TopOnLoadInfo("rule-topon")));
        Recorder second = load(maxWins);
        before = NoticeUtils.getNotices().size();
        maxWins.showAd(activity, null);
        TestSupport.waitFor("MAX shown", () -> second.has("displayed 2"));
        assertEquals(Collections.singletonList("loss rule-topon 3 102 4.0"), noticesAfter(before));
    }

    @Test
    public void requestCountBoundsParallelLoadsAndCacheCountEndsTheRound() throws Exception {
        TestSupport.initBothSources();
        // The MAX unit fails and sits first in the list, so a one-at-a-time round must move past
        // it.
        AppLovinSdk.setTestAdUnitResult("limit-fail", 204, "no fill", 0);
        List<MCLoadInfo> loadInfos = Arrays.<MCLoadInfo>asList(new MaxLoadInfo("limit-fail"),
                new TopOnLoadInfo("limit-a"), new TopOnLoadInfo("limit-b"));

        // Request count 1 asks one source at a time in list order, and cache count 1 ends the
        // round once one ad is held. MAX fails, limit-a fills and limit-b is never asked, so one
        // ad is cached.
        MCInterstitialAd oneAtATime = new MCInterstitialAd(context, new MCLoadConfig.Builder()
                .setLoadInfoList(loadInfos).setRequestCount(1).setCacheCount(1).build());
        Recorder recorder = load(oneAtATime);
        assertEquals("limit-a", oneAtATime.checkStatusInfo().getAdInfoList().get(0).getMediationPlacementId());
        assertEquals(1, oneAtATime.checkStatusInfo().getAdInfoList().size());
        // The MAX failure raises no event of its own, because the round still filled.
        assertEquals(Arrays.asList("loaded 1", "finished"), recorder.events);

        // With no request count set, the TopOn requests go out together. Cache count 1 still ends
        // the round, yet both TopOn answers are kept, so the cache reaches two ads.
        MCInterstitialAd allAtOnce = new MCInterstitialAd(context, new MCLoadConfig.Builder()
                .setLoadInfoList(loadInfos).setCacheCount(1).build());
        load(allAtOnce);
        TestSupport.waitFor("every parallel request answered", () -> allAtOnce.checkStatusInfo().getAdInfoList().size() == 2);
    }

    @Test
    public void aMaxReportWithAnEventButNoAdsGivesNoWaterfall() {
        // The anonymous subclass adds a report field that holds only an event id and no ads;
        // getMediationNotifyJSONObject must give null for it.
        MaxAd ad = new MaxAd("wf-max", MaxAdFormat.INTERSTITIAL, 0.002, null, 0, null) {
            final JSONObject report = new JSONObject(Collections.singletonMap("event_id", "event-1"));
        };

        assertNull(MaxUtil.getMediationNotifyJSONObject(ad));
    }

    /** Initialises MAX and the silent source; returns a load info of the silent source. */
    private MCLoadInfo initMaxAndSilentSource() throws Exception {
        // Filled by the init callback with the success list; the wait ends once it holds anything.
        final List<Object> done = new java.util.ArrayList<>();
        VELVATRA.init(context, new MCMediationConfig.Builder()
                .addMediationInfo(new MaxMediationInfo("sdk-key"))
                .addMediationInfo(new SilentMediationInfo()).build(), (s, f) -> done.add(s));
        TestSupport.waitFor("init", () -> !done.isEmpty());
        // Mediation id 9 matches SilentMediationInfo, so loads of this info go to SilentAdapter,
        // which never answers.
        return new MCLoadInfo("silent-unit") {
            public int getMediationId() {
                return 9;
            }

            public String getMediationName() {
                return "Silent";
            }
        };
    }

    @Test
    public void aSourceThatNeverAnswersIsDroppedAfterTheInterval() throws Exception {
        MCLoadInfo silent = initMaxAndSilentSource();
        // Request count 1 with a 2000 ms interval: the silent source is asked alone, and MAX is
        // asked only when the interval runs out.
        MCInterstitialAd ad = new MCInterstitialAd(context, new MCLoadConfig.Builder()
                .setLoadInfoList(Arrays.asList(silent, new MaxLoadInfo("after-silent")))
                .setRequestCount(1).setNextAdInterval(2000).build());
        Recorder recorder = new Recorder();
        ad.setListener(recorder);
        ad.setAdExListener(recorder);

        ad.loadAd();
        // Waits until the silent source's request is in flight.
        TestSupport.waitFor("silent source asked", () -> ad.checkStatusInfo().isLoading());
        // Twenty 10 ms steps move the fake clock 200 ms, well short of the interval, and the short
        // real sleeps give other threads time to run; no event may have arrived yet.
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            Thread.sleep(5);
        }
        assertTrue(recorder.events.isEmpty());
        // Two more seconds pass the 2000 ms interval, so the silent source is dropped and the next
        // source is asked.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        TestSupport.waitFor("next source loaded", () -> recorder.has("loaded 2"));
        TestSupport.waitFor("round finished", () -> recorder.has("finished"));
        // The round finishes exactly once, even though the silent source closes by time-out rather
        // than by an answer.
        assertEquals(1, recorder.events.stream().filter("finished"::equals).count());
    }

    @Test
    public void aRoundWhoseLastOpenSourceTimesOutStillFinishes() throws Exception {
        MCLoadInfo silent = initMaxAndSilentSource();
        // MAX fails with no fill while the silent source stays open until its 1200 ms interval
        // ends.
        AppLovinSdk.setTestAdUnitResult("fail-beside-silent", 204, "no fill", 0);
        MCInterstitialAd ad = new MCInterstitialAd(context, new MCLoadConfig.Builder()
                .setLoadInfoList(Arrays.asList(silent, new MaxLoadInfo("fail-beside-silent")))
                .setNextAdInterval(1200).build());
        Recorder recorder = new Recorder();
        ad.setListener(recorder);
        ad.setAdExListener(recorder);

        ad.loadAd();
        // Each poll advances the main looper 100 ms, so the fake clock moves past 1200 ms while
        // waiting.
        TestSupport.waitFor("round finished", () -> {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            return recorder.has("finished");
        });
        // Only the finished event is recorded; no load-failed event comes when the last open
        // source ends by time-out.
        assertEquals(Collections.singletonList("finished"), recorder.events);
    }

    /** A source whose SDK initialises but never answers a load. */
    public static final class SilentMediationInfo extends MCMediationInfo {
        /**
         * Id 9 ties this info to the load info built in initMaxAndSilentSource.
         */
        public int getMediationId() {
            return 9;
        }

        public Map<String, Object> getInitParamsMap() {
            return Collections.emptyMap();
        }

        /**
         * Points the SDK at SilentAdapter by class name as the adapter for this source.
         */
        public String getMediationAdapterClass() {
            return SilentAdapter.class.getName();
        }
    }

    /**
     * Initialises at once and then ignores every load: no load method calls its listener, and
     * isAdReady is always false, so a load on it can end only through the time-out.
     */
    public static final class SilentAdapter extends MCMediationAdapter {
        public void initSDK(Context context, MCMediationInfo mediationInfo, MCAdapterInitListener listener) {
            // Reports success at once with no message, so the source counts as initialised.
            listener.onCompletion(InitializationStatus.INITIALIZED_SUCCESS, null);
        }

        public void loadNativeAd(Context context, MCLoadInfo info, MCAdapterListener listener) {
        }

        public void loadAdViewAd(Context context, MCLoadInfo info, MCBannerSize size, MCAdapterListener listener) {
        }

        public void loadInterstitialAd(Context context, MCLoadInfo info, MCAdapterListener listener) {
        }

        public void loadRewardedAd(Context context, MCLoadInfo info, MCAdapterListener listener) {
        }

        public void loadAppOpenAd(Context context, MCLoadInfo info, MCAdapterListener listener) {
        }

        public boolean isAdReady() {
            return false;
        }

        public void destroy() {
        }

        public void setLogDebug(boolean enable) {
        }

        public void setCustomMaps(Context context, Map<String, Object> map, PrivacyInfo privacyInfo) {
        }

        public void setPersonalizedAdState(int adState) {
        }
    }
}
