/*
 * Feeds a sectioned RecyclerView with groups of MediaData, one list per section, each titled from
 * a parallel list of header strings. onCreateViewHolder picks a layout by view type: 1 is a media
 * row, 2 an app row, 3 a grid cell, and anything else a header. onBindItemViewHolder then hands
 * the item at that section and offset to the matching holder's bindData. Each bindData sizes the
 * thumbnail from the adapter's shared gridItemSize, videoSize or appIconSize, starts an
 * asynchronous image or video loader, and shows the check overlay when the hosting activity
 * reports the path as selected. Taps reach the adapter through RViewHolderBase, which turns the
 * adapter position back into section and offset before calling the registered listener.
 */
package com.evdadex.share.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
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

/**
 * Supplies section and item counts from mediaGroups, picks view types and binds headers and items
 * for the sectioned base adapter.
 */
public class ReceivedRecyclerAdapter extends SectionedRecyclerViewAdapter<RecyclerView.ViewHolder> {


    /**
     * Receives long presses already resolved to section and offset; position is the flat adapter
     * position and id is the holder's item id.
     */
    public static interface OnItemLongClickListener {
        void onItemLongClick(View view, int section, int offset, int position, long id);

    }

    /**
     * Same arguments as the long-click listener, for ordinary taps.
     */
    public static interface OnItemClickListener {
        void onItemClick(View view, int section, int offset, int position, long id);
    }

    /**
     * Shared base of the three item holders: it registers itself for both tap and long press on
     * the whole row, so every item kind reports clicks through the adapter's dispatch methods.
     */
    public class RViewHolderBase extends RecyclerView.ViewHolder implements View.OnClickListener,
            View.OnLongClickListener  {

        public RViewHolderBase(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View view) {
            System.out.println("RViewHolderBase.onClick");
            // Section and offset are worked out at click time from the current adapter position,
            // so a holder reused for another item reports the item it now shows.
            dispatchItemClick(this);
        }

        @Override
        public boolean onLongClick(View view) {
            dispatchItemLongClick(this);
            // Returning true consumes the long press, so Android does not also deliver a tap for
            // the same gesture.
            return true;
        }
    }
    /**
     * Grid cell used for view type 3; its image and check overlay are gridItemSize tall unless the
     * item is video or music.
     */
    public class RViewHolder extends RViewHolderBase {

        public CardView container;
        public ImageView image;
        public TextView textView;
        public FrameLayout checkFrame;

