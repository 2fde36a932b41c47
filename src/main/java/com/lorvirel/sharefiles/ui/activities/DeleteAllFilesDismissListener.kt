/*
 * Dismisses the clicked dialog for any button; the button index is ignored.
 */
package com.lorvirel.sharefiles.ui.activities

import android.content.DialogInterface

class DeleteAllFilesDismissListener: DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, i: Int) {
        dialog!!.dismiss()
    }
}
