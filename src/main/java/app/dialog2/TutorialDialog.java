/*
 * Full-screen transparent tutorial prompt with a start button and a close link. Start hands off to
 * the OnTutorialListener and records a "tutorial" stats event, or opens TutorialListActivity when
 * no listener was given; either way the dialog then closes. Outside taps are ignored.
 */
package app.dialog2;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;

import com.ft.watermark.R;
import com.ft.watermark.ui.TutorialListActivity;

import app.util.StatsReporter;

/**
 * 教程对话框
 */
public class TutorialDialog extends AppCompatDialog implements View.OnClickListener {

    public TextView startButton;
    public TextView closeButton;

    public OnTutorialListener listener;

    public TutorialDialog(Context context, OnTutorialListener listener) {
        this(context, "", listener);
    }

    public TutorialDialog(Context context, String title, OnTutorialListener listener) {
        super(context, R.style.fullScreenTransparentDialog);
        this.listener = listener;
        setContentView(R.layout.tutorial_video_dialog);
        initViews();
        setCanceledOnTouchOutside(false);
        if (getWindow() != null) {
            getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    public final void initViews() {
        startButton = findViewById(R.id.dialog_tutorial_start_btn);
        closeButton = findViewById(R.id.dialog_tutorial_close_tv);
        startButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
    }

    @Override
    public void show() {
        super.show();
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // After every dismissal the close link is made visible again, so a caller that hides the
        // public closeButton for one showing gets it back the next time.
        closeButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        // Any view other than the close link is treated as the start button.
        if (v.getId() == R.id.dialog_tutorial_close_tv) {
            dismiss();
        } else {
            if (listener != null) {
                listener.onStartTutorial();
                StatsReporter.reportEvent("tutorial");
            } else {
                TutorialListActivity.start(getContext(), 1);
            }
            dismiss();
        }
    }

    public interface OnTutorialListener {
        void onStartTutorial();
    }
}
