/*
 * Reads every IAdInfo getter once in the constructor, stores the values in its own fields and
 * serves them back through the MCAdInfo getters. When mediationId is 1 and the copied revenue is
 * zero or less, it also pulls a bid price out of the source object by reflection and stores it in
 * bidRevenue. toString renders the stored values as a JSON string and leaves out empty optional
 * fields.
 */
package com.velvatra.core.loading;

import android.text.TextUtils;

import com.velvatra.core.api.IAdInfo;
import com.velvatra.core.api.MCAdFormat;
import com.velvatra.core.api.MCAdInfo;
import com.velvatra.core.api.MCNativeAd;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;

import org.json.JSONObject;

public final class MediationAdEvent implements MCAdInfo {

    int mediationId;
    IAdInfo adInfo;
    MCNativeAd nativeAd;

    /**
     * These empty-string defaults remain when adInfo is null; otherwise they are replaced by
     * whatever the adInfo getters return, null included.
     */
    String mediationPlacementId = "";
    String networkPlacementId = "";
    String networkFirmName = "";
    double revenue;
    String revenuePrecision = "";
    String currency = "";
    String country = "";
    MCAdFormat format = null;
    String scenarioId = "";
    Map<String, Object> mediationExtraMap;

    String originJsonString = "";//原生数据

    /**
     * Stays -1 unless a field whose type name contains ATAdInfo was found; it becomes 0 when that
     * lookup ran but found no price.
     */
    double bidRevenue = -1;

    public final double getBidRevenue() {
        return bidRevenue;
    }

    public MediationAdEvent(int mediationId, IAdInfo adInfo) {
        this(mediationId, adInfo, null);
    }

    public MediationAdEvent(int mediationId, IAdInfo adInfo, MCNativeAd nativeAd) {
        this.mediationId = mediationId;
        this.adInfo = adInfo;

        if (adInfo != null) {
            mediationPlacementId = adInfo.getMediationPlacementId();
            networkPlacementId = adInfo.getNetworkPlacementId();
            networkFirmName = adInfo.getNetworkFirmName();
            revenue = adInfo.getRevenue();
            revenuePrecision = adInfo.getRevenuePrecision();
            currency = adInfo.getCurrency();
            country = adInfo.getCountry();
            format = adInfo.getFormat();
            scenarioId = adInfo.getScenarioId();
            mediationExtraMap = adInfo.getMediationExtraMap();
            originJsonString = adInfo.getOriginJsonString();


            // Example: revenue 0.0 with mediationId 1 tries the lookup, while revenue 0.4 or any
            // other mediation id does not.
            if (revenue <= 0 && mediationId == 1) {
                Object adInfoObject = findAdInfoValue(adInfo);
                if (adInfoObject != null) {
                    bidRevenue = parseBidPrice(adInfoObject);
                }
            }

        }
        // nativeAd is kept even when adInfo is null.
        this.nativeAd = nativeAd;
    }

    /**
     * Reflect ATAdInfo from origin ad info obj
     *
     * @param adInfoOrigin App Ad Info obj
     * @return ATAdInfo
     */
    private static Object findAdInfoValue(Object adInfoOrigin) {
        // getDeclaredFields covers only the runtime class, not its superclasses, and the first
        // field whose type name contains ATAdInfo wins. Any reflection error returns null, which
        // leaves bidRevenue at -1.
        Field[] fields = adInfoOrigin.getClass().getDeclaredFields();
        try {
            for (Field field : fields) {
                field.setAccessible(true);
                if (field.getGenericType().toString().contains("ATAdInfo")) {
                    return field.get(adInfoOrigin);
                }
            }
            return null;
        } catch (Throwable e) {
            return null;
        }
    }

