/*
 * Single-field holder for an act_url string.
 */
package com.ft.watermark.model;

public class NotifyData {

    public String act_url;
}
