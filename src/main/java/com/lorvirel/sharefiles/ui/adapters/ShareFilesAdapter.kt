package com.lorvirel.sharefiles.ui.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.lorvirel.sharefiles.R
import com.lorvirel.sharefiles.beans.ShareFIleModel

class ShareFilesAdapter : RecyclerView.Adapter<ShareFilesAdapter.ShareFileViewHolder>() {

    /**
     * files, itemClickListener and context must all be set before the adapter is attached.
     * Otherwise access throws UninitializedPropertyAccessException.
     */
    lateinit var files : ArrayList<ShareFIleModel>
    lateinit var itemClickListener: ShareFileItemClickListener
    lateinit var context:Context

    /**
     * This method will be called when a ViewHolder will b created they could as many
     * To cover the width+height of screen(you can scroll)
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ShareFileViewHolder {
        val inflater = LayoutInflater.from(context)

        val view: View = inflater.inflate(R.layout.item_share_files, parent, false)
        return ShareFileViewHolder(view)
    }


    /**
     * This method will be call for every one before it will b shown on the screen
     *  we use this to set different positional data to our holders
     */
    override fun onBindViewHolder(holder: ShareFileViewHolder, position: Int) {
        holder.txtFilePath!!.text = files[position].file!!.absolutePath

        // firstType shows an "Uploading" button and secondType a "Show Details" button. Any other
        // index hides the button.
        if (files[position].index == ShareFIleModel.firstType) {
            holder.btnUpload!!.visibility = View.VISIBLE
            holder.btnUpload!!.text = "Uploading"
        } else if (files[position].index == ShareFIleModel.secondType) {
            holder.btnUpload!!.visibility = View.VISIBLE
            holder.btnUpload!!.text = "Show Details"
        } else {
            holder.btnUpload!!.visibility = View.GONE
        }
        // The listener captures the position at bind time. Without a file name, the button gets
        // the holder's listener that does nothing.
        if (files[position].fileName != null) {
            holder.btnUpload!!.setOnClickListener {
                itemClickListener.onItemClick(position)
            }
        } else {
            holder.btnUpload!!.setOnClickListener(holder)
        }
    }

    override fun getItemCount(): Int {
        return files.size
    }

    inner class ShareFileViewHolder(itemView:View):RecyclerView.ViewHolder(itemView), View.OnClickListener{
        var txtFilePath: TextView? = itemView.findViewById<TextView>(R.id.txtFilePath)
        var btnUpload: Button? = itemView.findViewById<Button>(R.id.btnUpload)

        init {
            // Starts with a listener that does nothing, until bind replaces it.
            btnUpload!!.setOnClickListener(this)
        }

        override fun onClick(v: View?) {
        }

    }

    interface ShareFileItemClickListener {
        fun onItemClick(position: Int)
    }


}
