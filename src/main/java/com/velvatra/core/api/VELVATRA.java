/*
 * Static entry point of the SDK, with no instances. Most methods forward to the AdExecutor
 * singleton, so a setting made here lands in one shared object whichever screen or thread calls
 * it. Setup goes through init with a context, a mediation config and an init listener. Consent,
 * age, do-not-sell, mute, user id and debug flags are pushed in through setters, and the matching
 * getters read them back from the same AdExecutor.
 */
package com.velvatra.core.api;

import android.content.Context;

import com.velvatra.core.loading.AdExecutor;
import com.velvatra.core.timer.adapter.AdConstants;

import java.util.Map;

public class VELVATRA {

    public static void init(Context context, MCMediationConfig config, MCInitListener listener) {
        // Context, config and listener are handed over unchanged; whatever happens during setup is
        // up to AdExecutor.
        AdExecutor.getInstance().init(context, config, listener);
    }

    public static void setCustomRule(Map<String, Object> customRuleMap) {
        AdExecutor.getInstance().setCustomRules(customRuleMap);
    }

    public static void setLogDebug(boolean isLogDebug) {
        AdExecutor.getInstance().setLogDebug(isLogDebug);
    }

    public static void setHasUserConsent(boolean hasUserConsent) {
        AdExecutor.getInstance().setHasUserConsent(hasUserConsent);
    }

    public static void setIsAgeRestrictedUser(boolean isAgeRestrictedUser) {
        AdExecutor.getInstance().setIsAgeRestrictedUser(isAgeRestrictedUser);
    }

    public static void setDoNotSell(boolean doNotSell) {
        AdExecutor.getInstance().setDoNotSell(doNotSell);
    }

    public static void setPersonalizedAdState(int state) {
        AdExecutor.getInstance();
    }

    public static void setMuted(boolean isMuted) {
        AdExecutor.getInstance().setMuted(isMuted);
    }

    public static boolean isLogDebug() {
        return AdExecutor.getInstance().isLogDebug();
    }

    /**
     * Null until setMuted is called; callers that need a boolean read null as not muted.
     */
    public static Boolean isMuted() {
        return AdExecutor.getInstance().getMuted();
    }

    public static void setUserId(String userId) {
        AdExecutor.getInstance().setUserId(userId);
    }

    public static String getUserId() {
        return AdExecutor.getInstance().getUserId();
    }

    public static void showMediationDebugger(int debuggerSource) {
        // debuggerSource is passed through unchanged.
        AdExecutor.getInstance().showMediationDebugger(debuggerSource);
    }

    public static String getSDKVersionName() {
        // Reads the constant directly instead of going through AdExecutor, so it returns a value
        // even before init.
        return AdConstants.SDK_VERSION;
    }
}
