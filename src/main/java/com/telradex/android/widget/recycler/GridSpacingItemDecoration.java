/*
 * Offsets each grid item by its adapter position so that every item gives up the same total width,
 * with items taken to fill one column each, in order.
 */
package com.telradex.android.widget.recycler;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Puts the same spacing between the columns and between the rows of a grid with spanCount columns.
 */
public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

    private final int spacing;
    private final int spanCount;

    public GridSpacingItemDecoration(int spacing, int spanCount) {
        this.spacing = spacing;
        this.spanCount = spanCount;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // For example, with spacing 12 and spanCount 3, column 0 gets left 0 and right 8, column 1
        // gets left 4 and right 4, and column 2 gets left 8 and right 0. Each item loses 8, and
        // every gap between columns adds up to 12.
        int column = position % spanCount;
        // each column gives up the same width, so all items keep the same size
        outRect.left = column * spacing / spanCount;
        outRect.right = spacing - (column + 1) * spacing / spanCount;
        // Only the first row, positions below spanCount, has no top gap; the outer edges of the
        // grid get no spacing.
        outRect.top = position >= spanCount ? spacing : 0;
    }
}
