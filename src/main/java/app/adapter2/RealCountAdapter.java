/*
 * Abstract RecyclerView adapter base whose subclasses must also implement getRealCount.
 */
package app.adapter2;

import androidx.recyclerview.widget.RecyclerView;

public abstract class RealCountAdapter extends RecyclerView.Adapter {

    public abstract int getRealCount();
}
