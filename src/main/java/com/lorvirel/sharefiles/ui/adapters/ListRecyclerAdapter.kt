/*
 * RecyclerView adapter that shows a list of MediaData as rows with an icon or thumbnail, file
 * name, formatted size, a selection checkbox and a play/open label. The holder forwards row taps,
 * taps on the open area and long presses to AdapterView-style listeners, passing its adapter
 * position. Checkbox changes go to OnCheckBoxItemListener. On each bind, the checkbox is first set
 * from the hosting MainActivity or MusicActivity selection, and only then is a new change listener
 * attached. Audio and video images load on MediaAsync's thread pool.
 */
package com.lorvirel.sharefiles.ui.adapters

import android.content.Context
import android.content.pm.PackageManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView

import com.lorvirel.sharefiles.R
import com.lorvirel.sharefiles.asyncs.ImageLoadAsync
import com.lorvirel.sharefiles.asyncs.VideoLoadAsync
import com.lorvirel.sharefiles.beans.MediaData
import com.lorvirel.sharefiles.constants.MediaConstants
import com.lorvirel.sharefiles.ui.activities.MainActivity
import com.lorvirel.sharefiles.ui.activities.MusicActivity
import com.lorvirel.sharefiles.ui.fragments.MediaAsync
import com.lorvirel.sharefiles.utils.FileUtils

/**
 * The constructor's list, context and package manager are kept only when the context is non-null;
 * otherwise the adapter starts with an empty list, which setList can replace later.
 */
