/*
 * Shows buckets from a list of BucketEntry as a three-column RecyclerView grid, each cell showing
 * a thumbnail, the bucket name and its item count in parentheses. The constructor works out the
 * cell size once from the screen width, and onBindViewHolder passes that size to an asynchronous
 * image or video thumbnail task run on MediaAsync's shared executor. Taps and long presses go from
 * ViewHolderGrid through notifyItemClick and notifyItemLongClick to AdapterView-style listeners
 * set by the caller. A slide-up animation plays only the first time a position beyond every
 * earlier one is bound, tracked in lastAnimatedPosition.
 */
package com.evdadex.share.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import app.adshandler.AHandler;

import com.evdadex.R;
import com.evdadex.share.ShareAllApplication;
import com.evdadex.share.fragments.VideosBucketFragment;
import com.evdadex.share.media.ImageLoadAsync;
import com.evdadex.share.media.MediaAsync;
import com.evdadex.share.media.VideoLoadAsync;
import com.evdadex.share.util.BucketEntry;

import java.util.ArrayList;

public class BucketGridAdapter extends RecyclerView.Adapter<BucketGridAdapter.ViewHolderGrid> {

	/**
	 * Placeholder drawable handed to ImageLoadAsync; the constructor swaps it for the video icon
	 * when isVideo is true.
	 */
	public int loading = R.drawable.fmanager_ic_cat_image;

	public ArrayList<BucketEntry> buckets;
	public VideosBucketFragment fragment;
	/**
	 * Starts at -1 so that position 0 animates on its first bind.
	 */
	public int lastAnimatedPosition = -1;
	public AdapterView.OnItemLongClickListener itemLongClickListener;
	public AdapterView.OnItemClickListener itemClickListener;

	public Context mContext;
	public boolean isVideo;
	public int itemSize;

	public int TYPE_FILE = 1;
	public int TYPE_ADS = 2;

	@Override
	public int getItemViewType(int position) {
		return TYPE_FILE;
	}

	@Override
	public ViewHolderGrid onCreateViewHolder(ViewGroup parent, int viewType) {
		View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.fmanager_bucketrow, parent, false);
		return new ViewHolderGrid(v);
	}

	public BucketGridAdapter(Context context, int columnCount, ArrayList<BucketEntry> buckets, boolean isVideo) {

		this.buckets = buckets;
		mContext = context;
		this.isVideo = isVideo;
		if (isVideo) {
			loading = R.drawable.fmanager_ic_cat_video;
		}
		// Three items per row, minus the horizontal spacing and padding
		int totalHorizontalSpace = mContext.getResources().getDimensionPixelSize(R.dimen.grid_horizontalspace) * 2
				+ mContext.getResources().getDimensionPixelSize(R.dimen.grid_padding) * 2;
		// For example, a width of 1080 px with 8 px spacing and 16 px padding gives 16 + 32 = 48,
		// so (1080 - 48) / 3 = 344 px per cell.
		itemSize = (ShareAllApplication.width - totalHorizontalSpace) / 3;

	}


	public final void animateItem(View img, int position) {
		// Only positions past the highest one animated so far slide in, so scrolling back up shows
		// rows without replaying the animation.
		if (position > lastAnimatedPosition) {
			Animation anim = AnimationUtils.loadAnimation(mContext, R.anim.bottom_to_top);
			img.startAnimation(anim);
			lastAnimatedPosition = position;
		}
	}

	public BucketEntry getItem(int position) {
		return buckets.get(position);
	}

	@Override
	public int getItemCount() {
		return buckets.size();
	}

	public void setBuckets(ArrayList<BucketEntry> buckets) {
		// lastAnimatedPosition is kept, so rows of the new list at positions already passed are
		// not animated.
		this.buckets = buckets;
		notifyDataSetChanged();
	}


	public void setOnItemClickListener(AdapterView.OnItemClickListener li) {
		this.itemClickListener = li;
	}

	public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener li) {
		this.itemLongClickListener = li;
	}

	class ViewHolderGrid extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

		public TextView nameText, countText;
		public ImageView imageView;
		public FrameLayout checkView;
		public CardView container;
		public LinearLayout adsLayout;

		public ViewHolderGrid(View v) {
			super(v);
			adsLayout = v.findViewById(R.id.adsLayout);
			container = v.findViewById(R.id.container);
			imageView = v.findViewById(R.id.imageViewFromMediaChooserBucketRowView);
			checkView = v.findViewById(R.id.checkTextViewFromMediaChooserGridItemRowView);
			nameText = v.findViewById(R.id.txt_medianame);
			countText = v.findViewById(R.id.totalcount);
			v.setOnClickListener(this);
			v.setOnLongClickListener(this);
		}

		public void clearAnimation() {
			container.clearAnimation();
		}

		@Override
		public void onClick(View v) {
			notifyItemClick(this);
		}

		@Override
		public boolean onLongClick(View v) {
			notifyItemLongClick(this);
			// Returning true consumes the long press, so onClick does not also fire for the same
			// gesture.
			return true;
		}
	}

	public final void notifyItemClick(ViewHolderGrid h) {
		if (this.itemClickListener != null) {
			// The AdapterView parent is passed as null, so listeners must not use it; the position
			// can be NO_POSITION (-1) while adapter updates are still pending.
			this.itemClickListener.onItemClick(null, h.itemView, h.getAdapterPosition(), h.getItemId());
		}
	}

	public final void notifyItemLongClick(ViewHolderGrid h) {
		if (this.itemLongClickListener != null) {
			this.itemLongClickListener.onItemLongClick(null, h.itemView, h.getAdapterPosition(), h.getItemId());
		}
	}


	@Override
	public void onBindViewHolder(@NonNull ViewHolderGrid holder, int position) {

		if (getItemViewType(position) == TYPE_FILE) {
			holder.container.setVisibility(View.VISIBLE);
			holder.adsLayout.setVisibility(View.GONE);
			if (isVideo) {
				// The bucket's displayName is the source the thumbnail task loads from, sized to
				// the square cell computed in the constructor.
				new VideoLoadAsync(fragment, holder.imageView, false, itemSize, position).executeOnExecutor(MediaAsync.THREAD_POOL_EXECUTOR, buckets.get(position).displayName);
			} else {
				new ImageLoadAsync(mContext, holder.imageView, itemSize,
						loading).executeOnExecutor(MediaAsync.THREAD_POOL_EXECUTOR, buckets.get(position).displayName);
			}
			holder.nameText.setText(buckets.get(position).bucketName);
			// A count of 12 is shown as "(12)".
			holder.countText.setText("(" + buckets.get(position).count + ")");
			animateItem(holder.container, position);
		} else {
			holder.container.setVisibility(View.GONE);
			holder.adsLayout.removeAllViews();
			holder.adsLayout.addView(AHandler.getInstance().getBannerView((Activity) mContext));

		}

	}

	@Override
	public void onViewRecycled(@NonNull ViewHolderGrid holder) {
		super.onViewRecycled(holder);
		// Stops any running slide-in on the card before the holder is reused for another position.
		holder.clearAnimation();
	}

}
