/*
 * Generic RecyclerView adapter base holding a context and a replaceable item list, for which
 * subclasses supply holders and binding.
 */
package app.base;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public abstract class BaseAdapter2<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

  public List<T> items;

  public Context context;

  public BaseAdapter2(Context context) {
    this.context = context;
  }

  public void setItems(List<T> items) {
    // The list is kept by reference, and every row is redrawn; outside edits to it show only after
    // another notify.
    this.items = items;
    notifyDataSetChanged();
  }

  public Context getContext() {
    return context;
  }

  @Override public int getItemCount() {
    // A null list counts as zero items.
    return items == null ? 0 : items.size();
  }

  public List<T> getItems() {
    return items;
  }
}
