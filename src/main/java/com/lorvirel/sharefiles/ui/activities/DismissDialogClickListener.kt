/*
 * Closes the dialog assigned to its lateinit dialog property when the view is tapped.
 */
package com.lorvirel.sharefiles.ui.activities

import android.app.Dialog
import android.view.View

class DismissDialogClickListener : View.OnClickListener {
    lateinit var dialog: Dialog

    override fun onClick(view: View) {
        dialog?.dismiss()
    }
}
