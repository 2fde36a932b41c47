/*
 * Shows image MediaData items in a RecyclerView grid, loaded by a FetchData task that starts once
 * the view has been created, and routes selection and preview through the hosting MainActivity.
 * onAttach builds the adapter into a companion field, so all instances share one adapter, which is
 * also reachable statically through adapter and notifyAdapter. onCreateView connects the grid and
 * its click listeners to that adapter, and onViewCreated starts the fetch. The fetch callback
 * replaces the adapter's list and switches between the grid and the empty-state text, and sortList
 * later re-sorts that same list.
 */
package com.lorvirel.sharefiles.ui.fragments

import android.content.Context
import android.content.Intent
import android.os.AsyncTask
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lorvirel.sharefiles.R
import com.lorvirel.sharefiles.asyncs.FetchData
import com.lorvirel.sharefiles.beans.MediaData
import com.lorvirel.sharefiles.callbacks.FileSizeCallBack
import com.lorvirel.sharefiles.ui.activities.ImagePreviewActivity
import com.lorvirel.sharefiles.ui.activities.MainActivity
import com.lorvirel.sharefiles.ui.adapters.GridRecyclerAdapter
import com.lorvirel.sharefiles.ui.adapters.SpaceItemDecoration
import com.lorvirel.sharefiles.utils.CacheUtils
import com.lorvirel.sharefiles.utils.CollectionSortUtils

/**
 * fileSizeCallBack is optional; after each fetch result it receives the number of items in that
 * result.
 */
class ImageFileFragment(val fileSizeCallBack: FileSizeCallBack? = null) : Fragment(), GridRecyclerAdapter.OnCheckBoxItemListener {

    var recyclerView: RecyclerView? = null
    private val data: ArrayList<MediaData> = ArrayList()
    private var viewCache: HashMap<Any, Any>? = null
    private var fetchTask: FetchData? = null
    /**
     * Set in onCreateView from the bucket key in the arguments; when true, fetchData passes 15
     * instead of 1 to runTask.
     */
    var isLimited = false
    var progressBar: ProgressBar? = null
    var txt_nodata: TextView? = null

    companion object {

        /**
         * Each onAttach replaces this shared adapter, so the static accessors always point at the
         * adapter of the most recently attached instance.
         */
        private var mAdapter: GridRecyclerAdapter? = null
        val adapter: GridRecyclerAdapter?
            get() = mAdapter

        fun notifyAdapter() {
            if (mAdapter != null) {
                mAdapter!!.notifyDataSetChanged()
            }
        }
    }


    /**
     * A new task is created only when there is none or the previous one has FINISHED, so calls
     * made while a fetch is still pending or running are ignored.
     */
    fun fetchData() {
        if (fetchTask == null || fetchTask!!.status == AsyncTask.Status.FINISHED) {
            fetchTask = FetchData(activity, MainActivity.fromReceivedFiles, object : FetchData.IProgressUpdate {
                override fun update(type: Int, list: List<MediaData>?, message: String?, otherList: MutableList<MediaData>?) {
                    // Results can arrive after the fragment has been detached or its view
                    // destroyed; returning early here avoids touching released views or calling
                    // getString without a host.
                    if (!isAdded || view == null) return
                    // An empty result shows the no-images text and hides the grid, while a
                    // non-empty one hides the text and makes the grid visible again.
                    if (list!!.size == 0) {
                        txt_nodata!!.visibility = View.VISIBLE
                        txt_nodata!!.text = getString(R.string.no_images_found)
                        recyclerView!!.visibility = View.GONE
                    } else {
                        txt_nodata!!.visibility = View.GONE
                        recyclerView!!.visibility = View.VISIBLE
                    }
                    // The count is reported before the adapter receives the list, and it is
                    // reported for an empty result too.
                    fileSizeCallBack?.onSizeReceived(list.size)
                    (recyclerView!!.adapter as GridRecyclerAdapter).setList(list)
                    // With image caching on, the item view cache is sized to the whole list, so 40
                    // images keep 40 views out of the recycle pool; the progress bar is hidden in
                    // both branches.
                    if (CacheUtils.cacheImages) {
                        recyclerView!!.setItemViewCacheSize(list.size)
                        progressBar!!.visibility = View.GONE
                    } else {
                        progressBar!!.visibility = View.GONE
                    }
                }
            }, MainActivity.filterType

            )

            val fileType = if (isLimited) 15 else 1
            fetchTask!!.runTask(fileType)
        }
    }

    fun refreshAdapter() {
        mAdapter?.notifyDataSetChanged()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mAdapter = GridRecyclerAdapter(activity, data)
        adapter!!.setSelectable(false)

    }

