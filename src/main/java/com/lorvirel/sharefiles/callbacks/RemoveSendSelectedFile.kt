/*
 * Callback for a removed send file that also carries a dialog removal callback.
 */
package com.lorvirel.sharefiles.callbacks

interface RemoveSendSelectedFile {
    fun onSendFileRemoved(
        obj: Any?,
        dialogFile: RemoveShareSelectedDialogFile?
    )
}
