/*
 * Presenter holding only a weak reference to its view, so it does not keep the view alive;
 * BaseListFragment drives attach, dispose and detach.
 */
package app.base;

import java.lang.ref.WeakReference;

import io.reactivex.disposables.CompositeDisposable;

public class ViewPresenter<V extends BaseView> {

  public WeakReference<V> viewRef;

  public CompositeDisposable disposables;

  public void attach(V view) {
    viewRef = new WeakReference<>(view);
  }

  public void dispose() {
    if (disposables != null) {
      disposables.dispose();
    }
  }

  public void detach() {
    // Safe to call repeatedly, since viewRef is null afterwards.
    if (viewRef != null) {
      viewRef.clear();
      viewRef = null;
    }
  }
}
