/*
 * Keeps one row per package in the apps table. getAppInfo serves that row while its version code
 * matches the package; otherwise it rebuilds the row through toAppInfo and writes it back through
 * saveApp. findAppInfo returns any cached row without checking the version and falls back to
 * toAppInfo without writing. The permission list is stored as getPermissions().toString() and read
 * back by splitting on '#'. getInstance hands out one process-wide helper built on the application
 * context.
 */
package com.lorvirel.sharefiles

import android.content.ContentValues
import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.lorvirel.sharefiles.beans.AppInfo
import java.io.File

/**
 * SQLite cache of installed apps' details (name, version, size, permissions, apk path), so the
 * app lists don't have to read every label from the package manager again. Rows are keyed by
 * package name; a row whose version differs from the installed one is rebuilt.
 */
class AppCacheDBHelper private constructor(context: Context) :
    SQLiteOpenHelper(context, DATABASE_NAME, null, DATABASE_VERSION) {

    /**
     * Taken from the context given to getInstance and used only by addApp; the other readers take
     * a PackageManager argument.
     */
    private val packageManager: PackageManager = context.packageManager

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL(
            "CREATE TABLE $TABLE_APPS (" +
                    "${AppInfo.packageNameKey} TEXT PRIMARY KEY, " +
                    "${AppInfo.appNameKey} TEXT, " +
                    "${AppInfo.versionCodeKey} INTEGER, " +
                    "${AppInfo.appSizeKey} INTEGER, " +
                    "${AppInfo.appPermissionsKey} TEXT, " +
                    "${AppInfo.appInstalledKey} INTEGER, " +
                    "$APP_PATH_KEY TEXT, " +
                    "$SYSTEM_APP_KEY INTEGER)"
        )
    }

    /**
     * Drops every cached row; getAppInfo refills a missing row on its next call for that package.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        db.execSQL("DROP TABLE IF EXISTS $TABLE_APPS")
        onCreate(db)
    }

    /**
     * Stores (or replaces) the row of one package.
     */
    fun addApp(packageInfo: PackageInfo) {
        val appInfo = toAppInfo(packageInfo, packageManager) ?: return
        // The installed column gets the application's enabled flag, or true when it cannot be
        // read.
        saveApp(appInfo, packageInfo.applicationInfo?.enabled ?: true)
    }

    /**
     * The cached row when it matches the package's version, else a fresh read that is cached.
     */
    fun getAppInfo(packageInfo: PackageInfo, packageManager: PackageManager): AppInfo {
        val cached = readApp(packageInfo.packageName)
        // Only versionCode is compared, so a cached version of 12 against an installed 13 is
        // rebuilt, while a change that keeps the code keeps the old row.
        @Suppress("DEPRECATION")
        if (cached != null && cached.appVersion == packageInfo.versionCode) {
            return cached
        }
        // An unreadable package yields a bare AppInfo holding only the package name, which is not
        // cached, so the next call reads it again.
        val appInfo = toAppInfo(packageInfo, packageManager) ?: return AppInfo(packageInfo.packageName)
        saveApp(appInfo, packageInfo.applicationInfo?.enabled ?: true)
        return appInfo
    }

    /**
     * Reads an app's details from its PackageInfo (an installed package or an apk archive);
     * null for a null or unreadable package. System apps are flagged mobilePhoneApp.
     */
    fun toAppInfo(packageInfo: PackageInfo?, packageManager: PackageManager): AppInfo? {
        val applicationInfo = packageInfo?.applicationInfo ?: return null
        val appInfo = AppInfo(packageInfo.packageName)
        appInfo.appName = applicationInfo.loadLabel(packageManager).toString()
        @Suppress("DEPRECATION")
        appInfo.appVersion = packageInfo.versionCode
        // Prefers publicSourceDir and falls back to sourceDir; the size below is 0 when neither is
        // set.
        appInfo.path = applicationInfo.publicSourceDir ?: applicationInfo.sourceDir
        val length = if (appInfo.path != null) File(appInfo.path!!).length() else 0L
        appInfo.sizeBytes = length
        appInfo.size = length
        appInfo.setPermissions(packageInfo.requestedPermissions)
        appInfo.isEnabled = applicationInfo.enabled
        // The system flag is one bit of flags, tested with a mask.
        appInfo.mobilePhoneApp = (applicationInfo.flags and ApplicationInfo.FLAG_SYSTEM) != 0
        return appInfo
    }

    /**
     * The cached details of the package, or, when it is not cached, those read from the
     * PackageInfo; null without a PackageInfo.
     */
    fun findAppInfo(packageInfo: PackageInfo?, packageManager: PackageManager?): AppInfo? {
        if (packageInfo == null) {
            return null
        }
        // No version check here, so this can return a row from an older version of the package.
        val cached = readApp(packageInfo.packageName)
        if (cached != null) {
            return cached
        }
        return if (packageManager != null) toAppInfo(packageInfo, packageManager) else null
    }

    private fun saveApp(appInfo: AppInfo, installed: Boolean) {
        val values = ContentValues()
        values.put(AppInfo.packageNameKey, appInfo.packageName)
        values.put(AppInfo.appNameKey, appInfo.appName)
        values.put(AppInfo.versionCodeKey, appInfo.appVersion)
        values.put(AppInfo.appSizeKey, appInfo.sizeBytes)
        values.put(AppInfo.appPermissionsKey, appInfo.getPermissions().toString())
        values.put(AppInfo.appInstalledKey, if (installed) 1 else 0)
        values.put(APP_PATH_KEY, appInfo.path)
        values.put(SYSTEM_APP_KEY, if (appInfo.mobilePhoneApp) 1 else 0)
        // The package name is the primary key, so an existing row for the package is replaced
        // whole rather than duplicated.
        writableDatabase.insertWithOnConflict(TABLE_APPS, null, values, SQLiteDatabase.CONFLICT_REPLACE)
    }

    private fun readApp(packageName: String?): AppInfo? {
        if (packageName == null) {
            return null
        }
        val cursor: Cursor = readableDatabase.query(
            TABLE_APPS, null, "${AppInfo.packageNameKey} = ?", arrayOf(packageName),
            null, null, null
        )
        // use closes the cursor on both the no-row return and the filled return.
        cursor.use {
            if (!it.moveToFirst()) {
                return null
            }
            val appInfo = AppInfo(packageName)
            appInfo.appName = it.getString(it.getColumnIndexOrThrow(AppInfo.appNameKey))
            appInfo.appVersion = it.getInt(it.getColumnIndexOrThrow(AppInfo.versionCodeKey))
            appInfo.sizeBytes = it.getLong(it.getColumnIndexOrThrow(AppInfo.appSizeKey))
            appInfo.size = appInfo.sizeBytes
            val permissions = it.getString(it.getColumnIndexOrThrow(AppInfo.appPermissionsKey))
            // A null or empty column leaves the permissions unset instead of holding one empty
            // entry.
            if (!permissions.isNullOrEmpty()) {
                appInfo.setPermissions(permissions.split("#").toTypedArray())
            }
            // The installed column written by saveApp is read back as isEnabled.
            appInfo.isEnabled = it.getInt(it.getColumnIndexOrThrow(AppInfo.appInstalledKey)) == 1
            appInfo.path = it.getString(it.getColumnIndexOrThrow(APP_PATH_KEY))
            appInfo.mobilePhoneApp = it.getInt(it.getColumnIndexOrThrow(SYSTEM_APP_KEY)) == 1
            return appInfo
        }
    }

    companion object {
        private const val DATABASE_NAME = "app_cache.db"
        private const val DATABASE_VERSION = 1
        private const val TABLE_APPS = "apps"
        private const val APP_PATH_KEY = "app_path"
        private const val SYSTEM_APP_KEY = "system_app"

        private var instance: AppCacheDBHelper? = null

        /**
         * Synchronized so that two threads making the first call still create a single helper.
         */
        @JvmStatic
        @Synchronized
        fun getInstance(context: Context?): AppCacheDBHelper {
            if (instance == null) {
                // Only the first call uses the context, and a null context there throws. The
                // application context keeps the shared helper from holding an activity.
                instance = AppCacheDBHelper(context!!.applicationContext)
            }
            return instance!!
        }
    }
}
