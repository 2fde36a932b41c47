package com.lorvirel.sharefiles.utils

/**
 * All flags are read-only and false, so music and search always return false.
 */
object CacheUtils {
    @JvmField val MUSIC = false
    @JvmField val SEARCH: Boolean = false
    val cacheFlagA =  false
    val cacheFlagW: Boolean = false
    val cacheFlagX = false
    val cacheFlagY  = false
    val cacheFlagZ = false

    val music: Boolean
        get() {
            return MUSIC
        }

    val search: Boolean
        get() {
            return SEARCH
        }
}
