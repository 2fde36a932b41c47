/*
 * Holds app-wide settings in a companion object: a mutable enabled flag, a date pattern, and the
 * shared-files folder path built from external storage.
 */
package com.lorvirel.sharefiles.utils

import android.os.Environment

class AppConstants {
    companion object {
        @JvmField var isEnabled = true
        const val dateFormat = "dd/MM/yyyy"
        @JvmField val globalSharedFilesPath = Environment.getExternalStorageDirectory().toString() +"/"+ "PoleShare" +"/"+ "GlobalSharedFiles"


    }
}
