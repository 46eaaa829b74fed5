/*
 * Fragment base that owns a list of presenters. The subclass fills the list, and each presenter is
 * attached to this fragment before the view is created; when the view is destroyed they are
 * disposed, detached and removed.
 */
package app.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseListFragment extends BaseFragment {

  public abstract void fillItems(List<ViewPresenter> items);

  public List<ViewPresenter> items;

  /**
   * Removes items from the head one at a time, disposing each before detaching it; the list ends
   * empty but not null.
   */
  public final void clearItems() {
    if (items != null) {
      while (!items.isEmpty()) {
        ViewPresenter item = items.get(0);
        item.dispose();
        item.detach();
        items.remove(0);
      }
    }
  }

  public final void loadItems() {
    if (items == null) {
      items = new ArrayList<>();
    }
    // fillItems appends to the existing list; because clearItems empties it in each onDestroyView,
    // a recreated view starts from an empty list.
    fillItems(items);
    if (items != null) {
      for (ViewPresenter item : items) {
        item.attach(BaseListFragment.this);
      }
    }
  }

  @Nullable @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
      Bundle savedInstanceState) {
    loadItems();
    return super.onCreateView(inflater, container, savedInstanceState);
  }

  @Override public void onDestroyView() {
    clearItems();
    super.onDestroyView();
  }
}
