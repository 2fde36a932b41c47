/*
 * Lists transfer history in sections, one section for each TransferFileData entry, each with a
 * date header and a single item row. Each item row holds a nested vertical RecyclerView driven by
 * TransferHistoryItemAdapter. Before binding, any .vcf file that parses into vCards is moved out
 * of the file list and shown as contacts. Header text is read from headers by section index while
 * the section count comes from fileLists, so headers needs at least as many entries as fileLists.
 * setClickListener must run before any item row is bound, because binding asserts the listener is
 * non-null.
 */
package com.lorvirel.sharefiles.ui.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evdadex.share.util.SectionedRecyclerViewAdapter
import com.lorvirel.sharefiles.R
import com.lorvirel.sharefiles.beans.Contacts
import com.lorvirel.sharefiles.beans.TransferFileData
import com.lorvirel.sharefiles.utils.Utility
import com.lorvirel.sharefiles.utils.Utils
import ezvcard.VCard

class TransferHistoryAdapter(
    val mContext: Context,
    var headers: ArrayList<String>,
    lists: ArrayList<TransferFileData>
) : SectionedRecyclerViewAdapter<RecyclerView.ViewHolder>() {

    var fileLists: ArrayList<TransferFileData> = ArrayList<TransferFileData>()


    init {
        fileLists = lists
    }

    private var clickListener: OnTransferItemButtonsClicked? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        // Compares viewType with the types the base class reports for a section header and for the
        // first item of section 0; any other type falls back to the header layout.
        return when (viewType) {
            getSectionHeaderViewType(0) -> {
                val v = LayoutInflater.from(parent.context)
                    .inflate(R.layout.transfer_history_header, parent, false)
                RHeaderHolder(v)

            }
            getItemViewTypeForItem(0, 0, 0) -> {
                val v = LayoutInflater.from(parent.context)
                    .inflate(R.layout.transfer_history_item_recycler, parent, false)
                RViewHolder(v)
            }
            else -> {
                val v = LayoutInflater.from(parent.context)
                    .inflate(R.layout.transfer_history_header, parent, false)
                RHeaderHolder(v)
            }
        }
    }

    override fun onBindSectionHeaderViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val cHolder = holder as RHeaderHolder
        // The position given here is used as a section index, so headers[position] throws if
        // headers is shorter than fileLists.
        val s: String = headers[position]
        cHolder.dateView.text = s
    }

    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        super.onViewRecycled(holder)
        if (holder is InstalledRecyclerAdapter.RViewHolder) holder.clearAnimation()
    }

    override fun getSectionCount(): Int {
        // One section per transfer entry; getSectionItemCount below gives each section exactly one
        // row.
        return fileLists!!.size
    }

    /**
     * Swaps only the file list; headers keeps its old contents, so callers that change the number
     * of entries must update headers too before the next bind.
     */
    fun updateLists(lists: ArrayList<TransferFileData>) {
        fileLists = lists
        notifyDataSetChanged()
    }

    inner class RHeaderHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        val dateView: TextView

        init {
            dateView = itemView.findViewById<View>(R.id.txt_date) as TextView
        }
    }

    inner class RViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView),
        View.OnClickListener, View.OnLongClickListener {

        val recycler_item_list: RecyclerView
        val txt_resend: TextView


        init {
            recycler_item_list = itemView.findViewById<View>(R.id.recycler_item_list) as RecyclerView
            txt_resend = itemView.findViewById<View>(R.id.txt_resend) as TextView
        }

        override fun onLongClick(v: View?): Boolean {
            return false
        }

        override fun onClick(v: View?) {

        }

    }

    override fun getItemViewTypeForItem(
        section: Int,
        sectionIndex: Int,
        itemIndex: Int
    ): Int {
        return super.getItemViewTypeForItem(section, sectionIndex, itemIndex)
    }

    override fun onBindItemViewHolder(
        holder: RecyclerView.ViewHolder,
        section: Int,
        position: Int,
        index: Int
    ) {
        val rHolder = holder as RViewHolder
        // Only section selects the data; position and index are used solely in the resend
        // callback.
        val data = fileLists!![section]

        rHolder.recycler_item_list.layoutManager =
            LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false)

        // vCard files are shown as contacts instead of plain files
        val contactLists = ArrayList<Contacts>()
        // A copy, so removing parsed vCards below leaves the list from data.getFiles() unchanged.
        val fileSharedItems = ArrayList(data.getFiles())
        for (p in data.getFiles()) {
            // Plain, case-sensitive substring test on the full path; a .vcf that yields null or no
            // cards stays in the plain file list.
            if (p.absolutePath.contains(".vcf")) {
                val vCards: List<VCard>? = Utils.parseVCards(p)
                if (vCards != null && vCards.isNotEmpty()) {
                    for (vCard in vCards) {
                        contactLists.add(Utils.toContacts(vCard))
                    }
                    // Removed only after at least one contact was added, so each file ends up
                    // either as contacts or as a file, never as both.
                    fileSharedItems.remove(p)
                }
            }
        }

        // The listener is handed down so that buttons inside the nested list can report through
        // the same OnTransferItemButtonsClicked.
        val fileAdapter =
            TransferHistoryItemAdapter(
                mContext,
                fileSharedItems,
                contactLists,
                data.getState(),
                section,
                data.getTotalSize(),
                clickListener!!
            )
        rHolder.recycler_item_list.adapter = fileAdapter

        // Shows "send" only when the state equals TransferFileData.mode; any other state gets
        // "resend".
        if (data.getState() == TransferFileData.mode) {
            rHolder.txt_resend.text = mContext.getString(R.string.send)
        } else {
            rHolder.txt_resend.text = mContext.getString(R.string.resend)
        }
        // Size is measured after vCards are removed, so the button hides when
        // Utility.getFilesTotalSize returns 0 for the files that remain, even when contacts are
        // listed.
        if (Utility.getFilesTotalSize(fileSharedItems) == 0L) {
            rHolder.txt_resend.visibility = View.GONE
        } else {
            rHolder.txt_resend.visibility = View.VISIBLE
        }
        rHolder.txt_resend.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // section identifies the transfer entry; position is the value the base class
                // passed to this bind.
                clickListener!!.onResendClicked(section, position)
            }

        })


    }


    fun setClickListener(onTransferItemButtonsClicked: OnTransferItemButtonsClicked) {
        this.clickListener = onTransferItemButtonsClicked
    }

    override fun getSectionItemCount(section: Int): Int {
        // Each transfer entry is shown as a single row that holds its whole nested file and
        // contact list.
        return 1
    }

    /**
     * Here we send item related buttons events
     * */
    interface OnTransferItemButtonsClicked {
        /**
         * Not called in this adapter; it reaches TransferHistoryItemAdapter through the listener
         * passed to it.
         */
        fun onDeleteButtonClicked(section: Int, position: Int)
        fun onResendClicked(section: Int, position: Int)
    }
}
