/*
 * Callback for a file removed in a dialog, given the object and an Int.
 */
package com.lorvirel.sharefiles.callbacks

interface RemoveShareSelectedDialogFile {
    fun onDialogFileRemoved(obj: Any, i: Int)
}
