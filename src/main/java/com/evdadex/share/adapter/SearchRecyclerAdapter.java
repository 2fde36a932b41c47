/*
 * Shows search results as a sectioned grid, three cells wide, where section i has the title
 * headers.get(i) and the MediaData items in sectionItems.get(i). Each item holder picks its
 * thumbnail source by media type. Videos and other files are loaded by async tasks on
 * MediaAsync.THREAD_POOL_EXECUTOR, and apps show their icon at once. A selection overlay is shown
 * when the hosting activity reports the item's path as selected. Clicks and long clicks are mapped
 * through getSectionItem into section and relative position before they reach the registered
 * listeners.
 */
package com.evdadex.share.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.evdadex.R;
import com.evdadex.share.ShareAllApplication;
import com.evdadex.share.activity.ReceivedFilesActivityNew;
import com.evdadex.share.activity.SearchActivityNew;
import com.evdadex.share.media.ImageLoadAsync;
import com.evdadex.share.media.MediaAsync;
import com.evdadex.share.media.VideoLoadAsync;
import com.evdadex.share.util.FileUtils;
import com.evdadex.share.util.MediaData;
import com.evdadex.share.util.SectionedRecyclerViewAdapter;

import java.util.List;

public class SearchRecyclerAdapter extends SectionedRecyclerViewAdapter<RecyclerView.ViewHolder> {

    /**
     * Section count and item counts come from sectionItems alone, so headers must have at least as
     * many entries as sectionItems for every section to get a title.
     */
    public List<String> headers = null;
    public List<List<MediaData>> sectionItems = null;
    public int selectedPosition = -1;
    public OnItemClickListener onItemClickListener;
    public OnItemLongClickListener onItemLongClickListener;
    public Context mContext;
    /**
     * Cached once here; bind fetches it again from mContext if it has been set to null.
     */
    public PackageManager packageManager;
    public int itemWidth;

    public SearchRecyclerAdapter(Context context,List<String> headers,List<List<MediaData>> sectionItems) {
        this.headers = headers;
        this.sectionItems = sectionItems;
        this.mContext = context;
        this.packageManager = context.getPackageManager();
        // A third of what ShareAllApplication.width leaves after two grid spaces and two paddings,
        // using integer division: width 1080, space 8 and padding 12 give (1080 - 16 - 24) / 3 =
        // 346 px.
        itemWidth = (ShareAllApplication.width - (2 * mContext.getResources().getDimensionPixelSize(R.dimen.fm_grid_horizontalspace)) - (2 * mContext.getResources().getDimensionPixelSize(R.dimen.fm_grid_padding))) / 3;
    }

    @Override
    public int getSectionCount() {
        return sectionItems.size();
    }

    @Override
    public int getSectionItemCount(int section) {
        return sectionItems.get(section).size();
    }

