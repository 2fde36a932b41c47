/*
 * Provides a list-view configuration hook that takes a view and an activity and changes nothing.
 */
package com.lorvirel.sharefiles.utils

import android.app.Activity
import android.widget.AbsListView

object ListViewUtils {
        fun configureListView(listView: AbsListView, activity: Activity) {
            // No configuration is applied
        }

}
