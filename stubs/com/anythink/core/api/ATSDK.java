// Plain stand-in for the TopOn SDK class ATSDK, written for this project's calls only (not the real SDK).
package com.anythink.core.api;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public final class ATSDK {
    /** Publisher revenue a fill reports when no test result gave its placement one. */
    private static final double DEFAULT_REVENUE = 0.01;

    private static String appId;
    private static String appKey;
    private static boolean networkLogDebug;
    /** -1 until setGDPRUploadDataLevel is called. */
    private static int gdprDataLevel = -1;
    private static Map<String, Object> customMap;
    private static final Map<String, Map<String, Object>> placementCustomMaps = new HashMap<>();
    private static final Map<String, AdError> testErrors = new HashMap<>();
    private static final Map<String, Double> testRevenues = new HashMap<>();

    private ATSDK() {
    }

    /** Always succeeds; stores the app id and key. */
    public static synchronized void init(Context context, String appId, String appKey) {
        // The real ATSDK.init also starts the SDK, which this stub never does.
        ATSDK.appId = appId;
        ATSDK.appKey = appKey;
    }

    public static synchronized String getAppId() {
        return appId;
    }

    public static synchronized String getAppKey() {
        return appKey;
    }

    public static synchronized void setNetworkLogDebug(boolean debug) {
        networkLogDebug = debug;
    }

    public static synchronized boolean isNetworkLogDebug() {
        return networkLogDebug;
    }

    public static synchronized void setGDPRUploadDataLevel(Context context, int level) {
        gdprDataLevel = level;
    }

    public static synchronized int getGDPRDataLevel(Context context) {
        return gdprDataLevel;
    }

    public static synchronized void initCustomMap(Map<String, Object> map) {
        customMap = map == null ? null : new HashMap<>(map);
    }

    public static synchronized Map<String, Object> getCustomMap() {
        return customMap;
    }

    public static synchronized void initPlacementCustomMap(String placementId, Map<String, Object> map) {
        placementCustomMaps.put(placementId, map == null ? null : new HashMap<>(map));
    }

    public static synchronized Map<String, Object> getPlacementCustomMap(String placementId) {
        return placementCustomMaps.get(placementId);
    }

    /**
     * Test hook, the only way to steer the stand-in. A non-null errorCode makes every later load of
     * placementId fail with an AdError of that code and message; a null errorCode makes it fill
     * with the given publisher revenue.
     */
    public static synchronized void setTestPlacementResult(String placementId, String errorCode, String errorMessage, double revenue) {
        if (errorCode != null) {
            testErrors.put(placementId, new AdError(errorCode, errorMessage));
        } else {
            testErrors.remove(placementId);
        }
        testRevenues.put(placementId, revenue);
    }

    /** Stand-in internal: the error a load of placementId reports, or null when it fills. */
    public static synchronized AdError getTestLoadError(String placementId) {
        return testErrors.get(placementId);
    }

    /** Stand-in internal: the publisher revenue a fill of placementId reports. */
    public static synchronized double getTestRevenue(String placementId) {
        Double revenue = testRevenues.get(placementId);
        // Without a test result every placement fills here, at 0.01, whereas real fills depend on
        // the network.
        return revenue != null ? revenue : DEFAULT_REVENUE;
    }
}
