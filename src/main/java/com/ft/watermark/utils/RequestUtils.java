package com.ft.watermark.utils;

import java.util.HashMap;
import java.util.Map;

public class RequestUtils {

    /**
     * Pairs with an empty value or a second '=' are dropped, and a repeated key keeps its last
     * value.
     */
    public static Map<String, String> Split(String str) {
        Map<String, String> result = new HashMap<>();
        String[] s = str.split("&");
        for (String st : s) {
            String[] s1 = st.split("=");
            if (s1.length == 2)
                result.put(s1[0], s1[1]);
        }
        return result;
    }

}
