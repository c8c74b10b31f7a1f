// Plain stand-in for the TopOn SDK class ATNativeImageView, written for this project's calls only (not the real SDK).
package com.anythink.nativead.api;

import android.content.Context;
import android.widget.ImageView;

/** A plain ImageView; setImage only records the URL, nothing is downloaded. */
public class ATNativeImageView extends ImageView {
    private String imageUrl;

    public ATNativeImageView(Context context) {
        super(context);
    }

    public void setImage(String url) {
        imageUrl = url;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
