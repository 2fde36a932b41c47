package com.lorvirel.sharefiles.beans

/**
 * All content is composed of Bucket/folders.
 * @bucketId represent id of directory/bucket.
 * @timestamp represent time of directory/bucket.
 * @bucketName represent directory/bucket name.
 * @url represent  path/url of directory/bucket.
 * @itemCount the number of items in the directory/bucket
 */
class BucketEntry(val bucketId: Int,
                  name: String,
                  url: String, isEmpty: Boolean) {

    var url: String? = null

    /**
     * Not set by the constructor; stays 0 until assigned.
     */
    var timestamp: Long = 0

    var bucketName: String

    var itemCount: Int = 0

    init {
        this.bucketName = nullToEmpty(name)
        this.url = url
    }


    /**
     * Only bucketId decides equality, so entries with the same id but another name or url collapse
     * into one in sets and maps.
     */
    override fun equals(obj: Any?): Boolean {
        return if (obj is BucketEntry) this.bucketId == obj.bucketId else false
    }

    override fun hashCode(): Int {
        return this.bucketId
    }

    companion object {

        fun nullToEmpty(x: String?): String {
            return x ?: ""
        }
    }
}
