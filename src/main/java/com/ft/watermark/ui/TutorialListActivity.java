/*
 * Opens the tutorial list screen: callers pass a numeric type and a banner flag as intent extras,
 * and on creation the activity reads them back, reports a banner event when the flag is set, and
 * hands the type to a TutorialListFragment.
 */
package com.ft.watermark.ui;

import android.content.Context;
import android.content.Intent;

import com.ft.watermark.R;

import app.base.BaseActivity;
import app.util.StatsReporter;

public class TutorialListActivity extends BaseActivity {

    /**
     * Plain entry point, the same as startWithBanner with the flag false, so no banner event is
     * reported.
     */
    public static void start(Context context, int type) {
        startWithBanner(context,type,false);
    }
    public static void startWithBanner(Context context, int type,boolean fromBanner) {
        Intent intent = new Intent(context, TutorialListActivity.class);
        intent.putExtra("TYPE", type);
        intent.putExtra("FROM_BANNER", fromBanner);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_tutorial;
    }

    @Override
    public void initViews() {
        int type = getIntent().getIntExtra("TYPE", 0);
        boolean fromBanner = getIntent().getBooleanExtra("FROM_BANNER", false);
        String param;
        // Maps the type to the label sent with the event; any type other than 1 or 2, including
        // the missing-extra default 0, gets the same label as 3.
        switch (type) {
            case 1:
                param = "新号涨粉教程";
                break;
            case 2:
                param = "带货赚钱";
                break;
            case 3:
                param = "高佣进阶玩法";
                break;
            default:
                param = "高佣进阶玩法";
                break;
        }
        if (fromBanner){
            StatsReporter.reportEventPair("tutorial_banner","type",param);
        }
        switchFragment(null, TutorialListFragment.newInstance(type));
    }
}
