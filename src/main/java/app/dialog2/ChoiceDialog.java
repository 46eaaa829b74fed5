/*
 * Two-option dialog whose album and take-photo buttons each notify an optional CancelListener and
 * then close the dialog. The layout is inflated and the window sized in the constructor. The
 * listener is attached afterwards through the chainable setListener; it is read at click time, so
 * one set after show still receives the click.
 */
package app.dialog2;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatDialog;

import com.ft.watermark.R;

import app.callback.CancelListener;

public class ChoiceDialog extends AppCompatDialog implements View.OnClickListener {

    public CancelListener listener;

    public ChoiceDialog(Context context) {
        this(context, R.style.dialogStyle);
    }

    public ChoiceDialog(Context context, int theme) {
        super(context, theme);
        setContentView(R.layout.dialog_choice_test);
        // adjustWindow runs after setContentView so the window already holds its content; it spans
        // the full width and wraps its height.
        adjustWindow();
        findViewById(R.id.dialog_choice_album).setOnClickListener(this);
        findViewById(R.id.dialog_choice_take_photo).setOnClickListener(this);
    }

    public final void adjustWindow() {
        if (getWindow() != null) {
            getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public void onClick(View v) {
        // The album button maps to onCancel and the take-photo button to onStart; with a null
        // listener the dialog simply closes without a callback, and clicks from other ids do
        // nothing.
        if (v.getId() == R.id.dialog_choice_album) {
            if (listener != null) {
                listener.onCancel();
            }
            dismiss();
        } else if (v.getId() == R.id.dialog_choice_take_photo) {
            if (listener != null) {
                listener.onStart();
            }
            dismiss();
        }
    }

    public ChoiceDialog setListener(CancelListener listener) {
        this.listener = listener;
        return this;
    }
}
