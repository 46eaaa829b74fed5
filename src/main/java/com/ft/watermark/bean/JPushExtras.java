/*
 * Plain holder for three public int fields, with no accessors.
 */
package com.ft.watermark.bean;

public class JPushExtras {

    public int act_type;
    public int jpush_id;
    public int route_id;

}
