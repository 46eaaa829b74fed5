/*
 * Base activity that adds shared helpers: a lazily built loading dialog, a lazily built
 * CompositeDisposable for RxJava subscriptions, window flag toggles and Up-button handling.
 * onCreate and onDestroy report the activity to ActivityHooks, and onDestroy also disposes every
 * collected subscription before the framework teardown.
 */
package app.base2

import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import androidx.annotation.RequiresApi
import androidx.appcompat.app.AppCompatActivity
import app.dialog.LoadingDialog
import app.util.ActivityHooks
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

/**
 * 文件名 BaseActivity.kt
 */
open class BaseActivity : AppCompatActivity() {

  private var progressDialog: LoadingDialog? = null
  private var disposables: CompositeDisposable? = null

  protected fun setFullScreen(isFullScreen: Boolean) {
    if (isFullScreen) {
      val lp = window.attributes
      // Only the FLAG_FULLSCREEN bit is set or cleared and the other window flags are kept;
      // assigning attributes back is what applies the change.
      lp.flags = lp.flags or WindowManager.LayoutParams.FLAG_FULLSCREEN
      window.attributes = lp
    } else {
      val lp = window.attributes
      lp.flags = lp.flags and WindowManager.LayoutParams.FLAG_FULLSCREEN.inv()
      window.attributes = lp
    }
  }

  protected open fun showProgress(isShow: Boolean = false) {
    if (progressDialog == null) {
      // One dialog instance is created on first use and reused for every later call.
      progressDialog = LoadingDialog()
    }
    progressDialog?.run {
      if (!isResumed) {
        showLoading(isShow, this@BaseActivity.supportFragmentManager)
      }
    }
  }

  protected open fun dismissProgress() {
    progressDialog?.dismissAllowingStateLoss()
  }

  /**
   * 5.0以上系统,设置系统状态栏透明
   */
  @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
  protected open fun setTransparentStatusBar() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      val decorView = window.decorView
      // Content is laid out under the status bar, which is made transparent, and the
      // light-status-bar flag asks for dark status icons.
      decorView.systemUiVisibility =
        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
      window.statusBarColor = Color.TRANSPARENT
    }
  }

  protected open fun hideProgress() {
    dismissProgress()
  }

  protected fun disposeAll() {
    // disposables stays non-null after this, and a disposed CompositeDisposable disposes anything
    // added later right away.
    disposables?.dispose()
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    ActivityHooks.onActivityCreated(this)
  }

  override fun onDestroy() {
    disposeAll()
    ActivityHooks.onActivityDestroyed(this)
    super.onDestroy()
  }

  override fun onOptionsItemSelected(item: MenuItem?): Boolean {
    return when (item!!.itemId) {
      android.R.id.home -> {
        // Respond to the action bar's Up/Home button
        finish()
        true
      }
      else -> super.onOptionsItemSelected(item)
    }
  }


  protected open fun addDisposable(disposable: Disposable) {
    if (disposables == null) {
      disposables = CompositeDisposable()
    }
    disposables?.run {
      this.add(disposable)
    }
  }

  companion object
}
