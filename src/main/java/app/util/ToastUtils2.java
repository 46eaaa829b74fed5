package app.util;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import app.ContextProvider;

public class ToastUtils2 {

    public static void showToast(String msg) {
        showToastWithContext(ContextProvider.getContext(), msg);
    }

    public static void showToastWithContext(Context ctx, String msg) {
        // A null or empty message shows nothing.
        if (TextUtils.isEmpty(msg)) return;
        Toast.makeText(ContextProvider.getContext(), msg, Toast.LENGTH_SHORT).show();
    }
}
