// Plain stand-in for the AppLovin MAX SDK class MaxError, written for this project's calls only (not the real SDK).
package com.applovin.mediation;

/**
 * An error raised by this stand-in itself: no mediated network or waterfall is involved, so the
 * mediated network code is 0, its message and the load failure info are empty, and the waterfall
 * is null.
 */
public class MaxError {

    private final int code;
    private final String message;

    public MaxError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public int getMediatedNetworkErrorCode() {
        return 0;
    }

    public String getMediatedNetworkErrorMessage() {
        return "";
    }

    public String getAdLoadFailureInfo() {
        return "";
    }

    public MaxAdWaterfallInfo getWaterfall() {
        return null;
    }

    @Override
    public String toString() {
        return "MaxError{code=" + code + ", message=" + message + "}";
    }
}
