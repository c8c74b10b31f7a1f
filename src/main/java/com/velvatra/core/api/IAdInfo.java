/*
 * Read-only view of an ad's details: format, network and placement ids, extra mediation data,
 * country, scenario, and revenue with its currency and a precision string, with four string
 * constants for precision levels.
 */
package com.velvatra.core.api;

import java.util.Map;

public interface IAdInfo {

    String PRECISION_EXTRA = "exact";
    String PRECISION_ESTIMATED = "estimated";
    String PRECISION_UNDEFINED = "undefined";
    String PRECISION_PUBLISHER_DEFINED = "publisher_defined";

    String getOriginJsonString();

    MCAdFormat getFormat();

    String getNetworkFirmName();

    String getNetworkPlacementId();

    String getMediationPlacementId();

    Map<String, Object> getMediationExtraMap();

    String getCountry();

    double getRevenue();

    String getCurrency();

    String getRevenuePrecision();

    String getScenarioId();

}
