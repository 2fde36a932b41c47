/*
 * Shows the device's image folders as a grid and passes taps on a folder to the hosting activity.
 * onAttach creates the adapter over the shared buffer list and requires the context to implement
 * IBucketClick. onCreateView then links the grid views to that adapter. onViewCreated runs init,
 * which fills the buffer from the media store and hands it to the adapter. This order matters:
 * init needs both the adapter from onAttach and the views from onCreateView.
 */
package com.lorvirel.sharefiles.ui.fragments

import android.content.Context
import android.database.Cursor
import android.os.Bundle
import android.provider.MediaStore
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

class ImageFolderFragment : Fragment() {

    internal var mAdapter: BucketGridAdapter? = null
    private var cache: HashMap<Any, Any>? = null
    /**
     * The adapter is built over this same list in onAttach and gets it again from updateEntries;
     * nothing here empties it.
     */
    private val buffer = ArrayList<BucketEntry>()
    private var bucketClickListener: com.lorvirel.sharefiles.callbacks.IBucketClick? = null
    lateinit var progressBar: ProgressBar
    lateinit var txt_nodata: TextView
    lateinit var recyclerView: RecyclerView



    // Number of images in the given bucket; 0 when the query fails.
    private fun countImages(bucketId: Int): Int {
        var count = 0
        var actualCursor: Cursor? = null
        try {
            // bucketId is an Int, so only its digits and an optional minus sign enter the quoted
            // selection; only the row count of the result is used.
            val selection = (MediaStore.Images.Media.BUCKET_ID + " = \"" + bucketId + "\"")

            actualCursor = activity!!.contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, arrayOf(MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_ID), selection, null, null)

            if (actualCursor != null) {
                count = actualCursor.count
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            // Runs on both success and failure, so a cursor opened before an exception is still
            // closed.
            actualCursor?.close()
        }

        return count
    }


    // Collects one entry per image bucket, newest first, and hands them to the adapter.
    private fun init() {

        var cursor: Cursor? = null
        cursor = activity!!.contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, DataManager.imageColumns, null, null, MediaStore.Images.Media.DATE_TAKEN + " DESC")

        try {
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    val bucketId = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_ID))
                    val bucketName = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME))


                    // The Video and Images DATA constants both come from MediaColumns.DATA, so
                    // this reads the image's file path.
                    val data = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA))
                    val object1 = BucketEntry(bucketId, bucketName, data, false)
                    // DATE_ADDED is in seconds and the timestamp is kept in milliseconds, e.g.
                    // 1,500 becomes 1,500,000.
                    object1.timestamp = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.DATE_ADDED)) * 1000

                    // countImages runs its own query, so it is called only for entries the buffer
                    // does not already contain, not once per row.
                    if (!buffer.contains(object1)) {
                        object1.itemCount = countImages(object1.bucketId)

                        val parnent = File(object1.url).parentFile

                        // Entries whose image folder no longer exists on disk are left out of the
                        // grid.
                        if (parnent.exists())
                            buffer.add(object1)
                    }
                }
            }
            // A null cursor leaves the progress bar showing. The test below uses the raw row
            // count, so rows that were all filtered out still take the adapter branch.
            if (cursor != null) {
                // With zero rows, the adapter is not updated and the no-data text replaces the progress bar.
                if (cursor.count > 0) {
                    if (CacheUtils.cacheImageFolders) {
                        // Keeps one cached view per folder so scrolling back does not rebind them.
                        recyclerView.setItemViewCacheSize(buffer.size)
                    }
                    mAdapter!!.updateEntries(buffer)

                    progressBar.visibility = View.GONE

                } else {
                    progressBar.visibility = View.GONE
                    txt_nodata.visibility = View.VISIBLE
                }
            }
        } finally {
            cursor?.close()
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The adapter is created here, before any views exist, so onCreateView can attach it.
        mAdapter = BucketGridAdapter(activity!!, 0, buffer, false)
        // A host that does not implement IBucketClick fails at attach time, with the context named
        // in the message.
        bucketClickListener = try {
            context as com.lorvirel.sharefiles.callbacks.IBucketClick
        } catch (e: ClassCastException) {
            throw ClassCastException(context.toString() + " must implement IBucketClick")
        }

    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        var window = inflater.inflate(R.layout.tabfragment, container, false)
        recyclerView = window.findViewById<View>(R.id.recycler_view) as RecyclerView

        progressBar = window.findViewById<View>(R.id.progressBar) as ProgressBar
        txt_nodata = window.findViewById<View>(R.id.txt_nodata) as TextView

        // The grid's column count is taken from MainActivity.globalFilter.
        val layoutManager = GridLayoutManager(activity!!.applicationContext, MainActivity.globalFilter)

        recyclerView.layoutManager = layoutManager
        recyclerView.itemAnimator = DefaultItemAnimator()

        recyclerView.setHasFixedSize(true)
        recyclerView.addItemDecoration(SpaceItemDecoration(MainActivity.allFilterMode))

        recyclerView.adapter = mAdapter
        // Long clicks are consumed without doing anything.
        mAdapter!!.setOnItemLongClickListener { parent, view, position, id ->

            true
        }


        // The host receives the image type and the bucket's display name, not its id.
        mAdapter!!.setOnItemClickListener { parent, view, position, id ->
            val item = mAdapter!!.getItem(position)
            if (bucketClickListener != null) {
                bucketClickListener!!.onBucketClick(IBucketClick.imageType, item.bucketName)

            }
        }

        return window

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        init()


    }


    /**
     * The url is a single image's path, so the size and date shown are that file's, not the whole
     * folder's.
     */
    internal fun showInfoDialog(item: BucketEntry) {
        val sb = StringBuilder()
        val f = File(item.url)
        val filename = f.name
        sb.append(getString(R.string.size_s, FileUtils.formatFileSize(f))).append("\n\n")
                .append(getString(R.string.path_s, item.url)).append("\n\n")
                .append(getString(R.string.date_s, FileUtils.formatDate(f.lastModified()))).append("\n")

        AlertDialog.Builder(activity!!)
                .setTitle(filename)
                .setMessage(sb)
                .setPositiveButton(android.R.string.ok, null)
                .show()
    }
    fun clearCache() {
        if (cache != null) {
            cache!!.clear()
        }
    }
    override fun onDestroyView() {
        super.onDestroyView()
        // Empties the map when the view goes away; a null map is left as it is.
        clearCache()
    }



}