    /**
     * Reflect bid price from ATAdInfo
     *
     * @param atAdInfo ATAdInfo instance
     * @return bid price
     */
    private static double parseBidPrice(Object atAdInfo) {
        Field[] fields = atAdInfo.getClass().getDeclaredFields();
        try {
            for (Field field : fields) {
                field.setAccessible(true);
                // Every field's value is read before its type is checked.
                Object object = field.get(atAdInfo);
                if (field.getGenericType().toString().contains("ATBaseAdAdapter")) {
                    Field trackingField = null;
                    Class clazz = object.getClass();
                    // Walks up the superclass chain looking for mTrackingInfo and stops at Object.
                    // If the field is never found, trackingField stays null, fails at
                    // setAccessible, and the outer catch returns 0.
                    while (trackingField == null) {
                        try {
                            trackingField = clazz.getDeclaredField("mTrackingInfo");
                        } catch (Throwable ignored) {
                        }
                        if (trackingField == null) {
                            clazz = clazz.getSuperclass();
                        }
                        if (Object.class.equals(clazz)) {
                            break;
                        }
                    }
                    trackingField.setAccessible(true);
                    Object trackingInfoObj = trackingField.get(object);
                    // Calls each public method that returns JSONObject with the single argument 1.
                    // A method that does not accept that argument throws; the error is ignored and
                    // the next method is tried.
                    for (Method method : trackingInfoObj.getClass().getMethods()) {
                        method.setAccessible(true);
                        if (JSONObject.class.equals(method.getReturnType())) {
                            try {
                                JSONObject jsonObject = (JSONObject) method.invoke(trackingInfoObj, 1);
                                String bidPriceStr = jsonObject.optString("bidprice");
                                if (!TextUtils.isEmpty(bidPriceStr)) {
                                    // The first non-empty bidprice is divided by 1000, so "2500"
                                    // gives 2.5. An unparsable string throws and is skipped like a
                                    // failed call.
                                    return Double.parseDouble(bidPriceStr) / 1000;
                                }
                            } catch (Throwable ignored) {
                            }
                        }
                    }
                }
            }
            // No matching adapter field, or no bidprice, gives 0; so does any error outside the
            // per-method try.
            return 0;
        } catch (Throwable e) {
            return 0;
        }
    }

    @Override
    public final int getMediationId() {
        return mediationId;
    }

    @Override
    public final String getMediationPlacementId() {
        return mediationPlacementId;
    }

    @Override
    public final String getScenarioId() {
        return scenarioId;
    }

    @Override
    public final String getNetworkPlacementId() {
        return networkPlacementId;
    }

    @Override
    public final MCAdFormat getFormat() {
        return format;
    }

    @Override
    public final double getRevenue() {
        return revenue;
    }

    @Override
    public final String getRevenuePrecision() {
        return revenuePrecision;
    }

    @Override
    public final String getCountry() {
        return country;
    }

    @Override
    public final String getNetworkFirmName() {
        return networkFirmName;
    }

    @Override
    public final String getCurrency() {
        return currency;
    }

    @Override
    public final Map<String, Object> getMediationExtraMap() {
        return mediationExtraMap;
    }

    @Override
    public final String getOriginJsonString() {
        return originJsonString;
    }

    @Override
    public final MCNativeAd getNativeAd() {
        return nativeAd;
    }

    @Override
    public final String toString() {
        // mediation_id, mediation_placement_id, revenue and revenue_precision are always written;
        // the other keys are written only when non-empty or non-null.
        JSONObject dataJson = new JSONObject();

        try {
            dataJson.put("mediation_id", mediationId);
            dataJson.put("mediation_placement_id", mediationPlacementId);

            if (!TextUtils.isEmpty(networkPlacementId))
                dataJson.put("network_placement_id", networkPlacementId);
            if (!TextUtils.isEmpty(networkFirmName))
                dataJson.put("network_name", networkFirmName);

            // JSONObject.put rejects NaN and infinite doubles, so such a revenue makes the catch
            // below return an empty string.
            dataJson.put("revenue", revenue);

            dataJson.put("revenue_precision", revenuePrecision);


            if (!TextUtils.isEmpty(country))
                dataJson.put("country", country);
            if (!TextUtils.isEmpty(currency))
                dataJson.put("currency", currency);
            if (format != null)
                dataJson.put("ad_format", format.getLabel());

            if (!TextUtils.isEmpty(scenarioId))
                dataJson.put("scenario_id", scenarioId);

            // extra_map is nested as a JSON object and left out when the map is null or empty.
            if (mediationExtraMap != null && mediationExtraMap.size() > 0)
                dataJson.put("extra_map", new JSONObject(mediationExtraMap));

            if (!TextUtils.isEmpty(originJsonString))
                dataJson.put("origin_irld", originJsonString);

            return dataJson.toString();
        } catch (Throwable e) {
            e.printStackTrace();
            // On any error the result is an empty string, not partial JSON.
            return "";
        }

    }
}
