package com.lorvirel.sharefiles

import com.downloader.PRDownloader
import com.evdadex.share.ShareAllApplication
import com.lorvirel.sharefiles.preference.AppPreferences

/**
 * The app's Application. ShareAllApplication (the nearby-share module) sets its own statics,
 * the display size and the StrictMode VM policy; this adds what the com.lorvirel screens read.
 */
class SendAnywhereApplication : ShareAllApplication() {

    private var browserPreferences: AppPreferences? = null
    private var fileIconResolver: FileIconResolver? = null

    override fun onCreate() {
        super.onCreate()
        // Screen width in pixels at start-up, as ShareAllApplication measured it.
        Companion.width = ShareAllApplication.width
        PRDownloader.initialize(this)
    }

    /**
     * Read from the settings file on first use.
     */
    fun getAppPreferences(): AppPreferences {
        if (browserPreferences == null) {
            browserPreferences = AppPreferences.loadPreferences(this)
        }
        return browserPreferences!!
    }

    fun getFileIconResolver(): FileIconResolver {
        if (fileIconResolver == null) {
            fileIconResolver = FileIconResolver(this)
        }
        return fileIconResolver!!
    }

    companion object {
        var width: Int = 0
    }
}
