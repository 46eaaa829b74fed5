/*
 * One-button dialog built from dialog_wide at 90% of the screen width whose button only dismisses
 * it. Unlike the 80% dialogs, it leaves outside-tap dismissal at its default.
 */
package app.dialog2;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDialog;

import com.ft.watermark.R;

import app.util.DisplayUtils;

public class WideDialog extends AppCompatDialog {

    public WideDialog(@NonNull Activity context) {
        super(context, R.style.dialogStyle);
        initView();
        if (getWindow() != null){
            // The width is truncated to an int: 0.9 × 1080 gives 972 px.
            getWindow().setLayout((int) (0.9f * DisplayUtils.getScreenWidth(context)), ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    public final void initView() {
        setContentView(R.layout.dialog_wide);
        findViewById(R.id.btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
