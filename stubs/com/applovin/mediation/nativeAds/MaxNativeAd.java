// Plain stand-in for the AppLovin MAX SDK class MaxNativeAd, written for this project's calls only (not the real SDK).
package com.applovin.mediation.nativeAds;

import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;

/**
 * Text assets drawn from the ad unit id; no images or views. The ad does not expire with time,
 * but once destroyed through its loader it counts as expired.
 */
public class MaxNativeAd {

    private final String title;
    private final String body;
    private final String callToAction;
    private final String advertiser;
    volatile boolean destroyed;
    boolean revenuePaid;

    MaxNativeAd(String adUnitId) {
        this.title = adUnitId + " title";
        this.body = adUnitId + " body";
        this.callToAction = adUnitId + " call to action";
        this.advertiser = adUnitId + " advertiser";
    }

    /** Only a type: this stand-in's ads have no images. */
    public interface MaxNativeAdImage {

        Drawable getDrawable();

        Uri getUri();
    }

    public String getTitle() {
        return title;
    }

    public String getBody() {
        return body;
    }

    public String getCallToAction() {
        return callToAction;
    }

    public String getAdvertiser() {
        return advertiser;
    }

    public MaxNativeAdImage getIcon() {
        return null;
    }

    public View getIconView() {
        return null;
    }

    public MaxNativeAdImage getMainImage() {
        return null;
    }

    public View getMediaView() {
        return null;
    }

    public View getOptionsView() {
        return null;
    }

    public float getMediaContentAspectRatio() {
        return 0f;
    }

    public boolean isExpired() {
        return destroyed;
    }
}
