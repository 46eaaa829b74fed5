/*
 * Share dialog for one content string, which is used both as the address of a web card and as the
 * last line of a text message. The WEIXIN row sends the web card through the social share library,
 * the text row opens the system share chooser, and the close button just dismisses. Each row
 * dismisses right after starting its share. Outside taps also close the dialog, and the window is
 * 80% of the screen width.
 */
package app.dialog2;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDialog;

import com.ft.watermark.R;
import com.ft.watermark.utils.LogUtils;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import app.util.DisplayUtils;

import java.util.Locale;

/**
 * 分享对话框
 */
public class ShareDialog extends AppCompatDialog {

    public Activity activity;
    public final String content;

    public ShareDialog(@NonNull Activity context, String content) {
        super(context, R.style.dialogStyle);
        this.activity = context;
        this.content = content;
        initViews();
        setCanceledOnTouchOutside(true);
        if (getWindow() != null) {
            getWindow().setLayout((int) (0.8f * DisplayUtils.getScreenWidth(context)), ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    public final void initViews() {
        setContentView(R.layout.dialog_share);
        LinearLayout shareTextView = findViewById(R.id.share_text);
        LinearLayout wechatShareView = findViewById(R.id.share_wechat);
        wechatShareView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareMedia(SHARE_MEDIA.WEIXIN);
                dismiss();
            }
        });
        shareTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareText();
                dismiss();
            }
        });
        findViewById(R.id.share_close).setOnClickListener(v -> dismiss());
    }

    public final void shareText() {
        // "%s%s" simply concatenates: with the tip "Get the app" and content "x", the message is
        // "Get the app\nx". The same string is put in both EXTRA_TEXT and the sms_body extra.
        String download = String.format(Locale.getDefault(), "%s%s", activity.getString(R.string.download_app_tip), "\n" + content);
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name));
        shareIntent.putExtra(Intent.EXTRA_TEXT, download);
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        shareIntent.putExtra("sms_body", download);
        shareIntent.setType("text/plain");
        // createChooser always shows the app picker with the given title, even when a default
        // handler exists.
        activity.startActivity(Intent.createChooser(shareIntent, "分享好友"));
    }

    public final void shareMedia(SHARE_MEDIA platform) {
        new ShareAction(activity).setPlatform(platform)
                .withMedia(buildWebMedia())
                .setCallback(new UMShareListener() {
                    @Override
                    public void onStart(SHARE_MEDIA share_media) {
                        LogUtils.i("start shared");
                    }

                    @Override
                    public void onResult(SHARE_MEDIA share_media) {
                    }

                    @Override
                    public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                        LogUtils.i("error shared = " + throwable.getLocalizedMessage());
                    }

                    @Override
                    public void onCancel(SHARE_MEDIA share_media) {
                    }
                }).share();
    }

    public final UMWeb buildWebMedia() {
        // The card links to content, is titled with the app name, carries the download tip as its
        // description and uses a remote image as its thumbnail.
        UMWeb web = new UMWeb(content);
        web.setTitle(activity.getString(R.string.app_name));
        UMImage image = new UMImage(activity, "https://resource.example/images%2Ficon%2Fwatermark_logo.png");
        web.setThumb(image);
        web.setDescription(activity.getString(R.string.download_app_tip));
        return web;
    }
}
