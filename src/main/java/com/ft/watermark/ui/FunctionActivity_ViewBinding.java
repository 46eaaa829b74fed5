package com.ft.watermark.ui;

import android.view.View;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;

import com.ft.watermark.R;

import e.c.b;
import e.c.c;

/**
 * Binds FunctionActivity's views into its fields and sends their clicks to its onClick. Each
 * clickable view is also kept in a field here so that unbind can detach its listener later.
 */
public class FunctionActivity_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind. Unbind uses null here to detect a second call.
   */
  public FunctionActivity target;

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

    target.statusBarView = c.a(source, R.id.status_bar_view, "field 'statusBarView'");
    target.watermarkOnlineLayoutTitle = c.b(source, R.id.layout_title, "field 'watermarkOnlineLayoutTitle'", RelativeLayout.class);
    target.viewHelp = c.a(source, R.id.view_help, "field 'viewHelp'");
    View view;
    // The same view is stored on the target and also remembered here. Unbind clears both
    // references.
    view = c.a(source, R.id.video_remove_online, "field 'videoRemoveOnline' and method 'onClick'");
    target.videoRemoveOnline = c.a(view, R.id.video_remove_online, "field 'videoRemoveOnline'", LinearLayout.class);
    viewVideoRemoveOnline = view;
    // Every listener forwards to the single target.onClick, so onClick has to tell the views apart
    // by id.
    view.setOnClickListener(new b() {
      @Override
      public void a(View v) {
        target.onClick(v);
      }
    });
    view = c.a(source, R.id.video_remove, "field 'videoRemove' and method 'onClick'");
    target.videoRemove = c.a(view, R.id.video_remove, "field 'videoRemove'", LinearLayout.class);
    viewVideoRemove = view;
    view.setOnClickListener(new b() {
      @Override
      public void a(View v) {
        target.onClick(v);
      }
    });
    view = c.a(source, R.id.pic_remove, "field 'picRemove' and method 'onClick'");
    target.picRemove = c.a(view, R.id.pic_remove, "field 'picRemove'", LinearLayout.class);
    viewPicRemove = view;
    view.setOnClickListener(new b() {
      @Override
      public void a(View v) {
        target.onClick(v);
      }
    });
    view = c.a(source, R.id.video_cut_time, "field 'videoCutTime' and method 'onClick'");
    target.videoCutTime = c.a(view, R.id.video_cut_time, "field 'videoCutTime'", LinearLayout.class);
    viewVideoCutTime = view;
    view.setOnClickListener(new b() {
      @Override
      public void a(View v) {
        target.onClick(v);
      }
    });
    view = c.a(source, R.id.video_resize, "field 'videoResize' and method 'onClick'");
    target.videoResize = c.a(view, R.id.video_resize, "field 'videoResize'", LinearLayout.class);
    viewVideoResize = view;
    view.setOnClickListener(new b() {
      @Override
      public void a(View v) {
        target.onClick(v);
      }
    });
    view = c.a(source, R.id.video_reverse, "field 'videoReverse' and method 'onClick'");
    target.videoReverse = c.a(view, R.id.video_reverse, "field 'videoReverse'", LinearLayout.class);
    viewVideoReverse = view;
    view.setOnClickListener(new b() {
      @Override
      public void a(View v) {
        target.onClick(v);
      }
    });
    view = c.a(source, R.id.video_2_gif, "field 'video2Gif' and method 'onClick'");
    target.video2Gif = c.a(view, R.id.video_2_gif, "field 'video2Gif'", LinearLayout.class);
    viewVideo2Gif = view;
    view.setOnClickListener(new b() {
      @Override
      public void a(View v) {
        target.onClick(v);
      }
    });
    view = c.a(source, R.id.video_acce, "field 'videoAcce' and method 'onClick'");
    target.videoAcce = c.a(view, R.id.video_acce, "field 'videoAcce'", LinearLayout.class);
    viewVideoAcce = view;
    view.setOnClickListener(new b() {
      @Override
      public void a(View v) {
        target.onClick(v);
      }
    });
    view = c.a(source, R.id.video_mirror, "field 'videoMirror' and method 'onClick'");
    target.videoMirror = c.a(view, R.id.video_mirror, "field 'videoMirror'", LinearLayout.class);
    viewVideoMirror = view;
    view.setOnClickListener(new b() {
      @Override
      public void a(View v) {
        target.onClick(v);
      }
    });
    view = c.a(source, R.id.video_mute, "field 'videoMute' and method 'onClick'");
    target.videoMute = c.a(view, R.id.video_mute, "field 'videoMute'", LinearLayout.class);
    viewVideoMute = view;
    view.setOnClickListener(new b() {
      @Override
      public void a(View v) {
        target.onClick(v);
      }
    });
    view = c.a(source, R.id.video_to_md5, "field 'videoToMd5' and method 'onClick'");
    target.videoToMd5 = c.a(view, R.id.video_to_md5, "field 'videoToMd5'", LinearLayout.class);
    viewVideoToMd5 = view;
    view.setOnClickListener(new b() {
      @Override
      public void a(View v) {
        target.onClick(v);
      }
    });
    // These views get a field but no listener, so unbind has nothing to detach for them.
    target.homeLayoutFunction2 = c.b(source, R.id.home_layout_function2, "field 'homeLayoutFunction2'", GridLayout.class);
    target.homeViewLabe4 = c.a(source, R.id.home_view_labe4, "field 'homeViewLabe4'");
    view = c.a(source, R.id.all_layout_scanner, "field 'allLayoutScanner' and method 'onClick'");
    target.allLayoutScanner = c.a(view, R.id.all_layout_scanner, "field 'allLayoutScanner'", LinearLayout.class);
    viewAllLayoutScanner = view;
    view.setOnClickListener(new b() {
      @Override
      public void a(View v) {
        target.onClick(v);
      }
    });
    view = c.a(source, R.id.all_layout_watermark, "field 'allLayoutWatermark' and method 'onClick'");
    target.allLayoutWatermark = c.a(view, R.id.all_layout_watermark, "field 'allLayoutWatermark'", LinearLayout.class);
    viewAllLayoutWatermark = view;
    view.setOnClickListener(new b() {
      @Override
      public void a(View v) {
        target.onClick(v);
      }
    });
    view = c.a(source, R.id.all_layout_weather, "field 'allLayoutWeather' and method 'onClick'");
    target.allLayoutWeather = c.a(view, R.id.all_layout_weather, "field 'allLayoutWeather'", LinearLayout.class);
    viewAllLayoutWeather = view;
    view.setOnClickListener(new b() {
      @Override
      public void a(View v) {
        target.onClick(v);
      }
    });
    view = c.a(source, R.id.all_layout_tianwang, "field 'allLayoutTianwang' and method 'onClick'");
    target.allLayoutTianwang = c.a(view, R.id.all_layout_tianwang, "field 'allLayoutTianwang'", LinearLayout.class);
    viewAllLayoutTianwang = view;
    view.setOnClickListener(new b() {
      @Override
      public void a(View v) {
        target.onClick(v);
      }
    });
    target.allLayoutRecommend = c.b(source, R.id.all_layout_recommend, "field 'allLayoutRecommend'", LinearLayout.class);
    // This view only gets a click listener. The activity has no field for it, so unbind clears
    // only the listener.
    view = c.a(source, R.id.activity_home_crl_help, "method 'onClick'");
    viewHomeHelp = view;
    view.setOnClickListener(new b() {
      @Override
      public void a(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    FunctionActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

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

    // Each listener holds the activity through the captured target. Detaching them stops clicks
    // from reaching it after unbind.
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
