/*
 * Holds a mutable list of files with a retry counter that starts at one.
 */
package com.galrifen.globalshare.beans

import java.io.File

class TransferFileData {
    companion object {
        const val MAX_FILES = 1
        val fileLimit = 2
    }

    @JvmField
    var files: MutableList<File> = mutableListOf<File>()

    @JvmField
    var retryCount: Int = 1
}
