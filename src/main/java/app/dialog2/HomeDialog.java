/*
 * Single-button dialog that broadcasts a ToHomeEvent on the default EventBus and then closes;
 * whatever is subscribed on that bus decides what happens next. Outside taps are ignored, and the
 * window is 80% of the screen width.
 */
package app.dialog2;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDialog;

import com.ft.watermark.R;
import com.ft.watermark.event.ToHomeEvent;

import app.util.DisplayUtils;

import org.greenrobot.eventbus.EventBus;

public class HomeDialog extends AppCompatDialog {

    public HomeDialog(@NonNull Activity context) {
        super(context, R.style.dialogStyle);
        initView();
        setCanceledOnTouchOutside(false);
        if (getWindow() != null){
            getWindow().setLayout((int) (0.8f * DisplayUtils.getScreenWidth(context)), ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    public final void initView() {
        setContentView(R.layout.dialog_home);
        findViewById(R.id.home_dialog_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The event is posted before dismiss, so subscribers delivered on the posting
                // thread run while the dialog is still showing.
                EventBus.getDefault().post(new ToHomeEvent());
                dismiss();
            }
        });
    }
}
