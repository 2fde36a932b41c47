/*
 * Mutable holder of downloaded media details; every field starts null until set.
 */
package com.lorvirel.sharefiles.beans

class MediaDownloadUpdate {
    var fileSize: Long? = null
    var duration: Long? = null
    var mediaType: Int? = null

    var title: String? = null
    var mediaPath: String? = null

    var contacts: Contacts? = null
}
