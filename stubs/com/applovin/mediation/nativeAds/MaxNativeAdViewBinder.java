// Plain stand-in for the AppLovin MAX SDK class MaxNativeAdViewBinder, written for this project's calls only (not the real SDK).
package com.applovin.mediation.nativeAds;

import android.view.View;

/** Holds the main view and the ids of its asset views; unset ids are View.NO_ID. */
public class MaxNativeAdViewBinder {

    final View mainView;
    int titleTextViewId = View.NO_ID;
    int bodyTextViewId = View.NO_ID;
    int advertiserTextViewId = View.NO_ID;
    int iconImageViewId = View.NO_ID;
    int callToActionButtonId = View.NO_ID;
    int optionsContentViewGroupId = View.NO_ID;
    int starRatingContentViewGroupId = View.NO_ID;
    int mediaContentViewGroupId = View.NO_ID;

    private MaxNativeAdViewBinder(View mainView) {
        this.mainView = mainView;
    }

    public static class Builder {

        private final MaxNativeAdViewBinder binder;

        public Builder(View mainView) {
            binder = new MaxNativeAdViewBinder(mainView);
        }

        public Builder setTitleTextViewId(int id) {
            binder.titleTextViewId = id;
            return this;
        }

        public Builder setBodyTextViewId(int id) {
            binder.bodyTextViewId = id;
            return this;
        }

        public Builder setAdvertiserTextViewId(int id) {
            binder.advertiserTextViewId = id;
            return this;
        }

        public Builder setIconImageViewId(int id) {
            binder.iconImageViewId = id;
            return this;
        }

        public Builder setCallToActionButtonId(int id) {
            binder.callToActionButtonId = id;
            return this;
        }

        public Builder setOptionsContentViewGroupId(int id) {
            binder.optionsContentViewGroupId = id;
            return this;
        }

        public Builder setStarRatingContentViewGroupId(int id) {
            binder.starRatingContentViewGroupId = id;
            return this;
        }

        public Builder setMediaContentViewGroupId(int id) {
            binder.mediaContentViewGroupId = id;
            return this;
        }

        public MaxNativeAdViewBinder build() {
            return binder;
        }
    }
}
