package com.ft.watermark.utils.route;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.ft.net.bean.response.AdActivityBean;
import com.ft.watermark.ui.ShareActivity;
import com.ft.watermark.ui.removeonline.WaterMarkOnlineActivity;
import com.ft.watermark.ui.vip.VipActivity;
import com.ft.watermark.utils.ShopAppUtil;

/**
 * Routes a click on an activity entry the way the banners are routed: act_type 3 opens the
 * screen of route_id (15 VIP, 16 link watermark removal, 28 share), act_type 5 opens act_url in
 * the browser. Other values do nothing.
 */
public class RouteHelper {

    public static void autoRoute(AdActivityBean bean, Context context) {
        switch (bean.getAct_type()) {
            case 3:
                switch (bean.getRoute_id()) {
                    case 15:
                        VipActivity.start(context);
                        break;
                    case 16:
                        context.startActivity(new Intent(context, WaterMarkOnlineActivity.class));
                        break;
                    case 28:
                        ShareActivity.start(context);
                        break;
                }
                break;
            case 5:
                if (!TextUtils.isEmpty(bean.getAct_url())) {
                    ShopAppUtil.openSystemWeb(context, bean.getAct_url());
                }
                break;
        }
    }
}
