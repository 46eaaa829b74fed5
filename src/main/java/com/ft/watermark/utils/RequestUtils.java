/*
 * Parses an &-separated key=value string into a map, without URL decoding.
 */
package com.ft.watermark.utils;

import java.util.HashMap;
import java.util.Map;

public class RequestUtils {

    public static Map<String, String> Split(String query) {
        Map<String, String> result = new HashMap<>();
        String[] pairs = query.split("&");
        for (String pair : pairs) {
            String[] keyValue = pair.split("=");
            // Pairs without exactly one '=' are dropped, and a repeated key keeps its last value:
            // "a=1&b&c=2=3&a=4" gives {a=4}.
            if (keyValue.length == 2)
                result.put(keyValue[0], keyValue[1]);
        }
        return result;
    }

}
