/*
 * Connects ShareActivity's seven view fields to their layout ids and sends taps on the invite and
 * rule texts to the activity's onClick(View). The constructor does the lookups and attaches a
 * debouncing listener to each of the two clickable views. unbind clears the fields and removes
 * those listeners, and it may be called only once.
 */
package com.ft.watermark.ui;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;

import com.ft.extraslib.widget.TitleBar;
import com.ft.watermark.R;
import com.ft.watermark.widget.NoScrollListView;
import com.ft.watermark.widget.bingo.BingoSwitcher;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class ShareActivity_ViewBinding implements Unbinder {
  /**
   * Cleared first in unbind; null means the binding has already been released.
   */
  public ShareActivity target;

  /**
   * The two clicked views are kept here so that unbind can detach their listeners after the
   * activity's fields are nulled.
   */
  public View viewTvInvite;

  public View viewTvRule;

  @UiThread
  public ShareActivity_ViewBinding(final ShareActivity target, View source) {
    this.target = target;

    // Each required lookup throws, naming the quoted field, if the id is missing or the view is
    // not of the given class.
    target.titleBar = Utils.findRequiredViewAsType(source, R.id.title_bar, "field 'titleBar'", TitleBar.class);
    target.bingoSwitcher = Utils.findRequiredViewAsType(source, R.id.bs_invite, "field 'bingoSwitcher'", BingoSwitcher.class);
    target.tvInfoCurrent = Utils.findRequiredViewAsType(source, R.id.tv_invite_current, "field 'tvInfoCurrent'", TextView.class);
    target.tvInfo = Utils.findRequiredViewAsType(source, R.id.tv_share_info, "field 'tvInfo'", TextView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.tv_invite, "field 'tvInvite' and method 'onClick'");
    target.tvInvite = Utils.castView(view, R.id.tv_invite, "field 'tvInvite'", TextView.class);
    viewTvInvite = view;
    // Both listeners call the same onClick, which switches on the view id; debouncing drops rapid
    // repeated taps.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.lvInvites = Utils.findRequiredViewAsType(source, R.id.lv_invite_list, "field 'lvInvites'", NoScrollListView.class);
    view = Utils.findRequiredView(source, R.id.tv_rule, "field 'tvRule' and method 'onClick'");
    target.tvRule = Utils.castView(view, R.id.tv_rule, "field 'tvRule'", TextView.class);
    viewTvRule = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ShareActivity target = this.target;
    // A second call throws instead of clearing the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleBar = null;
    target.bingoSwitcher = null;
    target.tvInfoCurrent = null;
    target.tvInfo = null;
    target.tvInvite = null;
    target.lvInvites = null;
    target.tvRule = null;

    // Removing the listeners stops these views from keeping the activity reachable through the
    // captured target.
    viewTvInvite.setOnClickListener(null);
    viewTvInvite = null;
    viewTvRule.setOnClickListener(null);
    viewTvRule = null;
  }
}
