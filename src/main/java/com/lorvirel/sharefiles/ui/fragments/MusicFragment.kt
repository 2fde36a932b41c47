/*
 * Shows the device's music in a list loaded by FetchData, and lets the user re-sort the list, open
 * a track in the player or pick tracks for the host activity. onAttach builds the shared companion
 * adapter over this fragment's data list, and onCreateView wires the views, listeners and sort
 * dialog to it. onViewCreated clears MainActivity.media and starts the load. The load callback
 * fills the adapter and switches between the list and the empty-state views. Sorting reads the
 * adapter's current list through musicList and sets the sorted result back. Row clicks and
 * checkbox ticks both end in selectMedia, which hands the track to whichever host activity is
 * attached and redraws that row.
 */
package com.lorvirel.sharefiles.ui.fragments

import android.content.Context
import android.os.AsyncTask
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.CompoundButton
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lorvirel.sharefiles.R
import com.lorvirel.sharefiles.asyncs.FetchData
import com.lorvirel.sharefiles.beans.MediaData
import com.lorvirel.sharefiles.customDialogs.CustomDropdownDialog
import com.lorvirel.sharefiles.ui.activities.MainActivity
import com.lorvirel.sharefiles.ui.activities.MusicActivity
import com.lorvirel.sharefiles.ui.activities.MusicPlayerActivity
import com.lorvirel.sharefiles.ui.adapters.ListRecyclerAdapter
import com.lorvirel.sharefiles.ui.adapters.SpaceItemDecoration
import com.lorvirel.sharefiles.utils.CacheUtils
import com.lorvirel.sharefiles.utils.CollectionSortUtils

