/*
 * Click listener for any view that dismisses the dialog given at construction.
 */
package com.lorvirel.sharefiles.ui.activities

import android.app.Dialog
import android.view.View

class FilterPromptCloseListener(val dialog: Dialog) : View.OnClickListener {
    override fun onClick(v: View?) {
        dialog.dismiss()
    }

}
