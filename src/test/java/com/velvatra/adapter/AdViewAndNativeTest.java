/*
 * Drives MCAdView and MCNativeAdLoader against both sources after a fresh SDK init. Each test
 * makes its own Recorder and waits on its event lines. The number after "loaded" or "displayed" is
 * the mediation id: the tests expect 2 for MAX load infos and 1 for TopOn ones.
 */
package com.velvatra.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.anythink.banner.api.ATBannerView;
import com.anythink.core.api.ATSDK;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.sdk.AppLovinSdk;
import com.velvatra.TestSupport;
import com.velvatra.TestSupport.Recorder;
import com.velvatra.adapter.max.MaxLoadInfo;
import com.velvatra.adapter.topon.TopOnLoadInfo;
import com.velvatra.banner.api.MCAdView;
import com.velvatra.banner.api.MCBannerSize;
import com.velvatra.core.api.MCAdInfo;
import com.velvatra.core.api.MCLoadConfig;
import com.velvatra.core.api.MCLoadInfo;
import com.velvatra.core.api.MCNativeAdView;
import com.velvatra.nativead.api.MCNativeAdLoader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

/**
 * Banner and MREC views and native ads, through MCAdView and MCNativeAdLoader.
 */
@RunWith(RobolectricTestRunner.class)
public class AdViewAndNativeTest {

    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // Reset comes before init, so each test starts from uninitialised sources whatever an
        // earlier test left behind.
        TestSupport.resetSdk();
        TestSupport.initBothSources();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void mrecLoadsIntoTheViewWithAutoRefreshAndExpandEvents() throws Exception {
        MCAdView adView = new MCAdView(activity, TestSupport.loadConfig(new MaxLoadInfo("mrec-max")));
        adView.setBannerSize(MCBannerSize.MREC);
        Recorder recorder = new Recorder();
        adView.setListener(recorder);
        activity.setContentView(adView);

        // Auto-refresh is stopped before the load, and the assertion below expects the new
        // MaxAdView to start with auto-refresh off.
        adView.stopAutoRefresh();
        adView.loadAd();
        TestSupport.waitFor("banner loaded", () -> recorder.has("loaded 2"));
        // The ad view puts the loaded banner in as its first and only child, as the child count
        // check confirms.
        MaxAdView bannerView = (MaxAdView) adView.getChildAt(0);

        assertEquals(1, adView.getChildCount());
        assertFalse(bannerView.isAutoRefresh());
        // Each toggle on MCAdView is expected to reach the already loaded MaxAdView at once.
        adView.startAutoRefresh();
        assertTrue(bannerView.isAutoRefresh());
        adView.stopAutoRefresh();
        assertFalse(bannerView.isAutoRefresh());

        // One click is expected to bring clicked, expanded and collapsed events. The check below
        // requires "clicked" to be the line just before "expanded".
        bannerView.performClick();
        TestSupport.waitFor("collapsed", () -> recorder.has("collapsed"));
        assertEquals("clicked", recorder.events.get(recorder.events.indexOf("expanded") - 1));
    }

    @Test
    public void topOnBannerLoadsIntoTheView() throws Exception {
        MCAdView adView = new MCAdView(activity, TestSupport.loadConfig(new TopOnLoadInfo("banner-topon")));
        Recorder recorder = new Recorder();
        adView.setListener(recorder);

        adView.loadAd();
        TestSupport.waitFor("banner loaded", () -> recorder.has("loaded 1"));

        // A TopOn banner is expected to land in the view as an ATBannerView.
        assertTrue(adView.getChildAt(0) instanceof ATBannerView);
    }

    @Test
    public void aCachedNativeWinnerIsDeliveredFilled() throws Exception {
        // The two sources get different last arguments: 0.001 for MAX and 0.005 for TopOn. The
        // test expects TopOn's ad, the higher one, to be delivered from the cache.
        AppLovinSdk.setTestAdUnitResult("native-low-max", null, null, 0.001);
        ATSDK.setTestPlacementResult("native-high-topon", null, null, 0.005);
        // One ad is requested and up to two are cached. The second loadAd must deliver the TopOn
        // ad, which shows up as "loaded 1".
        MCNativeAdLoader loader = new MCNativeAdLoader(activity, new MCLoadConfig.Builder()
                .setLoadInfoList(Arrays.<MCLoadInfo>asList(new MaxLoadInfo("native-low-max"), new TopOnLoadInfo("native-high-topon")))
                .setRequestCount(1).setCacheCount(2).build());
        Recorder recorder = new Recorder();
        loader.setNativeAdListener(recorder);
        loader.setAdExListener(recorder);

        loader.loadAd();
        TestSupport.waitFor("first round finished", () -> recorder.has("finished"));
        loader.loadAd();
        TestSupport.waitFor("cached TopOn ad delivered", () -> recorder.has("loaded 1"));

        // The expected title is the placement id followed by " title".
        assertEquals("native-high-topon title", recorder.lastAdInfo.getNativeAd().getTitle());
    }

    @Test
    public void nativeAdLoadsRendersRegistersClicksAndIsDestroyed() throws Exception {
        MCNativeAdLoader loader = new MCNativeAdLoader(activity, TestSupport.loadConfig(new TopOnLoadInfo("native-topon")));
        Recorder recorder = new Recorder();
        loader.setNativeAdListener(recorder);

        loader.loadAd();
        TestSupport.waitFor("native loaded", () -> recorder.has("loaded 1"));
        MCAdInfo adInfo = recorder.lastAdInfo;
        // No native view is handed over at load, so the test builds its own MCNativeAdView to
        // render into.
        assertNull(recorder.lastNativeAdView);

        MCNativeAdView nativeAdView = new MCNativeAdView(activity);
        loader.render(nativeAdView, adInfo);
        assertEquals("native-topon title", nativeAdView.getTitleTextView().getText().toString());
        assertEquals("native-topon call to action", nativeAdView.getCallToActionButton().getText().toString());

        FrameLayout container = new FrameLayout(activity);
        Button button = new Button(activity);
        container.addView(button);
        activity.setContentView(container);
        // Only the button is registered for clicks, so performClick on it must produce a "clicked"
        // event.
        loader.renderInGroup(Collections.<View>singletonList(button), container, adInfo);
        button.performClick();
        TestSupport.waitFor("native click", () -> recorder.has("clicked"));

        // After destroy, the ad counts as expired, and a further click must not add a second
        // "clicked" line. The looper is idled so that a late click would have shown up.
        loader.destroy(adInfo.getNativeAd());
        assertTrue(adInfo.getNativeAd().isExpired());
        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, recorder.events.stream().filter("clicked"::equals).count());
    }

    @Test
    public void nativeAdRegistersInAPlainContainerWithoutClickViews() throws Exception {
        MCNativeAdLoader loader = new MCNativeAdLoader(activity, TestSupport.loadConfig(new TopOnLoadInfo("native-plain-topon")));
        Recorder recorder = new Recorder();
        loader.setNativeAdListener(recorder);
        loader.loadAd();
        TestSupport.waitFor("native loaded", () -> recorder.has("loaded 1"));

        FrameLayout container = new FrameLayout(activity);
        ImageView cover = new ImageView(activity);
        cover.setTag("cover");
        container.addView(cover);
        activity.setContentView(container);
        // A null list of click views is accepted. Rendering into the plain container is expected
        // to bring an impression, which shows up as "displayed 1".
        loader.renderInGroup(null, container, recorder.lastAdInfo);

        TestSupport.waitFor("native impression", () -> recorder.has("displayed 1"));
    }
}
