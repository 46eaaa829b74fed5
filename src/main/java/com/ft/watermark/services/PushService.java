/*
 * Declares a push service that extends JCommonService and adds no behavior.
 */
package com.ft.watermark.services;

import cn.jpush.android.service.JCommonService;

public class PushService extends JCommonService {
}
