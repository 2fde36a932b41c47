/*
 * The spacing value, in pixels, is written to all four sides of the offset rect for each child.
 * Neighbouring cells each add their own spacing, so the gap between two cells is twice the gap at
 * the list edges.
 */
package com.lorvirel.sharefiles.ui.adapters;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/* Adds the same space on every side of each grid cell.
* */
public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
    public final int spacing;

    public SpaceItemDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        outRect.left = spacing;
        outRect.right = spacing;
        outRect.bottom = spacing;
        outRect.top = spacing;
    }
}
