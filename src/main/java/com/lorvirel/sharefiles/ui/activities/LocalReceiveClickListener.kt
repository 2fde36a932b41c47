/*
 * Handles the local-receive choice in the receive dialog by opening ReceiverShareActivity. While
 * isFirstLocalReceive is false, it also opens the local_receive tutorial on top and sets the flag,
 * so that tutorial appears once. It then dismisses the dialog. context, dialog and activity are
 * lateinit and must all be set before a click.
 */
package com.lorvirel.sharefiles.ui.activities

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.view.View

import com.evdadex.share.activity.ReceiverShareActivity
import com.lorvirel.sharefiles.preference.AppPreference

class LocalReceiveClickListener : View.OnClickListener {
    lateinit var context: Context
    lateinit var dialog: Dialog
    lateinit var activity: DashboardActivity

    override fun onClick(view: View) {

        activity.startActivity(Intent(context, ReceiverShareActivity::class.java))
        activity.let {
            val aAppPreference = AppPreference.getInstance(it)
            if (!aAppPreference.isFirstLocalReceive) {
                activity?.startActivity(
                    Intent(
                        context,
                        TutorialsActivity::class.java
                    ).putExtra("isFrom", "local_receive")
                )

                activity?.let {
                    AppPreference.getInstance(
                        it
                    ).isFirstLocalReceive = true
                }
            }
        }
        dialog?.dismiss()

    }
}
