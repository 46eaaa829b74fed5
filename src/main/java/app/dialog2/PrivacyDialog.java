/*
 * Consent dialog for the user protocol and the privacy policy. initView inflates the layout and
 * wires a close button and an agree button gated by a checkbox, and it turns two ranges of the
 * privacy text into clickable links that open the matching activities. Agreeing with the box
 * ticked stores AGREE_POLICY=true in the SHARED_USER preferences and closes the dialog. Agreeing
 * without it shows a toast and shakes the checkbox.
 */
package app.dialog2;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDialog;

import com.ft.watermark.PrivacyPolicyActivity;
import com.ft.watermark.R;
import com.ft.watermark.UserProtocolActivity;
import com.ft.watermark.utils.ToastUtils;

public class PrivacyDialog extends AppCompatDialog {
    public TextView agreeView;
    public CheckBox checkBox;
    public Context context;

    public PrivacyDialog(@NonNull Context context) {
        this(context, R.style.dialogStyle);
        initView(context);
    }

    public PrivacyDialog(@NonNull Context context, int theme) {
        super(context, theme);
        initView(context);
        setCanceledOnTouchOutside(false);
        // context is stored only after initView, but the click handlers read this.context when
        // they are tapped, and by then it has been set.
        this.context = context;
        if (getWindow() != null) {
            getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    public final void initView(Context context) {
        setContentView(R.layout.dialog_privacy_test);

        findViewById(R.id.dialog_privacy_close).setOnClickListener(v -> dismiss());

        agreeView = findViewById(R.id.dialog_privacy_agree);
        if (agreeView != null) {
            agreeView.setOnClickListener(v -> {
                // checkBox is assigned further down in initView; this lambda runs on a click after
                // initView has finished, so it sees the assigned view.
                if (checkBox.isChecked()) {
                    SharedPreferences.Editor editor = this.context
                            .getSharedPreferences("SHARED_USER", Context.MODE_PRIVATE).edit();
                    editor.putBoolean("AGREE_POLICY", true);
                    // apply writes the preference asynchronously and reports no failure back to
                    // this code.
                    editor.apply();
                    dismiss();
                }else {
                    showAgreeTip();
                }
            });
        }

        checkBox = findViewById(R.id.checkbox);
        if (checkBox != null) {
            checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {

            });
        }

        String privacyContent = getContext().getString(R.string.privacy_content);
        SpannableStringBuilder spannable = new SpannableStringBuilder(privacyContent);

        ClickableLink userProtocolLink = new ClickableLink(this::openUserProtocol);
        // The span bounds are character offsets into privacy_content, and the end is exclusive, so
        // 11..17 marks six characters and 18..24 marks the six after one more character. Editing
        // that string means updating these offsets. EXCLUSIVE_EXCLUSIVE keeps text inserted at
        // either edge out of the link.
        spannable.setSpan(userProtocolLink, 11, 17, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        ClickableLink privacyPolicyLink = new ClickableLink(this::openPrivacyPolicy);
        spannable.setSpan(privacyPolicyLink, 18, 24, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        TextView contentTv = findViewById(R.id.dialog_privacy_content_tv);
        // LinkMovementMethod routes taps to the ClickableSpan onClick; without it the links render
        // but do nothing.
        contentTv.setMovementMethod(LinkMovementMethod.getInstance());
        contentTv.setText(spannable);
    }

    public final void openUserProtocol(){
        UserProtocolActivity.Companion.start(this.context);
    }

    public final void openPrivacyPolicy(){
        PrivacyPolicyActivity.Companion.start(this.context);
    }

    public final void showAgreeTip() {
        ToastUtils.showShort("请先阅读上述协议");
        // Shake: the checkbox slides from +20 to -20 px in 50 ms, and this repeats 4 more times
        // with REVERSE flipping the direction, so the five passes take about 250 ms.
        TranslateAnimation ani = new TranslateAnimation(20, -20, 0, 0);
        ani.setDuration(50);
        ani.setRepeatCount(4);
        ani.setRepeatMode(Animation.REVERSE);
        checkBox.startAnimation(ani);
    }

    /**
     * Span that runs its Runnable when tapped (a null action is skipped) and draws its text
     * underlined in a fixed colour instead of the default link style.
     */
    public class ClickableLink extends ClickableSpan {

        public Runnable action;

        public ClickableLink(Runnable action) {
            this.action = action;
        }

        @Override
        public void onClick(@NonNull View widget) {
            if (action != null) {
                action.run();
            }
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(Color.parseColor("#3C46EB"));
            ds.setUnderlineText(true);
        }
    }
}
