/*
 * Lists apps in two titled sections of a RecyclerView: launchable installed packages split by
 * their mobilePhoneApp flag, or, in received-files mode, APKs found in a shared directory.
 * onViewCreated calls loadApps, whose LoadInstalled task builds groupedApps and the shared
 * appCache on a background thread; onPostExecute then writes the section titles with counts,
 * switches between list and no-data text, and attaches a fresh adapter. Row taps and checkbox
 * changes resolve a (section, row) pair through the adapter into handleItemClick, which launches
 * the app or passes its file to MainActivity.selectItem. The filter dropdown calls selectTab,
 * which relies on headers and groupedApps sharing the same index order.
 */
package com.lorvirel.sharefiles.ui.fragments

import android.content.DialogInterface
import android.content.pm.PackageManager
import android.os.AsyncTask
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lorvirel.sharefiles.AppCacheDBHelper
import com.lorvirel.sharefiles.AppsList
import com.lorvirel.sharefiles.R
import com.lorvirel.sharefiles.asyncs.ExtractAPK
import com.lorvirel.sharefiles.beans.AppInfo
import com.lorvirel.sharefiles.customDialogs.CustomDropdownDialog
import com.lorvirel.sharefiles.ui.activities.MainActivity
import com.lorvirel.sharefiles.ui.adapters.InstalledRecyclerAdapter
import com.lorvirel.sharefiles.utils.FileUtils
import com.lorvirel.sharefiles.utils.Utility
import com.lorvirel.sharefiles.utils.Utils
import java.io.File
import java.util.ArrayList
import java.util.Collections

