package com.ft.net.bean.response;

import java.io.Serializable;

/**
 * An activity (promotion) entry of the init info: its image and where a click leads, routed the
 * same way as the banners (act_type, act_url, route_id).
 */
public class AdActivityBean implements Serializable {

    public String img;
    public int act_type = -1;
    public String act_url;
    public int route_id;

    public String getImg() {
        return img;
    }

    public int getAct_type() {
        return act_type;
    }

    public String getAct_url() {
        return act_url;
    }

    public int getRoute_id() {
        return route_id;
    }
}
