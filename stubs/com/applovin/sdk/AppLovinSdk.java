// Plain stand-in for the AppLovin MAX SDK class AppLovinSdk, written for this project's calls only (not the real SDK).
package com.applovin.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.applovin.impl.sdk.AppLovinSdkInitializationConfigurationImpl;
import com.applovin.mediation.MaxError;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class AppLovinSdk {

    /** Revenue of a fill for an ad unit no test has given a revenue. */
    private static final double DEFAULT_REVENUE = 0.001;

    private static AppLovinSdk sInstance;
    private static final Map<String, MaxError> sLoadErrors = new HashMap<>();
    private static final Map<String, Double> sRevenues = new HashMap<>();

    private final AppLovinSdkSettings settings = new AppLovinSdkSettings();
    private volatile boolean initialized;
    private volatile AppLovinSdkConfiguration configuration;
    private volatile AppLovinSdkInitializationConfigurationImpl initializationConfiguration;
    private volatile int mediationDebuggerShowCount;

    private AppLovinSdk() {
    }

    public interface SdkInitializationListener {
        void onSdkInitialized(AppLovinSdkConfiguration sdkConfiguration);
    }

    /** One instance per process, whatever the context. */
    public static synchronized AppLovinSdk getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new AppLovinSdk();
        }
        return sInstance;
    }

    /**
     * The one test hook of this stand-in. With a non-null errorCode, loads of adUnitId fail with a
     * MaxError carrying errorCode and errorMessage; with a null errorCode they fill with an ad of the
     * given revenue. Ad units never set here fill with a revenue of 0.001.
     */
    public static synchronized void setTestAdUnitResult(String adUnitId, Integer errorCode, String errorMessage, double revenue) {
        if (errorCode != null) {
            sLoadErrors.put(adUnitId, new MaxError(errorCode, errorMessage));
        } else {
            sLoadErrors.remove(adUnitId);
        }
        sRevenues.put(adUnitId, revenue);
    }

    /** Read by the stand-in ad classes when a load starts: the error it fails with, or null when it fills. */
    public static synchronized MaxError getTestLoadError(String adUnitId) {
        return sLoadErrors.get(adUnitId);
    }

    /** Read by the stand-in ad classes when a load starts: the revenue of the ad it fills with. */
    public static synchronized double getTestRevenue(String adUnitId) {
        Double revenue = sRevenues.get(adUnitId);
        return revenue != null ? revenue : DEFAULT_REVENUE;
    }

    public AppLovinSdkSettings getSettings() {
        return settings;
    }

    public boolean isInitialized() {
        return initialized;
    }

    /**
     * Completes on the main looper: the SDK becomes initialized and the listener gets a configuration
     * whose country code is the device locale's.
     */
    public void initialize(AppLovinSdkInitializationConfigurationImpl initializationConfiguration,
                           final SdkInitializationListener listener) {
        this.initializationConfiguration = initializationConfiguration;
        // Nothing is fetched here, unlike the SDK, which contacts its servers to start, so the
        // listener runs on a later main-looper turn.
        new Handler(Looper.getMainLooper()).post(() -> {
            configuration = new AppLovinSdkConfiguration(Locale.getDefault().getCountry());
            initialized = true;
            if (listener != null) {
                listener.onSdkInitialized(configuration);
            }
        });
    }

    /** The configuration passed to initialize, or null before that. */
    public AppLovinSdkInitializationConfigurationImpl getInitializationConfiguration() {
        return initializationConfiguration;
    }

    /** The configuration given to the init listener, or null until initialization completes. */
    public AppLovinSdkConfiguration getConfiguration() {
        return configuration;
    }

    /** Only counts the call; no debugger screen exists here. */
    public void showMediationDebugger() {
        mediationDebuggerShowCount++;
    }

    public int getMediationDebuggerShowCount() {
        return mediationDebuggerShowCount;
    }
}
