package com.ft.watermark.utils;

import com.ft.net.bean.response.VipProduct;

/**
 * Keeps the last VIP product list loaded from the server.
 */
public class ProductManager {

    public static VipProduct vipProduct;

    public static void updateProduct(VipProduct product) {
        vipProduct = product;
    }

    public static VipProduct getVipProduct() {
        return vipProduct;
    }
}
