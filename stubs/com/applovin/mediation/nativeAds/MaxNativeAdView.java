// Plain stand-in for the AppLovin MAX SDK class MaxNativeAdView, written for this project's calls only (not the real SDK).
package com.applovin.mediation.nativeAds;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/** A FrameLayout holding the binder's main view; rendering puts the ad's texts into the bound text views. */
public class MaxNativeAdView extends FrameLayout {

    private final MaxNativeAdViewBinder binder;

    public MaxNativeAdView(MaxNativeAdViewBinder binder, Context context) {
        super(context);
        this.binder = binder;
        View mainView = binder.mainView;
        if (mainView != null) {
            if (mainView.getParent() instanceof ViewGroup) {
                ((ViewGroup) mainView.getParent()).removeView(mainView);
            }
            addView(mainView);
        }
    }

    void showAssets(MaxNativeAd nativeAd) {
        setText(binder.titleTextViewId, nativeAd.getTitle());
        setText(binder.bodyTextViewId, nativeAd.getBody());
        setText(binder.advertiserTextViewId, nativeAd.getAdvertiser());
        setText(binder.callToActionButtonId, nativeAd.getCallToAction());
    }

    private void setText(int id, String text) {
        View view = findViewById(id);
        if (view instanceof TextView) {
            ((TextView) view).setText(text);
        }
    }
}