        public RViewHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.container);
            image = itemView.findViewById(R.id.img_category);
            textView =itemView.findViewById(R.id.txt_medianame);
            checkFrame = itemView.findViewById(R.id.checkTextViewFromMediaChooserGridItemRowView);
            // The overlay gets the same height as the image so the selection frame covers the
            // whole thumbnail.
            image.getLayoutParams().height = gridItemSize;
            checkFrame.getLayoutParams().height = gridItemSize;
        }

        /**
         * Called from onViewRecycled so an animation does not carry over to the next item bound
         * into this cell.
         */
        public void clearAnimation() {
            container.clearAnimation();
        }

        public void bindData(final MediaData currentItem,final int offset, int position) {
            // Heights are reset on every bind because the video and music branches below change
            // them to videoSize, and a recycled holder would otherwise keep that height for an
            // image or app.
            image.getLayoutParams().height = gridItemSize;
            checkFrame.getLayoutParams().height = gridItemSize;
            // media type 4: application package
            if(currentItem.getMediaType() == FileUtils.FileType.APK) {
                // A stored ApplicationInfo is used directly. Otherwise the package info is read
                // from the item's own file, and its info is pointed at that file so the icon is
                // read from it.
                if(currentItem.getApplicationInfo() != null) {
                    // The field is public and may be cleared from outside, so it is fetched again
                    // before use.
                    if(packageManager == null) {
                        packageManager = mContext.getPackageManager();

                    }
                    image.setImageDrawable(packageManager.getApplicationIcon(currentItem.getApplicationInfo()));
                } else {
                    PackageInfo pInfo;
                    try {
                        // getPackageArchiveInfo returns null when the file cannot be parsed as a
                        // package; the exception that follows lands in the catch below, which
                        // shows the generic app icon.
                        pInfo = mContext.getPackageManager().getPackageArchiveInfo(currentItem.getPath(), PackageManager.GET_PERMISSIONS);
                        ApplicationInfo info = pInfo.applicationInfo;
                        info.sourceDir = currentItem.getPath();
                        info.publicSourceDir = currentItem.getPath();
                        image.setImageDrawable(mContext.getPackageManager().getApplicationIcon(info));
                    }catch (Exception e) {
                        e.printStackTrace();
                        image.setImageResource(R.drawable.fmanager_ic_cat_app);
                    }
                }
            } else if(currentItem.getMediaType() == FileUtils.FileType.VIDEO) {
                // Video cells take videoSize as their height in place of gridItemSize, and the
                // loader is still given gridItemSize.
                image.getLayoutParams().height = videoSize;
                checkFrame.getLayoutParams().height = videoSize;
                image.setPadding(0, 0,0,0);
                // The cast requires the adapter to be built with an Activity context whenever
                // video items are present.
                new VideoLoadAsync((Activity)mContext, image, false, gridItemSize, position).executeOnExecutor(MediaAsync.THREAD_POOL_EXECUTOR,currentItem.getPath());

            } else  if(currentItem.getMediaType() == FileUtils.FileType.MUSIC) {
                image.getLayoutParams().height = videoSize;
                checkFrame.getLayoutParams().height = videoSize;
                System.out.println("RViewHolder.bindView "+currentItem.getCoverPath()  );
                image.setPadding(0, 0,0,0);
                // Music loads from getCoverPath rather than the item's own path, passing videoSize
                // and the icon FileUtils.getCategoryIcon returns for the type.
                new ImageLoadAsync(mContext, image, videoSize , FileUtils.getCategoryIcon(currentItem.getMediaType())).executeOnExecutor(MediaAsync.THREAD_POOL_EXECUTOR, currentItem.getCoverPath());
            } else {
                System.out.println("RViewHolder.bindView "+currentItem.getMediaType()  );
                image.setPadding(0, 0,0,0);
                // Every other type loads from the item's own path with a size of a third of the
                // screen width, e.g. 360 on a screen 1080 pixels wide.
                new ImageLoadAsync(mContext, image, ShareAllApplication.width /3, FileUtils.getCategoryIcon(currentItem.getMediaType())).executeOnExecutor(MediaAsync.THREAD_POOL_EXECUTOR, currentItem.getPath());
            }

            // Video and image cells hide and clear the title; every other type shows its title.
            if (currentItem.getMediaType() == FileUtils.FileType.VIDEO || currentItem.getMediaType() == FileUtils.FileType.IMAGE) {
                this.textView.setVisibility(View.GONE);
                this.textView.setText("");
            }else{
                this.textView.setVisibility(View.VISIBLE);
                this.textView.setText(currentItem.getTitle());
            }

            // Selection state lives in the hosting activity; only ReceivedFilesActivityNew and
            // SearchActivityNew are asked, and any other context hides the overlay. Visibility is
            // set on every bind so a recycled cell does not keep an earlier check mark.
            if (mContext instanceof ReceivedFilesActivityNew && ((ReceivedFilesActivityNew) mContext).isPathSelected(currentItem.getPath())) {
                this.checkFrame.setVisibility(View.VISIBLE);
            } else if(mContext instanceof SearchActivityNew && ((SearchActivityNew) mContext).isPathSelected(currentItem.getPath())) {
                this.checkFrame.setVisibility(View.VISIBLE);
            }else  {
                this.checkFrame.setVisibility(View.GONE);
            }

        }
    }
    /**
     * List row used for view type 1, showing size, title and duration next to a thumbnail whose
     * frame width changes with the media type.
     */
    public class RViewHolderMedia extends RViewHolderBase {

        public CardView container;
        public ImageView image;
        public TextView textView;
        public FrameLayout checkFrame, image_frame;
        public TextView durationView, txt_mediasize;
        /**
         * Sizes read from the inflated layout at construction; bindData uses them to restore the
         * row after it was reshaped for video or music.
         */
        private int defaultFrameWidth, defaultImageHeight, defaultCheckHeight;


        public RViewHolderMedia(View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.container);
            image = itemView.findViewById(R.id.img_category);
            textView =itemView.findViewById(R.id.txt_medianame);
            checkFrame = itemView.findViewById(R.id.checkTextViewFromMediaChooserGridItemRowView);
            image_frame = itemView.findViewById(R.id.image_frame);
            txt_mediasize = itemView.findViewById(R.id.txt_mediasize);
            durationView = itemView.findViewById(R.id.txt_media_length);
            defaultFrameWidth = image_frame.getLayoutParams().width;
            defaultImageHeight = image.getLayoutParams().height;
            defaultCheckHeight = checkFrame.getLayoutParams().height;
        }

        public void bindData(final MediaData currentItem,final int offset, int position) {
                // Size, title and duration are set for every type; an item whose duration is 0
                // shows 00:00:00.
                txt_mediasize.setText(FileUtils.formatSize(currentItem.getMediaSize()));
                this.textView.setText(currentItem.getTitle());
                durationView.setText(getDurationText(currentItem.getDuration()));
            if(currentItem.getMediaType() == FileUtils.FileType.VIDEO) {
                // Video thumbnails are gridItemSize wide and videoSize tall, while the music
                // branch below uses videoSize for both.
                image_frame.getLayoutParams().width = gridItemSize;
                image.getLayoutParams().height = videoSize;
                checkFrame.getLayoutParams().height = videoSize;
                image.setPadding(0, 0,0,0);
                new VideoLoadAsync((Activity)mContext, image, false, gridItemSize, position).executeOnExecutor(MediaAsync.THREAD_POOL_EXECUTOR,currentItem.getPath());

            } else  if(currentItem.getMediaType() == FileUtils.FileType.MUSIC) {
                image_frame.getLayoutParams().width = videoSize;
                image.getLayoutParams().height = videoSize;
                checkFrame.getLayoutParams().height = videoSize;
                System.out.println("RViewHolder.bindView "+currentItem.getCoverPath()  );
                image.setPadding(0, 0,0,0);
                new ImageLoadAsync(mContext, image, videoSize , FileUtils.getCategoryIcon(currentItem.getMediaType())).executeOnExecutor(MediaAsync.THREAD_POOL_EXECUTOR, currentItem.getCoverPath());
            } else {
                // Restoring the captured defaults undoes video or music sizing left over from this
                // holder's previous item.
                image_frame.getLayoutParams().width = defaultFrameWidth;
                image.getLayoutParams().height = defaultImageHeight;
                checkFrame.getLayoutParams().height = defaultCheckHeight;
                image.setPadding(0, 0,0,0);
                new ImageLoadAsync(mContext, image, ShareAllApplication.width /3, FileUtils.getCategoryIcon(currentItem.getMediaType())).executeOnExecutor(MediaAsync.THREAD_POOL_EXECUTOR, currentItem.getPath());
            }
            // Same selection rule as the grid cell: only the two known activities can mark a path
            // selected, and any other context hides the overlay.
            if (mContext instanceof ReceivedFilesActivityNew && ((ReceivedFilesActivityNew) mContext).isPathSelected(currentItem.getPath())) {
                this.checkFrame.setVisibility(View.VISIBLE);
            } else if(mContext instanceof SearchActivityNew && ((SearchActivityNew) mContext).isPathSelected(currentItem.getPath())) {
                this.checkFrame.setVisibility(View.VISIBLE);
            }else  {
                this.checkFrame.setVisibility(View.GONE);
            }

        }
    }

    /**
     * List row used for view type 2: an icon at appIconSize, the size text, and an action label
     * that depends on whether the package is installed on the device.
     */
    public class RViewHolderApp extends RViewHolderBase {

        public CardView container;
        public ImageView image;
        public TextView textView;
        public FrameLayout checkFrame, image_frame;
        public TextView app_action, txt_mediasize;

        public RViewHolderApp(View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.container);
            image = itemView.findViewById(R.id.img_category);
            textView =itemView.findViewById(R.id.txt_medianame);
            checkFrame = itemView.findViewById(R.id.checkTextViewFromMediaChooserGridItemRowView);
            image_frame = itemView.findViewById(R.id.image_frame);
            txt_mediasize = itemView.findViewById(R.id.txt_mediasize);
            app_action = itemView.findViewById(R.id.app_action);
            // All three sizes are set once here, since bindData never changes them.
            image_frame.getLayoutParams().width = appIconSize;
            image.getLayoutParams().height = appIconSize;
            checkFrame.getLayoutParams().height = appIconSize;
        }

        public void bindData(final MediaData currentItem,final int offset, int position) {
            txt_mediasize.setText(FileUtils.formatSize(currentItem.getMediaSize()));
            // The bucket name is looked up as a package name; the label reads install when the
            // lookup fails and run when it succeeds.
            if(!isAppInstalled(currentItem.getBucketName())) { //not installed
                app_action.setText(mContext.getString(R.string.app_install));
            } else {
                app_action.setText(mContext.getString(R.string.app_run));
            }
            // media type 4: application package
            if(currentItem.getMediaType() == FileUtils.FileType.APK) {
                // Same icon lookup as in the grid cell: a stored ApplicationInfo first, otherwise
                // the archive at the item's path, with the generic app icon on any failure.
                if(currentItem.getApplicationInfo() != null) {
                    if(packageManager == null) {
                        packageManager = mContext.getPackageManager();

                    }
                    image.setImageDrawable(packageManager.getApplicationIcon(currentItem.getApplicationInfo()));
                } else {
                    PackageInfo pInfo;
                    try {
                        pInfo = mContext.getPackageManager().getPackageArchiveInfo(currentItem.getPath(), PackageManager.GET_PERMISSIONS);
                        ApplicationInfo info = pInfo.applicationInfo;
                        info.sourceDir = currentItem.getPath();
                        info.publicSourceDir = currentItem.getPath();
                        image.setImageDrawable(mContext.getPackageManager().getApplicationIcon(info));
                    }catch (Exception e) {
                        e.printStackTrace();
                        image.setImageResource(R.drawable.fmanager_ic_cat_app);
                    }
                }
            } else {
                // Rows that are not APKs load their image the same way as grid cells, from the
                // item's path at a third of the screen width.
                image.setPadding(0, 0,0,0);
                new ImageLoadAsync(mContext, image, ShareAllApplication.width /3, FileUtils.getCategoryIcon(currentItem.getMediaType())).executeOnExecutor(MediaAsync.THREAD_POOL_EXECUTOR, currentItem.getPath());
            }

            // Same title rule as the grid cell: video and image rows hide the title.
            if (currentItem.getMediaType() == FileUtils.FileType.VIDEO || currentItem.getMediaType() == FileUtils.FileType.IMAGE) {
                this.textView.setVisibility(View.GONE);
                this.textView.setText("");
            }else{
                this.textView.setVisibility(View.VISIBLE);
                this.textView.setText(currentItem.getTitle());
            }

            if (mContext instanceof ReceivedFilesActivityNew && ((ReceivedFilesActivityNew) mContext).isPathSelected(currentItem.getPath())) {
                this.checkFrame.setVisibility(View.VISIBLE);
            } else if(mContext instanceof SearchActivityNew && ((SearchActivityNew) mContext).isPathSelected(currentItem.getPath())) {
                this.checkFrame.setVisibility(View.VISIBLE);
            }else  {
                this.checkFrame.setVisibility(View.GONE);
            }

        }

        /**
         * Queries the package manager with no flags; only NameNotFoundException counts as not
         * installed, and any other exception propagates into bindData.
         */
        public final boolean isAppInstalled(String packageName) {
            try {
                mContext.getPackageManager().getPackageInfo(packageName, 0);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        }
    }

    /**
     * Holder for section header rows; its title is filled by onBindSectionHeaderViewHolder.
     */
    public class RHeaderHolder extends RecyclerView.ViewHolder {

        public TextView title;

        public RHeaderHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.header);
        }

    }

    /**
     * Section i shows mediaGroups.get(i) under headers.get(i). The section count comes from
     * mediaGroups alone, so headers may hold a different number of entries.
     */
    public List<List<MediaData>> mediaGroups;
    public List<String> headers;

    /**
     * Used for layout sizes, package lookups and the selection checks; video binding needs it to
     * be an Activity.
     */
    public Context mContext;
    public PackageManager packageManager;
    public int selectedIndex=-1;
    /**
     * Width of one of three grid columns, also passed as the size for video thumbnails.
     */
    public int gridItemSize;
    public int videoSize;
    public int appIconSize;

    public ReceivedRecyclerAdapter(Context context, List<String> headers, List<List<MediaData>> mediaGroups) {
        this.headers=headers;
        this.mediaGroups = mediaGroups;
        this.mContext=context;
        this.packageManager= context.getPackageManager();
        // Subtracts two horizontal spaces and two paddings from the screen width and splits the
        // rest into three columns; e.g. width 1080, spacing 8 and padding 16 give (1080 - (16 +
        // 32)) / 3 = 344 pixels, with integer division dropping any remainder.
        this.gridItemSize = (ShareAllApplication.width - ((context.getResources().getDimensionPixelSize( R.dimen.fm_grid_horizontalspace)*2)+(context.getResources().getDimensionPixelSize(R.dimen.fm_grid_padding)*2))) / 3;
        // Five times the grid spacing, e.g. 40 pixels for a spacing of 8.
        this.appIconSize = context.getResources().getDimensionPixelSize( R.dimen.fm_grid_horizontalspace)*5;
        this.videoSize = context.getResources().getDimensionPixelSize( R.dimen.video_size);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // onBindItemViewHolder casts holders by these same numbers, so the two switches must stay
        // in step; -2 and any unknown type get the header layout.
        switch (viewType) {
            case 1:
                View v1 = inflater.inflate(R.layout.search_list_item_media,parent,false);
                holder = new RViewHolderMedia(v1);
                break;
            case 2:
                View v3 = inflater.inflate(R.layout.search_list_item_app,parent,false);
                holder = new RViewHolderApp(v3);
                break;
            case 3:
                View v2 = inflater.inflate(R.layout.search_grid_item, parent, false);
                holder = new RViewHolder(v2);
                break;
            case -2:
            default:
                View v0 = inflater.inflate(R.layout.search_grid_header, parent, false);
                holder = new RHeaderHolder(v0);
                break;
        }
        return holder;
    }

    /**
     * Only the item groups are replaced; headers stay as given to the constructor, and the whole
     * list is redrawn.
     */
    public void updateData(List<List<MediaData>> mediaGroups) {
        this.mediaGroups = mediaGroups;
        notifyDataSetChanged();
    }

    public List<String> getHeaders() {
        return headers;
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        // Only grid cells clear their container animation here; list rows are left as they are.
        if (holder instanceof RViewHolder) {
            ((RViewHolder) holder).clearAnimation();
        }

    }

    @Override
    public int getSectionCount() {
        // Section count follows mediaGroups, not headers.
        return mediaGroups.size();
    }

    @Override
    public int getItemViewTypeForItem(int section, int offset, int position) {
        // When the superclass returns -1 for an item, the item is shown as a grid cell of type 3;
        // any other value from the superclass is returned as it is.
        int viewType = super.getItemViewTypeForItem(section, offset, position);
        if(viewType == -1) {
            return 3;
        }
        return super.getItemViewTypeForItem(section, offset, position);
    }

    @Override
    public int getSectionItemCount(int section) {
        // Throws if section is not a valid index into mediaGroups.
        return mediaGroups.get(section).size();
    }

    @Override
    public void onBindSectionHeaderViewHolder(RecyclerView.ViewHolder holder, int section) {

        final RHeaderHolder headerHolder = (RHeaderHolder) holder;
        // A section index one past the last header reuses the last header; e.g. with 3 headers,
        // section 3 shows headers.get(2).
        if (section == headers.size())
            section--;

        // Any other section out of range, or an empty header list, leaves the title as it was in
        // the recycled view.
        if (section > -1 && headers.size() > 0 && section < headers.size())
        headerHolder.title.setText(headers.get(section));

    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int section, int offset, int position) {

        // Offset is the item's index inside its own section's list, not the flat adapter position.
        final MediaData itemData = mediaGroups.get(section).get(offset);
        // The type is worked out again rather than read from the holder's class, so each cast
        // holds only while onCreateViewHolder used the same type for this position; types other
        // than 1 to 3 bind nothing.
        switch (getItemViewTypeForItem(section,offset,position)) {
            case 1:
                RViewHolderMedia rViewHolderApp = (RViewHolderMedia) holder;
                rViewHolderApp.bindData(itemData, offset, position);
                break;
            case 2:
                RViewHolderApp rViewHolderApp1 = (RViewHolderApp) holder;
                rViewHolderApp1.bindData(itemData, offset, position);
                break;
            case 3:
                RViewHolder rViewHolder = (RViewHolder) holder;
                rViewHolder.bindData(itemData, offset, position);
                break;
        }
    }

    /**
     * Both listeners are optional; while one is unset, the matching clicks are ignored.
     */
    public OnItemClickListener clickListener;
    public OnItemLongClickListener longClickListener;

    public void setOnItemClickListener(OnItemClickListener listener) {
        clickListener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        longClickListener = listener;
    }

    public final void dispatchItemClick(RViewHolderBase holder) {
        if (clickListener != null) {
            // getSectionItem turns the flat adapter position into an array; its first element is
            // passed as the section and its second as the offset.
            int[] sectionPos = getSectionItem(holder.getAdapterPosition());
            clickListener.onItemClick(holder.itemView, sectionPos[0], sectionPos[1], holder.getAdapterPosition(), holder.getItemId());
        }
    }

    public final void dispatchItemLongClick(RViewHolderBase holder) {
        if (longClickListener != null) {
           // Same resolution as for taps, done only when a long-click listener is set.
           int[] sectionPos = getSectionItem(holder.getAdapterPosition());
            longClickListener.onItemLongClick(holder.itemView, sectionPos[0], sectionPos[1], holder.getAdapterPosition(), holder.getItemId());
        }
    }
    /**
     * Formats a duration in milliseconds as hours, minutes and seconds, two digits each; e.g.
     * 3,725,000 ms gives 1 h, 2 min and 5 s, so 01:02:05. Hours are taken modulo 24, so 90,000,000
     * ms (25 hours) also prints 01:00:00.
     */
    public final String getDurationText(final long duration) {
        long millis = duration;

        long second = (millis / 1000) % 60;
        long minute = (millis / (1000 * 60)) % 60;
        long hour = (millis / (1000 * 60 * 60)) % 24;

        String time = String.format("%02d:%02d:%02d", hour, minute, second);
        return time;
    }
}
