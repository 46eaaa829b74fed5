/*
 * Loading dialog fragment showing an animated view and a text inside a transparent window sized to
 * 110 dp square. showLoading sets cancelability and adds the dialog through showSafely. The
 * animation starts when the view is created and stops when it is destroyed, and on each resume a
 * non-empty message replaces the default text.
 */
package app.dialog;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.ft.extraslib.R;
import com.ft.extraslib.widget.DialogLoadingView;

import app.util.DensityUtils;

import java.lang.reflect.Field;

public class LoadingDialog extends DialogFragment {
  public String message;
  public DialogLoadingView loadingView;
  public TextView descView;
  public boolean cancelable;

  public void showLoading(boolean cancelable, FragmentManager fm) {
    this.cancelable = cancelable;
    setCancelable(cancelable);
    showSafely(fm, LoadingDialog.class.getSimpleName());
  }

  @Nullable @Override
  public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.dialog_laoding, container, true);
    loadingView = view.findViewById(R.id.loading_view);
    descView = view.findViewById(R.id.tv_des);
    cancelable = false;
    // The transparent background hides the default dialog frame, so only the layout's content is
    // visible.
    getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    loadingView.start();
    return view;
  }

  @Override public void onDestroyView() {
    loadingView.stop();
    super.onDestroyView();
  }

  @Override
  public void onResume() {
    //设置宽高
    WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
    // Width and height are both 110 dp, converted to pixels for the current density.
    params.width = DensityUtils.dpToPx(110F);
    params.height = DensityUtils.dpToPx(110F);
    getDialog().getWindow().setAttributes(params);
    super.onResume();
    if (descView != null) {
      // An empty or null message falls back to the built-in wait text.
      descView.setText(TextUtils.isEmpty(message) ? "请稍候" : message);
    }
  }

  /**
   * Sets DialogFragment's private mDismissed and mShownByMe flags the way show() does, so a later
   * dismiss treats the dialog as shown by this fragment. The dialog is then committed while
   * allowing state loss, so it can be shown after state is saved.
   */
  public void showSafely(FragmentManager fm, String tag) {
    try {
      Field dismissed = DialogFragment.class.getDeclaredField("mDismissed");
      dismissed.setAccessible(true);
      dismissed.set(this, false);
    } catch (NoSuchFieldException e) {
      e.printStackTrace();
    } catch (IllegalAccessException e) {
      e.printStackTrace();
    }

    try {
      Field shown = DialogFragment.class.getDeclaredField("mShownByMe");
      shown.setAccessible(true);
      shown.set(this, true);
    } catch (NoSuchFieldException e) {
      e.printStackTrace();
    } catch (IllegalAccessException e) {
      e.printStackTrace();
    }
    FragmentTransaction ft = fm.beginTransaction();
    ft.add(this, tag);
    ft.commitAllowingStateLoss();
  }
}
