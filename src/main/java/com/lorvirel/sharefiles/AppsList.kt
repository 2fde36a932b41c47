package com.lorvirel.sharefiles

import android.content.Context
import com.lorvirel.sharefiles.beans.AppInfo
import com.lorvirel.sharefiles.beans.MediaData
import com.lorvirel.sharefiles.constants.MediaConstants
import java.io.File

/**
 * The installed apps last listed by the Apps tab, as MediaData items, so the search screen can
 * match them by name without reading the package manager again.
 */
class AppsList {

    /**
     * Replaced as a whole by saveApps, so a reader keeps a complete list while it iterates.
     */
    var applicationInfoList: List<MediaData> = ArrayList()
        private set

    fun saveApps(context: Context, apps: List<AppInfo>) {
        val list = ArrayList<MediaData>()
        for (app in apps) {
            val data = MediaData()
            data.mediaType = MediaConstants.typeApps
            data.mediaTitle = app.appName
            data.mediaPath = app.path
            data.mediaMimeType = "application/vnd.android.package-archive"
            val file = File(app.path ?: "")
            data.mediaSize = file.length()
            data.dateAdded = file.lastModified()
            // The package name goes in thumbnailPath, as FetchData does for apps.
            data.thumbnailPath = app.packageName
            data.applicationInfo = try {
                context.packageManager.getApplicationInfo(app.packageName, 0)
            } catch (e: Exception) {
                null
            }
            list.add(data)
        }
        applicationInfoList = list
    }

    companion object {
        val instance = AppsList()
    }
}
