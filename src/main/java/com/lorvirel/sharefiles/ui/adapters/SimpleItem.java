/*
 * A drawer entry that inflates a title-and-icon row and, on each bind, sets the text and icon. It
 * then picks the title colour and icon tint from the inherited checked flag. The four colour
 * fields must be assigned by callers; until then they stay 0, which as an ARGB colour is fully
 * transparent.
 */
package com.lorvirel.sharefiles.ui.adapters;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.lorvirel.sharefiles.R;
import com.lorvirel.sharefiles.beans.DrawerItem;

public class SimpleItem extends DrawerItem<SimpleItem.ViewHolder> {
    public int selectedTextColor;
    public int unselectedTextColor;
    public int selectedIconTint;
    public int unselectedIconTint;

    public String title;
    public Drawable icon;

    @NonNull
    @Override
    public ViewHolder createViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_drawer_option, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void bindViewHolder(ViewHolder holder) {
        holder.getTitleView().setText(title);
        holder.getIconView().setImageDrawable(icon);

        // Both colours are rewritten on every bind, so a reused holder never keeps the selection
        // look of the entry it showed before.
        holder.getTitleView().setTextColor(checked ? selectedTextColor : unselectedTextColor);
        holder.getIconView().setColorFilter(checked ? selectedIconTint : unselectedIconTint);
    }

    /**
     * The getters expose the views found once at construction, so binding does no further view
     * lookups.
     */
    static class ViewHolder extends DrawerAdapter.ViewHolder {
        public ImageView icon;
        public TextView title;

        public ViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.icon);
            title = itemView.findViewById(R.id.title);
        }

        public TextView getTitleView() {
            return title;
        }

        public ImageView getIconView() {
            return icon;
        }
    }
}
