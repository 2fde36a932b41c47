/*
 * Lists contacts in a RecyclerView, and each row shows a fixed contact icon, the name, the phone
 * number and a checkbox. A row's checked state comes from the hosting MainActivity's
 * isContactExist. When the user toggles a box, the change goes to the OnCheckBoxItemListener with
 * the row position and thumbnail. Taps on the row or on its layout_open area go through one
 * onClick to the item click listener, which can tell them apart by the view it receives.
 */
package com.lorvirel.sharefiles.ui.adapters

import android.content.Context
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
import androidx.recyclerview.widget.RecyclerView
import com.lorvirel.sharefiles.R
import com.lorvirel.sharefiles.beans.Contacts
import com.lorvirel.sharefiles.ui.activities.MainActivity
import java.util.ArrayList

class ContactsRecyclerAdapter(val context: Context, var list: ArrayList<Contacts>) :
    RecyclerView.Adapter<ContactsRecyclerAdapter.ContactViewHolder>() {
    private var checkBoxListener: OnCheckBoxItemListener? = null
    private var itemClickListener: AdapterView.OnItemClickListener? = null

    interface OnCheckBoxItemListener {
        fun onItemChecked(buttonView: CompoundButton?, isChecked: Boolean, position: Int, view: View?)
    }

    /**
     * checkBoxListener must be set before the user toggles a box, or the !! throws.
     */
    private fun notifyCheckChanged(buttonView: CompoundButton, isChecked: Boolean, position: Int, view: View) {
        checkBoxListener!!.onItemChecked(buttonView, isChecked, position, view)

    }

    fun setOnCheckBoxItemListener(listener: OnCheckBoxItemListener?) {
        checkBoxListener = listener
    }

    fun setOnItemClickListener(onItemClickListener: AdapterView.OnItemClickListener) {
        itemClickListener = onItemClickListener
    }

    /**
     * Replaces the list reference and redraws every row.
     */
    fun updateList(mlist: ArrayList<Contacts>) {
        list = mlist
        notifyDataSetChanged()
    }


    fun getItem(position: Int): Contacts {
        return list[position]
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ContactViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        val gridView = layoutInflater.inflate(R.layout.fmanager_media_listrow, parent, false)
        return ContactViewHolder(gridView)
    }

    override fun onBindViewHolder(holder: ContactViewHolder, position: Int) {
        val drawable = context.getDrawable(R.drawable.ic_contact)
        holder.thumbnail.setImageDrawable(drawable)
        holder.titleText.text = list[position].contactName
        holder.sizeText.text = list[position].phoneNumber
        // The old listener is removed before isChecked is set, so restoring state on a reused
        // holder does not report a change for the row it showed before. The context must be a
        // MainActivity or the cast throws.
        if ((context as MainActivity).isContactExist(list[position])){
            holder.selectionBox!!.setOnCheckedChangeListener(null)
            holder.selectionBox!!.isChecked = true
        }else{
            holder.selectionBox!!.setOnCheckedChangeListener(null)
            holder.selectionBox!!.isChecked = false
        }
        // The lambda captures the position of this bind, and each bind installs a fresh listener.
        holder.selectionBox!!.setOnCheckedChangeListener { buttonView, isChecked ->
            notifyCheckChanged(
                buttonView!!,
                isChecked,
                position,
                holder.thumbnail
            )
        }

    }


    /**
     * A tap on layout_open passes that view, while a tap elsewhere passes the whole row, so the
     * listener can check the view id to choose between them.
     */
    private fun notifyItemClick(viewHolder: ContactViewHolder, view: View) {
        if (itemClickListener != null) {

            if (view.id == R.id.layout_open) {
                itemClickListener!!.onItemClick(
                    null,
                    view,
                    viewHolder.adapterPosition,
                    viewHolder.itemId
                )
            } else {
                itemClickListener!!.onItemClick(
                    null,
                    viewHolder.itemView,
                    viewHolder.adapterPosition,
                    viewHolder.itemId
                )

            }
        }
    }


    inner class ContactViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView),
        View.OnClickListener {
        val container: CardView
        val thumbnail: ImageView
        val titleText: TextView
        val sizeText: TextView
        val selectionBox: CheckBox?
        var txt_play: TextView? = null
        var layout_open: RelativeLayout? = null

        init {
            container = itemView.findViewById(R.id.container)
            thumbnail = itemView.findViewById(R.id.img_category)
            titleText = itemView.findViewById(R.id.txt_medianame)
            sizeText = itemView.findViewById(R.id.txt_mediasize)
            // The layout must contain rb_selection; the !! throws if it is absent.
            selectionBox = itemView.findViewById(R.id.rb_selection)!!
            txt_play = itemView.findViewById(R.id.txt_play)
            txt_play!!.text = context.getString(R.string.view)
            layout_open = itemView.findViewById(R.id.layout_open)
            itemView.setOnClickListener(this)
            // Both the row and layout_open use this holder as their click listener, so both reach
            // notifyItemClick.
            layout_open!!.setOnClickListener(this)
        }

        override fun onClick(view: View?) {
            notifyItemClick(this, view!!)
        }

    }
}
