/*
 * Click listener that ignores every tap, shared as one single object.
 */
package com.lorvirel.sharefiles.ui.activities

import android.view.View

object NoOpClickListener : View.OnClickListener {
    override fun onClick(view: View) {
     // do nothing
    }
}
