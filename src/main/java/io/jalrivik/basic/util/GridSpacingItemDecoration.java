package io.jalrivik.basic.util;

import android.support.v7.widget.RecyclerView;

/** Even spacing between the cells of a RecyclerView grid (shell). */
public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

    public GridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge) {
    }
}
