/*
 * Converts JSON objects to maps, dp to pixels, and works out banner ad sizes. getAdSize measures
 * the window width when no width is given, turns it into dp, and asks the Google Mobile Ads AdSize
 * class, through reflection, for an anchored adaptive size. Window measurement swaps StrictMode's
 * VM policy to LAX around the WindowManager lookup and puts the old policy back afterwards.
 */
package com.velvatra.core.util;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.os.StrictMode;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.velvatra.core.api.MCAdFormat;
import com.velvatra.core.api.VELVATRAUtil;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public final class DisplayUtil {

    /**
     * Values are taken with opt, so nested JSONObject or JSONArray values stay as org.json
     * objects. A null src throws inside the try, which yields an empty map, and any other
     * exception returns the entries copied so far.
     */
    public static Map<String, Object> jsonToMap(JSONObject src) {
        Map<String, Object> map = new HashMap<>();
        try {
            Iterator<String> keys = src.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                map.put(key, src.opt(key));
            }
        } catch (Exception ignore) {
        }
        return map;
    }

    public static int dpToPx(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive results to the nearest pixel: 50 dp at
        // density 2.625 is 131.25, plus 0.5 is 131.75, which truncates to 131.
        return (int) (dp * scale + 0.5f);
    }

    /**
     * A negative widthDp means the current window width in dp is used. The adaptive banner
     * size comes from the Google Mobile Ads AdSize class through reflection, so that library stays
     * optional; on any failure the format's fixed size is returned.
     */
    public static VELVATRAUtil.Size getAdSize(int widthDp, MCAdFormat format, Context context) {
        try {
            int adWidth = widthDp;
            if (adWidth < 0) {
                // The policy is relaxed only for the window-service lookup and the measurement
                // below, so that access is not reported under the app's VM policy.
                StrictMode.VmPolicy oldPolicy = StrictMode.getVmPolicy();
                StrictMode.setVmPolicy(StrictMode.VmPolicy.LAX);
                WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                Point point;
                // On API 30 and above the width comes from the current window bounds, and on older
                // releases from the default display's metrics. Both give pixels.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    Rect bounds = windowManager.getCurrentWindowMetrics().getBounds();
                    point = new Point(bounds.width(), bounds.height());
                } else {
                    Display display = windowManager.getDefaultDisplay();
                    DisplayMetrics metrics = new DisplayMetrics();
                    display.getMetrics(metrics);
                    point = new Point(metrics.widthPixels, metrics.heightPixels);
                }
                StrictMode.setVmPolicy(oldPolicy);
                // Only the horizontal size is used. It is converted to dp because the adaptive
                // size call below takes a width in dp.
                adWidth = VELVATRAUtil.pxToDp(context, point.x);
            }

            // ClassNotFoundException is thrown here when the Google Mobile Ads library is not on
            // the classpath, and the catch below turns it into the fixed-size fallback.
            Class<?> adSizeClass = Class.forName("com.google.android.gms.ads.AdSize");
            Method mthGetCurrentOrientationAnchoredAdaptiveBannerAdSize = adSizeClass.getMethod("getCurrentOrientationAnchoredAdaptiveBannerAdSize", Context.class, int.class);
            Method mthGetWidth = adSizeClass.getMethod("getWidth");
            Method mthGetHeight = adSizeClass.getMethod("getHeight");

            // The receiver is null because the method is static. adWidth is boxed to Integer to
            // match the int parameter.
            Object sizeObject = mthGetCurrentOrientationAnchoredAdaptiveBannerAdSize.invoke(null, context, adWidth);

            // The returned AdSize gives its width and height in dp, so the Size holds dp, not
            // pixels.
            int width = (Integer) mthGetWidth.invoke(sizeObject);
            int height = (Integer) mthGetHeight.invoke(sizeObject);
            return new VELVATRAUtil.Size(width, height);
        } catch (Throwable e) {
        }
        return format.getSize();
    }

    /**
     * Uses the same measurement that getAdSize performs inline, but returns the full window size
     * in pixels as a Point.
     */
    private static Point getScreenPoint(Context context) {
        StrictMode.VmPolicy oldPolicy = StrictMode.getVmPolicy();
        StrictMode.setVmPolicy(StrictMode.VmPolicy.LAX);
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Point point;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            Rect bounds = windowManager.getCurrentWindowMetrics().getBounds();
            point = new Point(bounds.width(), bounds.height());
        } else {
            Display display = windowManager.getDefaultDisplay();
            DisplayMetrics metrics = new DisplayMetrics();
            display.getMetrics(metrics);
            point = new Point(metrics.widthPixels, metrics.heightPixels);
        }
        StrictMode.setVmPolicy(oldPolicy);
        return point;
    }

    /**
     * Builds the same class-name@hex-hash form as Object's default toString. It returns null for a
     * null object.
     */
    private static String objectTag(Object object) {
        if (object != null) {
            return object.getClass().getName() + "@" + Integer.toHexString(object.hashCode());
        }
        return null;
    }



}
