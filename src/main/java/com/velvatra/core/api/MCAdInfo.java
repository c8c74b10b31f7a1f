package com.velvatra.core.api;

/**
 * The ad information handed to listeners: the source's ad info plus the mediation it came from.
 */
public interface MCAdInfo extends IAdInfo {

    int getMediationId();

    MCNativeAd getNativeAd();
}
