/*
 * Holds one file with its name and index; the companion values 1, 2 and 3 label types.
 */
package com.lorvirel.sharefiles.beans

import java.io.File

class ShareFIleModel {
    var file: File? = null
    var fileName: String? = null
    var index = 0
    companion object {
        const val defaultType = 1
        var firstType = 2
        var secondType = 3
    }
}
