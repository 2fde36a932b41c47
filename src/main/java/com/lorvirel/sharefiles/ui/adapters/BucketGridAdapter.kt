/*
 * Feeds a RecyclerView grid of media buckets, and each cell shows a thumbnail, a name and an item
 * count. Every bind asks the hosting MainActivity whether the bucket's url is selected, starts an
 * image or video thumbnail load on MediaAsync.THREAD_POOL_EXECUTOR, and plays an entrance
 * animation only the first time a position is reached. Taps and long taps on a cell go to
 * AdapterView-style listeners set from outside, and updateEntries swaps the whole list.
 */
package com.lorvirel.sharefiles.ui.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.AdapterView
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.lorvirel.sharefiles.R
import com.lorvirel.sharefiles.SendAnywhereApplication
import com.lorvirel.sharefiles.asyncs.ImageLoadAsync
import com.lorvirel.sharefiles.asyncs.VideoLoadAsync
import com.lorvirel.sharefiles.beans.BucketEntry
import com.lorvirel.sharefiles.ui.activities.MainActivity
import com.lorvirel.sharefiles.ui.fragments.MediaAsync
import com.lorvirel.sharefiles.ui.fragments.VideosBucketFragment
import java.util.ArrayList

class BucketGridAdapter(
    private val mContext: Context,
    pos: Int,
    private var bucketEntries: ArrayList<BucketEntry>?,
    val isVideo: Boolean
) : RecyclerView.Adapter<BucketGridAdapter.ViewHolderGrid>() {
    private var itemLongClickListener: AdapterView.OnItemLongClickListener? = null
    private var itemClickListener: AdapterView.OnItemClickListener? = null
    private var videosBucketFragment: VideosBucketFragment? = null

    /**
     * Placeholder drawable handed to ImageLoadAsync; the init block below switches it to the video
     * icon when isVideo is set.
     */
    private var loading: Int = R.drawable.fmanager_ic_cat_image

    // Width of one cell in a three-column grid
    private val itemWidth: Int = (SendAnywhereApplication.width - (2 * mContext.getResources().getDimensionPixelSize(
        R.dimen.grid_horizontalspace) + 2 * mContext.getResources()
        .getDimensionPixelSize(R.dimen.grid_padding))) / 3

    /**
     * Highest position animated so far; starting at -1 lets position 0 animate.
     */
    private var lastAnimatedPosition = -1

    init {
        if (isVideo) {
            loading = R.drawable.fmanager_ic_cat_video
        }
    }

    /**
     * Only positions beyond the highest one seen animate, so scrolling back up does not replay the
     * animation. After positions 0 to 8 have shown, rebinding 5 does nothing while 9 animates.
     * updateEntries does not reset this marker.
     */
    private fun animateItemEntrance(container: View, position: Int) {
        if (position > lastAnimatedPosition) {
            val animation: Animation =
                AnimationUtils.loadAnimation(mContext, R.anim.bottom_to_top)
            container.startAnimation(animation)
            lastAnimatedPosition = position
        }
    }

    fun getItem(position: Int): BucketEntry {
        // bucketEntries must be non-null here and in getItemCount, or the !! throws.
        return bucketEntries!![position]
    }

    override fun getItemCount(): Int {
        return bucketEntries!!.size
    }

    /**
     * Replaces the list reference and redraws every cell; the caller's list object is the one
     * kept.
     */
    fun updateEntries(categories: ArrayList<BucketEntry>) {
        bucketEntries = categories
        notifyDataSetChanged()
    }

    fun setOnItemClickListener(onItemClickListener: AdapterView.OnItemClickListener) {
        itemClickListener = onItemClickListener
    }

    fun setOnItemLongClickListener(onItemLongClickListener: AdapterView.OnItemLongClickListener) {
        itemLongClickListener = onItemLongClickListener
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolderGrid {
        val layoutInflater = LayoutInflater.from(parent.context)
        val gridView = layoutInflater.inflate(
            R.layout.fmanager_bucketrow,
            parent, false
        )
        return ViewHolderGrid(gridView)
    }


    override fun onBindViewHolder(holder: ViewHolderGrid, position: Int) {
        // The context must be a MainActivity or the cast throws; selection is looked up by the
        // bucket's url.
        val isSelected = (mContext as MainActivity).isPathSelected(
            bucketEntries!![position].url
        )
        // Both branches set visibility because holders are reused and would otherwise keep the
        // previous bucket's check mark.
        if (isSelected) {
            holder.checkContainer.visibility = View.VISIBLE
        } else {
            holder.checkContainer.visibility = View.GONE
        }
        // A new load task starts on every bind, including rebinds of the same position. The video
        // loader also receives videosBucketFragment, which stays null unless
        // setVideosBucketFragment was called.
        if (isVideo) {
            VideoLoadAsync(
                videosBucketFragment,
                holder.imageView,
                false,
                itemWidth,
                position
            ).executeOnExecutor(
                MediaAsync.THREAD_POOL_EXECUTOR,
                bucketEntries!![position].url
            )
        } else {
            ImageLoadAsync(
                mContext,
                holder.imageView,
                itemWidth,
                loading
            ).executeOnExecutor(
                MediaAsync.THREAD_POOL_EXECUTOR,
                bucketEntries!![position].url
            )
        }

        holder.nameText.text = bucketEntries!![position].bucketName


        // The count label is itemCount in parentheses, for example 12 shows as "(12)".
        holder.countText.text = "(" + bucketEntries!![position].itemCount.toString() + ")"
        animateItemEntrance(holder.container, position)
    }

    fun setVideosBucketFragment(videosBucketFragment: VideosBucketFragment?) {
        this.videosBucketFragment = videosBucketFragment
    }

    /**
     * The parent is passed as null because there is no AdapterView. adapterPosition is NO_POSITION
     * (-1) while the holder has no current adapter position.
     */
    private fun notifyItemClick(viewHolder: ViewHolderGrid) {
        if (itemClickListener != null) {
            itemClickListener!!.onItemClick(
                null,
                viewHolder.itemView,
                viewHolder.adapterPosition,
                viewHolder.itemId
            )
        }
    }

    private fun notifyItemLongClick(viewHolder: ViewHolderGrid) {
        if (itemLongClickListener != null) {
            itemLongClickListener!!.onItemLongClick(
                null,
                viewHolder.itemView,
                viewHolder.adapterPosition,
                viewHolder.itemId
            )
        }
    }

    /**
     * Clearing the animation keeps a reused cell from carrying over an unfinished entrance
     * animation.
     */
    override fun onViewRecycled(holder: ViewHolderGrid) {
        super.onViewRecycled(holder)
        holder.clearAnimation()
    }


    inner class ViewHolderGrid(itemView: View) : RecyclerView.ViewHolder(itemView),
        View.OnClickListener, View.OnLongClickListener {
        val container: CardView
        val imageView: ImageView
        val checkContainer: FrameLayout
        val nameText: TextView
        val countText: TextView


        init {
            container = itemView.findViewById(R.id.container)
            imageView = itemView.findViewById(R.id.imageViewFromMediaChooserBucketRowView)
            checkContainer = itemView.findViewById(R.id.checkTextViewFromMediaChooserGridItemRowView)
            nameText = itemView.findViewById(R.id.txt_medianame)
            countText = itemView.findViewById(R.id.totalcount)
            itemView.setOnClickListener(this)
            itemView.setOnLongClickListener(this)
        }

        fun clearAnimation() {
            container.clearAnimation()
        }

        override fun onClick(v: View) {
            notifyItemClick(this)
        }

        /**
         * Returning true consumes the long press, so no click follows it.
         */
        override fun onLongClick(v: View): Boolean {
            notifyItemLongClick(this)
            return true
        }
    }
}
