/*
 * One-button notice dialog built from dialog_simple whose button only dismisses it. Outside taps
 * are ignored, and the window is 80% of the screen width, for example 576 px on a 720 px wide
 * screen.
 */
package app.dialog2;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDialog;

import com.ft.watermark.R;

import app.util.DisplayUtils;

public class SimpleDialog extends AppCompatDialog {

    public SimpleDialog(@NonNull Activity context) {
        super(context, R.style.dialogStyle);
        initView();
        setCanceledOnTouchOutside(false);
        if (getWindow() != null){
            getWindow().setLayout((int) (0.8f * DisplayUtils.getScreenWidth(context)), ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    public final void initView() {
        setContentView(R.layout.dialog_simple);
        findViewById(R.id.simple_dialog_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
