/*
 * Shows a static VIP purchase tip screen: it only sets a white status bar and inflates its layout,
 * and it has no interaction logic.
 */
package com.ft.watermark.ui.vip;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.ft.watermark.R;
import com.jaeger.library.StatusBarUtil;

import app.base2.BaseActivity;

public class BuyTipActivity extends BaseActivity {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setColor(this, getResources().getColor(R.color.white));
        setContentView(R.layout.activity_vip_buy_tip);
    }
}
