/*
 * Shows a grid of videos that FetchData loads in the background, and lets the user open them in a
 * player or add them to MainActivity's selection. onAttach builds a GridRecyclerAdapter over data
 * and stores it in a companion field, so the adapter is shared across instances and reachable from
 * static callers such as ShowOptionsClickListener. onCreateView wires the RecyclerView and the
 * click and checkbox listeners. onViewCreated then calls loadVideos, whose callback replaces the
 * adapter list and toggles the empty-state text. sortVideos reorders whatever list the adapter
 * currently holds.
 */
package com.lorvirel.sharefiles.ui.fragments

import android.content.Context
import android.content.Intent
import android.os.AsyncTask
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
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
import com.lorvirel.sharefiles.ui.activities.MainActivity
import com.lorvirel.sharefiles.ui.activities.VideoPlayerActivity
import com.lorvirel.sharefiles.ui.adapters.GridRecyclerAdapter
import com.lorvirel.sharefiles.ui.adapters.SpaceItemDecoration
import com.lorvirel.sharefiles.utils.CacheUtils
import com.lorvirel.sharefiles.utils.CollectionSortUtils

/**
 * When fileSizeCallBack is given, it receives the number of videos each time a fetch reports
 * results.
 */
class VideosFileFragment(val fileSizeCallBack: FileSizeCallBack? = null) : Fragment(), GridRecyclerAdapter.OnCheckBoxItemListener {
    /**
     * Set from the fragment arguments in onCreateView; when true, loadVideos uses fetch mode 16
     * instead of 3.
     */
    private var loadBucket = false
    private var txt_nodata: TextView? = null
    private var progressBar: ProgressBar? = null
    private var recyclerView: RecyclerView? = null
    /**
     * The first list handed to the adapter in onAttach; later results are passed to setList rather
     * than added here.
     */
    val data = ArrayList<MediaData>()

    /**
     * Throws while no shared adapter is set, that is, before any attach or after the owning
     * fragment detaches.
     */
    val mediaList: List<MediaData>
        get() = mAdapter!!.list

