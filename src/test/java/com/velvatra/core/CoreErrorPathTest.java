/*
 * Drives the core through VELVATRA.init and an MCInterstitialAd, and checks three error results:
 * an adapter class that cannot be found, an empty mediation list, and a load config with no load
 * infos. The init helper stores the success list and the failure map from each init callback in
 * two parallel lists. It then blocks until the first callback has arrived, so every test reads
 * entry 0.
 */
package com.velvatra.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.velvatra.TestSupport;
import com.velvatra.core.api.MCAdInfo;
import com.velvatra.core.api.MCAdListener;
import com.velvatra.core.api.MCError;
import com.velvatra.core.api.MCLoadConfig;
import com.velvatra.core.api.MCMediationConfig;
import com.velvatra.core.api.MCMediationInfo;
import com.velvatra.core.api.VELVATRA;
import com.velvatra.interstitial.api.MCInterstitialAd;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The core's error paths, through VELVATRA and the public ad classes.
 */
@RunWith(RobolectricTestRunner.class)
public class CoreErrorPathTest {

    /**
     * Each init callback appends to both lists together, so successes.get(i) and failures.get(i)
     * come from the same call.
     */
    private final List<List<Integer>> successes = new ArrayList<>();
    private final List<Map<Integer, String>> failures = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSdk();
    }

    private void init(MCMediationConfig config) throws Exception {
        VELVATRA.init(RuntimeEnvironment.getApplication(), config, (successList, failMap) -> {
            successes.add(successList);
            failures.add(failMap);
        });
        // The wait ends once the callback has added at least one entry, so the later get(0) calls
        // cannot hit an empty list.
        TestSupport.waitFor("init finished", () -> !successes.isEmpty());
    }

    /**
     * One mediation whose adapter class name does not resolve. Its id 7 is the key the failure is
     * expected to appear under in the failure map.
     */
    private static MCMediationConfig unknownAdapterConfig() {
        return new MCMediationConfig.Builder().addMediationInfo(new MCMediationInfo() {
            public int getMediationId() {
                return 7;
            }

            public Map<String, Object> getInitParamsMap() {
                return Collections.emptyMap();
            }

            public String getMediationAdapterClass() {
                return "com.example.NoSuchAdapter";
            }
        }).build();
    }

    @Test
    public void initWithUnknownAdapterReportsThatIdAsFailed() throws Exception {
        init(unknownAdapterConfig());

        assertEquals(Collections.emptyList(), successes.get(0));
        // The message is fixed text followed by the class name that could not be loaded.
        assertEquals("Adapter is not exist: com.example.NoSuchAdapter", failures.get(0).get(7));
    }

    @Test
    public void initWithNoMediationsReportsEmptyListsAtOnce() throws Exception {
        init(new MCMediationConfig.Builder().build());

        assertTrue(successes.get(0).isEmpty());
        assertTrue(failures.get(0).isEmpty());
        // Confirms the callback has fired a single time by the moment the wait ends, even with no
        // mediations to report.
        assertEquals(1, successes.size());
    }

    @Test
    public void loadWithNoLoadInfosFails() throws Exception {
        init(unknownAdapterConfig());
        final List<MCError> errors = new ArrayList<>();
        // A load config built with nothing added, so the ad has no load infos to try.
        MCInterstitialAd ad = new MCInterstitialAd(RuntimeEnvironment.getApplication(), new MCLoadConfig.Builder().build());
        ad.setListener(new MCAdListener() {
            public void onAdLoaded(MCAdInfo adInfo) {
            }

            public void onAdLoadFailed(MCError error) {
                errors.add(error);
            }

            public void onAdDisplayed(MCAdInfo adInfo) {
            }

            public void onAdDisplayFailed(MCAdInfo adInfo, MCError error) {
            }

            public void onAdClicked(MCAdInfo adInfo) {
            }

            public void onAdHidden(MCAdInfo adInfo) {
            }
        });

        ad.loadAd();
        TestSupport.waitFor("load failure", () -> !errors.isEmpty());

        // Only the code and the start of the message are pinned. The rest of the message may vary.
        assertEquals(-5202, errors.get(0).getCode());
        assertTrue(errors.get(0).getMessage().startsWith("no load info"));
    }
}
