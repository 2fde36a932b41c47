/*
 * Dismisses the clicked dialog for any button; the index is ignored.
 */
package com.lorvirel.sharefiles.ui.activities

import android.content.DialogInterface

class DeleteSegmentDismissListener: DialogInterface.OnClickListener{
    override fun onClick(dialog: DialogInterface?, i: Int) {
        dialog!!.dismiss()
    }
}
