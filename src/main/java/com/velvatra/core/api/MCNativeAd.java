/*
 * Carries a native ad's assets, which are its text, image or view parts, media aspect ratio and
 * star rating. The assets are copied from a Builder through setBuilder, the only method here that
 * fills them. The object also tracks an expired flag and an optional attached MCNativeAdView,
 * which performClick uses to forward a click to the call-to-action button. Star ratings below 3.0
 * are dropped when the assets are copied. The nested MCNativeAdImage holds an image as either a
 * Drawable or a Uri.
 */
package com.velvatra.core.api;

import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import java.util.List;

public class MCNativeAd {

    /**
     * Threshold applied in setBuilder: a rating must be at least this value to be kept.
     */
    private static final float MINIMUM_STARS_TO_RENDER = 3.0f;
    private boolean isExpired;
    private boolean isTemplateNativeAd;

    private MCNativeAdView nativeAdView;
    public static final int TITLE_LABEL_TAG = 1;
    public static final int MEDIA_VIEW_CONTAINER_TAG = 2;
    public static final int ICON_VIEW_TAG = 3;
    public static final int BODY_VIEW_TAG = 4;
    public static final int CALL_TO_ACTION_VIEW_TAG = 5;
    public static final int ADVERTISER_VIEW_TAG = 8;

    private String title;
    private String body;
    private String advertiser;
    private String callToAction;
    private MCNativeAdImage icon;
    private View iconView;
    private View optionsView;
    private View mediaView;
    private MCNativeAdImage mainImage;
    private float mediaContentAspectRatio;
    private Double starRating;

    /**
     * Delegates to setBuilder, so a null builder only logs an error and leaves every field at its
     * default.
     */
    public MCNativeAd(MCNativeAd.Builder builder) {
        setBuilder(builder);
    }

    /**
     * Leaves every asset null or zero until setBuilder is called.
     */
    public MCNativeAd() {

    }

    /**
     * Can be called again later; each call overwrites every asset field, including with nulls from
     * the new builder. It does not touch isExpired or nativeAdView.
     */
    public void setBuilder(MCNativeAd.Builder builder) {
        if (builder == null) {
            Log.e("velvatra", "setBuilder error, builder = null");
            return;
        }

        this.title = builder.title;
        this.advertiser = builder.advertiser;
        this.body = builder.body;
        this.callToAction = builder.callToAction;
        this.icon = builder.icon;
        this.iconView = builder.iconView;
        this.optionsView = builder.optionsView;
        this.mediaView = builder.mediaView;
        this.mainImage = builder.mainImage;
        this.mediaContentAspectRatio = builder.mediaContentAspectRatio;
        this.starRating = builder.starRating;
        // Written as !(x >= 3.0) rather than x < 3.0, so NaN is also dropped, because every
        // comparison with NaN is false. For example, 2.5 becomes null, while 3.0 and 4.5 are kept.
        if (this.starRating != null && !(this.starRating >= MINIMUM_STARS_TO_RENDER)) {
            this.starRating = null;
        }
        this.isTemplateNativeAd = builder.isTemplateNativeAd;
    }

    /**
     * @return Native headline
     */
    public final String getTitle() {
        return title;
    }

    /**
     * @return Advertiser brand name
     */
    public final String getAdvertiser() {
        return advertiser;
    }

    /**
     * @return Native ad body
     */
    public final String getBody() {
        return body;
    }

    /**
     * @return Call to action, such as "Download", "Join", etc
     */
    public final String getCallToAction() {
        return callToAction;
    }

    /**
     * @return icon image
     */
    public final MCNativeAdImage getIcon() {
        return icon;
    }

    /**
     * @return icon view
     */
    public final View getIconView() {
        return iconView;
    }

    public final View getOptionsView() {
        return optionsView;
    }

    public final View getMediaView() {
        return mediaView;
    }

    /**
     * @return main image
     */
    public final MCNativeAdImage getMainImage() {
        return mainImage;
    }

    /**
     * @return Width-height ratio of the main image
     */
    public final float getMediaContentAspectRatio() {
        return mediaContentAspectRatio;
    }

    /**
     * @return Star rating, null if missing or below the minimum to render.
     */
    public final Double getStarRating() {
        return starRating;
    }

    /**
     * @return true if ad is expired.
     */
    public final boolean isExpired() {
        return isExpired;
    }

    /**
     * Mark native ad as expired.
     */
    public void setExpired() {
        // One-way flag: nothing here clears it again.
        this.isExpired = true;
    }

    public void setNativeAdView(MCNativeAdView nativeAdView) {
        this.nativeAdView = nativeAdView;
    }

    /**
     * Empty by default; subclasses override it to register the clickable views.
     */
    public void prepareForInteraction(List<View> clickableViews, ViewGroup containerView) {

    }

    public boolean isContainerClickable() {
        return false;
    }

    public boolean isTemplateNativeAd() {
        return isTemplateNativeAd;
    }

    /**
     * Does nothing if no view is attached or the view has no call-to-action button. Otherwise the
     * click runs through that button's own listener.
     */
    public void performClick() {
        if (nativeAdView != null) {
            Button callToActionButton = nativeAdView.getCallToActionButton();
            if (callToActionButton != null) callToActionButton.performClick();
        }
    }

    /**
     * Fields start as null, 0 or false. build() goes through setBuilder, so the star-rating filter
     * is applied at build time rather than in setStarRating.
     */
    public static class Builder {
        private String title;
        private String body;
        private String advertiser;
        private String callToAction;
        private View iconView;
        private View mediaView;
        private View optionsView;
        private MCNativeAdImage icon;
        private MCNativeAdImage mainImage;
        private float mediaContentAspectRatio;
        private Double starRating;
        private boolean isTemplateNativeAd;

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setAdvertiser(String advertiser) {
            this.advertiser = advertiser;
            return this;
        }

        public Builder setBody(String body) {
            this.body = body;
            return this;
        }

        public Builder setCallToAction(String callToAction) {
            this.callToAction = callToAction;
            return this;
        }

        public Builder setIcon(MCNativeAdImage icon) {
            this.icon = icon;
            return this;
        }

        public Builder setIconView(View iconView) {
            this.iconView = iconView;
            return this;
        }

        public Builder setOptionsView(View optionsView) {
            this.optionsView = optionsView;
            return this;
        }

        public Builder setMediaView(View mediaView) {
            this.mediaView = mediaView;
            return this;
        }

        public Builder setMainImage(MCNativeAdImage mainImage) {
            this.mainImage = mainImage;
            return this;
        }

        public Builder setMediaContentAspectRatio(float mediaContentAspectRatio) {
            this.mediaContentAspectRatio = mediaContentAspectRatio;
            return this;
        }

        /**
         * Boxed Double, so null means no rating was provided.
         */
        public Builder setStarRating(Double starRating) {
            this.starRating = starRating;
            return this;
        }

        public Builder isTemplateNativeAd(boolean isTemplateNativeAd) {
            this.isTemplateNativeAd = isTemplateNativeAd;
            return this;
        }

        public MCNativeAd build() {
            return new MCNativeAd(this);
        }
    }

    /**
     * Each constructor sets only one field and leaves the other null, so readers must check both
     * getDrawable and getUri.
     */
    public static class MCNativeAdImage {

        private Drawable drawable;
        private Uri uri;

        public MCNativeAdImage(Drawable drawable) {
            this.drawable = drawable;
        }

        public MCNativeAdImage(Uri uri) {
            this.uri = uri;
        }

        public Drawable getDrawable() {
            return drawable;
        }

        public Uri getUri() {
            return uri;
        }
    }
}
