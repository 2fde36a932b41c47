/*
 * Lists documents gathered by three chained FetchData passes, lets the user re-sort them from a
 * dropdown, and hands picked rows to the hosting MainActivity. The adapter is built in onAttach
 * around the fragment's data list. The views are found and wired in onCreateView, and loading
 * starts in onViewCreated, so each step depends on the one before it. loadAllDocs clears data,
 * each pass appends its results, and the last pass sorts them by title, chooses between the list
 * and the empty message, and sets the count. Dropdown sorting and row selection both work on the
 * adapter's current list.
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
import com.lorvirel.sharefiles.ui.adapters.ListRecyclerAdapter
import com.lorvirel.sharefiles.ui.adapters.SpaceItemDecoration
import com.lorvirel.sharefiles.utils.CacheUtils
import com.lorvirel.sharefiles.utils.CollectionSortUtils
import com.lorvirel.sharefiles.utils.FileUtils
import java.util.Collections

class DocsFragment : Fragment(), ListRecyclerAdapter.OnCheckBoxItemListener {
    /**
     * The FetchData pass started most recently; loadAllDocs checks its status to avoid starting a
     * second chain.
     */
    private var fetchTask: FetchData? = null
    private var mAdapter: ListRecyclerAdapter? = null
    /**
     * Map that onDestroyView empties; nothing in this class assigns it, so it stays null until set
     * from outside.
     */
    var cache: HashMap<String, String?>? = null
    /**
     * Filled by the fetch passes and given to the adapter in onAttach; it is cleared at the start
     * of every load.
     */
    private val data = ArrayList<MediaData>()
    protected var recyclerView: RecyclerView? = null
    private var txt_nodata: TextView? = null
    private var txt_spinner: TextView? = null
    private var progressBar: ProgressBar? = null
    /**
     * Index of the chosen dropdown entry, in the order of the ss array in setupSpinner; it starts
     * at 0.
     */
    private var sortOption = 0
    private var tv_totalFiles: TextView? = null
    /**
     * Makes the sort label open a CustomDropdownDialog and re-sorts the shown list by the entry
     * picked, passing sortOption so the dialog gets the current choice.
     */
    private fun setupSpinner() {
        val ss = arrayOf(
            getString(R.string.recent),
            getString(R.string.oldest),
            getString(R.string.ascending),
            getString(R.string.descending),
            getString(R.string.size)
        )
        txt_spinner!!.setOnClickListener {
            CustomDropdownDialog().show(activity!!, ss, sortOption,
                object : CustomDropdownDialog.OnDropdownItemClick {
                    override fun onItemClick(position: Int) {
                        // The label and sortOption are updated before sorting, so they change even
                        // if no sort branch below matches.
                        txt_spinner!!.text = ss!!.get(position)
                        sortOption = position
                        // Each index maps to the sort mode in the same order as ss, e.g. position
                        // 2 (ascending) uses sortNameAscMode; the sorted result replaces the
                        // adapter's list through setList.
                        if (sortOption == 0) {
                            val list = CollectionSortUtils.sortMediaData(
                                CollectionSortUtils.sortDateDescMode,
                                getMediaList()
                            )
                            mAdapter!!.setList(list)
                        } else if (sortOption == 1) {
                            val list = CollectionSortUtils.sortMediaData(
                                CollectionSortUtils.sortDateAscMode,
                                getMediaList()
                            )
                            mAdapter!!.setList(list)
                        } else if (sortOption == 2) {
                            val list = CollectionSortUtils.sortMediaData(
                                CollectionSortUtils.sortNameAscMode,
                                getMediaList()
                            )
                            mAdapter!!.setList(list)
                        } else if (sortOption == 3) {
                            val list = CollectionSortUtils.sortMediaData(
                                CollectionSortUtils.sortNameDescMode,
                                getMediaList()
                            )
                            mAdapter!!.setList(list)
                        } else if (sortOption == 4) {
                            val list = CollectionSortUtils.sortMediaData(
                                CollectionSortUtils.sortSizeMode,
                                getMediaList()
                            )
                            mAdapter!!.setList(list)
                        }
                    }
                })
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The adapter exists from attach onward, before any view, so getMediaList and the
        // listeners below can use it without a null check.
        mAdapter = ListRecyclerAdapter(activity, data)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        val view: View = inflater.inflate(R.layout.tabdocsfragment, container, false)
        txt_nodata = view.findViewById<View>(R.id.txt_nodata) as TextView
        progressBar = view.findViewById<View>(R.id.progressBar) as ProgressBar
        recyclerView = view.findViewById<View>(R.id.recycler_view) as RecyclerView
        tv_totalFiles = view.findViewById<TextView>(com.evdadex.R.id.tv_totalFiles)
        txt_spinner = view.findViewById<View>(R.id.txt_spinner) as TextView
        val mLayoutManager = LinearLayoutManager(activity!!.applicationContext)
        recyclerView!!.layoutManager = mLayoutManager
        recyclerView!!.itemAnimator = DefaultItemAnimator()
        // The decoration takes MainActivity.allFilterMode as read when this view is created; later
        // changes do not reach it.
        val color: Int = MainActivity.allFilterMode
        recyclerView!!.addItemDecoration(SpaceItemDecoration(color))
        recyclerView!!.adapter = mAdapter
        mAdapter!!.setOnCheckBoxItemListener(this)
        // The adapter reports which child view was tapped: the layout_open area opens the file
        // with its MIME type, and any other area toggles selection.
        mAdapter!!.setOnItemClickListener(AdapterView.OnItemClickListener { adapterView, view, position, rowId ->
            val mediaData = mAdapter!!.getItem(position)
            if (view.id == R.id.layout_open) {
                FileUtils.openFile(activity, mediaData.mediaPath, mediaData.mediaMimeType)
            } else {
                handleSelection(mediaData, view, position)
            }
        })
        // Wired after the views are found, because the click handler dereferences txt_spinner.
        setupSpinner()
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Loading starts once the view exists, since the last pass writes to these views; a
        // recreated view triggers a new load.
        loadAllDocs()
    }

    fun refreshAdapter() {
        // Does nothing before onAttach has created the adapter.
        if (mAdapter != null) mAdapter!!.notifyDataSetChanged()
    }

    /**
     * Returns the adapter's current list, which after a dropdown sort is the sorted list passed to
     * setList; this needs onAttach to have run.
     */
    fun getMediaList(): List<MediaData> {
        return mAdapter!!.getList()
    }

    /**
     * Sorts in place by title using String.compareTo, which is case-sensitive, so "Zeta" sorts
     * before "alpha"; an empty list is left alone.
     */
    private fun sortMediaList(mediaList: MutableList<MediaData>) {
        if (mediaList.size > 0) {
            Collections.sort<MediaData>(
                mediaList,
                Comparator { lhs: MediaData, rhs: MediaData ->
                    lhs.mediaTitle!!.compareTo(rhs.mediaTitle.toString())
                })
        }
    }

    // Documents are fetched in three chained passes; only the last one updates the views.
    fun loadAllDocs() {
        // The pass currently running is tracked, so this returns early while any pass is still
        // running; otherwise the clear below would drop entries it is about to append.
        if (fetchTask != null && fetchTask!!.status != AsyncTask.Status.FINISHED) {
            return
        }
        // Clearing before starting means a reload replaces the old results instead of adding to
        // them.
        data.clear()

        // Each pass reads MainActivity.fromReceivedFiles and MainActivity.filterType when it is
        // created, so a change made while the chain runs affects only the passes not yet created.
        fetchTask = FetchData(activity, MainActivity.fromReceivedFiles, object :
            FetchData.IProgressUpdate {
            override fun update(
                i: Int,
                data: MutableList<MediaData>?,
                str: String?,
                list2: MutableList<MediaData>?
            ) {
                // A pass that ends after the fragment left is dropped, and so are the passes after
                // it. The first two passes append without a null check, so a null result here
                // throws instead of being skipped.
                if (!isAdded) return
                this@DocsFragment.data.addAll(data!!)

                // The second pass is created only after the first delivers its results, and
                // fetchTask is pointed at it so the guard in loadAllDocs keeps seeing a running
                // task.
                FetchData(
                    activity,
                    MainActivity.fromReceivedFiles, object :
                        FetchData.IProgressUpdate {
                        override fun update(
                            i: Int,
                            data: MutableList<MediaData>?,
                            str: String?,
                            list2: MutableList<MediaData>?
                        ) {
                            if (!isAdded) return
                            this@DocsFragment.data.addAll(data!!)

                            FetchData(activity,
                                MainActivity.fromReceivedFiles, object :
                                    FetchData.IProgressUpdate {
                                    override fun update(
                                        i: Int,
                                        data: MutableList<MediaData>?,
                                        str: String?,
                                        list2: MutableList<MediaData>?
                                    ) {
                                        if (!isAdded) return
                                        // When this pass delivers null, nothing below runs, so the
                                        // progress bar stays visible and the count is not set.
                                        if (data != null && this@DocsFragment.data != null) {
                                            this@DocsFragment.data.addAll(data)
                                            // Checked after the append, so the list counts as
                                            // empty only when all three passes together found
                                            // nothing.
                                            if (this@DocsFragment.data.isEmpty()) {
                                                txt_nodata!!.visibility = View.VISIBLE
                                                recyclerView!!.visibility = View.GONE
                                                txt_spinner!!.visibility = View.GONE
                                                tv_totalFiles!!.visibility = View.GONE
                                            } else {
                                                // A non-empty result is sorted by title before the
                                                // adapter is told to redraw.
                                                sortMediaList(this@DocsFragment.data)
                                                txt_nodata!!.visibility = View.GONE
                                                txt_spinner!!.visibility = View.VISIBLE
                                                tv_totalFiles!!.visibility = View.VISIBLE
                                                recyclerView!!.visibility = View.VISIBLE
                                            }
                                            if (CacheUtils.cacheDocs) {
                                                // Keeps one cached row view per document, e.g. 120
                                                // documents give a cache of 120, so scrolling back
                                                // does not rebind rows.
                                                recyclerView!!.setItemViewCacheSize(this@DocsFragment.data.size)
                                            }
                                            mAdapter!!.notifyDataSetChanged()
                                            progressBar!!.visibility = View.GONE
                                            // The count comes from the adapter's list; for example
                                            // passes returning 4, 0 and 6 items show 10.
                                            tv_totalFiles!!.text = String.format(
                                                getString(R.string.total_documents),
                                                getMediaList().size
                                            )
                                        }
                                    }
                                }, MainActivity.filterType
                            ).also { fetchTask = it }.runTask(10)
                        }
                    }, MainActivity.filterType
                ).also { fetchTask = it }.runTask(8)
            }
        }, MainActivity.filterType)
        // The first pass is started only after fetchTask holds it, so a second loadAllDocs call
        // made now returns early.
        fetchTask!!.runTask(7)
    }

    override fun onCheckChanged(buttonView: CompoundButton?, isChecked: Boolean, position: Int, view: View?) {
        // The position refers to the adapter's current order, which after a dropdown sort is the
        // sorted list.
        val mediaData = mAdapter!!.getItem(position)
        // The animation starts from the ticked row's icon, which the adapter passes as view.
        handleSelection(mediaData, view!!, position)
    }

    /**
     * Used for both row taps and checkbox changes, so both paths select an item and redraw its row
     * the same way.
     */
    private fun handleSelection(mediaData: MediaData, view: View, position: Int) {
        Log.e("selected_position", position.toString() + "")
        // Outside a MainActivity nothing happens, and the row is not redrawn either.
        if (activity is MainActivity) {
            // The animation runs only when add returns true, but the row below is redrawn either
            // way; a null mediaPath throws here.
            if ((activity as MainActivity).add(mediaData.mediaPath!!, mediaData)) {
                (activity as MainActivity).animate(view)
            }
            mAdapter!!.notifyItemChanged(position)
        }
    }

    fun clearCache() {
        // Empties the existing map's entries but keeps the map itself.
        if (cache != null) cache!!.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Runs on every view teardown, after the superclass call, so the map starts empty when the
        // view is recreated.
        clearCache()
    }
}
