package com.lorvirel.sharefiles.callbacks

interface IBucketClick {
    fun onBucketClick(position: Int, name: String)

    /**
     * These are vars, not constants, so their values can be reassigned.
     */
    companion object {
        var imageType = 1
        var videoType = 2
    }
}
