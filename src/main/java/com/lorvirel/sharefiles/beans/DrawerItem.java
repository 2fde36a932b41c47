/*
 * Drawer entry that creates and binds its own view holder type and carries a checked flag;
 * setChecked returns the item for chaining, and isSelectable is true unless overridden.
 */
package com.lorvirel.sharefiles.beans;

import android.view.ViewGroup;

import com.lorvirel.sharefiles.ui.adapters.DrawerAdapter;

public abstract class DrawerItem<T extends DrawerAdapter.ViewHolder> {
    public boolean isChecked() {
        return checked;
    }

    public DrawerItem<T> setChecked(boolean b) {
        checked = b;
        return this;
    }

    public boolean checked;

    public abstract T createViewHolder(ViewGroup parent);

    public abstract void bindViewHolder(T viewHolder);

    public boolean isSelectable() {
        return true;
    }
}
