/*
 * Dismisses the dialog, then reads the item at position from the shared grid adapter, which must
 * already be set.
 */
package com.lorvirel.sharefiles.ui.fragments

import android.content.DialogInterface

class ShowOptionsClickListener : DialogInterface.OnClickListener {
    var position = 0
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
        VideosFileFragment.getGridAdapter()!!.getItem(position)
    }


}
