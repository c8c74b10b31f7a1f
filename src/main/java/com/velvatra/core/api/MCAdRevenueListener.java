/*
 * Receives the ad info of an ad whose revenue was paid.
 */
package com.velvatra.core.api;

public interface MCAdRevenueListener {

    void onAdRevenuePaid(MCAdInfo adInfo);
}
