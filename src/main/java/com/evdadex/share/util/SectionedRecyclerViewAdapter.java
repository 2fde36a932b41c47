package com.evdadex.share.util;

import androidx.annotation.Nullable;
import androidx.collection.ArrayMap;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import java.util.List;

/**
 * Where <code>VH</code> is your subclass of {@link RecyclerView.ViewHolder}.
 *
 */
public abstract class SectionedRecyclerViewAdapter<VH extends RecyclerView.ViewHolder>
        extends RecyclerView.Adapter<VH> {

    /**
     * When false, sections reporting zero or negative items get no header and no positions.
     */
    public boolean includeEmptySections;

    /**
     * This method should return the number of sections, which may be zero
     *
     * @return the number of sections
     */
    public abstract int getSectionCount();

    /**
     * This method should return the number of items in a given section, which may be zero
     *
     * @param section the index of the selected section
     * @return the number of items in the selected section
     */
    public abstract int getSectionItemCount(int section);

    /**
     * Binds the specified view holder to the header of the given section.
     *
     * @param holder  the header view holder that should be updated
     * @param section the index of the selected section
     */
    public abstract void onBindSectionHeaderViewHolder(VH holder, int section);

    /**
     * Binds the specified view holder to a position within the specified section.
     *
     * @param holder      the view holder that should be updated to represent the contents of the item at
     *                    the given position in the data set
     * @param section     the index of the section
     * @param relativePos the relative position of the item to be bound within its section; is
     *                    <code>0 &le; relativePosition &lt; sectionItemCount</code>, where
     *                    <code>sectionItemCount</code> is the return value of
     *                    {@link #getSectionItemCount(int)} for the position's section
     * @param absolutePos the absolute position of the item to be bound; is
     *                    <code>0 &le; position &lt; itemCount</code>, where <code>itemCount</code> is
     *                    the return value of {@link RecyclerView.Adapter#getItemCount()}
     */
    public abstract void onBindItemViewHolder(VH holder, int section, int relativePos,
                                              int absolutePos);

    /**
     * Returns the spanCount of the specified item. By default, each item takes up one span.
     * Override this if you supply a {@link GridLayoutManager} and want specific items to take up
     * more spans.
     *
     * @param spanCount            the capacity of the RecyclerView, in span count
     * @param section              the section whose span size is being queried
     * @param relativeItemPosition the position of the item within its section
     * @param layoutPosition       the position in the layout; always equal to or larger than
     *                             relativeItemPosition
     * @return the number of columns the item at position should occupy
     */
    public int getItemSpanSize(int spanCount, int section, int relativeItemPosition,
                               int layoutPosition) {
        return 1;
    }

    /**
     * Returns the viewtype of the specified item.
     *
     * @param section              the section whose item view type is being queried
     * @param relativeItemPosition the position of the item within its section
     * @param layoutPosition       the position in the layout; always equal to or larger than
     *                             relativeItemPosition
     */
    public int getItemViewTypeForItem(int section, int relativeItemPosition, int layoutPosition) {
        return RecyclerView.INVALID_TYPE;
    }

    /**
     * Returns the viewtype of the specified section header.
     *
     * @param section              the section whose item view type is being queried
     * @return the viewtype
     */
    public int getSectionHeaderViewType(int section) {
        // One below INVALID_TYPE, so the default header type never equals the default item type.
        return RecyclerView.INVALID_TYPE - 1;
    }

    // Maps the adapter position of each section header to its section index
    public final ArrayMap<Integer, Integer> sectionPositions = new ArrayMap<>();

    /**
     * Returns {section, index within section} for an item position. ArrayMap orders Integer keys
     * by hash, which is the value, so headers iterate in ascending position and the loop stops at
     * the last header before position. Example: sizes 2 and 3 give headers at 0 and 3, so position
     * 5 yields {1, 1}. With position 0 or an empty map no header is found, the lookup of -1 yields
     * null, and the catch returns {0, 0}.
     */
    public int[] getSectionItem(int position) {
        try {
            synchronized (sectionPositions) {
                Integer previousKey = -1;
                for (Integer headerKey : sectionPositions.keySet()) {
                    if (position <= headerKey) {
                        break;
                    }
                    previousKey = headerKey;
                }
                return new int[]{sectionPositions.get(previousKey), position - previousKey - 1};
            }
        } catch (Exception e) {
            e.printStackTrace();
            return new int[]{0, 0};
        }
    }

    /**
     * Valid only for the layout built by the most recent getItemCount call, which rebuilds
     * sectionPositions.
     */
    public final boolean isSectionHeader(int position) {
        return sectionPositions.get(position) != null;
    }

    /**
     * Routes each position to either the header hook or the item hook; subclasses override those
     * hooks, not this method.
     */
    @Override
    @Deprecated
    public final int getItemViewType(int position) {
        if (isSectionHeader(position)) {
            return getSectionHeaderViewType(sectionPositions.get(position));
        }

        int[] sectionLocation = getSectionItem(position);
        int section = sectionLocation[0];
        int offset = sectionLocation[1];
        return getItemViewTypeForItem(section, offset, position);
    }


    @Override
    @Deprecated
    public final void onBindViewHolder(VH holder, int position) {
        StaggeredGridLayoutManager.LayoutParams sglp = null;
        // Under a staggered grid, headers are marked full span so they cross every column. Under a
        // plain grid, the holder's params are kept, and full-row width comes from the span
        // lookup in attachLayoutManager.
        if (isSectionHeader(position)) {
            if (holder.itemView.getLayoutParams() instanceof GridLayoutManager.LayoutParams) {
                sglp = null;
            } else if (holder.itemView.getLayoutParams() instanceof StaggeredGridLayoutManager.LayoutParams) {
                sglp = (StaggeredGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams();
            }
            if (sglp != null) sglp.setFullSpan(true);
            onBindSectionHeaderViewHolder(holder, sectionPositions.get(position));
        } else {
            if (holder.itemView.getLayoutParams() instanceof GridLayoutManager.LayoutParams) {
                sglp = null;
            } else if (holder.itemView.getLayoutParams() instanceof StaggeredGridLayoutManager.LayoutParams) {
                sglp = (StaggeredGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams();
            }
            // Items take a single column in a staggered grid.
            if (sglp != null) sglp.setFullSpan(false);
            int[] sectionLocation = getSectionItem(position);
            final int section = sectionLocation[0];
            final int offset = sectionLocation[1];
            onBindItemViewHolder(holder, section, offset, position);
        }
        // Written back so the full-span flag takes effect on the next layout.
        if (sglp != null) {
            holder.itemView.setLayoutParams(sglp);
        }
    }

    public GridLayoutManager layoutManager;

    public static GridLayoutManager getLayoutManager(SectionedRecyclerViewAdapter adapter) {
        return adapter.layoutManager;
    }

    /**
     * Headers take the whole row and items ask getItemSpanSize. Passing null only drops the stored
     * reference; a lookup already set on a previous manager stays there.
     */
    public final void attachLayoutManager(@Nullable GridLayoutManager manager) {
        this.layoutManager = manager;
        if (manager == null) return;
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (isSectionHeader(position)) {
                    // Read at lookup time, so a changed span count is picked up.
                    return getLayoutManager(SectionedRecyclerViewAdapter.this).getSpanCount();
                } else {
                    int[] sectionLocation = getSectionItem(position);
                    int section = sectionLocation[0];
                    int offset = sectionLocation[1];
                    return getItemSpanSize(getLayoutManager(SectionedRecyclerViewAdapter.this).getSpanCount(), section, offset, position);
                }
            }
        });
    }

    /**
     * Rebuilds the header map on every call, which keeps it in step with the current section
     * counts. Example: with sizes 2, 0, 3 and empty sections excluded, headers land at 0 and 3 and
     * the count is 7. With empty sections included, headers land at 0, 3 and 4 and the count is 8.
     */
    @Override
    public final int getItemCount() {
        sectionPositions.clear();
        int itemCount = 0;
        for (int i = 0; i < getSectionCount(); i++) {
            int sectionItemCount = getSectionItemCount(i);

            if (!includeEmptySections && sectionItemCount <= 0) {
                continue; // skip this section
            }

            sectionPositions.put(itemCount, i);

            // Add the number of items in this section, plus one for the section header.
            itemCount += (sectionItemCount + 1);
        }
        return itemCount;
    }

    /**
     * The default payload bind calls the two-argument onBindViewHolder, so a partial update
     * rebinds the whole row.
     */
    @Override
    @Deprecated
    public final void onBindViewHolder(VH holder, int position, List<Object> payloads) {
        super.onBindViewHolder(holder, position, payloads);
    }
}
