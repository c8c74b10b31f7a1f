/*
 * Abstract description of one ad platform: its id, its init parameters and the fully qualified
 * name of its adapter class. toString calls all three getters, so subclasses must answer them at
 * any time.
 */
package com.velvatra.core.api;

import java.util.Map;

public abstract class MCMediationInfo {

    /**
     * 第三方广告源Id
     */
    public abstract int getMediationId();

    /**
     * 初始化参数
     */
    public abstract Map<String, Object> getInitParamsMap();

    /**
     * 对应的 Adapter 完整类名
     */
    public abstract String getMediationAdapterClass();

    @Override
    public String toString() {
        return this.getClass().getSimpleName() + "{" +
                "mediationId=" + getMediationId() +
                ", initParamsMap=" + getInitParamsMap() +
                ", mediationAdapterClass='" + getMediationAdapterClass() + '\'' +
                '}';
    }

}
