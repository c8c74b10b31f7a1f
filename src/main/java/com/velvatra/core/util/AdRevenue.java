package com.velvatra.core.util;

import com.velvatra.core.api.IAdInfo;
import com.velvatra.core.loading.MediationAdEvent;

public class AdRevenue {
    public static String TAG = "c";

    /**
     * Returns the bid revenue for a MediationAdEvent reporting none; zero or negative can still
     * come back.
     */
    public static double getRevenue(IAdInfo adInfo) {
        double revenue = adInfo.getRevenue();
        // Fall back to the event's own revenue when none is reported
        if (revenue <= 0 && adInfo instanceof MediationAdEvent) {
            revenue = ((MediationAdEvent) adInfo).getBidRevenue();
        }
        return revenue;
    }
}
