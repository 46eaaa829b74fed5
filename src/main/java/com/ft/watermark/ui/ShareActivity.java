/*
 * Runs the invite-and-reward page: it fetches the user's share data, shows the invite count and
 * earned time with both numbers colored, lists invited users, and scrolls a ticker of masked phone
 * numbers. initViews binds the views, starts the ticker and requests the share info. bindShareAct
 * then fills in the text and builds the list with at most three rows, plus a footer that pages in
 * more rows through loadMoreInvites. The adapter calls rewardInvite for a row, which claims the
 * reward on the server and updates that row, the summary and the session's VIP expiry.
 * bindShareAct must run before loadMoreInvites or rewardInvite, since it creates the shared
 * shareUsers list, the adapter and the footer.
 */
package com.ft.watermark.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ft.extraslib.widget.TitleBar;
import com.ft.net.base.BasePageModel;
import com.ft.watermark.R;
import com.ft.watermark.adapter.InviteAdapter;
import com.ft.watermark.model.ShareAct;
import com.ft.watermark.ui.me.LoginActivity;
import com.ft.watermark.widget.NoScrollListView;
import com.ft.watermark.widget.bingo.BingoSwitcher;
import com.ft.watermark.widget.bingo.BingoView;

import app.base.BaseActivity;
import app.util.ToastUtils2;
import app.session.UserSession;
import app.dialog2.ShareDialog;
import app.dialog2.ExitDialog;
import app.dialog2.WideDialog;
import app.net.ApiClient;
import app.net.ApiObserver;
import app.watermark.net.WatermarkApi;
import watermark.crop.label.TextHolder;

import java.util.ArrayList;
import java.util.Random;

public class ShareActivity extends BaseActivity implements InviteAdapter.OnInviteListener {

    @BindView(R.id.title_bar)
    public TitleBar titleBar;

    @BindView(R.id.bs_invite)
    public BingoSwitcher bingoSwitcher;

    @BindView(R.id.tv_invite_current)
    public TextView tvInfoCurrent;

    @BindView(R.id.tv_share_info)
    public TextView tvInfo;

    @BindView(R.id.tv_invite)
    public TextView tvInvite;

    @BindView(R.id.lv_invite_list)
    public NoScrollListView lvInvites;

    @BindView(R.id.tv_rule)
    public TextView tvRule;

    /**
     * Created in bindShareAct; null until the share info has loaded.
     */
    public InviteAdapter inviteAdapter;

    /**
     * Inflated only when more than three users came back; otherwise it stays null.
     */
    public View footerView;

    /**
     * Backing list for the adapter; later pages are appended to it.
     */
    public ArrayList<ShareAct.ShareUser> shareUsers;

    /**
     * Set from the share info response and handed to the share dialog.
     */
    public String shareLink;

    public static void start(Context context) {
        context.startActivity(new Intent(context, ShareActivity.class));
    }

    /**
     * bingoIndex counts ticker steps without wrapping; the entry to show is chosen with a modulo
     * when it is displayed.
     */
    public int bingoIndex = 0;
    public ArrayList<TextHolder> bingoEntries;
    public Runnable bingoRunnable;

    @Override
    public void initViews() {
        // Binding must come first, because the steps below use titleBar and bingoSwitcher.
        ButterKnife.bind(this);

        titleBar.bindActivity(this);
        titleBar.setTitle("分享");

        // The ticker uses local data, so it starts without waiting for the network request.
        generateMockInvites();

        loadShareInfo();

    }

    // Builds masked phone numbers for the scrolling ticker
    public final void generateMockInvites(){
        Random random = new Random();
        bingoEntries = new ArrayList<>();
        for (int i=0;i<10;i++){

            String prefix = "13";
            // Each of the ten entries takes its prefix from i%3: 0 gives 15, 1 keeps the default
            // 13 and 2 gives 18. One random digit from 0 to 8 is then appended.
            switch (i%3){
                case 0:
                    prefix = "15";
                    break;
                case 2:
                    prefix = "18";
                    break;
            }
            prefix = prefix + random.nextInt(9);

            // nextInt(8999) plus 1000 gives a four-digit tail from 1000 to 9998. For example, i=4
            // takes 13, a random digit of 7 and a draw of 234 (234 + 1000), which gives
            // 137****1234.
            int suffix = random.nextInt(8999);
            suffix += 1000;

            String number = prefix + "****" + suffix;
            bingoEntries.add(new TextHolder(number));
        }

        // The list is filled before the animation starts, because the runnable indexes into it.
        startBingoAnimation();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_share;
    }

