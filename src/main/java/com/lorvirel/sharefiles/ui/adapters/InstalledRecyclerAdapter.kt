/*
 * Shows installed apps grouped into titled sections in a RecyclerView. Each row shows an icon, a
 * name, a file size and a selection checkbox. The parallel headers and lists supply the data:
 * lists sets the section and row counts, and headers gives each section its title. Binding a row
 * restores its checkbox from MainActivity's selection, then attaches a listener that passes later
 * toggles to the OnCheckBoxItemListener. Clicks and long clicks are turned into section and
 * relative positions with getSectionItem and passed to the optional click listeners; setData swaps
 * both collections and redraws everything.
 */
package com.lorvirel.sharefiles.ui.adapters

import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import com.evdadex.share.util.SectionedRecyclerViewAdapter
import com.lorvirel.sharefiles.R
import com.lorvirel.sharefiles.beans.AppInfo
import com.lorvirel.sharefiles.ui.activities.MainActivity
import com.lorvirel.sharefiles.utils.FileUtils
import com.lorvirel.sharefiles.utils.Utility
import com.lorvirel.sharefiles.utils.Utils

import java.io.File

/**
 * Row binding casts mContext to MainActivity, so this context is expected to be that activity.
 * headers must have an entry for every section in lists.
 */
internal class InstalledRecyclerAdapter (private val mContext: Context, private var headers: MutableList<String>, lists: List<List<AppInfo>>): SectionedRecyclerViewAdapter<RecyclerView.ViewHolder>() {
    /**
     * Outer list is one list per section, inner lists are that section's apps; an empty outer list
     * gives no sections.
     */
    private var lists: List<List<AppInfo>> = mutableListOf()
    private var selectedPosition = -1

    private var longClickListener: OnItemLongClickListener? = null
    private var checkBoxListener: OnCheckBoxItemListener? = null
    private var clickListener: OnItemClickListener? = null

    interface OnItemLongClickListener {
        fun onItemLongClick(view: View, section: Int, relativePosition: Int, absolutePosition: Int, id: Long)
    }

    interface OnCheckBoxItemListener {
        fun onCheckBoxItemChanged(buttonView: CompoundButton?, isChecked: Boolean, section: Int, relativePosition: Int,
                                  iconView:View?)
    }

    interface OnItemClickListener {
        fun onItemClick(view: View, section: Int, relativePosition: Int, absolutePosition: Int, id: Long)
    }

    init {
        this.lists = lists
    }


    /**
     * Throws IndexOutOfBoundsException if section is not below lists.size.
     */
    override fun getSectionItemCount(section: Int): Int {
        return lists[section].size
    }

    override fun getSectionCount(): Int {
        return lists.size
    }

    /**
     * Returns the adapter's own reference, the same object later read by binding.
     */
    fun getAllLists(): List<List<AppInfo>> {
        return this.lists
    }

    /**
     * Delegates unchanged, so onCreateViewHolder can match any item against the type reported for
     * position (0, 0, 0).
     */
    override fun getItemViewTypeForItem(section: Int, relativePosition: Int, absolutePosition: Int): Int {
        return super.getItemViewTypeForItem(section, relativePosition, absolutePosition)
    }

    /**
     * Chooses the layout by comparing viewType with the header type of section 0 and the item type
     * of the first item. Any other type falls back to the header layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == getSectionHeaderViewType(0)) {
            RHeaderHolder(LayoutInflater.from(parent.context).inflate(R.layout.apps_fragment_header, parent, false))
        } else if (viewType == getItemViewTypeForItem(0, 0, 0)) {
            RViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.fmanager_appsrow, parent, false))
        } else {
            RHeaderHolder(LayoutInflater.from(parent.context).inflate(R.layout.apps_fragment_header, parent, false))
        }
    }

    /**
     * Both collections are replaced before notifyDataSetChanged, so the refresh reads the new
     * headers and lists together.
     */
    fun setData(headers: MutableList<String>, lists: List<List<AppInfo>>) {
        this.headers = headers
        this.lists = lists
        notifyDataSetChanged()
    }

    /**
     * i is the section index, so headers[i] throws if headers is shorter than lists.
     */
    override fun onBindSectionHeaderViewHolder(hold: RecyclerView.ViewHolder, i: Int) {
        val headerHolder: RHeaderHolder = hold as RHeaderHolder
        headerHolder.title.text = headers[i]
    }

    internal inner class RHeaderHolder : RecyclerView.ViewHolder {
        val title: TextView

        constructor(itemView: View) : super(itemView) {
            title = itemView.findViewById<View>(R.id.header) as TextView
        }
    }

