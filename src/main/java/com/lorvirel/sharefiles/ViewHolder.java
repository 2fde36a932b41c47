package com.lorvirel.sharefiles;

import android.util.SparseArray;
import android.view.View;

/**
 * Kept as the tag of a list row; finds the row's child views once and then returns them from
 * the cache.
 */
public class ViewHolder {

    public final View root;
    public final SparseArray<View> views = new SparseArray<>();

    public ViewHolder(View root) {
        this.root = root;
    }

    public View findView(int id) {
        View view = views.get(id);
        if (view == null) {
            view = root.findViewById(id);
            views.put(id, view);
        }
        return view;
    }
}
