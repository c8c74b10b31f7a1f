// Plain stand-in for the TopOn SDK class ATNativeAdView, written for this project's calls only (not the real SDK).
package com.anythink.nativead.api;

import android.content.Context;
import android.widget.FrameLayout;

public class ATNativeAdView extends FrameLayout {
    public ATNativeAdView(Context context) {
        super(context);
    }
}