    @OnClick({R.id.tv_invite, R.id.tv_rule})
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.tv_invite:
                // Unregistered users are sent to login with a toast instead of seeing the dialog.
                // shareLink is set only once loadShareInfo has succeeded.
                if (UserSession.isRegistered()) {
                    new ShareDialog(this, shareLink).show();
                } else {
                    LoginActivity.start(this);
                    ToastUtils2.showToast("登录后才能分享哦~");
                }
                break;
            case R.id.tv_rule:
                new WideDialog(this).show();
                break;
        }
    }

    @Override
    public void onDestroy() {

        // The runnable reposts itself every five seconds, so it has to be removed here or it keeps
        // running on the switcher after the activity is gone.
        if (bingoRunnable != null){
            bingoSwitcher.removeCallbacks(bingoRunnable);
        }

        super.onDestroy();
    }

    /**
     * Next page to request; 1 means the footer has not been tapped yet.
     */
    public int page = 1;

    // The first page is already loaded; the first tap only expands it to all loaded items
    public final void loadMoreInvites() {
        // For example, with 8 users loaded the list shows 3. The first tap shows all 8 and moves
        // page to 2, and the next tap requests page 2 from the server.
        if (page == 1) {
            inviteAdapter.setShowCount(shareUsers.size());
            page++;
        } else {
            showLoading();
            ApiClient.createService(WatermarkApi.class)
                .getSharePage(page)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(new ApiObserver<BasePageModel<ShareAct.ShareUser>>() {
                    @Override
                    public void success(BasePageModel<ShareAct.ShareUser> data) {
                        hideLoading();
                        // page advances on any successful response, including an empty one.
                        page += 1;

                        // A page with fewer than 20 items is taken as the last one, so the footer
                        // is removed to stop further requests. For example, a page of 12 items
                        // removes the footer and those items are still appended.
                        if (data.getData() == null || data.getData().size() < 20) {
                            lvInvites.removeFooterView(footerView);
                        }
                        // Null or empty data only shows a toast and leaves the list as it was.
                        if (data.getData() == null || data.getData().size() == 0) {
                            ToastUtils2.showToast("没有更多数据了");
                            return;
                        }
                        // New users are appended and the show count is widened so that all of them
                        // are displayed.
                        shareUsers.addAll(data.getData());
                        inviteAdapter.setShowCount(shareUsers.size());
                    }

                    @Override
                    public void failed(String message) {
                        ToastUtils2.showToast(message);
                        hideLoading();
                    }
                });
        }
    }

    public final void loadShareInfo() {
        ApiClient.createService(WatermarkApi.class)
            .getShareInfo()
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .subscribe(new ApiObserver<ShareAct>() {
                @Override
                public void success(ShareAct data) {
                    bindShareAct(data);
                }

                @Override
                public void failed(String message) {
                    ToastUtils2.showToast(message);
                    // Without share info the page has nothing to show, so a failed request closes
                    // the activity.
                    finish();
                }
            });
    }

    public final void startBingoAnimation(){
        // The factory must be set before any setBingo call, because ViewSwitcher builds its child
        // views from it.
        bingoSwitcher.setFactory(new ViewSwitcher.ViewFactory() {
            @Override
            public View makeView() {
                return new BingoView(ShareActivity.this);
            }
        });

        bingoSwitcher.setInAnimation(this, com.ft.watermark.R.anim.slide_in_right);
        bingoSwitcher.setOutAnimation(this, com.ft.watermark.R.anim.slide_out_left);
        bingoRunnable = new Runnable() {
            @Override
            public void run() {
                // The index goes up before it is used, so the first entry shown is entry 1. When
                // the index reaches 10, the modulo wraps back to entry 0.
                bingoIndex ++;
                bingoSwitcher.setBingo(bingoEntries.get(bingoIndex % bingoEntries.size()));
                bingoSwitcher.postDelayed(this, 5000);
            }
        };
        // post runs the first step on the UI thread straight away; each run then schedules the
        // next one 5000 ms later.
        bingoSwitcher.post(bingoRunnable);
    }

    @Override
    public void rewardInvite(final int position,int shareId) {
        showLoading();
        ApiClient.createService(WatermarkApi.class)
            .submitShare(shareId)
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .subscribe(new ApiObserver<ShareAct.ShareInfo>() {
                @Override
                public void success(ShareAct.ShareInfo data) {
                    // The row's status is set to 2 locally instead of reloading the list, and then
                    // the adapter redraws.
                    shareUsers.get(position).setStatus(2);
                    inviteAdapter.notifyDataSetChanged();
                    showShareInfo(data);
                    // The new VIP expiry from the response is copied into the current session user
                    // so that the value held in the session is up to date.
                    UserSession.getCurrentUser().setVip_expire_time(data.getVip_expire_time());

                    new ExitDialog(ShareActivity.this).show();
                    hideLoading();
                }

                @Override
                public void failed(String message) {
                    hideLoading();
                    ToastUtils2.showToast(message);
                }
            });
    }


    /**
     * Builds the same text as bindShareAct but in blue. It runs after a reward so the counts match
     * the server's response.
     */
    public final void showShareInfo(ShareAct.ShareInfo shareInfo){
        String text = String.format(getString(R.string.tip_invite_chat), shareInfo.getShare_num(), shareInfo.getTotal_viptime());

        SpannableString spannableString = new SpannableString(text);

        ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#1D69FF"));
        ForegroundColorSpan colorSpan2 = new ForegroundColorSpan(Color.parseColor("#1D69FF"));

        // The first span starts where share_num first appears in the formatted text. For example,
        // share_num "3" at index 5 colors the characters from 5 to 6.
        int index = text.indexOf(shareInfo.getShare_num());
        spannableString.setSpan(colorSpan, index, index + shareInfo.getShare_num().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // skip the fixed text between the two highlighted values
        index = index + shareInfo.getShare_num().length() + 9;
        // Continuing the example, the second span starts at 5 + 1 + 9 = 15 and covers the length
        // of total_viptime. This requires exactly nine characters between the two values in the
        // string resource.
        spannableString.setSpan(colorSpan2, index, index + shareInfo.getTotal_viptime().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        tvInfoCurrent.setText(spannableString);
    }

    public final void bindShareAct(ShareAct shareAct) {

        ShareAct.ShareInfo shareInfo = shareAct.getShare_info();
        shareLink = shareAct.getShare_link();
        String text = String.format(getString(R.string.tip_invite_chat), shareInfo.getShare_num(), shareInfo.getTotal_viptime());

        SpannableString spannableString = new SpannableString(text);

        ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#FF8936"));
        ForegroundColorSpan colorSpan2 = new ForegroundColorSpan(Color.parseColor("#FF8936"));

        // The highlighting works the same way as in showShareInfo: the first occurrence of
        // share_num, then a jump of nine characters past it to reach total_viptime.
        int index = text.indexOf(shareInfo.getShare_num());
        spannableString.setSpan(colorSpan, index, index + shareInfo.getShare_num().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // skip the fixed text between the two highlighted values
        index = index + shareInfo.getShare_num().length() + 9;
        spannableString.setSpan(colorSpan2, index, index + shareInfo.getTotal_viptime().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        tvInfoCurrent.setText(spannableString);
        // The slogan is shown as plain text with no spans.
        tvInfo.setText(shareAct.getShare_info().getSlogan());

        inviteAdapter = new InviteAdapter(this, this);
        shareUsers = new ArrayList<>();
        // Only the first page that came with the share response is copied in; later pages come
        // from loadMoreInvites.
        shareUsers.addAll(shareAct.getShare_list().getData());
        inviteAdapter.setData(shareUsers);
        // At most three rows are shown at first, while the adapter holds all the loaded users.
        inviteAdapter.setShowCount(Math.min(shareUsers.size(), 3));

        lvInvites.setAdapter(inviteAdapter);

        // The footer is added only when some rows are hidden. With three or fewer users there is
        // no load-more entry and footerView stays null.
        if (shareUsers.size() > 3) {
            footerView = LayoutInflater.from(this).inflate(R.layout.footer_invite_more, null, false);
            footerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadMoreInvites();
                }
            });
            lvInvites.addFooterView(footerView);
        }

    }
}
