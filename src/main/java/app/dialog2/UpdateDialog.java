/*
 * App-update prompt that shows a version string and a description from AppInitInfo.VersionInfo and
 * reports the user's choice to a CancelListener. Update maps to onStart and cancel maps to
 * onCancel, and each is followed by dismiss. A forced update removes every way to decline: back
 * and outside-tap cancelling are disabled and the cancel button is hidden.
 */
package app.dialog2;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;

import com.ft.net.bean.response.AppInitInfo;
import com.ft.watermark.R;

import app.callback.CancelListener;

public class UpdateDialog extends AppCompatDialog implements View.OnClickListener {

    public CancelListener listener;
    public TextView versionText;
    public TextView descText;
    public TextView updateBtn;
    public TextView cancelBtn;

    public UpdateDialog(Context context, boolean isForceUpdate) {
        this(context, isForceUpdate, R.style.dialogStyle);
    }

    public UpdateDialog(Context context, boolean isForceUpdate, int style) {
        super(context, style);
        setContentView(R.layout.dialog_update);
        adjustWindow();
        versionText = findViewById(R.id.update_tv_version);
        descText = findViewById(R.id.update_tv_desc);
        updateBtn = findViewById(R.id.update_btn_update);
        cancelBtn = findViewById(R.id.update_btn_cancel);
        updateBtn.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);
        if (isForceUpdate) {
            // setCancelable(false) blocks dismissal by the back key or by an outside tap, and GONE
            // removes the cancel button from the layout entirely.
            setCancelable(false);
            cancelBtn.setVisibility(View.GONE);
        }
    }

    /**
     * Fills both text views directly from info, so it can be called any time after construction.
     */
    public void showVersion(AppInitInfo.VersionInfo info) {
        versionText.setText(info.version);
        descText.setText(info.description);
    }

    public final void adjustWindow() {
        if (getWindow() != null) {
            getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.update_btn_cancel) {
            if (listener != null) {
                listener.onCancel();
            }
            dismiss();
        } else if (v.getId() == R.id.update_btn_update) {
            if (listener != null) {
                listener.onStart();
            }
            dismiss();
        }
    }

    /**
     * Returns this so the call can be chained onto the constructor.
     */
    public UpdateDialog setListener(CancelListener listener) {
        this.listener = listener;
        return this;
    }
}
