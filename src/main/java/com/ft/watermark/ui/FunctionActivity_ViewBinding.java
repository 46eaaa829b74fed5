/*
 * Connects FunctionActivity's view fields to views in its layout and sends taps on sixteen
 * clickable views to the activity's single onClick(View) method. The constructor looks up each id
 * under the source view and casts the view where the field needs a concrete type. It then keeps
 * each clickable view in this object's own fields and attaches a debouncing listener to it. unbind
 * undoes all of this, and it may be called only once, after which the activity's bound fields are
 * null.
 */
package com.ft.watermark.ui;

import android.view.View;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;

import com.ft.watermark.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

/**
 * Holds the activity and every clickable view, because unbind needs those references to detach the
 * listeners after the activity's own fields have been cleared.
 */
public class FunctionActivity_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and cleared first in unbind; null means the bindings have already been
   * released.
   */
  public FunctionActivity target;

  /**
   * Each view* field keeps a view that got a click listener so that unbind can remove it. The last
   * five point at the recommend_* and back_layout ids, which have no field in the activity, so
   * these are their only references.
   */
  public View viewVideoRemoveOnline;

  public View viewVideoRemove;

  public View viewPicRemove;

  public View viewVideoCutTime;

  public View viewVideoResize;

  public View viewVideoReverse;

  public View viewVideo2Gif;

  public View viewVideoAcce;

  public View viewVideoMirror;

  public View viewVideoMute;

  public View viewVideoToMd5;

  public View viewAllLayoutScanner;

  public View viewAllLayoutWatermark;

  public View viewAllLayoutWeather;

  public View viewAllLayoutTianwang;

  public View viewHomeHelp;

  @UiThread
  public FunctionActivity_ViewBinding(FunctionActivity target, View source) {
    this.target = target;

    // findRequiredView throws an IllegalStateException naming the quoted field if the id is
    // absent, instead of leaving the field null.
    target.statusBarView = Utils.findRequiredView(source, R.id.status_bar_view, "field 'statusBarView'");
    // findRequiredViewAsType also checks the class, so a layout that uses a different widget type
    // for this id fails here with the field named.
    target.watermarkOnlineLayoutTitle = Utils.findRequiredViewAsType(source, R.id.watermark_online_layout_title, "field 'watermarkOnlineLayoutTitle'", RelativeLayout.class);
    target.viewHelp = Utils.findRequiredView(source, R.id.view_help, "field 'viewHelp'");
    // This one local is reused for each clickable view. The view is looked up, cast into the
    // activity field where one exists, saved in this object and then given its listener.
    View view;
    // The description names both the field and onClick, so an error message shows which binding
    // needed the view.
    view = Utils.findRequiredView(source, R.id.all_video_item_online, "field 'videoRemoveOnline' and method 'onClick'");
    target.videoRemoveOnline = Utils.castView(view, R.id.all_video_item_online, "field 'videoRemoveOnline'", LinearLayout.class);
    viewVideoRemoveOnline = view;
    // DebouncingOnClickListener drops taps that come in quick succession, so a double tap reaches
    // onClick once. Every listener here forwards to the same onClick, which must tell the views
    // apart by v.getId().
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.all_video_item_remove_mark, "field 'videoRemove' and method 'onClick'");
    target.videoRemove = Utils.castView(view, R.id.all_video_item_remove_mark, "field 'videoRemove'", LinearLayout.class);
    viewVideoRemove = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.all_pic_item_remove_mark, "field 'picRemove' and method 'onClick'");
    target.picRemove = Utils.castView(view, R.id.all_pic_item_remove_mark, "field 'picRemove'", LinearLayout.class);
    viewPicRemove = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.all_video_item_cut_time, "field 'videoCutTime' and method 'onClick'");
    target.videoCutTime = Utils.castView(view, R.id.all_video_item_cut_time, "field 'videoCutTime'", LinearLayout.class);
    viewVideoCutTime = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.all_video_item_resize, "field 'videoResize' and method 'onClick'");
    target.videoResize = Utils.castView(view, R.id.all_video_item_resize, "field 'videoResize'", LinearLayout.class);
    viewVideoResize = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.all_video_item_reverse, "field 'videoReverse' and method 'onClick'");
    target.videoReverse = Utils.castView(view, R.id.all_video_item_reverse, "field 'videoReverse'", LinearLayout.class);
    viewVideoReverse = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.all_video_item_2_gif, "field 'video2Gif' and method 'onClick'");
    target.video2Gif = Utils.castView(view, R.id.all_video_item_2_gif, "field 'video2Gif'", LinearLayout.class);
    viewVideo2Gif = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.all_video_item_acce, "field 'videoAcce' and method 'onClick'");
    target.videoAcce = Utils.castView(view, R.id.all_video_item_acce, "field 'videoAcce'", LinearLayout.class);
    viewVideoAcce = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.all_video_item_mirror, "field 'videoMirror' and method 'onClick'");
    target.videoMirror = Utils.castView(view, R.id.all_video_item_mirror, "field 'videoMirror'", LinearLayout.class);
    viewVideoMirror = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.all_video_item_mute, "field 'videoMute' and method 'onClick'");
    target.videoMute = Utils.castView(view, R.id.all_video_item_mute, "field 'videoMute'", LinearLayout.class);
    viewVideoMute = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.all_video_item_md5, "field 'videoToMd5' and method 'onClick'");
    target.videoToMd5 = Utils.castView(view, R.id.all_video_item_md5, "field 'videoToMd5'", LinearLayout.class);
    viewVideoToMd5 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // The grid and the label are bound as fields only and get no listener.
    target.homeLayoutFunction2 = Utils.findRequiredViewAsType(source, R.id.home_layout_function_2, "field 'homeLayoutFunction2'", GridLayout.class);
    target.homeViewLabe4 = Utils.findRequiredView(source, R.id.home_view_labe_4, "field 'homeViewLabe4'");
    // The container and its clickable child are separate ids. allLayoutScanner holds the
    // container, while the click goes on recommend_scanner, which only this object keeps.
    target.allLayoutScanner = Utils.findRequiredViewAsType(source, R.id.all_layout_scanner, "field 'allLayoutScanner'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.recommend_scanner, "method 'onClick'");
    viewAllLayoutScanner = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.allLayoutWatermark = Utils.findRequiredViewAsType(source, R.id.all_layout_watermark, "field 'allLayoutWatermark'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.recommend_watermark, "method 'onClick'");
    viewAllLayoutWatermark = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.allLayoutWeather = Utils.findRequiredViewAsType(source, R.id.all_layout_weather, "field 'allLayoutWeather'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.recommend_multiple, "method 'onClick'");
    viewAllLayoutWeather = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // allLayoutTianwang is bound to the all_layout_total id. The field name and the id differ, so
    // search by id when editing the layout.
    target.allLayoutTianwang = Utils.findRequiredViewAsType(source, R.id.all_layout_total, "field 'allLayoutTianwang'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.recommend_y8, "method 'onClick'");
    viewAllLayoutTianwang = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.allLayoutRecommend = Utils.findRequiredViewAsType(source, R.id.all_layout_recommend, "field 'allLayoutRecommend'", LinearLayout.class);
    // back_layout is clickable but has no activity field; its view is stored only in viewHomeHelp.
    view = Utils.findRequiredView(source, R.id.back_layout, "method 'onClick'");
    viewHomeHelp = view;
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
    // The local copy lets the method keep working on the activity after this.target has been
    // cleared.
    FunctionActivity target = this.target;
    // A second unbind finds target null and throws, so callers must unbind exactly once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the activity's fields drops its references into the view tree, so using one after
    // unbind gives a NullPointerException instead of a stale view.
    target.statusBarView = null;
    target.watermarkOnlineLayoutTitle = null;
    target.viewHelp = null;
    target.videoRemoveOnline = null;
    target.videoRemove = null;
    target.picRemove = null;
    target.videoCutTime = null;
    target.videoResize = null;
    target.videoReverse = null;
    target.video2Gif = null;
    target.videoAcce = null;
    target.videoMirror = null;
    target.videoMute = null;
    target.videoToMd5 = null;
    target.homeLayoutFunction2 = null;
    target.homeViewLabe4 = null;
    target.allLayoutScanner = null;
    target.allLayoutWatermark = null;
    target.allLayoutWeather = null;
    target.allLayoutTianwang = null;
    target.allLayoutRecommend = null;

    // Removing each listener breaks the link from the view back to the activity through the
    // listener's captured target. The view fields are then cleared so that this object holds no
    // views.
    viewVideoRemoveOnline.setOnClickListener(null);
    viewVideoRemoveOnline = null;
    viewVideoRemove.setOnClickListener(null);
    viewVideoRemove = null;
    viewPicRemove.setOnClickListener(null);
    viewPicRemove = null;
    viewVideoCutTime.setOnClickListener(null);
    viewVideoCutTime = null;
    viewVideoResize.setOnClickListener(null);
    viewVideoResize = null;
    viewVideoReverse.setOnClickListener(null);
    viewVideoReverse = null;
    viewVideo2Gif.setOnClickListener(null);
    viewVideo2Gif = null;
    viewVideoAcce.setOnClickListener(null);
    viewVideoAcce = null;
    viewVideoMirror.setOnClickListener(null);
    viewVideoMirror = null;
    viewVideoMute.setOnClickListener(null);
    viewVideoMute = null;
    viewVideoToMd5.setOnClickListener(null);
    viewVideoToMd5 = null;
    viewAllLayoutScanner.setOnClickListener(null);
    viewAllLayoutScanner = null;
    viewAllLayoutWatermark.setOnClickListener(null);
    viewAllLayoutWatermark = null;
    viewAllLayoutWeather.setOnClickListener(null);
    viewAllLayoutWeather = null;
    viewAllLayoutTianwang.setOnClickListener(null);
    viewAllLayoutTianwang = null;
    viewHomeHelp.setOnClickListener(null);
    viewHomeHelp = null;
  }
}
