/*
 * App-wide companion values: a shared-files folder under external storage, a mutable enabled flag
 * and a date pattern.
 */
package com.lorvirel.sharefiles.constants

import android.os.Environment

class AppConstants {

    companion object {

        val globalSharedFilesPath = Environment.getExternalStorageDirectory().toString() + "/PoleShare/GlobalSharedFiles"

        var enabled = true
        var dateFormat:String = "dd/MM/yyyy"
    }
}