    override fun onCreateView(inflater: LayoutInflater, group: ViewGroup?, bundle: Bundle?): View? {
        val arguments = arguments
        if (arguments != null) {
            // The flag must be read before onViewCreated calls fetchData, because it selects the
            // fetch type.
            isLimited = arguments.getBoolean(ImagesFragment.getBucketKey())
        }
        val view = inflater.inflate(R.layout.tabfragment, group, false)
        recyclerView = view.findViewById(R.id.recycler_view)
        progressBar = view.findViewById(R.id.progressBar)
        txt_nodata = view.findViewById(R.id.txt_nodata)
        // The span count comes from MainActivity.localFilter when the view is created, so a later
        // change to it affects only views created afterwards.
        recyclerView!!.layoutManager = GridLayoutManager(activity!!.applicationContext, MainActivity.localFilter)
        recyclerView!!.itemAnimator = DefaultItemAnimator()
        recyclerView!!.setHasFixedSize(true)
        recyclerView!!.addItemDecoration(SpaceItemDecoration(MainActivity.allFilterMode))
        // This relies on onAttach having already created mAdapter; the listeners set below are
        // re-bound to this fragment each time its view is created.
        recyclerView!!.adapter = mAdapter
        adapter!!.setOnCheckBoxItemListener(this)
        adapter!!.setOnItemClickListener { parent, view, position, id ->
            val data = adapter!!.getItem(position)
            // A click on the preview area opens the preview, and a click on any other view in the
            // item toggles its selection.
            if (view.id == R.id.layout_preview) {
                openPreview(data)
            } else {
                toggleSelection(data, view, position)
            }
        }

        return view
    }

    override fun onViewCreated(view: View, bundle: Bundle?) {
        super.onViewCreated(view, bundle)
        fetchData()
    }

    override fun onCheckBoxChanged(button: CompoundButton?, isChecked: Boolean, position: Int, view: View?) {
        val data = mAdapter!!.getItem(position)
        toggleSelection(data, view, position)
    }

    /**
     * Does nothing unless the host is MainActivity. The view is animated only when add returns
     * true, but the item is always rebound so that its checked state matches the selection.
     */
    private fun toggleSelection(data: MediaData, view: View?, position: Int) {
        if (activity is MainActivity) {
            if ((activity as MainActivity).add(data.mediaPath!!, data)) {
                (activity as MainActivity).animate(view)
            }
            adapter!!.notifyItemChanged(position)

        }
    }


    /**
     * The result goes to the activity, not this fragment. isSelected is added only when the path
     * is already selected.
     */
    private fun openPreview(data: MediaData) {
        val intent = Intent(activity, ImagePreviewActivity::class.java)
        intent.putExtra("fileuri", data)
        intent.putExtra("Is", data.mediaPath)
        intent.putExtra("isCheckBoxVisibility", true)
        if ((activity as MainActivity?)!!.isPathSelected(data.mediaPath))
            intent.putExtra("isSelected", true)
        activity!!.startActivityForResult(intent, ImagePreviewActivity.requestCode)
    }

    fun getMediaList(): List<MediaData> {
       return mAdapter!!.list

    }

    /**
     * Indices 0 to 4 each pick a sort mode for the adapter's current list and replace that list;
     * any other index leaves the list unchanged.
     */
    fun sortList(sortIndex: Int) {
        var list: List<MediaData>
        when (sortIndex) {
            0 -> {
                // Date Newest First
                list = CollectionSortUtils.sortMediaData(CollectionSortUtils.sortDateDescMode, getMediaList())
                adapter!!.setList(list)
            }
            1 -> {
                // Date Oldest First
                list = CollectionSortUtils.sortMediaData(CollectionSortUtils.sortDateAscMode, getMediaList())
                adapter!!.setList(list)
            }
            2 -> {
                // Name A-Z
                list = CollectionSortUtils.sortMediaData(CollectionSortUtils.sortNameAscMode, getMediaList())
                adapter!!.setList(list)

            }
            3 -> {
                // Name Z-A
                list = CollectionSortUtils.sortMediaData(CollectionSortUtils.sortNameDescMode, getMediaList())
                adapter!!.setList(list)
            }
            4 -> {
                // Size
                list = CollectionSortUtils.sortMediaData(CollectionSortUtils.sortSizeMode, getMediaList())
                adapter!!.setList(list)

            }
        }
    }

    fun clearViewCache() {
        if (viewCache != null) {
            viewCache!!.clear()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()

        clearViewCache()
    }
}
