/*
 * Splits a string into a list; the default delimiter is a comma plus any following whitespace, so
 * "a, b,c" gives [a, b, c], and null or empty gives an empty list.
 */
package com.velvatra.core.api;

import android.text.TextUtils;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class CollectionUtils {


    public static List<String> explode(String str) {
        return explode(str, ",\\s*");
    }

    public static List<String> explode(String str, final String delimiter) {
        if (TextUtils.isEmpty(str)) {
            return Collections.emptyList();
        }
        return Arrays.asList(str.split(delimiter));
    }

}