class MusicFragment : Fragment(), ListRecyclerAdapter.OnCheckBoxItemListener {
    private val data: ArrayList<MediaData> = ArrayList()
    private var fetchData: FetchData? = null
    /**
     * Index into sortOptions in setSpinner, passed to the dropdown so it marks the current choice;
     * a reload does not reset it.
     */
    private var selectedSortIndex = 0
    lateinit var progressBar: ProgressBar
    lateinit var recyclerView: RecyclerView
    var tvTotalFiles: TextView? = null
    lateinit var txt_nodata: TextView
    private lateinit var txt_spinner: TextView

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // mAdapter lives in the companion object, so this replaces the adapter any other instance
        // held; it must run before onCreateView, which dereferences mAdapter with !!.
        mAdapter = ListRecyclerAdapter(activity, data)
    }

    /**
     * Reads the adapter's list, not the data field, so it reflects the latest setList from loading
     * or sorting; it throws if mAdapter is null.
     */
    val musicList: List<MediaData>
        get() {
            return mAdapter!!.getList()
        }

    fun refreshAdapter() {
        if (mAdapter != null) mAdapter!!.notifyDataSetChanged()
    }

    /**
     * The order of sortOptions must match the index branches in onItemClick, because the dialog
     * reports a position into this array.
     */
    fun setSpinner() {
        val sortOptions = arrayOf<String>(
            getString(R.string.recent),
            getString(R.string.oldest),
            getString(R.string.ascending),
            getString(R.string.descending),
            getString(R.string.size)
        )
        txt_spinner.setOnClickListener {
            val dialog = CustomDropdownDialog()
            dialog.show(activity!!,
                sortOptions,
                selectedSortIndex, object : CustomDropdownDialog.OnDropdownItemClick {
                    override fun onItemClick(position: Int) {
                        txt_spinner.text = sortOptions[position]
                        selectedSortIndex = position
                        // For example, choosing "size" gives position 4, so the current list is
                        // sorted with sortSizeMode and replaces the adapter's list; each branch
                        // sorts whatever order is shown now.
                        if (selectedSortIndex == 0) {
                            val sortedList =
                                CollectionSortUtils.sortMediaData(CollectionSortUtils.sortDateDescMode, musicList)
                            mAdapter!!.setList(sortedList)
                        } else if (selectedSortIndex == 1) {
                            val sortedList =
                                CollectionSortUtils.sortMediaData(CollectionSortUtils.sortDateAscMode, musicList)
                            mAdapter!!.setList(sortedList)
                        } else if (selectedSortIndex == 2) {
                            val sortedList =
                                CollectionSortUtils.sortMediaData(CollectionSortUtils.sortNameAscMode, musicList)
                            mAdapter!!.setList(sortedList)
                        } else if (selectedSortIndex == 3) {
                            val sortedList =
                                CollectionSortUtils.sortMediaData(CollectionSortUtils.sortNameDescMode, musicList)
                            mAdapter!!.setList(sortedList)
                        } else if (selectedSortIndex == 4) {
                            val sortedList =
                                CollectionSortUtils.sortMediaData(CollectionSortUtils.sortSizeMode, musicList)
                            mAdapter!!.setList(sortedList)
                        }
                    }
                })
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.tabmusicfragment, container, false)
        recyclerView = view.findViewById(R.id.recycler_view)
        txt_nodata = view.findViewById(R.id.txt_nodata)
        progressBar = view.findViewById(R.id.progressBar)
        tvTotalFiles = view.findViewById(com.evdadex.R.id.tv_totalFiles)
        txt_spinner=view.findViewById(R.id.txt_spinner)
        val mLayoutManager = LinearLayoutManager(activity!!.applicationContext)
        recyclerView.layoutManager = mLayoutManager
        recyclerView.itemAnimator = DefaultItemAnimator()
        // Spacing is chosen from MainActivity.allFilterMode as it stands when the view is created.
        recyclerView.addItemDecoration(SpaceItemDecoration(MainActivity.allFilterMode))
        recyclerView.adapter = mAdapter
        mAdapter!!.setOnCheckBoxItemListener(this)
        // A click on the layout_open view opens the player with the whole current list; a click on
        // any other view of the row toggles selection instead.
        mAdapter!!.setOnItemClickListener(AdapterView.OnItemClickListener { adapterView, view1, i, l ->
            val data = mAdapter!!.getItem(i)
            if (view1.id == R.id.layout_open) {
                MusicPlayerActivity.start(
                    activity!!,
                    data.mediaPath,
                    musicList,
                    MainActivity.media,
                    // MusicActivity keeps its own selected files
                    if (activity is MusicActivity) (activity as MusicActivity).files else MainActivity.files
                )
            } else {
                selectMedia(data, view1, i)
            }
        })
        setSpinner()
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        println("MusicFragment.onViewCreated")
        // The shared media collection is emptied each time this view is created, before the new
        // fetch starts.
        MainActivity.media.clear()
        loadMusic()
    }

    fun loadMusic() {
        // A new FetchData is built only when none exists or the last one finished, so calls made
        // while a load runs are ignored; a finished AsyncTask cannot be run again, hence the fresh
        // instance.
        if (fetchData == null || fetchData!!.status == AsyncTask.Status.FINISHED) {
            fetchData =
                FetchData(activity,
                    MainActivity.fromReceivedFiles,
                    object : FetchData.IProgressUpdate {
                        override fun update(
                            int: Int,
                            allMusic: List<MediaData>?,
                            s: String?,
                            artist: List<MediaData>?
                        ) {
                            // Only a non-null list of size 0 counts as no data; every other case
                            // shows the list, the sort label and the total.
                            if (allMusic != null && allMusic.size == 0) {
                                txt_nodata.visibility = View.VISIBLE
                                recyclerView.visibility = View.GONE
                                txt_spinner.visibility=View.GONE
                                view?.findViewById<TextView>(R.id.tv_totalFiles)?.visibility = View.GONE
                            } else {
                                txt_nodata.visibility = View.GONE
                                recyclerView.visibility = View.VISIBLE
                                txt_spinner.visibility=View.VISIBLE
                                view?.findViewById<TextView>(R.id.tv_totalFiles)?.visibility = View.VISIBLE
                            }
                            // With CacheUtils.music set, the view cache is sized to the whole
                            // list, so every row stays bound once created.
                            if (CacheUtils.music) recyclerView.setItemViewCacheSize(allMusic!!.size)
                            if (mAdapter != null) mAdapter!!.setList(allMusic!!)
                            progressBar.visibility = View.GONE
                            // The count is read back from the adapter after setList, so 37 loaded
                            // tracks show "All Music : 37".
                            tvTotalFiles?.text = "All Music : " + musicList.size
                        }
                    }, MainActivity.filterType)
            // 2 selects music in FetchData
            fetchData?.runTask(2)
        }
    }

    /**
     * MainActivity.add returns whether to animate, and the animation plays only when it returns
     * true; the row is redrawn either way so its checkbox matches the selection. The MusicActivity
     * result is not used.
     */
    fun selectMedia(data: MediaData, view: View, i: Int) {
        Log.e("selected_position", "" + i)
        if (activity is MainActivity) {
            if ((activity as MainActivity).add(data.mediaPath!!, data)) {
                (activity as MainActivity).animate(view)
            }
            mAdapter!!.notifyItemChanged(i)
        }
        if (activity is MusicActivity) {
            (activity as MusicActivity).add(data.mediaPath!!, data)
            mAdapter!!.notifyItemChanged(i)
        }
    }

    /**
     * The checked state z is not read; a tick takes the same path as a row click.
     */
    override fun onCheckChanged(button: CompoundButton?, z: Boolean, position: Int, v: View?) {
        val data = mAdapter!!.getItem(position)
        // The animation starts from the ticked row's icon, which the adapter passes as v.
        selectMedia(data, v!!, position)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        /**
         * Static so that notifyAdapterChanged can refresh the list from code that holds no
         * reference to the fragment; it keeps the adapter built by the last onAttach.
         */
        var mAdapter: ListRecyclerAdapter? = null
        fun notifyAdapterChanged() {
            if (mAdapter != null) mAdapter!!.notifyDataSetChanged()
        }

        /**
         * Returns a fragment with no arguments bundle; everything it needs comes from the host
         * activity and the MainActivity statics.
         */
        fun newInstance(): MusicFragment {
            return MusicFragment()
        }
    }
}