class AppsFragmentRecyleSection : Fragment(), ExtractAPK.ICallback,
    InstalledRecyclerAdapter.OnCheckBoxItemListener {
    /**
     * Keeps the pending or running loader so that loadApps does not start a second one beside it.
     */
    private var loadTask: LoadInstalled? = null
    var cache: HashMap<*, *>? = null
    /**
     * Index that ShowOptionsClickListener compares with the dialog's which value; together with
     * shareOption 1 and cancelOption 2, index 0 launches the app.
     */
    private var open = 0
    private val itemClickListener: InstalledRecyclerAdapter.OnItemClickListener =
        object : InstalledRecyclerAdapter.OnItemClickListener {

            override fun onItemClick(
                v: View,
                position: Int,
                relative_position: Int,
                adapterPosition: Int,
                ItemId: Long
            ) {
                Log.e(
                    "checkbox_issue-click",
                    "position - $position relative_position - $relative_position"
                )
                // position is the section and relative_position the row within it, as the adapter
                // currently holds them; for example, the third row of the only section shown in
                // filter mode 2 gives [0][2], which is groupedApps[1][2].
                val appInfo = adapter!!.getAllLists()[position][relative_position]
                // layout_open launches the app here; every other view, including layout_preview,
                // goes through handleItemClick.
                if (v.id == R.id.layout_open) {
                    FileUtils.launchApp(activity, appInfo.packageName)
                } else {
                    handleItemClick(appInfo, v, relative_position)
                }

            }
        }

    /**
     * Acts only when the APK at appInfo.path still exists, and shows a toast otherwise. Slashes in
     * the name become spaces so that they cannot act as separators in the File built from the id.
     * The rename changes the shared AppInfo, so the row shows the new name after the refresh at
     * the end.
     */
    private fun handleItemClick(appInfo: AppInfo, v: View, relative_position: Int) {
        if (File(appInfo.path).exists()) {
            if (appInfo.appName!!.contains("/")) {
                appInfo.appName = appInfo.appName!!.replace('/', ' ')
            }
            val file = File(
                Utils.buildAppId(
                    appInfo.appName.toString(),
                    appInfo.path.toString(), appInfo.packageName
                )
            )
            Log.e("InstalledRecycleAdapter", "path - " + file.absolutePath)
            val mainActivity = activity
            // Outside MainActivity nothing is launched or selected, and only the refresh below
            // runs.
            if (mainActivity is MainActivity) {
                if (v.id == R.id.layout_preview) { //open
                    FileUtils.launchApp(mainActivity, appInfo.packageName)
                } else {
                    // The view is animated only when selectItem reports that the file was taken.
                    var success = mainActivity.selectItem(file, appInfo, false, false)
                    if (success) {
                        mainActivity.animate(v)
                    }
                }
            }
        } else {
            Toast.makeText(v.context, getString(R.string.app_not_exists), Toast.LENGTH_SHORT)
                .show()
        }
        // Runs on both branches, so every row rebinds after any tap or checkbox change.
        adapter!!.notifyDataSetChanged()

    }

    /**
     * Both lateinit fields must be set before the dialog delivers a click; otherwise reading them
     * throws UninitializedPropertyAccessException. Share adds the app to the fragment's selected
     * list and runs ExtractAPK on the whole list with the fragment as callback, and
     * onAppsCollected empties the list afterwards. activity!! throws if the fragment has been
     * detached.
     */
    class ShowOptionsClickListener : DialogInterface.OnClickListener {
        lateinit var fragment: AppsFragmentRecyleSection
        lateinit var appInfo: AppInfo

        override fun onClick(dialog: DialogInterface, which: Int) {
            dialog.dismiss()
            if (which == fragment.open) {
                FileUtils.launchApp(fragment.activity, appInfo.packageName)
            } else if (which == fragment.shareOption) {
                fragment.selected.add(appInfo)
                ExtractAPK(fragment, fragment.activity!!).apply {
                    this.setMessage(appInfo.appName.toString())
                }.execute(fragment.selected)
            } else if (which == fragment.cancelOption) {
            }
        }
    }

    /**
     * After a load it holds exactly two lists, index 0 then index 1, in the same order as headers;
     * it is written on the background thread and read on the main thread.
     */
    private var groupedApps: MutableList<List<AppInfo>>? = null
    private var adapter: InstalledRecyclerAdapter? = null
    private var list: RecyclerView? = null
    private var manager: LinearLayoutManager? = null
    private var progressBar: ProgressBar? = null

    /**
     * 0 shows both sections, 1 only the first and 2 only the second; the dropdown receives it so
     * it can mark the current choice.
     */
    var filterMode = 0

    private var txt_nodata: TextView? = null
    private var txt_spinner: TextView? = null

    private val shareOption = 1
    private val cancelOption = 2
    private val selected = ArrayList<AppInfo>()

    companion object {
        // Shared by every instance through the companion; each load that still has an activity
        // replaces the contents with the first group followed by the second.
        val appCache: ArrayList<AppInfo>? = ArrayList()
    }

    /**
     * Rebuilt by every onPostExecute; selectTab reads indexes 0 and 1, so it must run only after a
     * load has finished.
     */
    val headers = ArrayList<String>()

    private fun setupSpinner() {

        val filterModes = arrayOf<String>(
            getString(R.string.all_apps),
            getString(R.string.installed_apps),
            getString(R.string.system_apps)
        )

        // Each call replaces the previous click listener, so repeated loads do not stack
        // listeners.
        txt_spinner!!.setOnClickListener {
            CustomDropdownDialog().apply {
                show(activity!!, filterModes, filterMode, object :
                    CustomDropdownDialog.OnDropdownItemClick {
                    override fun onItemClick(pos: Int) {
                        // A choice updates the label and filterMode, then swaps the adapter's data
                        // to match.
                        txt_spinner!!.setText(filterModes.get(pos))
                        filterMode = pos
                        selectTab(filterMode)
                    }

                })
            }
        }
    }

    fun refreshAdapter() {
        if (adapter != null) {
            adapter!!.notifyDataSetChanged()
        }
    }

    /**
     * Needs adapter and groupedApps to be non-null, which holds once onPostExecute has run, since
     * it always leaves two lists. Modes 1 and 2 hand the adapter a single section, so its
     * positions restart at 0; click lookups still match because they read the adapter's lists
     * rather than groupedApps. Other values leave the adapter unchanged.
     */
    private fun selectTab(filterMode: Int) {
        if (filterMode == 0) {

            adapter!!.setData(headers, groupedApps!!)

        } else if (filterMode == 1) {
            val groupHeaders = ArrayList<String>()
            groupHeaders.add(headers[0])
            val groupLists  = ArrayList<List<AppInfo>>()
            groupLists.add(groupedApps!!.get(0))
            adapter!!.setData(groupHeaders,groupLists)


        } else if (filterMode == 2) {


            val groupHeaders = ArrayList<String>()
            groupHeaders.add(headers[1])
            val groupLists  = ArrayList<List<AppInfo>>()
            groupLists.add(groupedApps!!.get(1))

            adapter!!.setData(groupHeaders,groupLists)

        }
    }

    /**
     * Returns whatever list the adapter holds first: under filter mode 2 this is the second group.
     * It throws before the first load has set the adapter.
     */
    fun getFirstGroup(): List<AppInfo> {
        return adapter!!.getAllLists()[0]
    }

    /**
     * Each file in LocalSharedFiles/Apps is parsed as an APK and converted through
     * AppCacheDBHelper.toAppInfo; files for which that returns null are skipped. The entry takes
     * the file name as appName, the file length as size and the absolute path. If the activity
     * goes away partway through, the loop stops and returns what it has gathered so far.
     */
    private fun loadAllSharedApps(): ArrayList<AppInfo> {
        val appInfos = ArrayList<AppInfo>()
        val received = Utils.getOrCreateDir("LocalSharedFiles", "Apps")
        if (received != null) {
            if (received.isDirectory && received.list() != null) {
                val files = received.list()
                for (name in files) {
                    val f = File(received.absolutePath + File.separator + name)
                    val act = activity ?: break
                    val apkInfo = AppCacheDBHelper.getInstance(act)
                        .toAppInfo(
                            Utility.getPackageInfoFromApk(
                                f.absolutePath,
                                act
                            ), act.packageManager
                        )
                    if (apkInfo != null) {
                        apkInfo.sizeBytes = f.length()
                        apkInfo.appName = name
                        apkInfo.path = f.absolutePath
                        appInfos.add(apkInfo)
                    }
                }
            }
        }
        return appInfos
    }

    /**
     * Builds the same entries as loadAllSharedApps, skipping unconverted files with continue.
     */
    private fun loadSharedAppsByType(): ArrayList<AppInfo> {
        val appInfos = ArrayList<AppInfo>()
        val received = Utils.getOrCreateDir("LocalSharedFiles", "Apps")

        if (received != null) {
            if (received.isDirectory && received.list() != null) {
                val files = received.list()
                for (name in files) {
                    val f = File(received.absolutePath + File.separator + name)
                    val act = activity ?: break
                    val apkInfo = AppCacheDBHelper.getInstance(act)
                        .toAppInfo(
                            Utility.getPackageInfoFromApk(
                                f.absolutePath,
                                act
                            ), act.packageManager
                        ) ?: continue
                    apkInfo.sizeBytes = f.length()
                    apkInfo.appName = name
                    apkInfo.path = f.absolutePath
                    appInfos.add(apkInfo)
                }
            }
        }
        return appInfos
    }

    /**
     * Also stops at the first file met without an activity and returns the entries found before
     * it.
     */
    private fun loadSharedAppsOther(): ArrayList<AppInfo> {
        val appInfos = ArrayList<AppInfo>()
        val received = Utils.getOrCreateDir("LocalSharedFiles", "Apps")
        if (received != null) {
            if (received.isDirectory && received.list() != null) {
                val files = received.list()
                for (name in files) {
                    val f = File(received.absolutePath + File.separator + name)
                    val act = activity ?: break
                    val apkInfo = AppCacheDBHelper.getInstance(act)
                        .toAppInfo(
                            Utility.getPackageInfoFromApk(
                                f.absolutePath,
                                act
                            ), act.packageManager
                        ) ?: continue
                    apkInfo.sizeBytes = f.length()
                    apkInfo.appName = name
                    apkInfo.path = f.absolutePath
                    appInfos.add(apkInfo)
                }
            }
        }
        return appInfos
    }

    fun loadApps() {
        try {
            // A call made while the task is pending or running is dropped, not queued; only a
            // missing or finished task is replaced by a new one.
            if (loadTask == null || loadTask!!.status == AsyncTask.Status.FINISHED) {
                loadTask = LoadInstalled()
                loadTask!!.execute()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.appsfragment_sectionedgrid, container, false)
        list = view.findViewById(R.id.list) as RecyclerView
        txt_nodata = view.findViewById(R.id.txt_nodata) as TextView
        // The layout manager uses the application context, so it does not keep the activity alive.
        manager = LinearLayoutManager(activity!!.applicationContext)
        txt_spinner = view.findViewById(R.id.spinner) as TextView

        if (list != null) {
            list!!.visibility = View.VISIBLE
            list!!.layoutManager = manager
        }
        progressBar = view.findViewById(R.id.progressBar) as ProgressBar

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Loading starts only after the views exist, because onPostExecute writes into list,
        // txt_nodata and progressBar.
        loadApps()
    }

    /**
     * Sorts in place, so the list passed in must be mutable; every caller here passes an
     * ArrayList.
     */
    private fun sort(list: List<AppInfo>) {
        if (list.size > 0) Collections.sort(
            list,
            AppNameComparator
        )
    }

    private object AppNameComparator : Comparator<AppInfo> {
        override fun compare(
            infoA: AppInfo,
            infoB: AppInfo
        ) : Int {
            // Case-sensitive String order: "Zebra" comes before "apple" because uppercase code
            // points are lower. A null appName on the left side throws.
            return infoA.appName!!.compareTo(infoB.appName.toString())
        }
    }

    /**
     * The toast shows only when at least one app was collected, but selected is always emptied, so
     * the next share starts with only the app chosen then.
     */
    override fun onAppsCollected(result: List<AppInfo>) {
        if (result.size > 0) {
            Toast.makeText(
                activity,
                String.format(activity!!.resources.getString(R.string.backup_all), MainActivity.archivePath),
                Toast.LENGTH_LONG
            ).show()
        }
        selected.clear()
    }

    private inner class LoadInstalled : AsyncTask<Void?, Void?, Void?>() {
        override fun doInBackground(vararg voids: Void?): Void? {
            var allApps: List<AppInfo> = ArrayList<AppInfo>()
            var mobilePhoneApps: List<AppInfo> = ArrayList<AppInfo>()

            // filterType 1, 2 or 3 picks the loader, and any other value leaves allApps empty; in
            // this mode the second group always stays empty.
            if (MainActivity.fromReceivedFiles) {
                if (MainActivity.filterType == 1) {
                    allApps = loadAllSharedApps()
                } else if (MainActivity.filterType == 2) {
                    allApps = loadSharedAppsOther()
                } else if (MainActivity.filterType == 3) {
                    allApps = loadSharedAppsByType()
                }
            } else {
                val applications = ArrayList<AppInfo>()
                // A detached fragment ends the task here without touching groupedApps, so
                // onPostExecute falls back to the previous lists or to two empty ones.
                val packageManager = activity?.packageManager ?: return null
                val installedPackages = packageManager.getInstalledPackages(PackageManager.GET_PERMISSIONS)
                for (pInfo in installedPackages) {
                    try {
                        // only packages that can be launched are listed
                        val launchIntent =
                            activity!!.packageManager.getLaunchIntentForPackage(pInfo.packageName)
                        // Packages without a launch intent are not listed, and an exception for
                        // one package skips only that package.
                        if (launchIntent != null) {
                            AppCacheDBHelper.getInstance(activity)
                                .toAppInfo(pInfo, activity!!.packageManager)
                                ?.let { applications.add(it) }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                // The first group gets entries whose mobilePhoneApp flag is false and the second
                // those where it is true, so each app lands in exactly one group.
                allApps = filterApps(applications, false)
                mobilePhoneApps = filterApps(applications, true)
            }
            sort(allApps)
            // Without an activity, groupedApps and appCache keep their previous values.
            if (activity != null) {
                AppsList.instance.saveApps(activity!!, allApps)
                sort(mobilePhoneApps)
                appCache!!.clear()
                groupedApps = ArrayList()
                groupedApps!!.add(allApps)
                groupedApps!!.add(mobilePhoneApps)

                appCache.addAll(allApps)
                appCache.addAll(mobilePhoneApps)
            }
            return null
        }

        override fun onPostExecute(aVoid: Void?) {
            super.onPostExecute(aVoid)
            // resources and activity!! below would fail once the fragment is detached, so a late
            // result is dropped.
            if (isAdded) {
                // A reload brings new counts, so the last load's titles go first.
                headers.clear()
                if (groupedApps != null && groupedApps!!.size == 2) {

                    // With 12 and 3 entries the titles end in " (12)" and " (3)".
                    headers.add(
                        resources.getString(R.string.my_apps) + " (" + groupedApps!![0].size + ")"
                    )
                    headers.add(
                        activity!!.resources.getString(R.string.system_apps) + " (" + groupedApps!![1].size + ")"
                    )

                    // With both groups empty the no-data text replaces the list, and the filter
                    // dropdown is not wired because setupSpinner is skipped; a later non-empty
                    // load shows the list and the dropdown again.
                    if (groupedApps!![0].isEmpty() && groupedApps!![1].isEmpty()) {
                        txt_nodata!!.visibility = View.VISIBLE
                        list!!.visibility = View.GONE
                        txt_spinner!!.visibility = View.GONE
                    } else {
                        txt_nodata!!.visibility = View.GONE
                        list!!.visibility = View.VISIBLE
                        txt_spinner!!.visibility = View.VISIBLE
                        setupSpinner()
                    }
                } else {
                    // No load has filled the groups yet: titles carry no counts, and two empty
                    // lists keep the indexes used by selectTab and the adapter valid.
                    headers.add(resources.getString(R.string.my_apps))
                    headers.add(activity!!.resources.getString(R.string.system_apps))
                    groupedApps = mutableListOf<List<AppInfo>>(ArrayList(), ArrayList())
                }
                // A new adapter is created on every load and shows both groups; filterMode and the
                // dropdown label keep their earlier values.
                adapter = InstalledRecyclerAdapter(activity!!, headers, groupedApps!!)
                adapter?.setOnItemClickListener(itemClickListener)
                list?.adapter = adapter
                adapter?.setOnCheckBoxItemListener(this@AppsFragmentRecyleSection)

                progressBar?.visibility = View.GONE
            }
        }
    }

    override fun onCheckBoxItemChanged(
        compoundButton: CompoundButton?,
        b: Boolean,
        position: Int,
        relative_position: Int,
        v: View?
    ) {
        Log.e(
            "checkbox_issue",
            "position - $position relative_position - $relative_position"
        )
        // Uses the same section and row lookup as onItemClick, so a checkbox change selects
        // through handleItemClick just as a tap does; v!! throws if the adapter passes a null
        // view.
        val appInfo = adapter!!.getAllLists()[position][relative_position]
        handleItemClick(appInfo, v!!, relative_position)
    }

    /**
     * Keeps the input order; for [A(false), B(true), C(false)], unknownOnly false returns [A, C]
     * and true returns [B].
     */
    private fun filterApps(infos: ArrayList<AppInfo>, unknownOnly: Boolean): List<AppInfo> {
        val retval = ArrayList<AppInfo>()
        for (info: AppInfo in infos) {
            if (unknownOnly && info.mobilePhoneApp) {
                retval.add(info)
            } else if (!unknownOnly && !info.mobilePhoneApp) {
                retval.add(info)
            }
        }
        return retval
    }

    fun clearCache() {
        // Does nothing while cache is null.
        if (cache != null) {
            cache!!.clear()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Empties cache each time the view is torn down, so a re-created view starts with it
        // empty.
        clearCache()
    }
}
