/*
 * Shows a private copy of a list of media entries as rows and picks each row's thumbnail by media
 * type. APK entries get their app icon from the package manager, music rows load a cover image and
 * video rows load a frame, both off the main thread on a shared executor, and other types get a
 * fixed category icon. Each row's holder sends taps and long presses back to the adapter. The
 * adapter passes them on to AdapterView-style listeners, with a null parent and the holder's
 * current adapter position. Callers set the public fragment field, which video rows hand to
 * VideoLoadAsync.
 */
package com.evdadex.share.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.adshandler.AHandler;

import com.evdadex.R;
import com.evdadex.share.media.ImageLoadAsync;
import com.evdadex.share.media.MediaAsync;
import com.evdadex.share.media.VideoLoadAsync;
import com.evdadex.share.util.FileUtils;
import com.evdadex.share.util.MediaData;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ListRecyclerAdapter
		extends RecyclerView.Adapter<ListRecyclerAdapter.ListViewHolder> {

	/**
	 * getItemViewType returns TYPE_FILE for every position, so onBindViewHolder takes its file
	 * branch for every row.
	 */
	public int TYPE_FILE = 1;
	public int TYPE_ADS = 2;
	public Fragment fragment;
	public int selectedPosition = -1;
	public List<MediaData> list;
	public Context mContext;
	public PackageManager packageManager;
	public AdapterView.OnItemClickListener onItemClickListener;
	public AdapterView.OnItemLongClickListener onItemLongClickListener;

	/**
	 * The list is copied, so later edits to the caller's list do not change the rows until setList
	 * is called. With a null context nothing is assigned and list stays null.
	 */
	public ListRecyclerAdapter(Context context, List<MediaData> newlist) {
		if (context != null) {
			list = new ArrayList<>(newlist);
			mContext = context;
			packageManager = mContext.getPackageManager();

		}
	}

	/**
	 * Replaces the whole copy and redraws every row, with no per-item change events.
	 */
	public void setList(List<MediaData> db_list) {
		list = new ArrayList<>(db_list);
		notifyDataSetChanged();
	}

	/**
	 * Stops any animation still running on the card before the holder is reused for another item.
	 */
	@Override
	public void onViewRecycled(@NonNull ListViewHolder holder) {
		super.onViewRecycled(holder);
		holder.clearAnimation();
	}

	public List<MediaData> getList() {
		return list;
	}

	/**
	 * Throws IndexOutOfBoundsException for an index outside 0 to getItemCount() - 1.
	 */
	public MediaData getItem(int index) {
		return list.get(index);
	}

	@Override
	public int getItemCount() {
		return list.size();
	}

	@Override
	public int getItemViewType(int position) {
		return TYPE_FILE;

	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}

	public void setOnItemLongClickListener(
			AdapterView.OnItemLongClickListener longClickListener) {
		this.onItemLongClickListener = longClickListener;
	}

	@NonNull
	@Override
	public ListViewHolder onCreateViewHolder(@NonNull ViewGroup parent,
											 int viewType) {

		// attachToRoot is false because RecyclerView attaches the row itself.
		View view = LayoutInflater.from(parent.getContext()).inflate(
				R.layout.fmanager_media_listrow, parent, false);
		return new ListViewHolder(view);

	}

	@Override
	public void onBindViewHolder(@NonNull ListViewHolder holder, int position) {

		if (getItemViewType(position) == TYPE_FILE) {
			holder.container
					.setVisibility(View.VISIBLE);
			holder.adsLayout.setVisibility(View.GONE);
			if (list.get(position).getMediaType() == FileUtils.FileType.APK) {

				holder.img_category
						.setImageDrawable(packageManager.getApplicationIcon(list
								.get(position).getApplicationInfo()));

				holder.previewIcon
						.setImageResource(R.drawable.ic_apps);
			} else if (list.get(position).getMediaType() == FileUtils.FileType.MUSIC) {

				// getDimension returns pixels as a float, and the cast drops the fraction.
				int imgHeight = (int) mContext.getResources().getDimension(
						R.dimen.fm_list_img_height);

				// Forces a square image slot of imgHeight on each side before the cover loads into
				// it.
				android.view.ViewGroup.LayoutParams params1 = holder.img_category
						.getLayoutParams();
				params1.height = imgHeight;
				params1.width = imgHeight;
				// The cover path goes in as the task argument, and the task runs on the shared
				// pool rather than the serial default.
				new ImageLoadAsync(mContext, holder.img_category,
						imgHeight,
						FileUtils.getCategoryIcon(list.get(position).getMediaType()))
						.executeOnExecutor(MediaAsync.THREAD_POOL_EXECUTOR,list.get(position)
								.getCoverPath());
				holder.previewIcon
						.setImageResource(R.drawable.ic_video);
			} else if (list.get(position).getMediaType() == FileUtils.FileType.VIDEO) {
				int imgHeight = (int) mContext.getResources().getDimension(
						R.dimen.fm_list_img_height);

				// The row position is passed along with the view, so the task knows which row it
				// was started for.
				new VideoLoadAsync(fragment,
						holder.img_category,
						false, imgHeight,position)
						.executeOnExecutor(MediaAsync.THREAD_POOL_EXECUTOR,list
								.get(position).getPath());
				holder.previewIcon
						.setImageResource(R.drawable.ic_video);
			} else {
				holder.img_category.setImageResource(FileUtils
						.getCategoryIcon(list.get(position).getMediaType()));

				holder.previewIcon
						.setImageResource(R.drawable.ic_apps);
			}

			// Keeps the text after the last slash, so "/sdcard/Music/a.mp3" shows "a.mp3". With no
			// slash, lastIndexOf gives -1 and the full path shows. A null path throws, the
			// exception is caught, and the recycled row keeps its old name.
			try {
				holder.nameText
						.setText((list.get(position).getPath())
								.substring(list.get(position).getPath()
										.lastIndexOf("/") + 1));
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Despite the field's name, this shows the formatted date added, upper-cased in the
			// device locale.
			holder.pathText
					.setText(FileUtils.formatDate(
							list.get(position).getDateAdded()).toUpperCase(
							Locale.getDefault()));

			// The size is formatted by FileUtils.formatSize.
			holder.sizeText.setText(FileUtils.formatSize(list
					.get(position).getMediaSize()));

		} else {
			holder.container
					.setVisibility(View.GONE);
			holder.adsLayout.removeAllViews();
			holder.adsLayout.addView(AHandler.getInstance().z((Activity) mContext));
		}
	}

	/**
	 * Taps on the preview area report the preview view itself, and any other tap reports the whole
	 * row. getAdapterPosition can be RecyclerView.NO_POSITION (-1) while a removal is still
	 * pending layout.
	 */
	public final void onItemClicked(ListViewHolder holder, View v) {
		if (onItemClickListener != null) {
			if (v.getId() == R.id.img_preview) {
				onItemClickListener.onItemClick(null, v,
						holder.getAdapterPosition(), holder.getItemId());
			} else {
				onItemClickListener.onItemClick(null, holder.itemView,
						holder.getAdapterPosition(), holder.getItemId());
			}
		}
	}

	public final void onItemLongClicked(ListViewHolder holder) {
		if (onItemLongClickListener != null) {
			onItemLongClickListener.onItemLongClick(null, holder.itemView,
					holder.getAdapterPosition(), holder.getItemId());
		}
	}

	public class ListViewHolder extends RecyclerView.ViewHolder
			implements View.OnClickListener, View.OnLongClickListener {

		public ImageView img_category;
		public TextView nameText;
		public TextView pathText;
		public TextView sizeText;
		public FrameLayout checkLayout;
		public RelativeLayout previewLayout;
		public LinearLayout itemDetailLayout;
		public FrameLayout imageLayout;
		public ImageView previewIcon;
		public CardView container;
		public LinearLayout adsLayout;

		public ListViewHolder(View view) {
			super(view);

			// The row layout must contain every id looked up here. The listener calls below throw
			// if any of the clickable layouts is missing.
			adsLayout = view.findViewById(R.id.adsLayout);

			container = view.findViewById(R.id.container);

			img_category = view.findViewById(R.id.img_category);
			nameText = view.findViewById(R.id.txt_medianame);
			pathText = view.findViewById(R.id.txt_mediapath);
			sizeText = view.findViewById(R.id.txt_mediasize);
			checkLayout = view
					.findViewById(R.id.checkTextViewFromMediaChooserGridItemRowView);

			previewLayout = view.findViewById(R.id.img_preview);
			itemDetailLayout = view.findViewById(R.id.layout_item_detail);
			imageLayout = view.findViewById(R.id.layout_image);
			previewIcon = view.findViewById(R.id.img_preview_icon);

			// Only the detail area gets a long-press listener. Long presses on the image or
			// preview areas are not forwarded.
			itemDetailLayout.setOnClickListener(this);
			imageLayout.setOnClickListener(this);
			previewLayout.setOnClickListener(this);
			itemDetailLayout.setOnLongClickListener(this);
		}

		/**
		 * Called from onViewRecycled, so a half-finished card animation does not show on the next
		 * item bound here.
		 */
		public void clearAnimation() {
			container.clearAnimation();
		}

		@Override
		public void onClick(View v) {
			onItemClicked(this, v);
		}

		@Override
		public boolean onLongClick(View v) {
			onItemLongClicked(this);

			// Returning true consumes the long press, so the click listener does not also
			// fire when the finger lifts.
			return true;

		}
	}
}
