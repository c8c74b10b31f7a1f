// Plain stand-in for the AppLovin MAX SDK type MaxMediatedNetworkInfo, written for this project's calls only (not the real SDK).
package com.applovin.mediation;

/** Only a type: returned by MaxNetworkResponseInfo.getMediatedNetwork(), which this stand-in never reports. */
public interface MaxMediatedNetworkInfo {

    String getName();

    String getAdapterClassName();

    String getAdapterVersion();

    String getSdkVersion();
}