class ListRecyclerAdapter(mContext: Context?, list: List<MediaData>) :
    RecyclerView.Adapter<ListRecyclerAdapter.ListViewHolder>() {

    private var list: List<MediaData> = ArrayList()
    /**
     * Stores the given list reference as-is and rebinds every row.
     */
    fun setList(mediaDatas: List<MediaData>) {
        list = mediaDatas
        notifyDataSetChanged()
    }

    var longClickListener: AdapterView.OnItemLongClickListener? = null
    var checkBoxListener: OnCheckBoxItemListener? = null

    var itemClickListener:AdapterView.OnItemClickListener? = null

    var fragment: Fragment? = null

    var selectedPosition:Int = -1

    // context passed to the constructor
    var mContext:Context ?= null

    // package manager
    var packageManager:PackageManager?= null

    /**
     * Stops any animation still running on the card, so a reused view does not carry it into its
     * next binding.
     */
    override fun onViewRecycled(holder:ListViewHolder) {
        super.onViewRecycled(holder)
        holder.clearAnimation()
    }



    fun getList(): List<MediaData> {
        return list
    }

    /**
     * Like List.get, this throws for a position outside 0 until getItemCount().
     */
    fun getItem(position: Int): MediaData {
        return list.get(position)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    fun setOnItemClickListener(onItemClickListener: AdapterView.OnItemClickListener) {
        itemClickListener = onItemClickListener
    }



    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ListViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.fmanager_media_listrow, parent, false)
        return ListViewHolder(view)

    }

    /**
     * checkBoxListener must be set before any checkbox is toggled, because the !! throws when it
     * is null.
     */
    fun notifyCheckChanged(buttonView:CompoundButton, isChecked:Boolean, position:Int, imageView: View) {
        checkBoxListener!!.onCheckChanged(buttonView, isChecked, position, imageView)
    }

    override fun onBindViewHolder(holder: ListViewHolder, position: Int) {

        // media size
        val mediaSize = list.get(position).mediaSize

        // mediaPath
        val mediaPath = list.get(position).mediaPath

        // if mContext is MainActivity
        if(mContext is MainActivity) {
            // check the box if mediaPath is selected
            if((mContext as MainActivity).isPathSelected(mediaPath)) {
                // The old listener is removed before setChecked, so restoring the saved state does
                // not report a change for the position this view was last bound to.
                holder.checkBox!!.setOnCheckedChangeListener(null)
                holder.checkBox!!.setChecked(true)
            } else {
                holder.checkBox!!.setOnCheckedChangeListener(null)
                holder.checkBox!!.setChecked(false)
            }
        }

        // if mContext is MusicActivity
        if (mContext is MusicActivity) {
            if ((mContext as MusicActivity).isPathSelected(mediaPath)) {
                holder.checkBox!!.setOnCheckedChangeListener(null)
                holder.checkBox!!.setChecked(true)
            } else {
                holder.checkBox!!.setOnCheckedChangeListener(null)
                holder.checkBox!!.setChecked(false)
            }
        }


        // restore the icon size from the layout; audio rows override it below
        holder.image.layoutParams.height = holder.imageHeight
        holder.image.layoutParams.width = holder.imageWidth

        // App entries take their icon from the package manager, which the constructor set from the
        // context.
        if(list.get(position).mediaType == MediaConstants.typeApps) {
            holder.image.setImageDrawable(
                packageManager!!.getApplicationIcon(
                  (list.get(position).applicationInfo)))
        } else
        if (list.get(position).mediaType == MediaConstants.typeAudio) {

            // Get Icon width & height dimension from mContext
            val dim = mContext!!.getResources().getDimension(R.dimen.dimen_40dp).toInt()

            // set Icon width & height in pixels
            holder.image.layoutParams.height = dim
            // Audio rows shrink the image to a square of dimen_40dp pixels; the layout size is
            // restored at the top of the next bind.
            holder.image.layoutParams.width = dim
            // The cover path is loaded off the main thread, and the audio category icon is also
            // passed to the loader.
            val loadimg = ImageLoadAsync(
                mContext,
                holder.image,
                dim,
                FileUtils.getIconForCategory(list.get(position).mediaType)
            )
            // execute Async
            loadimg.executeOnExecutor(MediaAsync.THREAD_POOL_EXECUTOR, list.get(position).mediaCoverPath)

            // change label if mediatype is audio
            holder.playView!!.text = mContext!!.getString(R.string.play)

        } else if (list.get(position).mediaType == MediaConstants.typeVideo) {

            // Get Icon height dimension from mContext
            val dim = mContext!!.getResources().getDimension(R.dimen.fm_list_img_height).toInt()

            // load the image asynchronously
            val loadimg = VideoLoadAsync(fragment, holder.image, false, dim, position)
            // Video rows load from the media file path itself, along with the row position and the
            // fragment.
            loadimg.executeOnExecutor(MediaAsync.THREAD_POOL_EXECUTOR, list.get(position).mediaPath)

            // change label if mediatype is video
            holder.playView!!.text = mContext!!.getString(R.string.play)
        } else {
            // Any other type gets its static category icon and the "open" label.
            holder.image.setImageResource(FileUtils.getIconForCategory(list.get(position).mediaType))

            // change label for all other media types
             holder.playView!!.text = mContext!!.getString(R.string.open)
        }

        // set media name
        try {
            // The name is the text after the last '/'. For example, "/sdcard/Music/a.mp3" gives
            // "a.mp3", and a path with no slash gives lastIndexOf -1 + 1 = 0, so the whole path. A
            // null path throws and is caught, which leaves the recycled view's old name in place.
            holder.nameView.text = list.get(position).mediaPath!!
                .substring(list.get(position).mediaPath!!.lastIndexOf("/") + 1)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        holder.sizeView.text = FileUtils.formatSize(mediaSize)
        // The listener is attached only after the checkbox state is set, and it captures the
        // position at bind time rather than reading it when the event fires.
        holder.checkBox!!.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView:CompoundButton?, isChecked:Boolean) {
                notifyCheckChanged(buttonView!!, isChecked, position, holder.image)
            } })
    }

    /**
     * Each holder looks up its child views once and listens for clicks on the whole row and on the
     * open area.
     */
    inner class ListViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView),
        View.OnClickListener, View.OnLongClickListener {

        val container: CardView
        val image: ImageView
        val nameView: TextView
        val sizeView: TextView
        val checkBox:CheckBox?
        val playView:TextView?
        val layout_open:RelativeLayout?
        val imageWidth: Int
        /**
         * The layout's original image size is saved here, so onBindViewHolder can undo the audio
         * resize when the view is reused for another type.
         */
        val imageHeight: Int


        /**
         * This handles taps on both the row and layout_open; dispatchItemClick tells them apart by
         * view id.
         */
        override fun onClick(view: View) {
            dispatchItemClick(this, view)
        }

        override fun onLongClick(view: View): Boolean {
            dispatchItemLongClick(this)
            // The long press is consumed only when a long-click listener handled it.
            return longClickListener != null
        }

        init {
            container = itemView.findViewById<View>(R.id.container) as CardView
            image = itemView.findViewById<View>(R.id.img_category) as ImageView
            imageWidth = image.layoutParams.width
            imageHeight = image.layoutParams.height
            nameView = itemView.findViewById<View>(R.id.txt_medianame) as TextView
            sizeView = itemView.findViewById<View>(R.id.txt_mediasize) as TextView
            checkBox = itemView.findViewById<View>(R.id.rb_selection) as CheckBox
            playView = itemView.findViewById<View>(R.id.txt_play) as TextView
            layout_open = itemView.findViewById<View>(R.id.layout_open) as RelativeLayout
            itemView.setOnClickListener(this)
            itemView.setOnLongClickListener(this)
            // Registering the open area separately lets a listener receive that view instead of
            // the whole row.
            layout_open!!.setOnClickListener(this)
        }

        fun clearAnimation() {
            container.clearAnimation()
        }

    }

    /**
     * The parent argument is always null. The view passed is layout_open when it was tapped and
     * itemView otherwise, so a listener can compare ids. adapterPosition can be
     * RecyclerView.NO_POSITION while layout updates are pending.
     */
    fun dispatchItemClick(holder:ListViewHolder, v:View) {
        if(itemClickListener != null) {
            if (v.id == R.id.layout_open) {
                itemClickListener!!.onItemClick(
                    null, v,
                    (holder.adapterPosition), holder.itemId
                )
            } else {
                itemClickListener!!.onItemClick(
                    null, holder.itemView,
                    (holder.adapterPosition), holder.itemId
                )
            }
        }
    }

    /**
     * The long press is forwarded with the whole row view and a null parent.
     */
    fun dispatchItemLongClick(holder: ListViewHolder) {
        if(longClickListener != null){
            longClickListener!!.onItemLongClick(null, holder.itemView,
                (holder.adapterPosition), holder.itemId)
        }
    }

    fun setOnCheckBoxItemListener(listener: OnCheckBoxItemListener?) {
        checkBoxListener = listener
    }

    /**
     * Receives checkbox toggles together with the row position and the row's image view.
     */
    interface OnCheckBoxItemListener {
        fun onCheckChanged(buttonView:CompoundButton?, isChecked:Boolean, position:Int, imageView: View?)
    }

    init {
        if (mContext != null) {
            this.list = list
            this.mContext = mContext

        packageManager = mContext.getPackageManager()
        }
    }

}
