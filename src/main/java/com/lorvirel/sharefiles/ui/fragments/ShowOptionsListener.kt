/*
 * Dismisses the dialog, then looks up the shared adapter's item at position.
 */
package com.lorvirel.sharefiles.ui.fragments

import android.content.DialogInterface

class ShowOptionsListener : DialogInterface.OnClickListener {
var position = 0
    override fun onClick(di: DialogInterface, which: Int) {
            di.dismiss()
        ImageFileFragment.adapter!!.getItem(position)
           }
}
