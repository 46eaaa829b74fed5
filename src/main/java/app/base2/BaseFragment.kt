/*
 * Fragment base that gathers RxJava subscriptions in a lazily created CompositeDisposable and
 * disposes them all in onDestroy, before the framework's own teardown; anything added after that
 * is disposed at once.
 */
package app.base2

import androidx.fragment.app.Fragment
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

/**
 * 文件名 BaseFragment.kt
 */
open class BaseFragment : Fragment() {

  private var disposables: CompositeDisposable? = null;

  protected open fun addDisposable(disposable: Disposable) {
    if (disposables == null) {
      disposables = CompositeDisposable()
    }
    disposables?.run {
      this.add(disposable)
    }
  }

  protected fun disposeAll() {
    disposables?.dispose()
  }

  override fun onDestroy() {
    disposeAll()
    super.onDestroy()
  }
}
