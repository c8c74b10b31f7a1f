// Plain stand-in for the AppLovin MAX SDK type MaxAdWaterfallInfo, written for this project's calls only (not the real SDK).
package com.applovin.mediation;

import java.util.List;

/** This stand-in never reports a waterfall (MaxAd and MaxError return null), so this is only a type. */
public interface MaxAdWaterfallInfo {

    String getName();

    String getTestName();

    List<MaxNetworkResponseInfo> getNetworkResponses();

    long getLatencyMillis();
}
