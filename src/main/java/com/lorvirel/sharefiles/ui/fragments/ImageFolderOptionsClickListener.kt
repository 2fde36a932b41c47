/*
 * Handles a pick in an image folder's options dialog: it closes the dialog, then opens the entry's
 * file with any MIME type or shows its info dialog. fragment and position must be set before any
 * click.
 */
package com.lorvirel.sharefiles.ui.fragments

import android.content.DialogInterface

import com.lorvirel.sharefiles.ui.activities.MainActivity
import com.lorvirel.sharefiles.utils.FileUtils

class ImageFolderOptionsClickListener : DialogInterface.OnClickListener {
    lateinit var fragment: ImageFolderFragment
    var position: Int = 0

    override fun onClick(di: DialogInterface, `val`: Int) {
        di.dismiss()
        val item = fragment!!.mAdapter!!.getItem(position)
        // Indices that match neither MainActivity constant only close the dialog.
        if (`val` == MainActivity.openMode) {
            FileUtils.openFile(fragment!!.activity, item.url, "*/*")
        }else if (`val` == MainActivity.allFilter) {
           fragment!!.showInfoDialog(item)
        }
    }

}
