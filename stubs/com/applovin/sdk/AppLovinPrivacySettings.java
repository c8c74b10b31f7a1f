// Plain stand-in for the AppLovin MAX SDK class AppLovinPrivacySettings, written for this project's calls only (not the real SDK).
package com.applovin.sdk;

import android.content.Context;

/** Process-wide flags; the context is not used. Unset flags read as false. */
public final class AppLovinPrivacySettings {

    private static volatile boolean sHasUserConsent;
    private static volatile boolean sIsAgeRestrictedUser;
    private static volatile boolean sDoNotSell;

    private AppLovinPrivacySettings() {
    }

    public static void setHasUserConsent(boolean hasUserConsent, Context context) {
        sHasUserConsent = hasUserConsent;
    }

    public static boolean hasUserConsent(Context context) {
        return sHasUserConsent;
    }

    public static void setIsAgeRestrictedUser(boolean isAgeRestrictedUser, Context context) {
        sIsAgeRestrictedUser = isAgeRestrictedUser;
    }

    public static boolean isAgeRestrictedUser(Context context) {
        return sIsAgeRestrictedUser;
    }

    public static void setDoNotSell(boolean doNotSell, Context context) {
        sDoNotSell = doNotSell;
    }

    public static boolean isDoNotSell(Context context) {
        return sDoNotSell;
    }
}
