/*
 * Serializable wrapper around a string header map; it keeps the caller's map reference as given.
 */
package com.ft.watermark.bean;

import java.io.Serializable;
import java.util.Map;

public class HeaderHolder implements Serializable {
    public Map<String, String> header;

    public HeaderHolder(Map<String, String> headerMap) {
        header = headerMap;
    }
}
