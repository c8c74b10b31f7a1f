package com.velvatra.core.api;

import com.velvatra.core.util.AdLogger;
import com.velvatra.core.util.DisplayUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON helpers that log instead of throwing.
 */
public final class JsonUtils {

    public static void putString(JSONObject jsonObject, String key, String value) {
        put(jsonObject, key, value);
    }

    public static void putBoolean(JSONObject jsonObject, String key, boolean value) {
        put(jsonObject, key, value);
    }

    public static void putJSONObject(JSONObject jsonObject, String key, JSONObject value) {
        put(jsonObject, key, value);
    }

    public static void putJsonArray(JSONObject jsonObject, String key, JSONArray value) {
        put(jsonObject, key, value);
    }

    private static void put(JSONObject jsonObject, String key, Object value) {
        // A null object is ignored without logging.
        if (jsonObject == null) {
            return;
        }
        try {
            // In org.json a null value removes the key instead of storing JSON null; a null key
            // throws, and that is logged.
            jsonObject.put(key, value);
        } catch (JSONException e) {
            AdLogger.logError("Failed to put value for key: " + key, e);
        }
    }

    /**
     * The fallback is returned when the string is not a JSON object.
     */
    public static JSONObject jsonObjectFromJsonString(String jsonString, JSONObject fallback) {
        try {
            // Catching Throwable also covers a null string, so any non-object input, such as
            // "[1]", yields the fallback.
            return new JSONObject(jsonString);
        } catch (Throwable t) {
            return fallback;
        }
    }

    /**
     * Top-level values as strings; nested objects and arrays keep their JSON text.
     */
    public static Map<String, String> toStringMap(JSONObject jsonObject) {
        Map<String, String> map = new HashMap<>();
        // The object must not be null.
        Iterator<String> keys = jsonObject.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // JSON null becomes "null"; {"a":1,"b":{"c":2}} gives a="1" and b="{"c":2}".
            map.put(key, String.valueOf(jsonObject.opt(key)));
        }
        return map;
    }

    /**
     * Top-level values as parsed; null when the string is not a JSON object.
     */
    public static Map<String, Object> toStringObjectMap(String jsonString) {
        // Null input or a non-object string gives null, not an empty map.
        JSONObject jsonObject = jsonObjectFromJsonString(jsonString, null);
        return jsonObject != null ? DisplayUtil.jsonToMap(jsonObject) : null;
    }
}
