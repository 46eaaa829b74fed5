/*
 * Bottom-anchored rename dialog that checks a new name before handing it to OnRenameListener. On
 * confirm the input is trimmed and rejected if it is empty or equal to the title of any stored
 * VideoInfoEntity; otherwise it goes to the listener and the dialog closes. Errors appear in an
 * inline error row. setName pre-fills the field, and setListener must be called before confirm is
 * tapped.
 */
package app.dialog2;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;

import com.ft.watermark.R;
import com.ft.watermark.objectbox.entity.VideoInfoEntity;

import app.objectbox.VideoInfoRepository;

import java.util.List;

/**
 * 重命名对话框
 */
public class RenameDialog extends AppCompatDialog implements View.OnClickListener {

    public TextView confirmButton;
    public TextView cancelButton;
    public EditText nameInput;
    public LinearLayout errorLayout;
    public TextView errorText;
    public ImageView clearButton;

    public OnRenameListener listener;

    public RenameDialog(Context context) {
        super(context, R.style.dialogStyle);
        setContentView(R.layout.premium_rename_dialog);
        initViews();
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        setCanceledOnTouchOutside(false);
    }

    public void clearInput() {
        String input = nameInput.getText().toString();
        // The reset is skipped when the field is already empty, so no redundant text change is
        // triggered.
        if (!TextUtils.isEmpty(input)) {
            nameInput.setText("");
        }
    }

    public final void initViews() {
        confirmButton = findViewById(R.id.rename_confirm_btn);
        cancelButton = findViewById(R.id.rename_cancel_btn);
        nameInput = findViewById(R.id.rename_et_input);
        errorLayout = findViewById(R.id.error_container);
        errorText = findViewById(R.id.rename_tv_error);
        clearButton = findViewById(R.id.rename_iv_clear);

        confirmButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);
    }

    public final void showError(String error) {
        if (TextUtils.isEmpty(error)) {
            // INVISIBLE rather than GONE keeps the error row's space, so the layout does not shift
            // when an error appears.
            errorLayout.setVisibility(View.INVISIBLE);
        } else {
            errorLayout.setVisibility(View.VISIBLE);
            errorText.setText(error);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rename_confirm_btn) {
            // Trimming means "  clip " is checked and delivered as "clip", and input made only of
            // whitespace counts as empty.
            String name = nameInput.getText().toString().trim();
            if (TextUtils.isEmpty(name)) {
                showError("文件名不能为空");
            } else if (isNameExists(name)) {
                showError("文件名重复");
            } else {
                listener.onConfirm(name);
                dismiss();
            }
        } else if (v.getId() == R.id.rename_iv_clear) {
            clearInput();
        } else {
            dismiss();
        }
    }

    public final boolean isNameExists(String name) {
        // Each confirm loads every entity from the repository and scans them one by one. The match
        // is exact and case-sensitive, and a null title never matches because equals(null) returns
        // false.
        List<VideoInfoEntity> videoInfoEntities = VideoInfoRepository.INSTANCE.findAllByTimestamp();
        for (VideoInfoEntity videoInfoEntity : videoInfoEntities) {
            if (name.equals(videoInfoEntity.getTitle())) {
                return true;
            }
        }
        return false;
    }

    public void setListener(OnRenameListener listener) {
        this.listener = listener;
    }

    public void setName(String name) {
        nameInput.setText(name);
        // Places the cursor after the pre-filled text; for "clip" the selection index is 4.
        nameInput.setSelection(name.length());
    }

    public interface OnRenameListener {
        void onConfirm(String name);
    }
}
