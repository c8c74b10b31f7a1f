// Plain stand-in for the TopOn SDK class ATNativeMaterial, written for this project's calls only (not the real SDK).
package com.anythink.nativead.api;

import android.graphics.Bitmap;
import android.view.View;

import java.util.List;
import java.util.Map;

/**
 * Text assets are drawn from the placement id; every other asset is absent ("" for strings, null
 * for objects, 0 for numbers).
 */
public class ATNativeMaterial {
    private final String placementId;

    ATNativeMaterial(String placementId) {
        this.placementId = placementId;
    }

    public String getTitle() {
        return placementId + " title";
    }

    public String getDescriptionText() {
        return placementId + " description";
    }

    public String getCallToActionText() {
        return placementId + " call to action";
    }

    public String getAdvertiserName() {
        return placementId + " advertiser";
    }

    public String getAdType() {
        return "";
    }

    /** 1: feed. */
    public int getNativeType() {
        return 1;
    }

    public double getVideoDuration() {
        return 0;
    }

    public View getAdMediaView() {
        return null;
    }

    public View getAdIconView() {
        return null;
    }

    public View getAdLogoView() {
        return null;
    }

    public Bitmap getAdLogo() {
        return null;
    }

    public String getIconImageUrl() {
        return "";
    }

    public String getMainImageUrl() {
        return "";
    }

    public String getAdChoiceIconUrl() {
        return "";
    }

    public String getVideoUrl() {
        return "";
    }

    public String getAdFrom() {
        return "";
    }

    public int getMainImageWidth() {
        return 0;
    }

    public int getMainImageHeight() {
        return 0;
    }

    public int getVideoWidth() {
        return 0;
    }

    public int getVideoHeight() {
        return 0;
    }

    public double getAppPrice() {
        return 0;
    }

    public int getAppCommentNum() {
        return 0;
    }

    public Double getStarRating() {
        return null;
    }

    public List<String> getImageUrlList() {
        return null;
    }

    public Map<String, Object> getNetworkInfoMap() {
        return null;
    }

    public Object getAdAppInfo() {
        return null;
    }

    public int getNativeAdInteractionType() {
        return 0;
    }

    public Object getNativeCustomVideo() {
        return null;
    }

    public int getNativeExpressWidth() {
        return 0;
    }

    public int getNativeExpressHeight() {
        return 0;
    }
}
