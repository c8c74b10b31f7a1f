// Plain stand-in for the TopOn SDK interface ATNativeNetworkListener, written for this project's calls only (not the real SDK).
package com.anythink.nativead.api;

import com.anythink.core.api.AdError;

public interface ATNativeNetworkListener {
    void onNativeAdLoaded();

    void onNativeAdLoadFail(AdError adError);
}
