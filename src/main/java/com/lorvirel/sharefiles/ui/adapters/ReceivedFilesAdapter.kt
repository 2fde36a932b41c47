/*
 * Shows a list of MediaDownloadUpdate entries in a RecyclerView, one row per entry with a name, a
 * size line, a progress bar and a thumbnail or icon chosen from the file path. onBindViewHolder
 * reads the entry at the row's position and fills the MyViewHolder views. Row taps and cross taps
 * both go through handleItemClick to the one AdapterView.OnItemClickListener given to
 * setOnItemClickListener. setData replaces the whole list and updateItem replaces one slot, and
 * each is followed by a notify call so the affected rows rebind.
 */
package com.lorvirel.sharefiles.ui.adapters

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
import com.lorvirel.sharefiles.R
import com.lorvirel.sharefiles.asyncs.ImageLoadAsync
import com.lorvirel.sharefiles.asyncs.VideoLoadAsync
import com.lorvirel.sharefiles.beans.MediaDownloadUpdate
import com.lorvirel.sharefiles.ui.fragments.MediaAsync
import com.lorvirel.sharefiles.utils.Utility
import com.lorvirel.sharefiles.utils.Utils

class ReceivedFilesAdapter(val context: Context, mediaList: ArrayList<MediaDownloadUpdate>) :
    RecyclerView.Adapter<ReceivedFilesAdapter.MyViewHolder>( ) {
    /**
     * The private setter makes outside code replace the list through setData, so
     * notifyDataSetChanged always follows a replacement.
     */
    var mediaList = mediaList
        private set

    /**
     * Stays null until setOnItemClickListener is called, and until then handleItemClick ignores
     * every tap.
     */
    private var itemClickListener: AdapterView.OnItemClickListener? = null

    fun getItem(position: Int): MediaDownloadUpdate {
        return mediaList.get(position)
    }


    override fun getItemCount(): Int {
        return mediaList.size
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        // title must be non-null or this throws. The name is the last segment after "/", so
        // "a/b/c.jpg" gives "c.jpg" before getBaseFileName runs, and a title without "/" is used
        // whole.
        val split = mediaList.get(position).title!!.split("/")

        holder.txtMedianame.text=Utils.getBaseFileName(split[split.size-1])
        // mediaType is used as the progress value, and a value of 100 hides the bar below.
        holder.progressMediaDownload.progress=mediaList.get(position).mediaType!!
        // fileSize and duration both go through formatSize, and both must be non-null.
        holder.txtMediasize.text=Utils.formatSize(mediaList.get(position).fileSize!!)+" | "+
                Utils.formatSize(mediaList.get(position).duration!!)

        // Visibility is set in both branches because holders are recycled, so a bar hidden for one
        // row would otherwise stay hidden when the holder shows another row.
        if(mediaList.get(position).mediaType!! == 100){
            holder.progressMediaDownload.visibility=View.GONE
        }

        else{
            holder.progressMediaDownload.visibility=View.VISIBLE
        }

        if (mediaList.get(position).mediaPath != null) {
            val filePath: String? = mediaList.get(position).mediaPath
            // Each test uses contains on the whole path, so a match anywhere in it counts. The
            // checks run in order: image extensions, then .mp4, "/Apps/", audio, .zip, and finally
            // the document icon.
            if (filePath!!.contains(".jpg") || filePath!!.contains(".jpeg") || filePath!!.contains(".JPG") || filePath!!.contains(
                    ".JPEG"
                ) || filePath!!.contains(".PNG") || filePath!!.contains(".png")
            ) {
                ImageLoadAsync(
                    context,
                    holder.imgCategory,
                    400,
                    R.drawable.ic_image_default
                ).executeOnExecutor(MediaAsync.THREAD_POOL_EXECUTOR, filePath)
            } else if (filePath!!.contains(".mp4")) {
                // The context is cast to Activity, so this branch throws unless the adapter was
                // built with an Activity. The play-button icon is set right after the task starts.
                VideoLoadAsync(context as Activity, holder.imgCategory, false, 400, position).executeOnExecutor(
                    MediaAsync.THREAD_POOL_EXECUTOR, filePath
                )
                holder.imgCategory.setImageResource(R.drawable.ic_video_play_button)
            } else if (filePath!!.contains("/Apps/")) {
                holder.imgCategory.setImageDrawable(
                    Utility.getAppIconForPackage(
                        context,
                        filePath, filePath
                    )
                )
            } else if (filePath!!.contains(".mp3") || filePath!!.contains(".amr") || filePath!!.contains(
                    ".wav"
                )
            ) {
                holder.imgCategory.setImageResource(R.drawable.default_music)
            } else if (filePath!!.contains(".zip")) {
                holder.imgCategory.setImageResource(R.drawable.ic_zip_icon)
            } else {
                holder.imgCategory.setImageResource(R.drawable.ic_doc)
            }
        }else{
            // An entry with no path gets this placeholder icon.
            holder.imgCategory.setImageResource(R.drawable.ic_group_1697)
        }

        // Runs last, so for contact entries it overwrites the name, size text and icon set above.
        if(mediaList.get(position).contacts!=null){
            val contact = mediaList.get(position).contacts!!
            holder.txtMedianame.text=contact.contactName
            holder.txtMediasize.text=contact.phoneNumber
            holder.imgCategory.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.ic_contact))
        }

        // The click reads the list when tapped, using the position captured at bind time. It shows
        // a toast instead while mediaPath is null.
        holder.layoutContainer.setOnClickListener(View.OnClickListener {
            if(mediaList.get(position).mediaPath==null){
                Toast.makeText(context,context.getString(R.string.file_not_downloaded),Toast.LENGTH_SHORT).show()
            }
            else{
                handleItemClick(holder,it)
            }

        })

        // Cross taps skip the mediaPath check and always reach handleItemClick.
        holder.imgCross.setOnClickListener(View.OnClickListener {
            handleItemClick(holder,it)
        })

    }



    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        return MyViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_received_files, parent, false))
    }

    fun handleItemClick(holder: MyViewHolder, v: View) {
        if(itemClickListener!=null){
                // Cross taps pass the cross view itself, while row taps pass itemView, so the
                // listener can tell them apart by id. Both use adapterPosition at tap time.
                if(v.id==R.id.img_cross){
                    itemClickListener!!.onItemClick(null,v,holder.adapterPosition,holder.itemId)
                }
                else{
                    itemClickListener!!.onItemClick(null,holder.itemView,holder.adapterPosition,holder.itemId)
                }
        }

    }
    inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val imgCategory: ImageView = itemView.findViewById(R.id.img_category)
        val txtMedianame: TextView = itemView.findViewById<TextView>(R.id.txt_medianame)
        val txtMediasize: TextView = itemView.findViewById<TextView>(R.id.txt_mediasize)
        val progressMediaDownload: ProgressBar = itemView.findViewById<ProgressBar>(R.id.progress_media_download)
        val imgCross: ImageView = itemView.findViewById<ImageView>(R.id.img_cross)
        val layoutContainer:LinearLayout = itemView.findViewById<LinearLayout>(R.id.layout_container)

    }

    // declare method to set data list
    fun setData(mediaList: ArrayList<MediaDownloadUpdate>) {
        this.mediaList = mediaList
        notifyDataSetChanged()
    }

    fun setOnItemClickListener(onItemClickListener: AdapterView.OnItemClickListener) {
        this.itemClickListener=onItemClickListener
    }

     /**
      * Throws if position is outside the list, and only that one row rebinds.
      */
     fun updateItem(position:Int,mediaData: MediaDownloadUpdate) {
        mediaList.set(position,mediaData)
        notifyItemChanged(position)
    }

}
