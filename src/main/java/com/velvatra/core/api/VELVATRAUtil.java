package com.velvatra.core.api;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.velvatra.core.util.DisplayUtil;

/**
 * Device and thread helpers shared by the SDK and the Unity bridge.
 */
public final class VELVATRAUtil {

    /**
     * Bound to the main looper when the class loads, so posts from any thread run on the main
     * thread.
     */
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    public static int dpToPx(Context context, float dp) {
        return DisplayUtil.dpToPx(context, dp);
    }

    /**
     * Rounds to the nearest dp, like dpToPx does for pixels.
     */
    public static int pxToDp(Context context, int px) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds half up for non-negative values; 151px at density 2
        // gives 75.5, then 76dp.
        return (int) (px / scale + 0.5f);
    }

    /**
     * A tablet is a device whose smallest screen width is at least 600dp.
     */
    public static boolean isTablet(Context context) {
        Configuration configuration = context.getResources().getConfiguration();
        // E.g. 411dp gives false, 600dp gives true.
        return configuration.smallestScreenWidthDp >= 600;
    }

    public static boolean isEmulator() {
        // Build-string heuristics; a match on any one of them counts.
        return Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.startsWith("unknown")
                || Build.MODEL.contains("google_sdk")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for")
                || Build.MANUFACTURER.contains("Genymotion")
                || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"))
                || "google_sdk".equals(Build.PRODUCT);
    }

    /**
     * Runs at once on the main thread, otherwise posts to it.
     */
    public static void runOnUiThread(Runnable runnable) {
        // On the main thread the runnable finishes before this returns; from other threads it runs
        // later.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            MAIN_HANDLER.post(runnable);
        }
    }

    /**
     * A width and height in dp.
     */
    public static final class Size {
        private final int width;
        private final int height;

        public Size(int width, int height) {
            this.width = width;
            this.height = height;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }

        @Override
        public String toString() {
            // E.g. "320x50".
            return width + "x" + height;
        }
    }
}
