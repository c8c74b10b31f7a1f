package com.velvatra;

import static org.junit.Assert.*;

import android.app.Activity;

import com.velvatra.adapter.max.MaxLoadInfo;
import com.velvatra.adapter.max.MaxMediationInfo;
import com.velvatra.adapter.topon.TopOnLoadInfo;
import com.velvatra.adapter.topon.TopOnMediationInfo;
import com.velvatra.core.api.*;
import com.velvatra.interstitial.api.MCInterstitialAd;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Before
    public void setUp() throws Exception {
        TestSupport.resetSdk();
    }

    @Test
    public void initAndInterstitial() throws Exception {
        final List<Object> result = new ArrayList<>();
        VELVATRA.setLogDebug(true);
        VELVATRA.init(RuntimeEnvironment.getApplication(), new MCMediationConfig.Builder()
                .addMediationInfo(new MaxMediationInfo("key"))
                .addMediationInfo(new TopOnMediationInfo("id", "appkey")).build(),
                (s, f) -> { result.add(s); result.add(f); });
        TestSupport.waitFor("init", () -> !result.isEmpty());
        System.out.println("INIT " + result);
        final List<String> events = new ArrayList<>();
        MCInterstitialAd ad = new MCInterstitialAd(RuntimeEnvironment.getApplication(), new MCLoadConfig.Builder()
                .setLoadInfoList(Arrays.asList(new MaxLoadInfo("max-inter"), new TopOnLoadInfo("topon-inter"))).build());
        ad.setListener(new MCAdListener() {
            public void onAdLoaded(MCAdInfo a) { events.add("loaded " + a.getMediationId()); }
            public void onAdLoadFailed(MCError e) { events.add("failed " + e); }
            public void onAdDisplayed(MCAdInfo a) { events.add("displayed"); }
            public void onAdDisplayFailed(MCAdInfo a, MCError e) { events.add("dfailed " + e); }
            public void onAdClicked(MCAdInfo a) { events.add("clicked"); }
            public void onAdHidden(MCAdInfo a) { events.add("hidden"); }
        });
        ad.setRevenueListener(a -> events.add("revenue " + a.getRevenue()));
        ad.setAdExListener(() -> events.add("finished"));
        ad.loadAd();
        TestSupport.waitFor("load", () -> events.contains("finished"));
        System.out.println("EVENTS " + events + " ready=" + ad.isReady() + " status=" + ad.checkStatusInfo());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ad.showAd(activity, null);
        TestSupport.waitFor("hidden", () -> events.contains("hidden"));
        System.out.println("EVENTS " + events);
    }
}
