package com.ft.watermark.ui.vip;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.bytedance.sdk.openadsdk.R;

import app.base2.BaseActivity;

/**
 * Screen that only shows the activity_vip_buy_tip layout. It has no logic of its own.
 */
public class BuyTipActivity extends BaseActivity {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        g.k.a.a.a(this, getResources().getColor(R.color.white));
        setContentView(R.layout.activity_vip_buy_tip);
    }
}
