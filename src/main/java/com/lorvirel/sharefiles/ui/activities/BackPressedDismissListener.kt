/*
 * Dismisses the dialog whose button was clicked, whichever button it was; a null dialog throws.
 */
package com.lorvirel.sharefiles.ui.activities

import android.content.DialogInterface

class BackPressedDismissListener: DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        dialog!!.dismiss()
    }
}