    /**
     * Stops any animation running on the card, so a reused row does not keep a previous row's
     * animation.
     */
    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        super.onViewRecycled(holder)
        if (holder is RViewHolder) {
            holder.clearAnimation()
        }
    }

    /**
     * Here position is the section index, used as the outer index into lists.
     */
    override fun onBindItemViewHolder(hold: RecyclerView.ViewHolder, position: Int, relativePosition: Int, absolutePosition: Int) {
        Log.e("InstalledRecycleAdapter-", "position - $position relativePosition - $relativePosition absolutePosition - $absolutePosition")

        val itemHolder: RViewHolder = hold as RViewHolder
        // For example, section 1 and relativePosition 3 give the fourth app of the second list.
        val appInfo: AppInfo? = this.lists[position][relativePosition]

        if (appInfo != null) {
            try {
                // Size is read from the file at appInfo.path each time the row binds; File.length
                // gives 0 for a missing file.
                val file = File(appInfo.path)
                itemHolder.sizeView.text = FileUtils.formatSize(file.length())

                val icon = appInfo.appBitmap
                if (icon != null) {
                    itemHolder.app_icon.setImageBitmap(icon)
                } else {
                    try {
                        // With no cached bitmap, the icon is loaded from package info whose source
                        // dirs are pointed at appInfo.path. Any failure, such as an uninstalled
                        // package, shows the generic APK icon instead.
                        val packageInfo: PackageInfo = this.mContext.packageManager.getPackageInfo(appInfo.packageName, PackageManager.GET_PERMISSIONS)
                        packageInfo.applicationInfo.sourceDir = appInfo.path
                        packageInfo.applicationInfo.publicSourceDir = appInfo.path
                        itemHolder.app_icon.setImageDrawable(Utility.getAppIcon(packageInfo, mContext))
                    } catch (e: Exception) {
                        itemHolder.app_icon.setImageResource(R.drawable.ic_apk_icon)
                    }
                }
                itemHolder.nameView.text = appInfo.appName

                // Detach the listener so restoring the checked state does not report a change
                if ((mContext as MainActivity).isPathSelected(Utils.buildAppId(appInfo.appName, appInfo.path, appInfo.packageName))) {
                    itemHolder.checkBox!!.setOnCheckedChangeListener(null)
                    itemHolder.checkBox!!.isChecked = true
                } else {
                    itemHolder.checkBox!!.setOnCheckedChangeListener(null)
                    itemHolder.checkBox!!.isChecked = false
                }

            } catch (e1: Exception) {
                e1.printStackTrace()
            }
        }

        // Attached only after the checked state is restored, so only later user toggles reach the
        // listener; it captures this bind's section and relative position.
        itemHolder.checkBox!!.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                notifyCheckBoxChanged(buttonView!!, isChecked, position, relativePosition, itemHolder.app_icon)
            }
        })
    }

    fun setOnItemClickListener(onItemClickListener: OnItemClickListener) {
        this.clickListener = onItemClickListener
    }

    fun setOnItemLongClickListener(onItemLongClickListener: OnItemLongClickListener?) {
        this.longClickListener = onItemLongClickListener
    }

    /**
     * The checkbox listener must be registered before any checkbox is toggled, because the !!
     * throws NullPointerException when it is null.
     */
    private fun notifyCheckBoxChanged(buttonView: CompoundButton, isChecked: Boolean, section: Int, relativePosition: Int,
                                      iconView:View?) {
        this.checkBoxListener!!.onCheckBoxItemChanged(buttonView, isChecked, section, relativePosition,
                                                      iconView)
    }

    /**
     * getSectionItem maps the adapter position to [section, relative]. A tap on layout_open passes
     * that view, and any other tap passes the whole row.
     */
    private fun handleItemClick(holder: RViewHolder, view: View) {
        if (this.clickListener != null) {
            val positions: IntArray = getSectionItem(holder.adapterPosition)
            if (view.id==R.id.layout_open){
                this.clickListener!!.onItemClick(view, positions[0], positions[1], holder.adapterPosition, holder.itemId)
            }else{
                this.clickListener!!.onItemClick(holder.itemView, positions[0], positions[1], holder.adapterPosition, holder.itemId)
            }


        }
    }

    /**
     * Does nothing when no long-click listener is set; otherwise it reports the row view with its
     * section, relative and absolute positions.
     */
    private fun handleItemLongClick(holder: RViewHolder) {
        if (this.longClickListener != null) {
            val positions: IntArray = getSectionItem(holder.adapterPosition)
            this.longClickListener!!.onItemLongClick(holder.itemView, positions[0], positions[1], holder.adapterPosition,
                                                     holder.getItemId())
        }
    }

    fun setOnCheckBoxItemListener(listener: OnCheckBoxItemListener?) {
        this.checkBoxListener = listener
    }

    /**
     * The inflated row must contain every id looked up below, or the casts fail while the holder
     * is created.
     */
    internal inner class RViewHolder : RecyclerView.ViewHolder, View.OnClickListener, View.OnLongClickListener {
        var checkBox: CheckBox? = null
        val container: CardView
        val app_icon: ImageView
        val nameView: TextView
        val sizeView: TextView
        var layout_open: RelativeLayout?

        constructor(itemView: View) : super(itemView) {
            container = itemView.findViewById<View>(R.id.container) as CardView
            app_icon = itemView.findViewById<View>(R.id.img_category) as ImageView
            nameView = itemView.findViewById<View>(R.id.txt_medianame) as TextView
            sizeView = itemView.findViewById<View>(R.id.txt_mediasize) as TextView
            checkBox = itemView.findViewById<View>(R.id.rb_selection) as CheckBox
            layout_open = itemView.findViewById<View>(R.id.layout_open) as RelativeLayout


            itemView.setOnClickListener(this)
            itemView.setOnLongClickListener(this)
            // layout_open shares onClick with the row, and handleItemClick tells the two apart by
            // view id.
            layout_open!!.setOnClickListener(this)
        }

        override fun onClick(v: View) {
            handleItemClick(this, v)
        }

        override fun onLongClick(v: View): Boolean {
            handleItemLongClick(this)
            // Returns false, so the long click is reported as not consumed.
            return false
        }


        fun clearAnimation() {
            container.clearAnimation()
        }
    }

}
