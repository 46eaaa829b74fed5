/*
 * Shows short toasts, by default with the application context.
 */
package app.util;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

public class ToastUtils2 {

    public static void showToast(String msg) {
        showToastWithContext(AppContextHolder.getContext(), msg);
    }

    public static void showToastWithContext(Context ctx, String msg) {
        // Null or empty messages are skipped, so no blank toast appears.
        if (TextUtils.isEmpty(msg)) return;
        Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show();
    }
}
