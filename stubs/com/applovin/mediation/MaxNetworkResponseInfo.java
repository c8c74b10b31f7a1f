// Plain stand-in for the AppLovin MAX SDK type MaxNetworkResponseInfo, written for this project's calls only (not the real SDK).
package com.applovin.mediation;

import android.os.Bundle;

/** Only a type: this stand-in never reports network responses. */
public interface MaxNetworkResponseInfo {

    /** The callers only read ordinal(); no constants are declared because none are ever reported. */
    enum AdLoadState {
    }

    AdLoadState getAdLoadState();

    MaxMediatedNetworkInfo getMediatedNetwork();

    Bundle getCredentials();

    boolean isBidding();

    MaxError getError();

    long getLatencyMillis();
}
