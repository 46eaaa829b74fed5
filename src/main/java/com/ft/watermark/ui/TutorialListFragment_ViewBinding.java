/*
 * Connects TutorialListFragment's annotated view fields to the views of an inflated layout and
 * detaches them again. The constructor looks up each required view by id and type and fails if the
 * layout lacks one. unbind nulls the fields and the stored target, so a second unbind throws.
 */
package com.ft.watermark.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ft.watermark.R;

public class TutorialListFragment_ViewBinding implements Unbinder {
  public TutorialListFragment target;

  @UiThread
  public TutorialListFragment_ViewBinding(TutorialListFragment target, View source) {
    this.target = target;

    target.rv = Utils.findRequiredViewAsType(source, R.id.rv, "field 'rv'", RecyclerView.class);
    target.ivBack = Utils.findRequiredViewAsType(source, R.id.iv_back, "field 'ivBack'", ImageView.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TutorialListFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rv = null;
    target.ivBack = null;
    target.tvTitle = null;
  }
}
