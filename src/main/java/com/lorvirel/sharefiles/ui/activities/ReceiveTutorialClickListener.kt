/*
 * Opens TutorialsActivity from the dashboard with isFrom set to "receive"; context and activity
 * are lateinit and must be set before a tap.
 */
package com.lorvirel.sharefiles.ui.activities

import android.content.Context
import android.content.Intent
import android.view.View

class ReceiveTutorialClickListener : View.OnClickListener {
    lateinit var context: Context
    lateinit var activity: DashboardActivity

    override fun onClick(view: View) {
        activity?.startActivity(
            Intent(
                context,
                TutorialsActivity::class.java
            ).putExtra("isFrom", "receive")
        )
    }
}