    fun getAdapter(): GridRecyclerAdapter? {
        return mAdapter
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Each attach replaces the shared adapter, so the most recently attached instance owns it;
        // fragment records that owner for the check in onDetach.
        mAdapter = GridRecyclerAdapter(activity, data)
        mAdapter!!.fragment = this
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val bundle = this.arguments
        if (bundle != null) {
            // Without arguments, loadBucket stays false.
            loadBucket = bundle.getBoolean(VideosFragment.loadBucketKey)
        }
        val rootView = inflater.inflate(R.layout.tabfragment, container, false)
        recyclerView = rootView
                .findViewById(R.id.recycler_view)
        progressBar = rootView
                .findViewById(R.id.progressBar)
        txt_nodata = rootView
                .findViewById(R.id.txt_nodata)
        // The grid span count comes from MainActivity.localFilter.
        val layoutManager: RecyclerView.LayoutManager = GridLayoutManager(activity!!.applicationContext, MainActivity.localFilter)

        recyclerView!!.layoutManager = layoutManager
        recyclerView!!.itemAnimator = DefaultItemAnimator()
        recyclerView!!.setHasFixedSize(true)
        recyclerView!!
                .addItemDecoration(SpaceItemDecoration(MainActivity.allFilterMode))
        recyclerView!!.adapter = mAdapter
        mAdapter!!.setOnCheckBoxItemListener(this)
        // A click on the preview area opens the player; a click on any other view of the item goes
        // through the same selection path as the checkbox.
        mAdapter!!.setOnItemClickListener(object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, clicked: View, position: Int, id: Long) {
                val data = mAdapter!!.getItem(position)
                if (clicked.id == R.id.layout_preview) {
                    val intentfile: Intent
                    intentfile = Intent(activity, VideoPlayerActivity::class.java)
                    intentfile.putExtra("boolean_videogallery", true)
                    intentfile.putExtra("timedate", data.dateModified.toString())
                    intentfile.putExtra("video", data)
                    intentfile.putExtra("isCheckBoxVisibility", true)

                    // Assumes the host is MainActivity; isSelected tells the player that this path
                    // is already selected.
                    if ((activity as MainActivity?)!!.isPathSelected(data.mediaPath)) {
                        intentfile.putExtra("isSelected", true)
                    }

                    // Started from the activity rather than the fragment, so the result arrives in
                    // the activity's onActivityResult under the shared request code.
                    activity!!.startActivityForResult(intentfile, VideoPlayerActivity.getSharedRequestCode())
                } else {
                    selectItemFor(data, clicked, position)
                }
            }
        })
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        loadVideos()
    }

    fun notifyAdapter() {
        if (mAdapter != null) {
            mAdapter!!.notifyDataSetChanged()
        }
    }

    var cache: HashMap<*, *>? = null
    var fetchTask: FetchData? = null
    fun loadVideos() {
        // Returns early while an earlier fetch is pending or running, so repeated calls never
        // start parallel loads.
        if (fetchTask != null && fetchTask!!.status != AsyncTask.Status.FINISHED) {
            return
        }
        fetchTask = FetchData(activity, MainActivity.fromReceivedFiles, object : FetchData.IProgressUpdate {
            override fun update(size: Int, data: List<MediaData>?, targetPath: String?, filesNotExtractableList: List<MediaData>?) {

                // The callback can arrive after the fragment has been removed; views and getString
                // are unusable then, so the results are dropped.
                if (!isAdded) {
                    return
                }
                // An empty result shows the no-videos message and hides the grid; a null list
                // throws here.
                if (data!!.size == 0) {
                    txt_nodata!!.visibility = View.VISIBLE
                    txt_nodata!!.text = getString(R.string.no_videos_found)
                    recyclerView!!.visibility = View.GONE
                } else {
                    txt_nodata!!.visibility = View.GONE
                    recyclerView!!.visibility = View.VISIBLE
                }
                fileSizeCallBack?.onSizeReceived(data.size)
                if (CacheUtils.cacheVideos) {
                    // With video caching on, the view cache grows to hold every item; for example,
                    // 40 results keep 40 item views instead of rebinding them on scroll.
                    recyclerView!!.setItemViewCacheSize(data.size)
                }
                mAdapter!!.setList(data)
                progressBar!!.visibility = View.GONE
            }
        }, MainActivity.filterType)
        // The fetch mode depends on the flag passed in the fragment arguments
        var mode = 3
        // For example, with loadBucket false this ends in runTask(3).
        if (loadBucket) {
            mode = 16
        }
        fetchTask!!.runTask(mode)
    }

    /**
     * Maps sortMode values 0 to 4 to date descending, date ascending, name ascending, name
     * descending and size order, then sets the sorted list back on the adapter; any other value
     * leaves the list unchanged.
     */
    fun sortVideos(sortMode: Int) {
        if (sortMode == 0) {
            val list = CollectionSortUtils.sortMediaData(CollectionSortUtils.sortDateDescMode, mediaList)
            mAdapter!!.setList(list)
        } else if (sortMode == 1) {
            val list = CollectionSortUtils.sortMediaData(CollectionSortUtils.sortDateAscMode, mediaList)
            mAdapter!!.setList(list)
        } else if (sortMode == 2) {
            val list = CollectionSortUtils.sortMediaData(CollectionSortUtils.sortNameAscMode, mediaList)

            mAdapter!!.setList(list)
        } else if (sortMode == 3) {
            val list = CollectionSortUtils.sortMediaData(CollectionSortUtils.sortNameDescMode, mediaList)
            mAdapter!!.setList(list)
        } else if (sortMode == 4) {
            val list = CollectionSortUtils.sortMediaData(CollectionSortUtils.sortSizeMode, mediaList)
            mAdapter!!.setList(list)
        }
    }


    /**
     * Acts only when the host is MainActivity. The view animates only when add returns true, and
     * the item is rebound either way so that its row reflects MainActivity's state. A null
     * mediaPath throws.
     */
    private fun selectItemFor(data: MediaData, view: View?, position: Int) {
        if (activity is MainActivity) {
            val mainActivity = activity as MainActivity
            if (mainActivity.add(data.mediaPath!!, data)) {
                mainActivity.animate(view)
            }
            mAdapter!!.notifyItemChanged(position)
        }
    }

    /**
     * Whether the item ends up selected is decided by MainActivity.add, not by isChecked.
     */
    override fun onCheckBoxChanged(buttonView: CompoundButton?, isChecked: Boolean, position: Int, view: View?) {
        val data = mAdapter!!.getItem(position)
        selectItemFor(data, view, position)
    }

    fun clearCache() {
        if (cache != null) {
            cache!!.clear()
        }
    }

    /**
     * Empties the cache when the view is destroyed, even though the fragment instance may remain.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        clearCache()
    }

    override fun onDetach() {
        super.onDetach()
        // Another instance may have attached since and replaced the shared adapter; the adapter is
        // cleared only when this instance still owns it, so that other instance keeps working.
        if (mAdapter?.fragment === this) {
            mAdapter = null
        }
    }

    companion object {
        /**
         * Shared by all instances and by static callers; null before any attach and after the
         * owning fragment detaches.
         */
        private var mAdapter: GridRecyclerAdapter? = null

        fun getGridAdapter(): GridRecyclerAdapter? {
            return mAdapter
        }

        /**
         * Does nothing while no fragment owns an adapter.
         */
        fun notifyAdapterChanged() {
            if (mAdapter != null) {
                mAdapter!!.notifyDataSetChanged()
            }
        }
    }
}
