/*
 * Exit confirmation dialog bound to an Activity: cancel only closes it, while confirm closes it
 * and then finishes the stored activity. Outside taps are ignored, and the window is 80% of the
 * screen width.
 */
package app.dialog2;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDialog;

import com.ft.watermark.R;

import app.util.DisplayUtils;

public class ExitDialog extends AppCompatDialog {

    public Activity activity;

    public ExitDialog(@NonNull Activity context) {
        super(context, R.style.dialogStyle);
        this.activity = context;
        initView();
        setCanceledOnTouchOutside(false);
        if (getWindow() != null){
            // The width is truncated to an int: on a 1080 px wide screen, 0.8 × 1080 gives 864 px.
            getWindow().setLayout((int) (0.8f * DisplayUtils.getScreenWidth(context)), ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    public final void initView() {
        setContentView(R.layout.dialog_exit);
        findViewById(R.id.exit_cancel_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        findViewById(R.id.exit_confirm_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing first removes the dialog window while its owning activity still
                // exists, before finish tears that activity down.
                dismiss();
                activity.finish();
            }
        });
    }

}
