/*
 * Copies the installed APK files of a list of apps into an archive directory, or into the app
 * cache when external storage is not mounted, on a background thread while a ProgressDialog shows
 * status. The caller sets mode, and optionally setMessage, before execute. onPreExecute builds the
 * dialog, and doInBackground walks the list and calls copyApkToCache for each entry. Each
 * successful copy appends that AppInfo to apps with its path pointed at the copy, and
 * onPostExecute dismisses the dialog and hands the collected list to the ICallback. System apps
 * and packages that cannot be found are skipped without notice.
 */
package com.lorvirel.sharefiles.asyncs

import android.app.ProgressDialog
import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.AsyncTask
import android.os.Environment
import com.lorvirel.sharefiles.R
import com.lorvirel.sharefiles.beans.AppInfo
import com.lorvirel.sharefiles.ui.activities.MainActivity
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.util.ArrayList
import java.util.Locale

class ExtractAPK(private val callback: ICallback, private val mContext: Context) : AsyncTask<List<*>, String, Boolean>() {
    /**
     * Holds only the apps whose APK was copied, so a failed or skipped app is simply absent from
     * what the callback receives.
     */
    private val apps = ArrayList<AppInfo>()
    private var message = ""
    /**
     * Must be set before execute, because onPreExecute reads it to pick the dialog style; any
     * value other than MODE_WITH_PROGRESS gives a spinner with no per-app updates.
     */
    var mode = 0
    var dialog: ProgressDialog? = null

    interface ICallback {
        fun onAppsCollected(apps: List<AppInfo>)
    }

    /**
     * Returns true when at least one APK was copied; an exception partway stops the loop but keeps
     * the apps already copied, so the result reflects partial work.
     */
    override fun doInBackground(vararg arg: List<*>): Boolean? {
        return try {
            val list = arg[0]
            if (mode == MODE_WITH_PROGRESS) {
                // Each publishProgress adds 1, so with the max set to the list size the bar fills
                // after the last app; for example, 4 apps step through 1/4 to 4/4.
                dialog!!.max = list.size
            }
            for (app in list) {
                // An element that is not an AppInfo throws here, which ends the loop in the catch
                // below.
                app as AppInfo
                // The payload is an increment and a message; onProgressUpdate parses the first as
                // an Int and shows the second.
                val values = arrayOf("1", app.appName.toString())
                if (mode == MODE_WITH_PROGRESS) {
                    publishProgress(*values)
                }
                println("<<<checking ExtractAPK.makeApk ${app.path!!}")
                copyApkToCache(app)
            }
            apps.size > 0
        } catch (e: Exception) {
            e.printStackTrace()
            apps.size > 0
        }
    }

    /**
     * Writes one app's installed APK to "<dir>/<appName>_V<appVersion>.apk" and records it in apps
     * only if the whole copy succeeded.
     */
    fun copyApkToCache(appInfo: AppInfo) {
        println("<<<checking ExtractAPK.extractApkOld1 ${appInfo.packageName}")
        var packageInfo: PackageInfo? = null
        try {
            // Flags 0 asks for no extra fields; a package that is no longer installed leaves
            // packageInfo null, and the app is skipped.
            packageInfo = mContext.packageManager.getPackageInfo(appInfo.packageName, 0)
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        if (packageInfo != null) {
            val m_app = packageInfo.applicationInfo
            if (m_app.flags and ApplicationInfo.FLAG_SYSTEM == 0) {
                val apkFile = File(m_app.publicSourceDir)
                try {
                    val toCopy = appInfo.appName
                    val dir =
                        if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) File(
                            MainActivity.archivePath
                        )
                        else
                            mContext.cacheDir
                    // If the target directory is missing and cannot be created, this app is
                    // dropped.
                    if (!dir.exists() && !dir.mkdirs()) {
                        return
                    }
                    println("<<<checking ExtractAPK.extractApkOld $toCopy - ${toCopy!!.contains("/")}")
                    // A '/' would be read as a path separator, so "A/B" becomes "A B".
                    var fileToCopy = if (toCopy.contains("/")) toCopy.replace(
                        '/',
                        ' '
                    ) else toCopy; // file name might contain '/'
                    // For example, appName "Notes" with appVersion "2.1" gives Notes_V2.1.apk.
                    val newApkFile = File(dir.path + "/" + fileToCopy + "_V" + appInfo.appVersion + ".apk")
                    // createNewFile returns false for an existing file, so the exists check lets
                    // an earlier copy be overwritten rather than treated as a failure.
                    if (!(newApkFile.createNewFile()) && !newApkFile.exists()) {
                        println("<<<checking ExtractAPK.extractApkOld unable to create file");
                        return
                    } else {
                        try {
                            FileInputStream(apkFile).use { inp ->
                                FileOutputStream(newApkFile).use { out ->
                                    val buf = ByteArray(1024)
                                    var lenf = inp.read(buf)
                                    while (lenf > 0) {
                                        out.write(buf, 0, lenf)
                                        lenf = inp.read(buf)
                                    }
                                }
                            }
                        } catch (e: IOException) {
                            // Removes the partial file so no truncated APK is left, then rethrows
                            // so the outer catch logs it and the app is not added.
                            newApkFile.delete()
                            throw e
                        }
                        // Changes the caller's AppInfo so its path names the copy instead of the
                        // installed APK.
                        appInfo.path = newApkFile.absolutePath
                        apps.add(appInfo)
                    }

                } catch (ex: IOException) {
                    ex.printStackTrace()

                }
            }
        }
    }

    /**
     * Runs on the UI thread; it is only reached in progress mode, since only that mode publishes.
     */
    protected override fun onProgressUpdate(vararg progress: String) {
        dialog!!.incrementProgressBy(progress[0].toInt())
        dialog!!.setMessage(progress[1])
    }

    override fun onPreExecute() {
        dialog = ProgressDialog(mContext)
        dialog!!.setProgressStyle(if (mode == MODE_WITH_PROGRESS) ProgressDialog.STYLE_HORIZONTAL else ProgressDialog.STYLE_SPINNER)
        if (mode == MODE_WITH_PROGRESS) {
            dialog!!.setTitle(mContext.getString(R.string.gen_apk))
        }
        dialog!!.setCancelable(false)
        // The text from setMessage is placed into the backing_up format string, so it must be set
        // before execute to appear.
        val message = String.format(Locale.getDefault(), mContext.getString(R.string.backing_up), message)
        dialog!!.setMessage(message)
        dialog!!.show()
    }

    fun setMessage(msg: String) {
        this.message = msg
    }

    override fun onPostExecute(b: Boolean?) {
        dialog!!.dismiss()
        // The callback is invoked even when apps is empty.
        callback.onAppsCollected(apps)
    }

    companion object {

        const val MODE_SIMPLE = 1
        var MODE_WITH_PROGRESS = 2
    }
}
