package com.ft.net.bean.response;

import java.io.Serializable;

/**
 * The ad_switch object of the init info. No member of it is read by the app.
 */
public class AdSwitchBean implements Serializable {
}
