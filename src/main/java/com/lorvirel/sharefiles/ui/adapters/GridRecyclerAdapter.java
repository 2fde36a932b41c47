/*
 * Binds a list of MediaData entries to square grid cells in a RecyclerView, sizing each cell from
 * the screen width and starting thumbnail loads on MediaAsync.THREAD_POOL_EXECUTOR.
 * onCreateViewHolder inflates a row whose GridViewHolder sends taps and long presses back to
 * handleClick and handleLongClick. Those forward them to AdapterView-style listeners with a null
 * parent. Checkbox toggles go through notifyCheckChanged to the OnCheckBoxItemListener. When the
 * context is a MainActivity, each bind restores the checked state from that activity's selected
 * paths. setList and getList share the list reference with callers rather than copying it.
 */
package com.lorvirel.sharefiles.ui.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvirel.sharefiles.R;
import com.lorvirel.sharefiles.SendAnywhereApplication;
import com.lorvirel.sharefiles.asyncs.ImageLoadAsync;
import com.lorvirel.sharefiles.asyncs.VideoLoadAsync;
import com.lorvirel.sharefiles.beans.MediaData;
import com.lorvirel.sharefiles.constants.MediaConstants;
import com.lorvirel.sharefiles.ui.activities.MainActivity;
import com.lorvirel.sharefiles.ui.fragments.MediaAsync;
import com.lorvirel.sharefiles.utils.FileUtils;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("RecyclerView")
public class GridRecyclerAdapter extends RecyclerView.Adapter<GridRecyclerAdapter.GridViewHolder> {
    public android.widget.AdapterView.OnItemClickListener itemClickListener;
    /**
     * Assigned directly through this public field; long presses are ignored while it is null.
     */
    public android.widget.AdapterView.OnItemLongClickListener longClickListener;
    public OnCheckBoxItemListener checkBoxListener;
    public Context mContext;
    public List<MediaData> list;
    public PackageManager packageManager;
    /**
     * Pixels taken off the width and height of app cells, so app icons sit smaller than media
     * thumbnails in the same grid.
     */
    public int mediaInset = 120;
    public int selectedPosition = -1;
    public boolean selectable = true;
    public Fragment fragment;
    public int itemOffset;
    public int thumbSize;

    public GridRecyclerAdapter(Context context, List<MediaData> list) {
        fragment = null;
        itemOffset = 0;
        // Starts empty so getItemCount returns 0 when the context is null; in that case the passed
        // list is ignored and thumbSize stays 0.
        this.list = new ArrayList<>();
        if (context != null) {
            this.list = list;
            mContext = context;
            packageManager = context.getPackageManager();

            // Screen width minus two grid spacings and two 8dp margins, divided by
            // getLocalFilter(), which must not be 0 or the integer division throws. Example: (1080
            // - 2*12 - 2*24) / 3 = 336 px per cell.
            thumbSize = (SendAnywhereApplication.Companion.getWidth()
                    - context.getResources()
                    .getDimensionPixelSize(R.dimen.fm_grid_horizontalspace) * 2
                    - context.getResources()
                    .getDimensionPixelSize(R.dimen.margin_8dp) * 2)
                    / MainActivity.Companion.getLocalFilter();
        }
    }

    public void setList(List<MediaData> list) {
        this.list = list;
        // Rebinds every row, since the whole list reference may have changed.
        notifyDataSetChanged();
    }

    @Override
    public void onViewRecycled(@NonNull GridViewHolder holder) {
        super.onViewRecycled(holder);
        // Stops any running animation on the card before the view is reused for another item.
        holder.clearAnimation();
    }

    public List<MediaData> getList() {
        return this.list;
    }

    public MediaData getItem(int position) {
        return this.list.get(position);
    }

    public int getItemCount() {
        return this.list.size();
    }

