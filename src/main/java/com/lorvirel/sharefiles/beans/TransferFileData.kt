/*
 * Mutable holder for a transfer's files, count, total size, timestamp, device name and state,
 * reached through getter and setter pairs.
 */
package com.lorvirel.sharefiles.beans

import java.io.File

class TransferFileData {
    private var files: MutableList<File> = ArrayList()

    private var fileCount: Int? = null
    /**
     * Starts at defaultMode (1); the companion's mode holds 2.
     */
    private var state: Int = defaultMode
    private var totalSize: Long? = null
    private var timeInMillis: Long? = null
    private var deviceName: String? = null

    companion object {
        const val defaultMode = 1
        var mode = 2
    }

    fun getFileCount(): Int? {
        return fileCount
    }

    fun setFileCount(fileCount: Int?) {
        this.fileCount = fileCount
    }

    fun getTotalSize(): Long? {
        return totalSize
    }

    fun setTotalSize(totalSize: Long?) {
        this.totalSize = totalSize
    }

    fun getTimeInMillis(): Long? {
        return timeInMillis
    }

    fun setTimeInMillis(timeInMillis: Long?) {
        this.timeInMillis = timeInMillis
    }

    /**
     * Returns the live list, not a copy, so changes made by callers alter this object's files.
     */
    fun getFiles(): MutableList<File> {
        return files
    }

    /**
     * Keeps the caller's list itself, so later edits to that list show through getFiles.
     */
    fun setFiles(files: MutableList<File>) {
        this.files = files
    }

    fun getDeviceName(): String? {
        return deviceName
    }

    fun setDeviceName(deviceName: String?) {
        this.deviceName = deviceName
    }

    fun getState(): Int {
        return state
    }

    fun setState(state: Int) {
        this.state = state
    }
}
