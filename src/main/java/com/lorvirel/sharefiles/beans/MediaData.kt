/*
 * Serializable record for one media item, holding its path, type, size, dates, duration and
 * optional contact or app details; every field starts at zero, false or null and is set one at a
 * time.
 */
package com.lorvirel.sharefiles.beans

import android.content.pm.ApplicationInfo
import java.io.Serializable

class MediaData : Serializable {

    var mediaId: Long = 0
    var status: Boolean = false
    var mediaPath: String? = null
    var mediaMimeType: String? = null
    var mediaTitle: String? = null
    var displayName: String? = null
    var artistName: String? = null
    var thumbnailPath: String? = null
    var mediaSize: Long = 0
    var dateAdded: Long = 0
    var duration: Long = 0
    var mediaCoverPath: String? = null
    var contacts: Contacts? = null
    var applicationInfo: ApplicationInfo? = null



    var dateModified: Long = 0


    var mediaType = 0

    /**
     * Joins fields as "name : value" pairs split by commas; thumbnailPath and applicationInfo are
     * left out, and contacts prints via the default toString because Contacts does not override
     * it.
     */
    override fun toString(): String {
        return "status : $status" +
                ",mediaType : $mediaType" +
                ",mediaId : $mediaId" +
                ",mediaMimeType : $mediaMimeType" +
                ",mediaTitle : $mediaTitle" +
                ",mediaPath : $mediaPath" +
                ",artistName : $artistName" +
                ",mediaCoverPath : $mediaCoverPath" +
                ",mediaSize : $mediaSize" +
                ",dateAdded : $dateAdded" +
                ",dateModified : $dateModified" +
                ",duration : $duration" +
                ",displayName : $displayName" +
                ",contacts : $contacts"
    }


}
