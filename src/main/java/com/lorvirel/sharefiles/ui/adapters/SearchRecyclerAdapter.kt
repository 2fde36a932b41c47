/*
 * Shows search results as a sectioned three-column grid, with one section per result group and a
 * header above each. Each inner list of sections is one section, and headers gives the titles by
 * section index; section and item counts are read from these lists on every call. Item holders
 * pick an app icon, a contact drawable or an off-thread thumbnail by media type. They show a
 * selection overlay when the hosting search activity reports the item's path or contact as
 * selected. Taps and long presses are mapped back to section and position before the registered
 * listeners are called.
 */
package com.lorvirel.sharefiles.ui.adapters

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import com.evdadex.share.util.SectionedRecyclerViewAdapter
import com.lorvirel.sharefiles.R
import com.lorvirel.sharefiles.SendAnywhereApplication
import com.lorvirel.sharefiles.asyncs.ImageLoadAsync
import com.lorvirel.sharefiles.asyncs.VideoLoadAsync
import com.lorvirel.sharefiles.beans.MediaData
import com.lorvirel.sharefiles.constants.MediaConstants
import com.lorvirel.sharefiles.ui.activities.SearchActivityNew
import com.lorvirel.sharefiles.ui.fragments.MediaAsync
import com.lorvirel.sharefiles.utils.FileUtils

/**
 * mContext is cast to Activity when a video item is bound, so a non-Activity context throws
 * ClassCastException there.
 */
