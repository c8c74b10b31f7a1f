/*
 * Value object describing why one mediated ad network adapter failed to load or show an ad. It
 * pairs this SDK's own code and message with the network's code and message, plus optional fail
 * info, the raw error object and a mediation id. The constructors funnel into the six-argument
 * one, filling unset parts with -1, empty strings or null.
 */
package com.velvatra.core.api;

public class MCAdapterError {

    /**
     * Shared predefined errors with negative codes; every use refers to the same instance,
     * including its settable originError and mediationId.
     */
    public static final MCAdapterError AD_LOAD_FAILED = new MCAdapterError(-5201, "ad load failed");
    public static final MCAdapterError AD_DISPLAY_FAILED = new MCAdapterError(-5203, "ad display failed");
    public static final MCAdapterError AD_NOT_READY = new MCAdapterError(-5205, "ad not ready");

    private final int errorCode;
    private final String errorMessage;

    // 广告源的错误码和错误信息
    private final int mediatedNetworkErrorCode;
    private final String mediatedNetworkErrorMessage;

    // 加载失败信息
    private String loadFailInfo;

    // 原始错误
    private Object originError;
    // 广告平台id
    private int mediationId;

    /**
     * Gives an empty message, network code -1, empty network message, and null fail info and
     * origin error.
     */
    public MCAdapterError(int errorCode) {
        this(errorCode, "");
    }

    public MCAdapterError(String errorMessage) {
        this(-1, errorMessage);
    }

    public MCAdapterError(int errorCode, String errorMessage) {
        this(errorCode, errorMessage, -1, "");
    }

    public MCAdapterError(int errorCode, String errorMessage,
                                 int mediatedNetworkErrorCode,
                                 String mediatedNetworkErrorMessage) {
        this(errorCode, errorMessage, mediatedNetworkErrorCode,
                mediatedNetworkErrorMessage, null, null);
    }

    /**
     * mediationId is not set here, so it stays 0 until setMediationId is called.
     */
    public MCAdapterError(int errorCode, String errorMessage,
                                 int mediatedNetworkErrorCode, String mediatedNetworkErrorMessage,
                                 String loadFailInfo, Object originError) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        this.mediatedNetworkErrorCode = mediatedNetworkErrorCode;
        this.mediatedNetworkErrorMessage = mediatedNetworkErrorMessage;
        this.loadFailInfo = loadFailInfo;
        this.originError = originError;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    /**
     * Returns the same value as getErrorCode; getMessage likewise mirrors getErrorMessage.
     */
    public int getCode() {
        return errorCode;
    }

    public String getMessage() {
        return errorMessage;
    }

    public int getMediatedNetworkErrorCode() {
        return mediatedNetworkErrorCode;
    }

    public String getMediatedNetworkErrorMessage() {
        return mediatedNetworkErrorMessage;
    }

    public void setOriginError(Object originError) {
        this.originError = originError;
    }

    public Object getOriginError() {
        return originError;
    }

    public int getMediationId() {
        return mediationId;
    }

    public void setMediationId(int mediationId) {
        this.mediationId = mediationId;
    }

    @Override
    public String toString() {
        // originError is printed as class name, '@', hex hashCode, then its own toString, or as
        // null when absent.
        return "MCAdapterError{" +
                "errorCode=" + errorCode +
                ", errorMessage='" + errorMessage + '\'' +
                ", mediatedNetworkErrorCode=" + mediatedNetworkErrorCode +
                ", mediatedNetworkErrorMessage='" + mediatedNetworkErrorMessage + '\'' +
                ", loadFailInfo='" + loadFailInfo + '\'' +
                ", originError=" + (originError != null ? (originError.getClass().getName() + '@'
                + Integer.toHexString(originError.hashCode()) + ", " + originError) : null) +
                '}';
    }
}
