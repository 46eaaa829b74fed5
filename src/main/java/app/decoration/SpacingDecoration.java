/*
 * Item decoration that pads every RecyclerView item by the same amount on all four sides, so
 * neighbouring items end up two paddings apart.
 */
package app.decoration;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class SpacingDecoration extends RecyclerView.ItemDecoration {

    public int space;

    public SpacingDecoration(int space) {
        this.space = space;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // Offsets are in pixels and read from space on each call; with space 8, two adjacent items
        // are 16 px apart and the outer edges get 8.
        outRect.set(space, space, space, space);
    }
}
