/*
 * Confirm/cancel dialog: the cancel view fires onCancel and the confirm view fires onStart on an
 * optional CancelListener, and both then dismiss. setListener returns this so it can be chained
 * after construction.
 */
package app.dialog2;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;

import com.ft.watermark.R;

import app.callback.CancelListener;

public class ConfirmDialog extends AppCompatDialog implements View.OnClickListener {

    public CancelListener listener;

    public ConfirmDialog(Context context) {
        this(context, R.style.dialogStyle);
    }

    public ConfirmDialog(Context context, int theme) {
        super(context, theme);
        setContentView(R.layout.dialog_confirm_test);
        adjustWindow();
        TextView confirmView = findViewById(R.id.conform_confirm);
        confirmView.setOnClickListener(this);
        findViewById(R.id.confirm_cancel).setOnClickListener(this);
    }

    public final void adjustWindow() {
        if (getWindow() != null) {
            // Both dimensions wrap, so the dialog's size comes entirely from the
            // dialog_confirm_test layout.
            getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public void onClick(View v) {
        // Any click whose id matches neither button is ignored; a missing listener only skips the
        // callback, and the dialog still closes.
        if (v.getId() == R.id.confirm_cancel) {
            if (listener != null) {
                listener.onCancel();
            }
            dismiss();
        } else if (v.getId() == R.id.conform_confirm) {
            if (listener != null) {
                listener.onStart();
            }
            dismiss();
        }
    }

    public ConfirmDialog setListener(CancelListener listener) {
        this.listener = listener;
        return this;
    }
}
