/*
 * Centred, full-width upsell dialog with a VIP button, a later button and a close icon. VIP closes
 * it and opens VipActivity, later closes it and calls OnLaterListener, and close only dismisses.
 * Outside taps are ignored.
 */
package app.dialog2;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;

import com.ft.watermark.R;
import com.ft.watermark.ui.vip.VipActivity;

public class VipDialog extends AppCompatDialog implements View.OnClickListener {

    public TextView vipButton;
    public TextView cancelButton;
    public ImageView closeButton;

    public OnLaterListener listener;

    public VipDialog(Context context) {
        super(context, R.style.dialogStyle);
        setContentView(R.layout.premium_time_limit_dialog);
        initViews();
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.CENTER);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        setCanceledOnTouchOutside(false);
    }

    public final void initViews() {
        vipButton = findViewById(R.id.time_limit_vip_btn);
        cancelButton = findViewById(R.id.time_limit_later_btn);
        closeButton = findViewById(R.id.time_limit_iv_close);
        vipButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.time_limit_vip_btn) {
            // The dialog is dismissed before VipActivity is launched from the dialog's own
            // context.
            dismiss();
            VipActivity.start(getContext());
        } else if (v.getId() == R.id.time_limit_later_btn) {
            dismiss();
            // The listener must be set before this button is tapped; this is the only path that
            // reports back to the caller.
            listener.onLater();
        } else {
            dismiss();
        }
    }

    public void setListener(OnLaterListener listener) {
        this.listener = listener;
    }

    public interface OnLaterListener {
        void onLater();
    }
}
