/*
 * Nine fixed MCAdFormat instances stand for the ad formats, and the private constructor means no
 * others can exist. A format with a size is an ad view format. The four sizeless formats other
 * than NATIVE are the full-screen ones, so NATIVE is neither.
 */
package com.velvatra.core.api;

import android.content.Context;

import com.velvatra.core.util.DisplayUtil;

/**
 * The ad formats; ad view formats carry their fixed size in dp.
 */
public final class MCAdFormat {

    /**
     * Sizes are width by height in dp, so BANNER is 320 wide and 50 high. CROSS_PROMO shares that
     * size and so counts as an ad view format as well.
     */
    public static final MCAdFormat BANNER = new MCAdFormat("BANNER", new VELVATRAUtil.Size(320, 50));
    public static final MCAdFormat MREC = new MCAdFormat("MREC", new VELVATRAUtil.Size(300, 250));
    public static final MCAdFormat LEADER = new MCAdFormat("LEADER", new VELVATRAUtil.Size(728, 90));
    public static final MCAdFormat CROSS_PROMO = new MCAdFormat("CROSS_PROMO", new VELVATRAUtil.Size(320, 50));
    public static final MCAdFormat INTERSTITIAL = new MCAdFormat("INTER", null);
    public static final MCAdFormat REWARDED = new MCAdFormat("REWARDED", null);
    public static final MCAdFormat REWARDED_INTERSTITIAL = new MCAdFormat("REWARDED_INTER", null);
    public static final MCAdFormat APP_OPEN = new MCAdFormat("APPOPEN", null);
    public static final MCAdFormat NATIVE = new MCAdFormat("NATIVE", null);

    private final String label;
    private final VELVATRAUtil.Size size;

    private MCAdFormat(String label, VELVATRAUtil.Size size) {
        this.label = label;
        this.size = size;
    }

    public String getLabel() {
        return label;
    }

    public VELVATRAUtil.Size getSize() {
        return size;
    }

    /**
     * The adaptive size for a width in dp, or the fixed size where none can be had.
     */
    public VELVATRAUtil.Size getAdaptiveSize(int widthDp, Context context) {
        return DisplayUtil.getAdSize(widthDp, this, context);
    }

    public boolean isAdViewAd() {
        return size != null;
    }

    public boolean isFullscreenAd() {
        // Reference comparison is enough, because only the constants above can ever exist.
        return this == INTERSTITIAL || this == REWARDED || this == REWARDED_INTERSTITIAL || this == APP_OPEN;
    }

    @Override
    public String toString() {
        return "MCAdFormat{label='" + label + "'}";
    }
}
