/*
 * Holds shared string keys and two helpers for the adapter. getFormatString maps an MCAdFormat to
 * a one-digit code string. print dumps native ad material to logcat. The codes run "0" for NATIVE
 * through "4" for APP_OPEN, and every other format, including MREC, LEADER and null, gets an empty
 * string. print logs only while the SDK's network debug logging is on. It writes the ad source
 * type, then the native type, then one multi-line record of the material's fields.
 */
package com.velvatra.adapter.topon;

import android.util.Log;

import com.anythink.core.api.ATSDK;
import com.anythink.nativead.api.ATNativeMaterial;
import com.velvatra.core.api.MCAdFormat;

public class TopOnConst {
    public static final String SPLASH_FETCH_TIMEOUT = "splash_fetch_timeout";
    public static final String PL_CUSTOM_MAP = "mc_pl_custom_map";

    protected static String getFormatString(MCAdFormat adFormat) {
        // Calling equals on the constant means a null adFormat is compared safely and ends up at
        // the empty string.
        if (MCAdFormat.NATIVE.equals(adFormat)) {
            return "0";
        } else if (MCAdFormat.REWARDED.equals(adFormat)) {
            return "1";
        } else if (MCAdFormat.BANNER.equals(adFormat)) {
            return "2";
        } else if (MCAdFormat.INTERSTITIAL.equals(adFormat)) {
            return "3";
        } else if (MCAdFormat.APP_OPEN.equals(adFormat)) {
            return "4";
        }
        return "";
    }

    /**
     * material is dereferenced only after the debug check, so it must be non-null whenever network
     * debug logging is enabled.
     */
    static void print(String TAG, ATNativeMaterial material) {
        // Returning first skips the switch statements and the whole string build below unless
        // debug logging is on.
        if (!ATSDK.isNetworkLogDebug()) {
            return;
        }
        // The ad type is a string code: "1" logs a video with its duration, "2" an image, and any
        // other value logs as unknown.
        switch (material.getAdType()) {
            case "1"://Video
                Log.i(TAG, "Ad source type: Video, video duration: " + material.getVideoDuration());
                break;
            case "2"://Image
                Log.i(TAG, "Ad source type: Image");
                break;
            default:
                Log.i(TAG, "Ad source type: Unknown");
                break;
        }

        // Native types other than 1 and 2 produce no log line here.
        switch (material.getNativeType()) {
            case 1:
                Log.i(TAG, "Native type: Feed");
                break;
            case 2:
                Log.i(TAG, "Native type: Patch");
                break;
        }

        // All fields go into one builder so the dump is a single log entry rather than one per
        // field; StringBuilder.append prints a null value as "null" instead of throwing.
        StringBuilder sb = new StringBuilder();
        sb.append("show native material:").append("\n");
        sb.append("getTitle:").append(material.getTitle()).append("\n");
        sb.append("getDescriptionText:").append(material.getDescriptionText()).append("\n");
        sb.append("getNativeType:").append(material.getNativeType()).append("\n");
        sb.append("getAdMediaView:").append(material.getAdMediaView()).append("\n");
        sb.append("getAdIconView:").append(material.getAdIconView()).append("\n");
        sb.append("getIconImageUrl:").append(material.getIconImageUrl()).append("\n");
        sb.append("getMainImageUrl:").append(material.getMainImageUrl()).append("\n");
        sb.append("getMainImageWidth:").append(material.getMainImageWidth()).append("\n");
        sb.append("getMainImageHeight:").append(material.getMainImageHeight()).append("\n");
        sb.append("getVideoWidth:").append(material.getVideoWidth()).append("\n");
        sb.append("getVideoHeight:").append(material.getVideoHeight()).append("\n");
        sb.append("getAppPrice:").append(material.getAppPrice()).append("\n");
        sb.append("getAppCommentNum:").append(material.getAppCommentNum()).append("\n");
        sb.append("getCallToActionText:").append(material.getCallToActionText()).append("\n");
        sb.append("getStarRating:").append(material.getStarRating()).append("\n");
        sb.append("getVideoUrl:").append(material.getVideoUrl()).append("\n");
        sb.append("getAdChoiceIconUrl:").append(material.getAdChoiceIconUrl()).append("\n");
        sb.append("getAdFrom:").append(material.getAdFrom()).append("\n");
        sb.append("getImageUrlList:").append(material.getImageUrlList()).append("\n");
        sb.append("getNetworkInfoMap:").append(material.getNetworkInfoMap()).append("\n");
        sb.append("getAdAppInfo:").append(material.getAdAppInfo()).append("\n");
        sb.append("getNativeAdInteractionType:").append(material.getNativeAdInteractionType()).append("\n");
        sb.append("getVideoDuration:").append(material.getVideoDuration()).append("\n");
        sb.append("getAdvertiserName:").append(material.getAdvertiserName()).append("\n");
        sb.append("getNativeType:").append(material.getNativeType()).append("\n");
        sb.append("getAdType:").append(material.getAdType()).append("\n");
        sb.append("getNativeCustomVideo:").append(material.getNativeCustomVideo()).append("\n");
        sb.append("getAdLogo:").append(material.getAdLogo()).append("\n");
        sb.append("getNativeExpressWidth:").append(material.getNativeExpressWidth()).append("\n");
        sb.append("getNativeExpressHeight").append(material.getNativeExpressHeight()).append("\n");
        Log.i(TAG, sb.toString());
    }
}
