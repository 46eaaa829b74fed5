package com.ft.watermark.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

public class ShopAppUtil {

    public static final String TAOBAO_PACKAGE = "com.taobao.taobao";

    /**
     * Opens the url in the system browser.
     */
    public static void openSystemWeb(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ToastUtils.showShort("未找到浏览器");
        }
    }

    /**
     * Opens a goods page in the Taobao app: the item with itemId when given, else the url. Without
     * the Taobao app the url opens in the browser.
     */
    public static void openTaoBaoApp(Context context, String itemId, String url) {
        if (!PackageUtil.isInstalled(context, TAOBAO_PACKAGE)) {
            openSystemWeb(context, url);
            return;
        }
        String target = TextUtils.isEmpty(itemId) ? url : "taobao://item.taobao.com/item.htm?id=" + itemId;
        if (!TextUtils.isEmpty(target) && target.startsWith("http")) {
            target = "taobao://" + target.substring(target.indexOf("://") + 3);
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(target));
        intent.setPackage(TAOBAO_PACKAGE);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            openSystemWeb(context, url);
        }
    }
}
