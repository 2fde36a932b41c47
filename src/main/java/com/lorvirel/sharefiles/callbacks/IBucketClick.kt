/*
 * Click callback for a bucket; mediaType is compared with imageType or videoType.
 */
package com.lorvirel.sharefiles.callbacks

interface IBucketClick {
    fun onBucketClick(mediaType: Int, bucketName: String)

    companion object {
        var imageType = 1
        var videoType = 2
    }
}
