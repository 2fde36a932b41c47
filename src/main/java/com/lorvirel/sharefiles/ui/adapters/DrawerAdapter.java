/*
 * Each DrawerItem binds its own holder, and each item class maps to an integer view type through
 * viewTypeByClass. itemsByViewType supplies, for each view type, the item that creates holders of
 * that type. After creation every holder is given this adapter, so a row click calls selectItem,
 * which moves the checked mark to the clicked item and then tells the listener. The three
 * collections must agree: each item's class needs a view type, and each view type needs an item in
 * itemsByViewType.
 */
package com.lorvirel.sharefiles.ui.adapters;

import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvirel.sharefiles.beans.DrawerItem;

import java.util.List;
import java.util.Map;

/**
 * Adapter for the navigation drawer list, which can hold items of several view types.
 */
public class DrawerAdapter extends RecyclerView.Adapter<DrawerAdapter.ViewHolder> {

    public SparseArray<DrawerItem> itemsByViewType;
    public Map<Class<? extends DrawerItem>, Integer> viewTypeByClass;
    public List<DrawerItem> items;

    public OnItemSelectedListener listener = null;

    public static abstract class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public DrawerAdapter adapter;

        public ViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
        }

        public static DrawerAdapter attachAdapter(ViewHolder holder, DrawerAdapter adapter) {
            holder.adapter = adapter;
            return adapter;
        }

        @Override
        public void onClick(View v) {
            adapter.selectItem(getAdapterPosition());
        }
    }

    public interface OnItemSelectedListener {
        public void onItemSelected(int position);
    }

    public void selectItem(int position) {
        DrawerItem item = items.get(position);
        // Items that are not selectable are ignored: nothing is unchecked and the listener is not
        // called.
        if (!item.isSelectable()) return;

        // Only the first checked item found is cleared, so at most one item is expected to be
        // checked at a time.
        for (int i = 0; i < items.size(); i++) {
            DrawerItem selectedItem = items.get(i);
            if (selectedItem.isChecked()) {
                selectedItem.setChecked(false);
                notifyItemChanged(i);
                break;
            }
        }

        item.setChecked(true);
        notifyItemChanged(position);

        if (listener != null) listener.onItemSelected(position);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        items.get(position).bindViewHolder(holder);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Unboxes the mapped Integer, so a class missing from viewTypeByClass yields null and a
        // NullPointerException.
        return viewTypeByClass.get(items.get(position).getClass());
    }

    @Override
    @NonNull
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        DrawerItem item = itemsByViewType.get(viewType);
        ViewHolder holder = item.createViewHolder(parent);
        ViewHolder.attachAdapter(holder, this);
        return holder;
    }

}
