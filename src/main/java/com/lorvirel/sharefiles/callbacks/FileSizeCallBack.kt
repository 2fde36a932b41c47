/*
 * Callback that reports a size to a listener as an Int.
 */
package com.lorvirel.sharefiles.callbacks

interface FileSizeCallBack {
    fun onSizeReceived(size: Int)
}
