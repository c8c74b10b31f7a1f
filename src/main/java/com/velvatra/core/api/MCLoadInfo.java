/*
 * Holds one ad source's request settings: a placement id, a bidding weight that starts at 1.0, and
 * two parameter maps. The setters replace the contents of the existing maps rather than the map
 * objects, and the getters return fresh HashMap copies, so callers never hold the internal maps.
 * Concrete subclasses supply the mediation id and name, which toString also reads.
 */
package com.velvatra.core.api;

import java.util.HashMap;
import java.util.Map;

public abstract class MCLoadInfo {

    String placementId;
    //The weight of third party ad source bidding
    double weight = 1.0F;
    /**
     * Both maps start empty and are never reassigned, so they are never null; only their contents
     * change, through the setters below.
     */
    Map<String, Object> loadExtraParameter = new HashMap<>();
    Map<String, String> extraParameter = new HashMap<>();

    public MCLoadInfo(String placementId) {
        this.placementId = placementId;
    }

    /**
     * Clears first, so a null argument leaves the map empty. Each put has its own catch, so a
     * failing entry is logged and skipped while the rest are still copied; the outer catch covers
     * errors raised while iterating the source map.
     */
    public final void setLoadExtraParameter(Map<String, Object> loadExtraParameter) {
        this.loadExtraParameter.clear();
        try {
            if (loadExtraParameter != null) {
                for (Map.Entry<String, Object> entry : loadExtraParameter.entrySet()) {
                    try {
                        this.loadExtraParameter.put(entry.getKey(), entry.getValue());
                    } catch (Throwable throwable) {
                        throwable.printStackTrace();
                    }
                }
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * Same clear-then-copy rule as setLoadExtraParameter, but for string-only values.
     */
    public final void setExtraParameter(Map<String, String> extraParameter) {
        this.extraParameter.clear();
        try {
            if (extraParameter != null) {
                for (Map.Entry<String, String> entry : extraParameter.entrySet()) {
                    try {
                        this.extraParameter.put(entry.getKey(), entry.getValue());
                    } catch (Throwable throwable) {
                        throwable.printStackTrace();
                    }
                }
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * The copy is shallow: adding or removing keys in the result does not reach this object, but
     * the Object values themselves are the same instances.
     */
    public final Map<String, Object> getLoadExtraParameter() {
        return new HashMap<>(loadExtraParameter);
    }

    public final Map<String, String> getExtraParameter() {
        return new HashMap<>(extraParameter);
    }

    /**
     * Ad requested on the third party ad source platform
     */
    public final String getPlacementId() {
        return placementId;
    }

    /**
     * The third-party ad source id currently requested
     */
    public abstract int getMediationId();

    public abstract String getMediationName();

    /**
     * Third-party ad source bidding weight
     */
    public final double getWeight() {
        return weight;
    }

    /**
     * Set third-party ad source bidding weight
     *
     * @param weight Bid, greater than 0, otherwise ignored
     */
    public final void setWeight(double weight) {
        // Zero and negative values are ignored. For example, setWeight(0) or setWeight(-2) leaves
        // the previous value, which is 1.0 if the weight was never set.
        if (weight <= 0) return;
        this.weight = weight;
    }

    @Override
    public String toString() {
        // getSimpleName gives the concrete subclass's name. This method calls the abstract
        // getters, so subclass implementations of those getters run whenever the object is logged.
        return this.getClass().getSimpleName() + "{" +
                "mediationId=" + getMediationId() +
                ", mediationName='" + getMediationName() + '\'' +
                ", placementId='" + placementId + '\'' +
                ", weight=" + weight +
                ", loadExtraParameter=" + loadExtraParameter +
                ", extraParameter=" + extraParameter +
                '}';
    }
}
