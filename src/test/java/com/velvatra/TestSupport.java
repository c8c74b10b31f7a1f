/*
 * Test helpers around an SDK whose state is shared by the whole process. resetSdk uses reflection
 * to clear the singletons and adapter flags that would otherwise outlive a test. initBothSources
 * then initialises MAX and TopOn, and waitFor drives Robolectric's paused main looper while worker
 * threads deliver results. Recorder turns every callback into a text line that tests search for.
 */
package com.velvatra;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.velvatra.adapter.max.MaxMediationInfo;
import com.velvatra.adapter.topon.TopOnMediationInfo;
import com.velvatra.banner.api.MCAdViewAdListener;
import com.velvatra.core.api.MCAdExListener;
import com.velvatra.core.api.MCAdInfo;
import com.velvatra.core.api.MCAdRevenueListener;
import com.velvatra.core.api.MCError;
import com.velvatra.core.api.MCLoadConfig;
import com.velvatra.core.api.MCLoadInfo;
import com.velvatra.core.api.MCMediationConfig;
import com.velvatra.core.api.MCNativeAdView;
import com.velvatra.core.api.MCReward;
import com.velvatra.core.api.VELVATRA;
import com.velvatra.core.loading.AdExecutor;
import com.velvatra.nativead.api.MCNativeAdListener;
import com.velvatra.reward.api.MCRewardedAdListener;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Shared by the tests: resets the process-wide SDK state between tests and waits for events that
 * arrive through the main looper and the SDK's worker threads.
 */
public final class TestSupport {

    private TestSupport() {
    }

    /**
     * Forgets the SDK's singletons and the adapters' process-wide init state, as a new process
     * would.
     */
    public static void resetSdk() throws Exception {
        // Reflection is needed because these are private static fields. If a field is renamed,
        // getDeclaredField throws NoSuchFieldException and the test setup fails.
        setStatic(AdExecutor.class, "instance", null);
        ((Map<?, ?>) getStatic(Class.forName("com.velvatra.core.loading.MediationManager"), "instances")).clear();
        // Both adapter classes are reset the same way: their initialized AtomicBoolean is set to
        // false in place, and their hasInit field is overwritten.
        for (String adapter : new String[]{"com.velvatra.adapter.max.MaxMCMediationAdapter", "com.velvatra.adapter.topon.TopOnMCMediationAdapter"}) {
            Class<?> type = Class.forName(adapter);
            ((AtomicBoolean) getStatic(type, "initialized")).set(false);
            setStatic(type, "hasInit", false);
        }
        setStatic(Class.forName("com.velvatra.adapter.max.MaxMCMediationAdapter"), "sAppLovinSdk", null);
    }

    /**
     * Initialises MAX and TopOn with non-empty keys and waits for the result.
     */
    public static void initBothSources() throws Exception {
        // The callback adds its success list whatever that list holds, so the wait ends when init
        // reports back, even if a source failed.
        final List<Object> done = new ArrayList<>();
        VELVATRA.init(RuntimeEnvironment.getApplication(), new MCMediationConfig.Builder()
                .addMediationInfo(new MaxMediationInfo("test-sdk-key"))
                .addMediationInfo(new TopOnMediationInfo("test-app-id", "test-app-key"))
                .build(), (successList, failMap) -> done.add(successList));
        waitFor("init", () -> !done.isEmpty());
    }

    public static MCLoadConfig loadConfig(MCLoadInfo... loadInfos) {
        // The cache count equals the number of load infos, so two load infos give a cache count of
        // 2.
        return new MCLoadConfig.Builder().setLoadInfoList(Arrays.asList(loadInfos)).setCacheCount(loadInfos.length).build();
    }

    /**
     * Runs the main looper until the condition holds; fails after ten seconds.
     */
    public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        // The deadline is wall-clock time, so a wait counts real sleeps, not looper time.
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end) {
            // Idling first runs the work posted to the main thread, such as callbacks, before the
            // condition is checked.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            // The short sleep lets the SDK's other threads make progress between idles.
            Thread.sleep(5);
        }
        // fail throws an AssertionError, so a timeout ends the test and names the event it was
        // waiting for.
        fail("timed out waiting for " + what);
    }

    static Object getStatic(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        // A null receiver reads the static field.
        return field.get(null);
    }

    static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /**
     * Records every callback of an ad as a short line ("loaded 2", "revenue 0.5", "hidden", ...).
     */
    public static final class Recorder implements MCRewardedAdListener, MCAdViewAdListener, MCAdRevenueListener,
            MCAdExListener, MCNativeAdListener {
        /**
         * The list is synchronized and the fields are volatile because callbacks may arrive on
         * threads other than the test's.
         */
        public final List<String> events = Collections.synchronizedList(new ArrayList<String>());
        public volatile MCAdInfo lastAdInfo;
        public volatile MCError lastError;
        public volatile MCReward lastReward;
        public volatile MCNativeAdView lastNativeAdView;

        /**
         * Matches whole lines only, so has("loaded 1") does not match "loaded 12".
         */
        public boolean has(String event) {
            return events.contains(event);
        }

        public void onAdLoaded(MCAdInfo adInfo) {
            lastAdInfo = adInfo;
            events.add("loaded " + adInfo.getMediationId());
        }

        /**
         * The native overload keeps the view, then records the same "loaded" line as the other
         * formats.
         */
        public void onAdLoaded(MCNativeAdView nativeAdView, MCAdInfo adInfo) {
            lastNativeAdView = nativeAdView;
            onAdLoaded(adInfo);
        }

        public void onAdLoadFailed(MCError error) {
            lastError = error;
            events.add("load failed");
        }

        public void onAdDisplayed(MCAdInfo adInfo) {
            events.add("displayed " + adInfo.getMediationId());
        }

        public void onAdDisplayFailed(MCAdInfo adInfo, MCError error) {
            lastError = error;
            events.add("display failed");
        }

        public void onAdClicked(MCAdInfo adInfo) {
            events.add("clicked");
        }

        public void onAdHidden(MCAdInfo adInfo) {
            events.add("hidden " + adInfo.getMediationId());
        }

        public void onAdExpanded(MCAdInfo adInfo) {
            events.add("expanded");
        }

        public void onAdCollapsed(MCAdInfo adInfo) {
            events.add("collapsed");
        }

        public void onUserRewarded(MCAdInfo adInfo, MCReward reward) {
            lastReward = reward;
            events.add("rewarded");
        }

        public void onRewardedVideoStarted(MCAdInfo adInfo) {
            events.add("video started");
        }

        public void onRewardedVideoCompleted(MCAdInfo adInfo) {
            events.add("video completed");
        }

        public void onAdRevenuePaid(MCAdInfo adInfo) {
            // The line carries the mediation id and the revenue; for example, "revenue 2 0.5" is
            // an ad from mediation 2 that paid 0.5.
            events.add("revenue " + adInfo.getMediationId() + " " + adInfo.getRevenue());
        }

        public void onAdLoadFinished() {
            events.add("finished");
        }
    }
}
