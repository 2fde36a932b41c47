/*
 * Handles a choice in one grid cell's options dialog. It closes the dialog and looks up the entry
 * at the stored position in the fragment's adapter. It then opens the file or shows its details,
 * depending on which index was picked; any other index does nothing.
 */
package com.lorvirel.sharefiles.ui.fragments

import android.content.DialogInterface
import com.lorvirel.sharefiles.beans.BucketEntry
import com.lorvirel.sharefiles.ui.activities.MainActivity
import com.lorvirel.sharefiles.ui.adapters.BucketGridAdapter
import com.lorvirel.sharefiles.utils.FileUtils

class VideosBucketOptionsListener(
    fragment: VideosBucketFragment?,
    private val position: Int
) : DialogInterface.OnClickListener {
    private val fragment: VideosBucketFragment?
    override fun onClick(di: DialogInterface, i: Int) {
        di.dismiss()
        // Dialog item selected:
        val adapter: BucketGridAdapter = fragment!!.adapter!!
        val entry: BucketEntry = adapter.getItem(position)

        if (i == MainActivity.openMode) { // "Open"
            FileUtils.openFile(fragment.activity, entry.url, "*/*")
        } else if (i == MainActivity.allFilter) { // "Details"
            fragment.showFileDetails(entry)
        }
    }

    init {
        this.fragment = fragment
    }
}
