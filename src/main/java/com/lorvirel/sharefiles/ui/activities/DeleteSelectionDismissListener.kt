/*
 * Dismisses the clicked dialog whichever button was pressed; a null dialog throws.
 */
package com.lorvirel.sharefiles.ui.activities

import android.content.DialogInterface

class DeleteSelectionDismissListener: DialogInterface.OnClickListener {
    override fun onClick(dualog: DialogInterface?, i: Int) {
        dualog!!.dismiss()
    }
}
