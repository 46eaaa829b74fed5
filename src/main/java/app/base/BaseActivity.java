/*
 * Abstract base activity that sets the subclass layout, binds its views, sets up an immersive
 * black status bar and registers a connectivity receiver that reports back to this activity, then
 * hands off to initViews. Rx subscriptions collected through addDisposable, the view binding, any
 * EventBus registration and the receiver are released in onDestroy. The fragment shown in
 * R.id.container is tracked through switchFragment and Back presses, and a single loading dialog
 * is shown or hidden under a flag. Resources are always returned with a default configuration, so
 * the system font scale is not applied.
 */
package app.base;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.ft.extraslib.R;

import app.context.ConnectivityReceiver;
import app.context.ConnectivityReceiver.NetworkListener;
import app.dialog.LoadingDialog;
import app.fragment.FragmentTransactionWrapper;
import app.util.ActivityHooks;
import app.util.StatusBarUtil;

import com.gyf.immersionbar.ImmersionBar;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.List;

import jonathanfinerty.once.Once;

import org.greenrobot.eventbus.EventBus;

public abstract class BaseActivity extends AppCompatActivity implements BaseView, NetworkListener {
  public IntentFilter networkFilter;
  public ConnectivityReceiver receiver;
  public CompositeDisposable disposables;
  public LoadingDialog loadingDialog;
  /**
   * Makes showLoading and hideLoading idempotent: repeated calls do nothing until the opposite
   * call has run.
   */
  public boolean loadingShown = false;
  /**
   * Gets the first chance to handle Back; it is set by switchFragment and refreshed after each
   * Back pop.
   */
  public BaseFragment currentFragment;

  public abstract int getLayoutId();

  public abstract void initViews();

  public Unbinder unbinder;

  /**
   * Hides current and shows target in the container, adding it if needed. The step is pushed onto
   * the back stack under the target's class name so Back reverses it, and currentFragment is
   * updated before the commit.
   */
  public void switchFragment(BaseFragment current, BaseFragment target) {
    this.currentFragment = target;
    FragmentTransactionWrapper ftWrapper = new FragmentTransactionWrapper(getSupportFragmentManager());
    ftWrapper.hide(current);
    ftWrapper.showOrAdd(R.id.container, target);
    ftWrapper.addToBackStack(target.getClass().getName());
    ftWrapper.commitSafely();
  }

  /**
   * The composite stays non-null after dispose, so later addDisposable calls add to a disposed
   * container, and RxJava disposes those additions immediately.
   */
  public void clearDisposables() {
    if (disposables != null) {
      disposables.dispose();
    }
  }

  @Override public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The layout must be set before setupCore, because ButterKnife binding and the status_bar_view
    // lookup both search the content view; initViews runs last, with the views already bound.
    setContentView(getLayoutId());
    setupCore();
    initViews();
  }

  public void setupCore() {
    unbinder = ButterKnife.bind(this);
    // The tag is marked done on the first creation of this activity and simply stays set on later
    // creations.
    if (!Once.beenDone("SHOW_FOREGROUND_SPLASH")) {
      Once.markDone("SHOW_FOREGROUND_SPLASH");
    }
    setupStatusBar();

    networkFilter = new IntentFilter();
    // Receives connectivity broadcasts; the receiver reports them to this activity as its
    // NetworkListener, and it is unregistered in onDestroy.
    networkFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
    receiver = new ConnectivityReceiver();
    receiver.setNetworkListener(this);
    registerReceiver(receiver, networkFilter);
    // The black color is applied after ImmersionBar has initialised in setupStatusBar.
    StatusBarUtil.setStatusBarColor(this, Color.parseColor("#000000"));
  }

  public void setupStatusBar() {
    ImmersionBar.with(this).init();
    View statusBarView = findViewById(R.id.status_bar_view);
    if (statusBarView != null) {
      ImmersionBar.setStatusBarView(this, new View[]{statusBarView});
    }
  }

  /**
   * Null is ignored, and the composite is created lazily on first use.
   */
  public void addDisposable(Disposable disposable) {
    if (disposable == null) return;
    if (null == disposables) {
      disposables = new CompositeDisposable();
    }
    disposables.add(disposable);
  }

  @Override public void onStart() {
    super.onStart();
    ActivityHooks.onActivityStart(this);
  }

  /**
   * Every call writes a fresh default Configuration into the resources. For example, a system font
   * scale of 1.3 is reset to 1.0, so text sizes ignore the user's font setting.
   */
  @Override public Resources getResources() {
    Resources res = super.getResources();
    Configuration config = new Configuration();
    config.setToDefaults();
    res.updateConfiguration(config, res.getDisplayMetrics());
    return res;
  }

  @Override public void startActivity(Intent intent, @Nullable Bundle options) {
    super.startActivity(intent, options);
  }

  @Override public void onDestroy() {
    if (unbinder != null) {
      unbinder.unbind();
    }
    if (EventBus.getDefault().isRegistered(this)) {
      EventBus.getDefault().unregister(this);
    }
    // The receiver is registered in setupCore, so this call assumes onCreate completed.
    unregisterReceiver(receiver);
    clearDisposables();
    super.onDestroy();
  }

  @Override public void onPause() {
    super.onPause();
  }

  @Override public void onResume() {
    super.onResume();
  }

  @Override public void onConfigurationChanged(Configuration newConfig) {
    float fontSizeScale = newConfig.fontScale;
    // Only a non-default scale triggers the reset, which happens through the overridden
    // getResources.
    if (fontSizeScale != 1) {
      getResources();
    }
    super.onConfigurationChanged(newConfig);
  }

  /**
   * The dialog is shown non-cancelable, and the isResumed check avoids adding it again while it is
   * already on screen.
   */
  public void showLoading() {
    if (loadingShown) return;
    if (loadingDialog == null) {
      loadingDialog = new LoadingDialog();
    }
    if (!loadingDialog.isResumed()) {
      loadingDialog.showLoading(false, getSupportFragmentManager());
    }
    loadingShown = true;
  }

  public void hideLoading() {
    if (!loadingShown) return;
    if (loadingDialog != null) {
      // Dismissing while allowing state loss lets hideLoading run after state is saved without
      // throwing.
      loadingDialog.dismissAllowingStateLoss();
    }
    loadingShown = false;
  }

  @Override public void onPageShow() {

  }

  @Override public void onPageHide() {

  }

  /**
   * The current fragment may consume Back first. Afterwards the topmost fragment becomes current;
   * if it is not a BaseFragment the cast throws and current stays unchanged.
   */
  @Override public void onBackPressed() {
    if (currentFragment != null && currentFragment.interceptBackPress()) {
      return;
    }
    // After super pops the back stack, the last fragment in the manager's list becomes current;
    // for example, with fragments [A, B] left, B is chosen.
    super.onBackPressed();
    try {
      List<Fragment> fragments = getSupportFragmentManager().getFragments();
      int size = fragments.size();
      if (size >= 1) {
        currentFragment = (BaseFragment) fragments.get(size - 1);
      }
    } catch (Exception ignored) {
    }
  }
}
