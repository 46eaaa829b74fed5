/*
 * Bottom-anchored, full-width message dialog with confirm and cancel views; callers fill in text
 * with setMessage and setConfirmText and register an OnConfirmListener. The views are looked up in
 * the constructor, so the setters work any time after construction. Confirm calls the listener and
 * then dismisses, while every other click just dismisses.
 */
package app.dialog2;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDialog;

import com.ft.watermark.R;

public class MessageDialog extends AppCompatDialog implements View.OnClickListener {

    public TextView confirmView, cancelView, messageView;

    public OnConfirmListener listener;

    public MessageDialog(@NonNull Context context) {
        super(context, R.style.dialogStyle);
        setContentView(R.layout.dialog_message_test);
        // initViews must follow setContentView, because findViewById searches the layout that has
        // just been inflated.
        initViews();
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        setCanceledOnTouchOutside(false);
    }

    public final void initViews() {
        confirmView = findViewById(R.id.dialog_message_confirm);
        messageView = findViewById(R.id.dialog_message_content);
        cancelView = findViewById(R.id.dialog_message_cancel);
        confirmView.setOnClickListener(this);
        cancelView.setOnClickListener(this);
    }

    public void setConfirmText(String text){
        confirmView.setText(text);
    }

    @Override
    public void onClick(View v) {
        // Only the confirm id reaches the listener, which must already be set; the cancel view
        // falls through to the else branch.
        if (v.getId() == R.id.dialog_message_confirm) {
            listener.onConfirm();
            dismiss();
        } else {
            dismiss();
        }
    }

    public void setMessage(String msg){
        messageView.setText(msg);
    }

    public void setListener(OnConfirmListener listener) {
        this.listener = listener;
    }

    /**
     * Callback fired only when the confirm view is tapped, just before the dialog dismisses.
     */
    public interface OnConfirmListener{
        void onConfirm();
    }
}
