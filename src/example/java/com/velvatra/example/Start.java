package com.velvatra.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;
import com.velvatra.unitybridge.MCUnityPlugin;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * The start: plays the Unity game's part against the bridge, as the game's C# would call it.
 * Android is hosted by Robolectric, which runs code only through its JUnit runner, so main()
 * hands this class to that runner. The UnitySendMessage lines that the Unity stand-in prints are
 * the program's output; the full-screen revenue events arrive at the BackgroundCallback.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Start.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        // The exit status is 0 only when play() passed, so scripts can tell a failed run.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void play() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The bridge reads UnityPlayer.currentActivity; set it before any bridge call, or work
        // meant for the UI thread is only logged and dropped.
        UnityPlayer.currentActivity = activity;

        MCUnityPlugin.initializeSdk(json -> System.out.println("BackgroundCallback: " + json));
        // Loads are started only after initialisation has been seen to finish.
        runUntil(MCUnityPlugin::isInitialized);

        MCUnityPlugin.loadInterstitial("inter_main");
        runUntil(() -> MCUnityPlugin.isInterstitialReady("inter_main"));
        MCUnityPlugin.showInterstitial("inter_main", "level_end", null);
        settle();

        MCUnityPlugin.loadRewardedAd("reward_main");
        runUntil(() -> MCUnityPlugin.isRewardedAdReady("reward_main"));
        MCUnityPlugin.showRewardedAd("reward_main", "double_coins", null);
        settle();

        MCUnityPlugin.loadAppOpenAd("appopen_main");
        runUntil(() -> MCUnityPlugin.isAppOpenAdReady("appopen_main"));
        MCUnityPlugin.showAppOpenAd("appopen_main", null, null);
        settle();
        // a splash stays on screen for its five seconds before it is hidden
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        settle();

        MCUnityPlugin.createBanner("banner_main", "bottom_center");
        MCUnityPlugin.showBanner("banner_main");
        settle();
        System.out.println("Banner layout: " + MCUnityPlugin.getBannerLayout("banner_main"));
    }

    /** Lets the main looper run until the condition holds, for ten seconds at most. */
    private static void runUntil(BooleanSupplier condition) {
        // Unlike a test wait, this gives up silently after ten seconds and play() carries on.
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            settle(10);
        }
    }

    /** Lets the main looper and the bridge's event threads run for a moment. */
    private static void settle() {
        settle(500);
    }

    private static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        // A do-while, so the looper is idled at least once even for zero milliseconds.
        do {
            // Robolectric's main looper runs only when this thread idles it; posted callbacks wait
            // until then.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                // Sleeping lets the bridge's worker threads progress between idles.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // Restores the interrupt flag and stops waiting early.
                Thread.currentThread().interrupt();
                return;
            }
        } while (System.currentTimeMillis() < end);
    }
}
