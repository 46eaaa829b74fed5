/*
 * Abstract base fragment that inflates its root view once and reuses it across view recreations.
 * Each time the view is created it binds the root with ButterKnife and applies the status bar
 * view, then runs bindViews, initData and setupViews in that order. A connectivity receiver is
 * registered in onCreate with the fragment as listener, and is unregistered in onDestroy together
 * with Rx disposables. Touch releases on the root hide the keyboard, and interceptBackPress lets
 * subclasses consume Back before the hosting activity pops.
 */
package app.base;

import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.ft.extraslib.R;

import app.context.ConnectivityReceiver;
import app.context.ConnectivityReceiver.NetworkListener;
import app.util.ActivityHooks;
import app.util.StatusBarUtil;

import com.gyf.immersionbar.ImmersionBar;

import io.reactivex.disposables.CompositeDisposable;

import org.greenrobot.eventbus.EventBus;

public abstract class BaseFragment extends Fragment implements View.OnTouchListener, BaseView,
    NetworkListener {
  public ConnectivityReceiver receiver;

  public IntentFilter networkFilter;

  public View statusBarView;

  public abstract void setupViews(View view);

  public Unbinder unbinder;

  public CompositeDisposable disposables;

  /**
   * The default false lets the activity handle Back.
   */
  public boolean interceptBackPress() {
    return false;
  }

  public void releaseDisposables() {
    if (disposables != null) {
      disposables.dispose();
    }
  }

  /**
   * Called after view creation and again on every configuration change.
   */
  public final void updateStatusBar() {
    if (statusBarView != null) {
      ImmersionBar.setStatusBarView(this, new View[]{statusBarView});
    }
  }

  public abstract void bindViews(View root);

  public abstract void initData();

  public abstract int getLayoutId();

  public View rootView;

  @Override public void setUserVisibleHint(boolean isVisibleToUser) {
    super.setUserVisibleHint(isVisibleToUser);
  }

  @Override public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    updateStatusBar();
  }

  @Override public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    networkFilter = new IntentFilter();
    networkFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
    try {
      // Drops any earlier receiver first; exceptions, such as one that was never registered, are
      // swallowed.
      if (receiver != null) getContext().unregisterReceiver(receiver);
    } catch (Exception ignored) {
    }
    receiver = new ConnectivityReceiver();
    receiver.setNetworkListener(this);
    try {
      if (receiver != null) getContext().registerReceiver(receiver, networkFilter);
    } catch (Exception ignored) {
    }
  }

  @Nullable @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
      Bundle savedInstanceState) {
    // The root is inflated only once. After onDestroyView the same view instance is returned
    // again, which is why it gets detached from its old parent there.
    if (rootView == null) {
      rootView = inflater.inflate(getLayoutId(), container, false);
    }
    rootView.setOnTouchListener(this);
    unbinder = ButterKnife.bind(this, rootView);
    statusBarView = rootView.findViewById(R.id.status_bar_view);
    updateStatusBar();
    StatusBarUtil.setLightStatusBar(getActivity(), true);
    return rootView;
  }

  @Override public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Runs in this order each time the view is created: binding first, then data, then view setup.
    bindViews(view);
    initData();
    setupViews(view);
  }

  @Override public void onResume() {
    super.onResume();
  }

  @Override public void onPause() {
    super.onPause();
  }

  @Override public boolean onTouch(View view, MotionEvent motionEvent) {
    if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
      ActivityHooks.hideKeyboard(getActivity());
    }
    // Returning true consumes ACTION_DOWN, which is needed to receive the later ACTION_UP; the
    // listener only fires for touches that no child consumed.
    return true;
  }

  @Override public void onDestroy() {
    if (this.getContext() != null) {
      // Pairs with the registration in onCreate, and is skipped when the fragment is already
      // detached from its context.
      this.getContext().unregisterReceiver(receiver);
    }
    releaseDisposables();
    super.onDestroy();
  }

  @Override public void onDestroyView() {
    if (EventBus.getDefault().isRegistered(this)) {
      EventBus.getDefault().unregister(this);
    }
    if (unbinder != null) {
      unbinder.unbind();
    }
    // Detaching the cached root lets the next onCreateView return it without the "child already
    // has a parent" error.
    if (rootView != null && rootView.getParent() != null) {
      ((ViewGroup) rootView.getParent()).removeView(rootView);
    }
    super.onDestroyView();
  }

  @Override public void onPageShow() {
  }

  @Override public void onPageHide() {
  }
}
