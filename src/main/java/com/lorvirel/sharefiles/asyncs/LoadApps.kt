/*
 * Fills the app cache database with every installed package that has a launch intent, but only
 * once. doInBackground checks the AppPreference flag isFetchInfo, and cacheLaunchableApps sets
 * that flag after its scan, so later runs do nothing.
 */
package com.lorvirel.sharefiles.asyncs

import android.content.Context
import android.content.pm.PackageManager
import android.os.AsyncTask
import android.os.Build
import com.lorvirel.sharefiles.AppCacheDBHelper
import com.lorvirel.sharefiles.preference.AppPreference

class LoadApps(val mContext: Context?) : AsyncTask<Void?, Void?, Void?>() {

    private fun cacheLaunchableApps() {
        val appCacheDBHelper = AppCacheDBHelper.getInstance(mContext)
        // With GET_PERMISSIONS, each PackageInfo passed to addApp carries its requested
        // permissions.
        val apps = mContext!!.packageManager.getInstalledPackages(PackageManager.GET_PERMISSIONS)

        for (packageInfo in apps)
            // A failure on one package is logged and skipped; the flag is still set after the loop
            // even if some packages failed.
            try {
                if (mContext!!.packageManager.getLaunchIntentForPackage(packageInfo.packageName) != null) {
                    appCacheDBHelper.addApp(packageInfo)
                }
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        AppPreference.getInstance(mContext).setFetchInfo(true)
    }

    override fun onPostExecute(aVoid: Void?) {
        super.onPostExecute(aVoid)
    }

    override fun doInBackground(vararg p0: Void?): Void? {
        if (!AppPreference.getInstance(mContext).isFetchInfo) {
            cacheLaunchableApps()
        }
        return null
    }

    fun execute() {
        // Running on THREAD_POOL_EXECUTOR lets this task run alongside other AsyncTasks instead of
        // waiting on the default serial queue.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) executeOnExecutor(
            THREAD_POOL_EXECUTOR,
            *arrayOf()
        ) else execute()
    }
}
