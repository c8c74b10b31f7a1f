/*
 * Builds a compact JSON summary of the MAX waterfall behind a loaded ad. findJSONObject walks the
 * ad's fields by reflection, including superclass fields and nested com.applovin objects, and
 * collects every JSONObject it meets. getMediationNotifyJSONObject then takes the first collected
 * object that has an event_id and a usable ads array, and turns its priced entries into the
 * summary. Reflection failures are swallowed, so a field that cannot be read is skipped.
 */
package com.velvatra.adapter.max;

import android.text.TextUtils;

import com.applovin.mediation.MaxAd;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MaxUtil {

    private static String TAG = "MaxUtil";
    final static boolean debug = false;

    public static final String KEY_M_PLATFORM = "m_platform";
    public static final String KEY_M_WF = "m_wf";

    public static final String KEY_NW = "nw";
    public static final String KEY_PRICE = "price";
    public static final String KEY_IS_BID = "is_bid";

    /**
     * Platform codes written into the summary's m_platform field.
     */
    public static class MEDIATION_ID {
        public static final int MAX = 1;
        public static final int IRON_SOURCE = 2;
        public static final int ADMOB = 3;
    }

    /**
     * Returns null for a null ad, when no JSONObject is found, or when no candidate yields a
     * priced entry; otherwise it returns m_platform, nw, price and an m_wf array of {nw, price,
     * is_bid} entries.
     */
    public static JSONObject getMediationNotifyJSONObject(MaxAd maxAd) {
        if (maxAd == null) return null;

        List<JSONObject> jsonObjList = new ArrayList<>();
        // A depth of 3 lets the search descend through up to three levels of nested com.applovin
        // objects below the ad.
        findJSONObject(maxAd, jsonObjList, 3);
        if (jsonObjList.size() == 0) return null;

        // Scales the ad's revenue by 1000, so 0.0025 becomes 2.5.
        double ecpm = maxAd.getRevenue() * 1000;
        String networkName = maxAd.getNetworkName();

        for (JSONObject jsonObject : jsonObjList) {

            // Only objects with a non-empty event_id are treated as waterfall responses; all
            // others are skipped.
            if (TextUtils.isEmpty(jsonObject.optString("event_id"))) continue;

            JSONArray adsJsonArray = jsonObject.optJSONArray("ads");
            if (adsJsonArray == null) continue;

            JSONArray waterfallJsonArray = new JSONArray();
            int length = adsJsonArray.length();
            for (int i = 0; i < length; i++) {
                try {
                    JSONObject waterfallItem = adsJsonArray.optJSONObject(i);
                    if (waterfallItem == null) continue;

                    String nw = waterfallItem.optString("network_name", "");
                    double price = 0;
                    boolean is_bid = false;
                    JSONObject revenueParametersJson = waterfallItem.optJSONObject("revenue_parameters");
                    if (revenueParametersJson != null) {
                        price = revenueParametersJson.optDouble("revenue", 0);

                        String precision = revenueParametersJson.optString("precision", "");
                        // An entry counts as a bid only when its precision is exactly "exact".
                        is_bid = TextUtils.equals(precision, "exact");
                    }

                    // Scaled like the ad revenue, e.g. 0.004 becomes 4.0; an entry without
                    // revenue_parameters stays at 0.
                    price *= 1000;

                    // Written as a negated comparison, so zero, negative and NaN prices all drop
                    // the entry.
                    if (!(price > 0)) continue;

                    JSONObject itemJsonObj = new JSONObject();
                    itemJsonObj.put(KEY_NW, nw);
                    itemJsonObj.put(KEY_PRICE, price);
                    itemJsonObj.put(KEY_IS_BID, is_bid);

                    waterfallJsonArray.put(itemJsonObj);
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
            }

            // The first candidate with any priced entry wins, and later objects are not examined.
            if (waterfallJsonArray.length() > 0) {
                try {
                    JSONObject resultJsonObject = new JSONObject();
                    resultJsonObject.put(KEY_M_PLATFORM, MEDIATION_ID.MAX);
                    resultJsonObject.put(KEY_NW, networkName);
                    resultJsonObject.put(KEY_PRICE, ecpm);
                    resultJsonObject.put(KEY_M_WF, waterfallJsonArray);

                    return resultJsonObject;
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
            }
        }

        return null;
    }

    /**
     * Walks up the class chain adding each class's declared fields until it reaches Object or
     * null; any reflection error ends the walk, keeping what was already gathered.
     */
    private static void fillObjectField(Class clazz, List<Field> fieldList) {
        try {
            if (clazz == null ||
                    clazz.getName().equals(Object.class.getName())) return;

            Field[] fields = clazz.getDeclaredFields();
            if (fields != null && fields.length > 0) {
                fieldList.addAll(Arrays.asList(fields));
            }

            fillObjectField(clazz.getSuperclass(), fieldList);
        } catch (Throwable throwable) {
        }
    }

    // Collects JSONObject fields via reflection, descending into com.applovin objects up to the given depth.
    private static void findJSONObject(Object obj, List<JSONObject> list, int depth) {
        try {
            if (obj == null ||
                    obj.getClass() == null ||
                    obj.getClass().getName().equals(Object.class.getName())
            ) return;

            List<Field> fieldList = new ArrayList<>();
            fillObjectField(obj.getClass(), fieldList);
            for (Field field : fieldList) {
                // Lets private SDK fields be read; if this throws, the outer catch ends the whole
                // scan of this object.
                field.setAccessible(true);

                try {
                    Object fieldValue = field.get(obj);

                    if (fieldValue instanceof JSONObject) {
                        // The same instance reached through two paths is added only once.
                        if (!list.contains(fieldValue)) {
                            list.add((JSONObject) fieldValue);
                        }

                    } else if (fieldValue != null && depth > 0) {
                        String fieldClassName = fieldValue.getClass().getName();
                        // Only SDK-owned objects are searched deeper, which keeps the walk out of
                        // platform and app classes.
                        if (fieldClassName.startsWith("com.applovin")) {
                            findJSONObject(fieldValue, list, depth - 1);
                        }
                    }
                } catch (Throwable throwable) {
                }
            }

        } catch (Throwable throwable) {
        }
    }
}
