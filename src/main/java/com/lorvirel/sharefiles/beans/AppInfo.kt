package com.lorvirel.sharefiles.beans

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import com.lorvirel.sharefiles.utils.FileUtils
import com.lorvirel.sharefiles.utils.Utility
import java.io.Serializable

/**
 * AppInfo Class define all the useful information about package
 * @property packageName represent Package name of the app.
 * @property appIcon represent Drawable Object of icon.
 * @property appBitmap represent Bitmap Object of icon.
 * @property appName represent App's name.
 * @property appVersion represent Version of an app.
 * @property size represent size of the application.
 * @property selected keep the state of the app (selected or not)
 */
class AppInfo(val packageName: String) : Serializable {
    /**
     * Separate from sizeBytes; assigning this does not update sizeText.
     */
    var size: Long = 0
    var appVersion: Int = 0
    private var permissions: Array<String?>? = null
    private var permissionsHash: StringBuffer = StringBuffer("")
    var appName: String? = ""
    var appBitmap: Bitmap? = null
    var appIcon: Drawable? = null
    var selected: Boolean = false
    var sizeText: String? = ""
        internal set
    var sizeBytes: Long = 0
        /**
         * Every assignment also refreshes sizeText, so the two stay in step. Code outside the
         * module can only read them.
         */
        internal set(size) {
            field = size
            sizeText = FileUtils.formatSize(size)
        }
    var path: String? = ""
    var isHidden: Boolean = false
    var isChecked: Boolean = false
    var isEnabled: Boolean = false
    var isShared: Boolean = false
    /**
     * True for an app that came with the phone; such apps are listed apart, under "System apps".
     */
    var mobilePhoneApp: Boolean = false

    // Returns the hashed permissions, not the raw permission array
    fun getPermissions(): StringBuffer {
        // The same buffer object is returned, so changes made by the caller show up in this
        // AppInfo.
        return permissionsHash
    }

    /**
     * A null array returns early and leaves the earlier permissions and hash untouched.
     */
    fun setPermissions(permissions: Array<String>?) {
        if (permissions == null)
            return
        this.permissions = arrayOfNulls(permissions.size)
        permissionsHash = Utility.joinWithHash(permissions)
    }

    /**
     * These are var, so a change is seen by every user of AppInfo in the process.
     */
    companion object {
        var textFileSuffix = ".text"
        var packageNameKey = "package_name"
        var appNameKey = "app_name"
        var versionCodeKey = "version_code"
        var appSizeKey = "app_size"
        var appPermissionsKey = "app_permissions"
        var appInstalledKey = "app_installed"
    }
}