    public void setOnItemClickListener(android.widget.AdapterView.OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setSelectable(boolean value) {
        selectable = value;
    }

    public GridViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        return new GridViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.fmanager_media_gridrow, viewGroup, false));
    }


    public final void notifyCheckChanged(CompoundButton compoundButton, boolean z, int position, View v) {
        // checkBoxListener must be set before the user can toggle a box, or this call throws a
        // NullPointerException.
        checkBoxListener.onCheckBoxChanged(compoundButton, z, position, v);
    }

    @SuppressLint("SetTextI18n")
    public void onBindViewHolder(@NonNull GridViewHolder holder, @SuppressLint("RecyclerView") int position) {
        MediaData data = this.list.get(position);

        if (data.getMediaType() == MediaConstants.Companion.getTypeApps()) {
            // With thumbSize 336 and mediaInset 120, an app cell is 216 by 216 while every other
            // type gets 336 by 336.
            holder.layout_media.getLayoutParams().height = this.thumbSize - this.mediaInset;
            holder.layout_media.getLayoutParams().width = this.thumbSize - this.mediaInset;
        } else {
            holder.layout_media.getLayoutParams().height = this.thumbSize;
            holder.layout_media.getLayoutParams().width = this.thumbSize;
        }
        if (mContext instanceof MainActivity) {

            if (((MainActivity) mContext).isPathSelected(data.getMediaPath())) {
                // The listener is detached before setChecked so restoring state on a recycled view
                // does not report a change with the previous item's position.
                holder.checkoxSelected.setOnCheckedChangeListener(null);
                holder.checkoxSelected.setChecked(true);
            } else {
                holder.checkoxSelected.setOnCheckedChangeListener(null);
                holder.checkoxSelected.setChecked(false);
            }

        }

        if (data.getMediaType() == MediaConstants.Companion.getTypeApps()) {
            ((FrameLayout.LayoutParams) holder.img_category.getLayoutParams()).gravity = Gravity.CENTER;
            // Entries without ApplicationInfo get a transparent image, so a recycled view does not
            // keep another app's icon.
            if (data.getApplicationInfo() != null) {
                holder.img_category.setImageDrawable(packageManager.getApplicationIcon(data.getApplicationInfo()));
            } else {
                holder.img_category.setImageResource(R.drawable.fm_transparent);
            }
        } else if (data.getMediaType() == MediaConstants.Companion.getTypeAudio()) {
            // Audio cells load the cover art path rather than the audio file itself, with the
            // category icon passed as the fallback.
            new ImageLoadAsync(mContext, holder.img_category, thumbSize, FileUtils.getIconForCategory(data.getMediaType()))
                    .executeOnExecutor(MediaAsync.THREAD_POOL_EXECUTOR, list.get(position).getMediaCoverPath());


        } else if (data.getMediaType() == MediaConstants.Companion.getTypeImage()) {
            new ImageLoadAsync(mContext, holder.img_category, thumbSize, FileUtils.getIconForCategory(data.getMediaType()))
                    .executeOnExecutor(MediaAsync.THREAD_POOL_EXECUTOR, list.get(position).getMediaPath());
            holder.img_image_icon.setImageResource(R.drawable.ic_image_icon);
        } else if (data.getMediaType() == MediaConstants.Companion.getTypeVideo()) {
            // Videos go through VideoLoadAsync with the fragment field, which the constructor
            // leaves null unless a caller assigns it.
            new VideoLoadAsync(fragment, holder.img_category, false, this.thumbSize, position)
                    .executeOnExecutor(MediaAsync.THREAD_POOL_EXECUTOR, this.list.get(position).getMediaPath());
            holder.img_image_icon.setImageResource(R.drawable.ic_video_play_button);
        } else {
            new ImageLoadAsync(mContext, holder.img_category, thumbSize, FileUtils.getIconForCategory(data.getMediaType()))
                    .executeOnExecutor(MediaAsync.THREAD_POOL_EXECUTOR, new String[1]);
            holder.img_image_icon.setImageResource(R.drawable.ic_image_icon);
        }


        holder.layout_img.setBackground(mContext.getResources().getDrawable(R.drawable.image_tab_bg));

        // Shows the text after the last '/', for example "/sdcard/DCIM/a.jpg" gives "a.jpg"; a
        // path without '/' is shown whole because lastIndexOf returns -1.
        holder.nameText.setText(list.get(position).getMediaPath().substring(data.getMediaPath().lastIndexOf("/") + 1));

        // Attached only after the checked state is restored; it reports the position captured at
        // bind time together with the card container.
        holder.checkoxSelected.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Log.e("click_test", "onCheckChangeListener");
                notifyCheckChanged(buttonView, isChecked, position, holder.container);
            }
        });


    }

    public void setOnCheckBoxItemListener(OnCheckBoxItemListener listener) {
        checkBoxListener = listener;
    }

    public final void handleClick(GridViewHolder holder, View v) {
        if (itemClickListener != null) {
            // Taps on the preview area report the preview view; all other taps report the whole
            // item view.
            if (v.getId() == R.id.layout_preview) {
                // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while an update is
                // pending, and the listener receives it unchanged.
                itemClickListener.onItemClick(null, v, holder.getAdapterPosition(), holder.getItemId());

            } else
                itemClickListener.onItemClick(null, holder.itemView, holder.getAdapterPosition(), holder.getItemId());
        }

    }

    public final void handleLongClick(GridViewHolder holder) {
        if (longClickListener != null) {
            longClickListener.onItemLongClick(null, holder.itemView, holder.getAdapterPosition(), holder.getItemId());
        }
    }


    public class GridViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        public CardView container;
        public ImageView img_category;
        public TextView nameText;
        public CheckBox checkoxSelected;
        public RelativeLayout layout_preview;
        public RelativeLayout layout_img;
        public RelativeLayout layout_media;
        public ImageView img_image_icon;

        public GridViewHolder(View itemView) {

            super(itemView);
            container = itemView.findViewById(R.id.container);
            img_category = itemView.findViewById(R.id.img_category);
            nameText = itemView.findViewById(R.id.txt_medianame);
            checkoxSelected = itemView.findViewById(R.id.checkoxSelected);
            layout_preview = itemView.findViewById(R.id.layout_preview);
            layout_img = itemView.findViewById(R.id.layout_img);
            img_image_icon = itemView.findViewById(R.id.img_image_icon);
            layout_media = itemView.findViewById(R.id.layout_media);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
            // The preview area gets its own click listener so handleClick can tell it apart by
            // view id.
            layout_preview.setOnClickListener(this);
        }

        public void clearAnimation() {
            container.clearAnimation();
        }

        @Override // android.view.View.OnClickListener
        public void onClick(View v) {
            GridRecyclerAdapter.this.handleClick(this, v);
        }

        @Override // android.view.View.OnLongClickListener
        public boolean onLongClick(View v) {
            GridRecyclerAdapter.this.handleLongClick(this);
            // Returning false leaves the long press unconsumed, so the view may still deliver a
            // normal click when the finger lifts.
            return false;
        }
    }

    public interface OnCheckBoxItemListener {
        /**
         * Receives the toggled box, its new state, the position from bind time and the item's
         * CardView.
         */
        void onCheckBoxChanged(CompoundButton compoundButton, boolean z, int i, View view);

    }
}
