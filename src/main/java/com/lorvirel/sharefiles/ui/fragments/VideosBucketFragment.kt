/*
 * Lists the device's video folders in a grid. onAttach builds the adapter over a shared buffer
 * list and requires the host to implement IBucketClick. onCreateView wires up the RecyclerView and
 * the click handlers. onViewCreated then runs init, which queries MediaStore for every video,
 * newest first, and turns the rows into entries, each counted against its folder. This order
 * matters because init needs the views from onCreateView and the adapter from onAttach.
 * VideosBucketOptionsListener calls showFileDetails to show a dialog for one entry.
 */
package com.lorvirel.sharefiles.ui.fragments

import android.content.Context
import android.database.Cursor
import android.os.Bundle
import android.provider.MediaStore
import android.provider.MediaStore.Video
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lorvirel.sharefiles.R
import com.lorvirel.sharefiles.beans.BucketEntry
import com.lorvirel.sharefiles.callbacks.IBucketClick
import com.lorvirel.sharefiles.constants.DataManager
import com.lorvirel.sharefiles.ui.activities.MainActivity
import com.lorvirel.sharefiles.ui.adapters.BucketGridAdapter
import com.lorvirel.sharefiles.ui.adapters.SpaceItemDecoration
import com.lorvirel.sharefiles.utils.CacheUtils
import com.lorvirel.sharefiles.utils.FileUtils
import java.io.File

class VideosBucketFragment : Fragment() {
    var bucketClickListener: IBucketClick? = null
    var adapter: BucketGridAdapter? = null

    lateinit var progressBar: ProgressBar
    lateinit var txt_nodata: TextView
    lateinit var recyclerView: RecyclerView

    private val columnCount = 3
    /**
     * The same list instance goes to the adapter in onAttach and again to updateEntries in init;
     * init only appends to it.
     */
    private val buffer = ArrayList<BucketEntry>()
    /**
     * Counts the rows whose bucket id matches by running a second MediaStore query and reading the
     * cursor's row count. It returns 0 if the query returns null or throws. For example, bucketId
     * 42 gives the selection BUCKET_ID = "42", and a 7-row cursor yields 7.
     */
    private fun countVideosInBucket(bucketId: Int): Int {
        var count = 0
        var cursor: Cursor? = null
        try {
            val selection = Video.Media.BUCKET_ID + " = \"" + bucketId + "\""
            val projection = arrayOf(
                MediaStore.Video.Media.DATA,
                Video.Media.BUCKET_ID
            )

            // The cursor is kept in the outer variable so the finally block can close it even when
            // reading the count throws.
            activity!!.contentResolver.query(
                Video.Media.EXTERNAL_CONTENT_URI,
                projection,
                selection,
                null,
                null
            )?.also { cursor = it }?.apply {
                count = cursor?.count ?: 0
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            cursor?.close()
        }
        return count
    }

    /**
     * Runs from onViewCreated on the main thread, and each new entry triggers its own counting
     * query.
     */
    private fun init() {
        val cursor = activity!!.contentResolver.query(
            Video.Media.EXTERNAL_CONTENT_URI,
            DataManager.videoColumns,
            null,
            null,
            Video.Media.DATE_TAKEN + " DESC"
        )

        try {
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    // url is the video file's own path from the DATA column; its parent directory
                    // is the folder tested below.
                    var entry = BucketEntry(
                        cursor.getInt(cursor.getColumnIndex(Video.Media.BUCKET_ID)),
                        cursor.getString(cursor.getColumnIndex(Video.Media.BUCKET_DISPLAY_NAME)),
                        cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA)),
                        false
                    )
                    // DATE_ADDED is in seconds, so multiplying by 1000 gives milliseconds; for
                    // example, 1,600,000,000 becomes 1,600,000,000,000.
                    entry.timestamp =
                        cursor.getLong(cursor.getColumnIndex(Video.Media.DATE_ADDED)) * 1000
                    // contains relies on BucketEntry's equality, so the count query and the add
                    // run only for entries not already in the buffer.
                    if (!buffer.contains(entry)) {
                        // itemCount holds the bucket's video count.
                        entry.itemCount = countVideosInBucket(entry.bucketId)
                        // Entries whose folder no longer exists on disk are dropped; parentFile!!
                        // throws for a path that has no parent directory.
                        if (File(entry.url).parentFile!!.exists()) {
                            buffer.add(entry)
                        }
                    }
                }
            }

            // With no rows, the adapter is not updated and the no-data text is shown.
            if (cursor != null && cursor.count > 0) {
                // When caching is on, the view cache is sized to hold every entry, so cells that
                // scroll off are kept rather than rebound.
                if (CacheUtils.cacheVideoBuckets) {
                    recyclerView.setItemViewCacheSize(buffer.size)
                }
                adapter!!.updateEntries(buffer)
                progressBar.visibility = View.GONE
            } else {
                progressBar.visibility = View.GONE
                txt_nodata.visibility = View.VISIBLE
            }
        } finally {
            // Closing here releases the cursor even if a column lookup or a count query throws.
            cursor?.close()
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The adapter is built here so it exists before onCreateView attaches it and before init
        // updates it.
        adapter = BucketGridAdapter(activity!!, 0, buffer, true)
        adapter!!.setVideosBucketFragment(this)
        // Rethrowing with a message names the host that lacks the interface, so the failure
        // happens at attach time.
        bucketClickListener = try {
            context as IBucketClick
        } catch (e: ClassCastException) {
            throw ClassCastException("$context must implement IBucketClick")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view: View = inflater.inflate(R.layout.tabfragment, container, false)
        recyclerView = view.findViewById(R.id.recycler_view) as RecyclerView
        progressBar = view.findViewById(R.id.progressBar) as ProgressBar
        txt_nodata = view.findViewById(R.id.txt_nodata) as TextView
        recyclerView.setLayoutManager(
            GridLayoutManager(
                activity!!.applicationContext,
                MainActivity.globalFilter
            )
        )
        recyclerView.setItemAnimator(DefaultItemAnimator())
        // setHasFixedSize tells RecyclerView that adapter changes don't alter its own size, which
        // lets it skip a relayout.
        recyclerView.setHasFixedSize(true)
        recyclerView.addItemDecoration(
            SpaceItemDecoration(MainActivity.allFilterMode)
        )
        recyclerView.setAdapter(adapter)
        // Returns true for every long click.
        adapter!!.setOnItemLongClickListener { adapterView, view, i, l -> true }
        // A tap reports the folder name, with the video type, to the host listener captured in
        // onAttach.
        adapter!!.setOnItemClickListener { parent, view, position, id ->
            val entry = adapter!!.getItem(position)
            bucketClickListener?.onBucketClick(IBucketClick.videoType, entry.bucketName)
        }
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        init()
    }

    /**
     * The dialog's title is the file name, and its message holds the size, path and modified date
     * separated by blank lines; the OK button has no listener, so it only closes the dialog.
     */
    fun showFileDetails(entry: BucketEntry) {
        val file = File(entry.url)
        val title = file.name
        var message: String = getString(R.string.size_s,
            FileUtils.formatFileSize(file)
        ) + "\n\n"
        message += getString(R.string.path_s, entry.url) + "\n\n"
        message += getString(R.string.date_s, FileUtils.formatDate(file.lastModified())) + "\n"
        AlertDialog.Builder(activity!!)
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton(android.R.string.ok, null)
            .show()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
