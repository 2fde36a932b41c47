/*
 * Exposes fixed caching switches, all false; music and search are getters that return the JvmField
 * MUSIC and SEARCH values.
 */
package com.lorvirel.sharefiles.utils

object CacheUtils {
    @JvmField val MUSIC = false
    @JvmField val SEARCH: Boolean = false
    val cacheDocs =  false
    val cacheImageFolders: Boolean = false
    val cacheImages = false
    val cacheVideoBuckets  = false
    val cacheVideos = false

    val music: Boolean
        get() {
            return MUSIC
        }

    val search: Boolean
        get() {
            return SEARCH
        }
}
