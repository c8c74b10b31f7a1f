/*
 * Converts an Android Bundle into a JSONObject and recurses into nested Bundles, whether a Bundle
 * is held directly or inside a Collection or Parcelable array, so a tree of Bundles becomes a tree
 * of JSON objects and arrays.
 */
package com.velvatra.core.api;

import android.os.Bundle;
import android.os.Parcelable;

import com.velvatra.core.util.AdLogger;

import java.util.Arrays;
import java.util.Collection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BundleUtils {

    public static JSONObject toJSONObject(final Bundle bundle) {
        // A null Bundle gives an empty object, not null, so callers can read from the result
        // without a check.
        if (bundle == null) return new JSONObject();

        final JSONObject result = new JSONObject();

        try {
            for (String key : bundle.keySet()) {
                Object value = bundle.get(key);
                // Null values are skipped, so the key is left out instead of being mapped to JSON
                // null.
                if (value == null) continue;

                if (value instanceof Bundle) {
                    value = toJSONObject((Bundle) value);
                } else if (value instanceof Collection || value instanceof Parcelable[]) {
                    final Collection<?> arrayValue = value instanceof Collection
                            ? (Collection<?>) value
                            : Arrays.asList((Parcelable[]) value);
                    final JSONArray array = new JSONArray();
                    for (Object itemValue : arrayValue) {
                        if (itemValue instanceof Bundle) {
                            itemValue = toJSONObject((Bundle) itemValue);
                        }

                        array.put(itemValue);
                    }
                    value = array;
                }

                result.put(key, value);
            }
        } catch (JSONException e) {
            AdLogger.logError("Failed to convert Bundle to JSONObject", e);
        }

        return result;
    }
}
