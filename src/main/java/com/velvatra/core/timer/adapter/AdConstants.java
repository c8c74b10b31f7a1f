/*
 * Shared constants: SDK name and version, map key strings and ad source ids.
 */
package com.velvatra.core.timer.adapter;

public final class AdConstants {
    public static final boolean IS_DEBUG = false;
    public static final String SDK_NAME = "velvatra";
    /**
     * This is the value VELVATRA.getSDKVersionName returns.
     */
    public static final String SDK_VERSION = "1.0.0";
    /**
     * Keys are matched by their string values, so code that writes an entry and code that reads it
     * must both use these constants.
     */
    public static final String SECOND_PRICE_KEY = "second_price";
    public static final String BIDDING_NAME_KEY = "bidding_name";
    public static final String WATERFALL_INFO_KEY = "waterfall_info";
    /**
     * The stored string is not just "origin", so refer to ORIGIN_KEY rather than retyping a value.
     */
    public static final String ORIGIN_KEY = "origin_irld";
    public static final String WEIGHT_KEY = "weight";


    /**
     * Source ids are strings, not numbers, so compare them with equals.
     */
    public static final class AdSourceIds{
        public static final String SOURCE_100 = "100";
        public static final String SOURCE_102 = "102";
        public static final String SOURCE_103 = "103";
    }
}
