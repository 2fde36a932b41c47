/*
 * Binds a list of shared-link records to RecyclerView rows, showing the upload time, either the
 * expiry or an expired notice, the file count with total size, and a thumbnail taken from the
 * stored profile path. Each row's view holder sends taps on the send area, the delete icon or the
 * rest of the row to one listener, passing the adapter position, so the caller looks up the record
 * in its own list. Assigning a new list to linkList redraws every row. userId and imagePath are
 * read from AppPreference once, when the adapter is built, so later changes to those preferences
 * are not picked up.
 */
package com.lorvirel.sharefiles.ui.adapters

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.squareup.picasso.Picasso
import com.lorvirel.sharefiles.R
import com.lorvirel.sharefiles.beans.MyLinksResponse
import com.lorvirel.sharefiles.preference.AppPreference
import com.lorvirel.sharefiles.ui.activities.BaseActivity
import com.lorvirel.sharefiles.utils.Utility

class MyLinksAdapter(val context: Context, myLinkList: ArrayList<MyLinksResponse.LinkModel>, myLinksItemClickListener: MyLinksItemClickListener) :
    RecyclerView.Adapter<MyLinksAdapter.MyLinksViewHolder>() {

    val itemClickListener: MyLinksItemClickListener = myLinksItemClickListener
     /**
      * Only assigning a new list calls notifyDataSetChanged; adding to or removing from the
      * current list in place does not refresh the rows.
      */
     var linkList: ArrayList<MyLinksResponse.LinkModel> = myLinkList
        set(value) {
            field = value
            notifyDataSetChanged()
        }
    var userId = AppPreference.getInstance(context).userId
    var imagePath = AppPreference.getInstance(context).profilePath

    inner class MyLinksViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
        var titleView: TextView? = null
        var fileDetailsView: TextView? = null
        var expireTimeView: TextView? = null
        var thumbnailView: ImageView? = null
        var deleteButton: ImageView?
        var sendLayout: RelativeLayout?

        init {

            this.titleView = itemView.findViewById(R.id.txt_title)
            this.fileDetailsView = itemView.findViewById(R.id.txt_file_details)
            this.expireTimeView = itemView.findViewById(R.id.txt_expire_time)
            this.thumbnailView = itemView.findViewById(R.id.img_main)
            this.deleteButton = itemView.findViewById(R.id.img_delete)
            this.sendLayout = itemView.findViewById(R.id.rl_send)
            // The holder itself handles clicks for all three views, and onClick tells them apart
            // by view id.
            this.sendLayout!!.setOnClickListener(this)
            this.deleteButton!!.setOnClickListener(this)
            itemView.setOnClickListener(this)
        }

        override fun onClick(v: View?) {
            // adapterPosition can be RecyclerView.NO_POSITION (-1) while a row is being removed or
            // before it is laid out, and it is passed to the listener unchanged.
            when (v!!.id) {
                R.id.rl_send -> itemClickListener.onSendClick(adapterPosition)
                R.id.img_delete -> itemClickListener.onDeleteClick(adapterPosition)
                else -> itemClickListener.onItemClick(adapterPosition)
            }
        }
    }

    override fun onBindViewHolder(holder: MyLinksViewHolder, position: Int) {

        if (userId != null && userId != "" ) {
             if (imagePath != null && imagePath != "" && imagePath.equals("null", ignoreCase = true)) {
                if (imagePath.toString().contains("http")) {
                    Picasso.get().load(imagePath).placeholder(R.drawable.ic_login).into(holder.thumbnailView)
                    Picasso.get().load(imagePath).placeholder(R.drawable.ic_login).into(holder.thumbnailView)
                } else {
                    holder.thumbnailView!!.setImageBitmap(BaseActivity.decodeBitmap(imagePath))
                }

            } else {
                holder.thumbnailView!!.setImageDrawable(context.resources.getDrawable(R.drawable.ic_login, context.theme))

            }


        } else {
            holder.thumbnailView!!.setImageDrawable(context.resources.getDrawable(R.drawable.ic_login, context.theme))

        }



        try {
            // uploadDate is read as seconds and multiplied by 1000 for formatDateTime, so
            // "1700000000" becomes 1700000000000. If the value is not a number, the catch shows
            // the raw string, so uploadDate must not be null here.
            holder.titleView!!.text = Utility.formatDateTime(java.lang.Long.parseLong(linkList[position].uploadDate!!)* 1000)
            } catch (e: Exception) {
            holder.titleView!!.text = linkList[position].uploadDate!!
            }

        // linkRemoved is nullable. Only an explicit true marks the row expired, while null or
        // false shows the expiry time.
        if(linkList[position].linkRemoved==true){
            holder.expireTimeView!!.text = context.getString(R.string.link_expired)
            holder.sendLayout!!.visibility=View.GONE
        }else{
            // Visibility is set in both branches because a recycled holder keeps the previous
            // row's state.
            holder.sendLayout!!.visibility=View.VISIBLE
            // expiryDate has no fallback, so a null or non-numeric value throws here.
            holder.expireTimeView!!.text = String.format(context.getString(R.string.expiry_date), Utility.formatHms(
                java.lang.Long.parseLong(linkList[position].expiryDate!!)))
        }

        // If size is null or empty the text falls back to "0 KB"; otherwise size must parse as a
        // Long for formatFileSize.
        if (!TextUtils.isEmpty(linkList[position].size)) {
            holder.fileDetailsView!!.text = linkList[position].totalFile.toString() + " Files | " + Utility.formatFileSize(
                java.lang.Long.parseLong(linkList[position].size!!))
        } else {
            holder.fileDetailsView!!.text = "${linkList[position].totalFile} Files | 0 KB"
        }

        // This block runs after the one above and sets the thumbnail again. For a logged-in user
        // with a non-empty imagePath, a path containing "http" is loaded by Picasso and any other
        // path is decoded locally. Every other case shows the ic_login drawable.
        if (userId != null && userId != "" ) {
            if (imagePath != null && imagePath != "") {
                if (imagePath.toString().contains("http")) {
                    Picasso.get().load(imagePath).placeholder(R.drawable.ic_login).into(holder.thumbnailView)
                    Picasso.get().load(imagePath).placeholder(R.drawable.ic_login).into(holder.thumbnailView)
                } else {
                    holder.thumbnailView!!.setImageBitmap(BaseActivity.decodeBitmap(imagePath))
                }

            } else {
                holder.thumbnailView!!.setImageDrawable(context.resources.getDrawable(R.drawable.ic_login, context.theme))

            }


        } else {
            holder.thumbnailView!!.setImageDrawable(context.resources.getDrawable(R.drawable.ic_login, context.theme))

        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyLinksViewHolder {
        // Passing parent with attachToRoot false applies item_my_links' layout params, while
        // RecyclerView attaches the view itself.
        return MyLinksViewHolder(LayoutInflater.from(context).inflate(R.layout.item_my_links, parent, false))
    }

    override fun getItemCount(): Int {
        return linkList.size
    }

    /**
     * Every callback gets the row's adapter position rather than the record, so the implementer
     * indexes its own list.
     */
    interface MyLinksItemClickListener {
        fun onItemClick(position: Int)

        fun onSendClick(position: Int)

        fun onDeleteClick(position: Int)
    }
}
