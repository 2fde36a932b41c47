/*
 * Shows received transfers in a RecyclerView, one row per MediaDownloadUpdate in mediaList.
 * onCreateViewHolder inflates the row layout, and MyViewHolder looks up its views once.
 * onBindViewHolder then fills in the name, the size text, the progress bar and an icon chosen from
 * the file path, and contact entries override all of these. Row and cross taps both go through
 * dispatchItemClick to the single itemClickListener. setData swaps the whole list and updateItem
 * replaces one entry, and each notifies the adapter so the rows redraw.
 */
package com.galrifen.globalshare.adapter

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.evdadex.share.media.ImageLoadAsync
import com.evdadex.share.media.MediaAsync
import com.evdadex.share.media.VideoLoadAsync
import com.lorvirel.sharefiles.R
import com.lorvirel.sharefiles.beans.MediaDownloadUpdate
import com.lorvirel.sharefiles.utils.Utils

class ReceivedFilesAdapter(val context:Context,var mediaList: ArrayList<MediaDownloadUpdate>) : RecyclerView.Adapter<ReceivedFilesAdapter.MyViewHolder>() {

    /**
     * Set through setOnItemClickListener; while it is null, taps do nothing beyond the
     * not-downloaded toast.
     */
    var itemClickListener: AdapterView.OnItemClickListener? = null



    fun getItem(position: Int): MediaDownloadUpdate {
        return mediaList[position]

    }

    override fun getItemCount(): Int {
        return mediaList.size
    }

    fun setOnItemClickListener(onItemClickListener: AdapterView.OnItemClickListener) {
        itemClickListener = onItemClickListener
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {

        // Keeps only the text after the last "/" of the title before passing it to
        // Utils.getBaseFileName, so "x/y/photo.jpg" yields "photo.jpg". A null title throws here.
        holder.textMediaName.text= Utils.getBaseFileName(mediaList[position].title!!.split("/").toTypedArray()[mediaList[position].title!!.split("/").toTypedArray().size-1])
        holder.progressBar.progress=mediaList[position].mediaType!!
        // Both numbers pass through Utils.formatSize and are joined by " | "; a null fileSize or
        // duration throws.
        holder.textMediaSize.text= Utils.formatSize(mediaList[position].fileSize!!) + " | " +Utils.formatSize(mediaList[position].duration!!)

         if (mediaList[position].mediaType == 100){
             holder.progressBar.visibility = View.GONE
        }else{
             holder.progressBar.visibility = View.VISIBLE
        }


        // Pick the thumbnail or icon from the file's extension or location
        if (mediaList[position].mediaPath != null){
            // These checks are substring matches anywhere in the path, tried in order, so the
            // first matching branch wins. Only ".PNG" ignores case, which means ".png" also
            // matches.
            if (mediaList[position].mediaPath!!.contains(".jpg")||mediaList[position].mediaPath!!.contains(".jpeg")||
                    mediaList[position].mediaPath!!.contains(".JPG")||mediaList[position].mediaPath!!.contains(".JPEG")||
                    mediaList[position].mediaPath!!.contains(".PNG", true)) {
                val imageAsync = ImageLoadAsync(context, holder.imageCategory, 400,
                        R.drawable.ic_image_default)
                imageAsync.executeOnExecutor(MediaAsync.THREAD_POOL_EXECUTOR, mediaList[position].mediaPath)
            }else if (mediaList[position].mediaPath!!.contains(".mp4")) {
                val cache = VideoLoadAsync.sharedCache
                // The adapter's context must be an Activity here, otherwise this cast throws.
                val loadAsync = VideoLoadAsync(context as Activity, holder.imageCategory, false, 400,position)
                loadAsync.executeOnExecutor(MediaAsync.THREAD_POOL_EXECUTOR, mediaList[position].mediaPath)

                // The play icon is set synchronously, after the loader has been queued on the
                // shared pool.
                holder.imageCategory.setImageResource(R.drawable.ic_video_play_button)
            }else if (mediaList[position].mediaPath!!.contains("/Apps/")) {


                holder.imageCategory.setImageDrawable(com.lorvirel.sharefiles.utils.Utility.getAppIconForPackage(context,mediaList[position].mediaPath,mediaList[position].mediaPath))
            }else if (mediaList[position].mediaPath!!.contains(".mp3") || mediaList[position].mediaPath!!.contains(".amr") || mediaList[position].mediaPath!!.contains(".wav")) {

                holder.imageCategory.setImageResource(R.drawable.default_music)
            }else if (mediaList[position].mediaPath!!.contains(".zip")) {

                holder.imageCategory.setImageResource(R.drawable.ic_zip_icon)
            }else {
                holder.imageCategory.setImageResource(R.drawable.ic_doc)

            }
        }else{
            // Rows with no path get this icon, and the same null check makes a row tap show the
            // not-downloaded toast instead of dispatching.
            holder.imageCategory.setImageResource(R.drawable.ic_group_1697)

        }
        // Runs after the path branch, so a contact entry always ends with its name, number and
        // contact icon, replacing whatever was set above.
        if (mediaList[position].contacts != null){
            holder.textMediaName.setText(mediaList[position].contacts!!.contactName)
            holder.textMediaSize.setText(mediaList[position].contacts!!.phoneNumber)
            holder.imageCategory.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_contact))

        }



        holder.layoutContainer.setOnClickListener(object:View.OnClickListener{
            override fun onClick(v: View?) {
                // Uses the position captured at bind time, while dispatchItemClick reports
                // holder.adapterPosition.
                if (mediaList[position].mediaPath == null){
                    Toast.makeText(context,context.getString(R.string.file_not_downloaded),Toast.LENGTH_SHORT).show()
                }else {
                    dispatchItemClick(holder, v!!)
                }
            }
        })

        // Unlike the row tap, the cross dispatches even when no path is set.
        holder.imageCross.setOnClickListener(object:View.OnClickListener{
            override fun onClick(v: View?) {
                dispatchItemClick(holder, v!!)

            }
        })

    }






    inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var imageCategory :ImageView = itemView.findViewById(R.id.img_category)
        var textMediaName :TextView = itemView.findViewById(R.id.txt_medianame)
        var textMediaSize :TextView = itemView.findViewById(R.id.txt_mediasize)
        var progressBar :ProgressBar = itemView.findViewById(R.id.progress_media_download)
        var imageCross :ImageView = itemView.findViewById(R.id.img_cross)
        var layoutContainer :LinearLayout = itemView.findViewById(R.id.layout_container)



    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_received_files, parent, false)
        return MyViewHolder(itemView)
    }

    private fun dispatchItemClick(holder: ReceivedFilesAdapter.MyViewHolder, v: View) {
        if (itemClickListener != null) {
            // Cross taps pass the cross view and other taps pass the whole row, so the listener
            // can tell them apart by view id. The parent argument is always null.
            if (v.id == R.id.img_cross) {
                itemClickListener!!.onItemClick(null, v, holder.adapterPosition, holder.itemId)
            } else itemClickListener!!.onItemClick(null, holder.itemView, holder.adapterPosition, holder.itemId)
        }
    }


    /**
     * Replaces the list reference rather than copying into the existing list, then redraws every
     * row.
     */
    fun setData( mediaList: ArrayList<MediaDownloadUpdate>) {
        this.mediaList = mediaList
        notifyDataSetChanged()
    }

    /**
     * i must be a valid index in mediaList; only that row is rebound.
     */
    fun updateItem(i: Int, mediaData:MediaDownloadUpdate) {
        mediaList[i]=mediaData
        notifyItemChanged(i)
    }
}