class SearchRecyclerAdapter(
    private val mContext: Context,
    private val headers: List<String?>,
    var sections: List<List<MediaData>>
) : SectionedRecyclerViewAdapter<RecyclerView.ViewHolder>() {
    private var longClickListener: OnItemLongClickListener? = null
    private var clickListener: OnItemClickListener? = null
    var selectedPosition = -1
    /**
     * This is cached for app icons, and bind fetches it again from mContext if it has been set to
     * null.
     */
    private var packageManager: PackageManager? = mContext.packageManager
    /**
     * This is the screen width minus two horizontal spaces and two paddings, split three ways with
     * integer division; for example, a width of 1080 with a space of 8 and a padding of 12 gives
     * (1080 - 40) / 3 = 346.
     */
    private val itemWidth: Int =
        (SendAnywhereApplication.width - (mContext.resources.getDimensionPixelSize(R.dimen.fm_grid_horizontalspace) * 2 + mContext.resources.getDimensionPixelSize(
            R.dimen.fm_grid_padding
        ) * 2)) / 3

    /**
     * It receives the section, the position inside that section, the raw adapter position and the
     * holder's item id, as built by notifyItemClick.
     */
    interface OnItemClickListener {
        fun onItemClick(view: View?, section: Int, position: Int, adapterPosition: Int, id: Long)
    }

    interface OnItemLongClickListener {
        fun onItemLongClick(
            view: View?,
            section: Int,
            position: Int,
            adapterPosition: Int,
            id: Long
        )
    }

    override fun getSectionItemCount(section: Int): Int {
        return sections[section].size
    }

    override fun onBindSectionHeaderViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val hold = holder as RHeaderHolder
        var mPosition = position
        // A position equal to the header count is moved back to the last header; for example, with
        // 3 headers, position 3 shows headers[2].
        if (mPosition == headers.size) {
            mPosition--
        }
        // A position still out of range leaves the title untouched, so a reused holder keeps its
        // previous text.
        if (mPosition > -1 && headers.isNotEmpty() && mPosition < headers.size) {
            hold.title.text = headers[mPosition]
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // The item type is checked first, and any view type that matches neither case still gets a
        // header layout and an RHeaderHolder.
        val holder: RecyclerView.ViewHolder = when (viewType) {
            getItemViewTypeForItem(0, 0, 0) -> {
                val viewItem = LayoutInflater.from(parent.context)
                    .inflate(R.layout.search_grid_item, parent, false)
                RViewHolder(viewItem)
            }
            getSectionHeaderViewType(0) -> {
                val viewHeader = LayoutInflater.from(parent.context)
                    .inflate(R.layout.search_grid_header, parent, false)
                RHeaderHolder(viewHeader)
            }
            else -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.search_grid_header, parent, false)
                RHeaderHolder(view)
            }
        }
        return holder
    }

    /**
     * The holder registers itself as the click and long-click listener for the whole cell, and
     * routes both back through the adapter.
     */
    inner class RViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView),
        View.OnClickListener, View.OnLongClickListener {
        val container: CardView
        val image: ImageView
        val textView: TextView
        var selectionOverlay: FrameLayout

        init {
            container = itemView.findViewById<View>(R.id.container) as CardView
            image = itemView.findViewById<View>(R.id.img_category) as ImageView
            textView = itemView.findViewById<View>(R.id.txt_medianame) as TextView
            selectionOverlay = itemView.findViewById<View>(R.id.checkTextViewFromMediaChooserGridItemRowView) as FrameLayout
            itemView.setOnClickListener(this)
            itemView.setOnLongClickListener(this)
            // The image and the overlay are made itemWidth tall, so each cell's height follows the
            // computed column width.
            image.layoutParams.height = itemWidth
            selectionOverlay.layoutParams.height = itemWidth
        }

        fun bind(mediaData: MediaData, position: Int, section: Int) {

            // Each branch sets the image padding again because holders are reused across media
            // types: icons get 40 px and thumbnails get none.
            if (mediaData.mediaType == MediaConstants.typeApps) {
                //set app icon
                image.setPadding(40, 40, 40, 40)
                val info = mediaData.applicationInfo
                if (info != null) {
                    // The cached manager is restored only when it is missing; it is never replaced
                    // otherwise.
                    if (packageManager == null) {
                        packageManager = mContext.packageManager
                    }
                    image.setImageDrawable(packageManager!!.getApplicationIcon(info))
                } else {
                    try {
                        // The package info is read from the archive at mediaPath, and the source
                        // dirs are pointed at it before the icon is loaded.
                        val standAlonePackageInfo = mContext.packageManager
                            .getPackageArchiveInfo(
                                mediaData.mediaPath!!,
                                PackageManager.GET_PERMISSIONS
                            )!!
                        standAlonePackageInfo.applicationInfo.sourceDir = mediaData.mediaPath
                        standAlonePackageInfo.applicationInfo.publicSourceDir =
                            mediaData.mediaPath
                        image.setImageDrawable(
                            mContext.packageManager
                                .getApplicationIcon(standAlonePackageInfo.applicationInfo)
                        )
                    } catch (e: Exception) {
                        // Any failure, including a null archive result that reaches !!, clears the
                        // image so the previous item's icon does not stay visible.
                        image.setImageBitmap(null)
                    }
                }
            } else if (mediaData.mediaType == MediaConstants.typeVideo) {
                image.setPadding(0, 0, 0, 0)
                // The thumbnail size is a third of the screen width rather than itemWidth, and the
                // task runs on MediaAsync.THREAD_POOL_EXECUTOR instead of AsyncTask's default
                // serial executor.
                VideoLoadAsync(
                    mContext as Activity,
                    image,
                    false,
                    SendAnywhereApplication.width / 3,
                    section
                )
                    .executeOnExecutor(
                        MediaAsync.THREAD_POOL_EXECUTOR,
                        mediaData.mediaPath
                    )
            } else {
                image.setPadding(0, 0, 0, 0)  //remove icon padding
                // Every non-app, non-video type, contacts included, starts an image load here and
                // also passes the category icon from FileUtils.
                ImageLoadAsync(
                    mContext,
                    image,
                    SendAnywhereApplication.width / 3,
                    FileUtils.getIconForCategory(mediaData.mediaType)
                )
                    .executeOnExecutor(
                        MediaAsync.THREAD_POOL_EXECUTOR,
                        mediaData.mediaPath
                    )
            }
            // Video and image cells show no caption, and the text is cleared as well as hidden so
            // that a reused holder carries none over.
            if (mediaData.mediaType == MediaConstants.typeVideo || mediaData.mediaType == MediaConstants.typeImage
            ) {
                textView.visibility = View.GONE
                textView.text = ""
            } else if (mediaData.mediaType == MediaConstants.typeContact) {
                // For contacts, this replaces the image and padding that the branch above already
                // applied, and shows the contact's name.
                image.setPadding(40, 40, 40, 40)
                image.setImageDrawable(mContext.getDrawable(R.drawable.ic_contact))
                textView.text = mediaData.contacts!!.contactName
                textView.visibility = View.VISIBLE
            } else {
                textView.visibility = View.VISIBLE
                textView.text = mediaData.mediaTitle
            }
            // Selection is shown only when the host is SearchActivityNew; otherwise the overlay is
            // always hidden. Visibility is set in both directions because holders are reused.
            if (mContext is SearchActivityNew) {
                // An item counts as selected when either its path or its contact is selected in
                // the activity.
                val isMediaSelected =
                    mContext.isPathSelected(mediaData.mediaPath) || mContext.isContactSelected(
                        mediaData.contacts
                    )
                if (isMediaSelected) {
                    selectionOverlay.visibility = View.VISIBLE

                } else {
                    selectionOverlay.visibility = View.GONE
                }
            } else {
                selectionOverlay.visibility = View.GONE
            }
        }

        fun clearAnimation() {
            container.clearAnimation()
        }

        override fun onClick(v: View) {
            notifyItemClick(this)
        }

        override fun onLongClick(v: View): Boolean {
            notifyItemLongClick(this)
            // Returning true consumes the long press, so no plain click is delivered after it.
            return true
        }
    }

    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        super.onViewRecycled(holder)
        // Only item holders carry a container animation to stop, so header holders are skipped.
        if (holder is RViewHolder) {
            holder.clearAnimation()
        }
    }

    override fun getSectionCount(): Int {
        return sections.size
    }

    /**
     * This delegates unchanged; onCreateViewHolder compares view types against its result for (0,
     * 0, 0).
     */
    override fun getItemViewTypeForItem(section: Int, position: Int, index: Int): Int {
        return super.getItemViewTypeForItem(section, position, index)
    }

    inner class RHeaderHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val title: TextView

        init {
            title = itemView.findViewById<View>(R.id.header) as TextView
        }
    }

    override fun onBindItemViewHolder(
        holder: RecyclerView.ViewHolder,
        section: Int,
        position: Int,
        index: Int
    ) {
        // Item rows are assumed to use RViewHolder, and any other holder here throws
        // ClassCastException.
        val hold = holder as RViewHolder
        hold.bind(sections[section][position], position, index)
    }

    fun setOnItemClickListener(clickListener: OnItemClickListener?) {
        this.clickListener = clickListener
    }

    fun setOnItemLongClickListener(longClickListener: OnItemLongClickListener?) {
        this.longClickListener = longClickListener
    }

    private fun notifyItemClick(holder: RViewHolder) {
        // Without a registered listener, the tap is ignored.
        if (clickListener != null) {
            // This maps the flat adapter position to a pair, used as section at index 0 and as
            // position within the section at index 1.
            val pos = getSectionItem(holder.adapterPosition)
            clickListener!!.onItemClick(
                holder.itemView,
                pos[0],
                pos[1],
                holder.adapterPosition,
                holder.itemId
            )
        }
    }

    private fun notifyItemLongClick(holder: RViewHolder) {
        if (longClickListener != null) {
            val pos = getSectionItem(holder.adapterPosition)
            longClickListener!!.onItemLongClick(
                holder.itemView,
                pos[0],
                pos[1],
                holder.adapterPosition,
                holder.itemId
            )
        }
    }

}
