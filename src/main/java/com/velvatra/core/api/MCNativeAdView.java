/*
 * Builds a native ad layout in code: a vertical LinearLayout holds icon, title, advertiser, body,
 * options, star rating, media and call-to-action slots, each with a generated id. render() fills
 * the text slots, the icon and the three container slots from an MCNativeAd, replacing whatever an
 * earlier render left. The getters expose the slots so an ad source can bind them or register
 * clicks on them.
 */
package com.velvatra.core.api;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.velvatra.core.util.ImageLoader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The view a native ad is rendered into. Its slots (title, body, advertiser, icon, call to
 * action, options, star rating and media) are built in code inside one main view, each with its
 * own id so that an ad source can bind them.
 */
public class MCNativeAdView extends FrameLayout {

    /**
     * The single child of this FrameLayout; render() attaches it again if it was detached.
     */
    private final LinearLayout mainView;
    private final TextView titleTextView;
    private final TextView advertiserTextView;
    private final TextView bodyTextView;
    private final ImageView iconImageView;
    private final Button callToActionButton;
    private final FrameLayout optionsContentViewGroup;
    private final FrameLayout starRatingContentViewGroup;
    private final FrameLayout mediaContentViewGroup;

    public MCNativeAdView(Context context) {
        super(context);
        mainView = new LinearLayout(context);
        mainView.setOrientation(LinearLayout.VERTICAL);
        iconImageView = withId(new ImageView(context));
        titleTextView = withId(new TextView(context));
        advertiserTextView = withId(new TextView(context));
        bodyTextView = withId(new TextView(context));
        optionsContentViewGroup = withId(new FrameLayout(context));
        starRatingContentViewGroup = withId(new FrameLayout(context));
        mediaContentViewGroup = withId(new FrameLayout(context));
        callToActionButton = withId(new Button(context));
        // The order of this list is the top-to-bottom order of the slots on screen.
        for (View view : Arrays.asList(iconImageView, titleTextView, advertiserTextView, bodyTextView,
                optionsContentViewGroup, starRatingContentViewGroup, mediaContentViewGroup, callToActionButton)) {
            mainView.addView(view);
        }
        addView(mainView);
    }

    /**
     * View.generateViewId gives a value that does not collide with build-time resource ids, so
     * each slot can be found by its id.
     */
    private static <T extends View> T withId(T view) {
        view.setId(View.generateViewId());
        return view;
    }

    /**
     * Fills the slots from the ad; a template ad brings its own view, which its source adds.
     */
    public void render(MCNativeAd nativeAd) {
        if (nativeAd.isTemplateNativeAd()) {
            return;
        }
        // Attaches the main view again if it was removed after construction, so the slots filled
        // below are shown.
        if (mainView.getParent() == null) {
            addView(mainView);
        }
        titleTextView.setText(nativeAd.getTitle());
        advertiserTextView.setText(nativeAd.getAdvertiser());
        bodyTextView.setText(nativeAd.getBody());
        callToActionButton.setText(nativeAd.getCallToAction());
        MCNativeAd.MCNativeAdImage icon = nativeAd.getIcon();
        // A ready drawable takes priority over the uri. With no icon at all, the image view keeps
        // whatever it showed before.
        if (icon != null && icon.getDrawable() != null) {
            iconImageView.setImageDrawable(icon.getDrawable());
        } else if (icon != null) {
            ImageLoader.loadImage(iconImageView, icon.getUri());
        }
        // Each putInto call clears its slot first, so a null options or media view empties the
        // slot rather than keeping the previous ad's view.
        putInto(optionsContentViewGroup, nativeAd.getOptionsView());
        putInto(mediaContentViewGroup, nativeAd.getMediaView());
        // A rating bar is built only when the ad has a star rating. With none, the null passed
        // below leaves the star rating slot empty.
        RatingBar ratingBar = null;
        if (nativeAd.getStarRating() != null) {
            ratingBar = new RatingBar(getContext());
            ratingBar.setRating(nativeAd.getStarRating().floatValue());
        }
        putInto(starRatingContentViewGroup, ratingBar);
    }

    private static void putInto(ViewGroup group, View view) {
        group.removeAllViews();
        if (view == null) {
            return;
        }
        // Android refuses to add a view that still has a parent, so the ad's view is first taken
        // out of its old group.
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        group.addView(view);
    }

    /**
     * The views a tap on which counts as a click on the ad.
     */
    public List<View> getClickableViews() {
        // Returns a fresh list on each call, so callers can change it. The options, star rating
        // and media slots are not part of it.
        return new ArrayList<View>(Arrays.asList(titleTextView, advertiserTextView, bodyTextView, iconImageView, callToActionButton));
    }

    public View getMainView() {
        return mainView;
    }

    public TextView getTitleTextView() {
        return titleTextView;
    }

    public TextView getAdvertiserTextView() {
        return advertiserTextView;
    }

    public TextView getBodyTextView() {
        return bodyTextView;
    }

    public ImageView getIconImageView() {
        return iconImageView;
    }

    public Button getCallToActionButton() {
        return callToActionButton;
    }

    public ViewGroup getOptionsContentViewGroup() {
        return optionsContentViewGroup;
    }

    public ViewGroup getStarRatingContentViewGroup() {
        return starRatingContentViewGroup;
    }

    public ViewGroup getMediaContentViewGroup() {
        return mediaContentViewGroup;
    }
}
