/*
 * Scroll listener that makes a StaggeredGridLayoutManager re-check its item gaps through
 * reflection after each scroll. When the check reports a change, it marks the RecyclerView's item
 * decoration insets dirty. The constructor resolves both methods once, and onScrolled invokes
 * them.
 */
package com.ft.watermark.utils;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.lang.reflect.Method;

public class StaggeredGridLayoutScrollListen extends RecyclerView.OnScrollListener {
    public Class staggeredGridLayoutManagerClass;
    public Class recyclerViewClass;
    public Method mCheckForGapMethod;
    public Method mMarkItemDecorInsetsDirtyMethod;
    public RecyclerView recyclerView;


    public StaggeredGridLayoutScrollListen(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        // If the lookup fails, the trace is printed and the method fields stay null, so later
        // invokes throw and are caught in onScrolled.
        try {
            staggeredGridLayoutManagerClass = Class.forName("androidx.recyclerview.widget.StaggeredGridLayoutManager");
            recyclerViewClass = Class.forName("androidx.recyclerview.widget.RecyclerView");

            mCheckForGapMethod = staggeredGridLayoutManagerClass.getDeclaredMethod("checkForGaps");
            mCheckForGapMethod.setAccessible(true);

            mMarkItemDecorInsetsDirtyMethod = recyclerViewClass.getDeclaredMethod("markItemDecorInsetsDirty");
            mMarkItemDecorInsetsDirtyMethod.setAccessible(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        try {
            // Invoking this on a layout manager of another type, or getting a null result, throws
            // and is caught, leaving the scroll unaffected.
            Boolean gapsFixed = (Boolean) mCheckForGapMethod.invoke(recyclerView.getLayoutManager());
            if (gapsFixed) {
                mMarkItemDecorInsetsDirtyMethod.invoke(recyclerView);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