    @Override
    public int getItemViewTypeForItem(int section, int relativePosition, int absolutePosition) {
        return super.getItemViewTypeForItem(section, relativePosition, absolutePosition);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only view type -1 builds an item cell; every other value builds a header holder.
        switch (viewType) {
            case -1:
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.search_grid_item, parent, false);
                return new RViewHolder(view);
            default:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.search_grid_header, parent, false);
                return new RHeaderHolder(view);
        }
    }

    @Override
    public void onBindSectionHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
        RHeaderHolder viewHolder = (RHeaderHolder) holder;
        // A position one past the last header is moved back onto it: with 3 headers, position 3
        // binds headers.get(2). A negative or larger position leaves the title as the recycled
        // holder had it.
        if(position == headers.size())
            position= position-1;
        if(position > -1) {
            if (headers.size() > 0 && position < headers.size())
            viewHolder.title.setText(headers.get(position));
        }
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int section, int relativePosition, int absolutePosition) {
        RViewHolder viewHolder = (RViewHolder) holder;
        // absolutePosition is passed on only to the video loader.
        viewHolder.bind(sectionItems.get(section).get(relativePosition), relativePosition, absolutePosition);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        // Only item holders have a container whose animation is stopped before reuse.
        if (holder instanceof RViewHolder) {
            ((RViewHolder) holder).clearAnimation();
        }
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener)
    {
        this.onItemClickListener=onItemClickListener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener onItemLongClickListener)
    {
        this.onItemLongClickListener=onItemLongClickListener;
    }

    public interface OnItemClickListener
    {
        /**
         * section and relativePosition come from getSectionItem, absolutePosition is the adapter
         * position, and id is the holder's item id.
         */
        void onItemClick(View view, int section, int relativePosition, int absolutePosition, long id);
    }

    public interface OnItemLongClickListener
    {
        void onItemLongClick(View view, int section, int relativePosition, int absolutePosition, long id);
    }


    public  class RViewHolder extends RecyclerView.ViewHolder  implements View.OnClickListener, View.OnLongClickListener {
        public ImageView image;
        public TextView textView;
        public FrameLayout checkContainer;
        public CardView container;

        public RViewHolder(View itemView) {
            super(itemView);
            container = (CardView) itemView.findViewById(R.id.container);
            image = itemView.findViewById(R.id.img_category);
            textView =  itemView.findViewById(R.id.txt_medianame);
            checkContainer =  itemView.findViewById(R.id.checkTextViewFromMediaChooserGridItemRowView);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
            // Makes the thumbnail and its selection overlay as tall as itemWidth, whatever the
            // layout file sets.
            image.getLayoutParams().height = itemWidth;
            checkContainer.getLayoutParams().height = itemWidth;
        }

        public void bind(MediaData data, int relativePosition, int absolutePosition) {
            // media type 4: apps
            if (data.getMediaType() == FileUtils.FileType.APK) {
                // Insets the app icon by 40 px on each side. The other branches set the padding
                // back to 0 because holders are reused across media types.
                image.setPadding(20 * 2,20 * 2,20 * 2,20 * 2);
                if (data.getApplicationInfo() != null) {
                    if (packageManager == null) {
                        packageManager = mContext.getPackageManager();
                    }
                    image.setImageDrawable(packageManager.getApplicationIcon(data.getApplicationInfo()));
                } else {
                    try {
                        // Without ApplicationInfo, the package info is read from the archive at
                        // the item's path, and both source dirs are pointed at that path before
                        // the icon is requested. Any failure, including an unreadable archive,
                        // leaves the image empty.
                        PackageInfo packageInfo = mContext.getPackageManager().getPackageArchiveInfo(data.getPath(), PackageManager.GET_PERMISSIONS);
                        packageInfo.applicationInfo.sourceDir = data.getPath();
                        packageInfo.applicationInfo.publicSourceDir = data.getPath();
                        image.setImageDrawable(mContext.getPackageManager().getApplicationIcon(packageInfo.applicationInfo));
                    } catch (Exception e) {
                        image.setImageBitmap(null);
                    }
                }

            // media type 2: video
            } else if (data.getMediaType() == FileUtils.FileType.VIDEO) {
                image.setPadding(0, 0, 0, 0);
                // mContext must be an Activity here, or the cast throws. Thumbnails are requested
                // at a third of ShareAllApplication.width.
                new VideoLoadAsync((Activity) mContext, image, false, ShareAllApplication.width / 3, absolutePosition)
                        .executeOnExecutor(MediaAsync.THREAD_POOL_EXECUTOR, data.getPath());
            } else {
                image.setPadding(0, 0, 0, 0);
                // The category icon for the media type is passed to the loader along with the
                // path.
                new ImageLoadAsync(mContext, image, ShareAllApplication.width / 3, FileUtils.getCategoryIcon(data.getMediaType()))
                        .executeOnExecutor(MediaAsync.THREAD_POOL_EXECUTOR, data.getPath());
            }
            // titles are hidden for videos (2) and images (1)
            if(data.getMediaType() != 2 && data.getMediaType() != 1) {
                // Both branches set visibility and text, so a recycled holder never keeps a title
                // from its previous item.
                textView.setVisibility(View.VISIBLE);
                textView.setText(data.getTitle());
            }else {
                textView.setVisibility(View.GONE);
                textView.setText("");
            }
            // The overlay shows only under ReceivedFilesActivityNew or SearchActivityNew when that
            // activity reports the path as selected. In any other context it is hidden.
            if (mContext instanceof ReceivedFilesActivityNew && ((ReceivedFilesActivityNew)mContext).isPathSelected(data.getPath())) {
                checkContainer.setVisibility(View.VISIBLE);
            }else if(mContext instanceof SearchActivityNew && ((SearchActivityNew)mContext).isPathSelected(data.getPath())) {
                checkContainer.setVisibility(View.VISIBLE);
            }else {
                checkContainer.setVisibility(View.GONE);
            }
        }

        public void clearAnimation() {
            container.clearAnimation();
        }

        @Override
        public void onClick (View v)
        {
            dispatchClick(this);
        }

        @Override
        public boolean onLongClick(View v) {
            dispatchLongClick(this);
            // Returning true consumes the long press, so it is not also delivered as a click.
            return true;
        }


    }

    public final void dispatchClick (RViewHolder viewHolder)
    {
        // With no listener set, the click is dropped.
        if (onItemClickListener != null)
        {
            // getSectionItem turns the flat adapter position into index 0 for the section and
            // index 1 for the position inside it.
            int[] sectionAndPosition = getSectionItem(viewHolder.getAdapterPosition());
            onItemClickListener.onItemClick(viewHolder.itemView, sectionAndPosition[0], sectionAndPosition[1], viewHolder.getAdapterPosition(), viewHolder.getItemId());
        }
    }

    public final void dispatchLongClick(RViewHolder viewHolder)
    {
        if (onItemLongClickListener != null)
        {
            int[] sectionAndPosition = getSectionItem(viewHolder.getAdapterPosition());
            onItemLongClickListener.onItemLongClick(viewHolder.itemView, sectionAndPosition[0], sectionAndPosition[1], viewHolder.getAdapterPosition(), viewHolder.getItemId());
        }
    }

    public class RHeaderHolder extends RecyclerView.ViewHolder {

        public TextView title;
        public RHeaderHolder(View itemView) {
            super(itemView);
            this.title = (TextView) itemView.findViewById(R.id.header);
        }
    }

}
