/*
 * Loads transfer records from two preference stores on a background thread and shows them
 * newest-first in a RecyclerView, along with a total byte count. onCreate binds the views and
 * calls localHistoryList. That method fills deviceTransferList and sharingHistoryList off the main
 * thread, turning the second store's entries into TransferFileData, then posts
 * createHeaderAndFileList back to the UI thread to sort the entries, build headerList and create
 * the adapter. The filter dialog, clear-all and per-item delete each change historyList and then
 * call updateHistoryView, so historyList is the shared state the adapter reflects. Resend sorts
 * one entry's files by extension into typed lists for ShareSelectedDialogFragment.
 */
package com.lorvirel.sharefiles.ui.activities

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.AsyncTask
import android.os.Bundle
import android.os.Environment
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import butterknife.ButterKnife

import com.evdadex.share.models.TransferDataHistory
import com.skyfishjy.library.RippleBackground
import com.lorvirel.sharefiles.AppCacheDBHelper
import com.lorvirel.sharefiles.R
import com.lorvirel.sharefiles.beans.AppInfo
import com.lorvirel.sharefiles.beans.Contacts
import com.lorvirel.sharefiles.beans.MediaData
import com.lorvirel.sharefiles.beans.TransferFileData
import com.lorvirel.sharefiles.callbacks.RemoveSendSelectedFile
import com.lorvirel.sharefiles.callbacks.RemoveShareSelectedDialogFile
import com.lorvirel.sharefiles.constants.AppConstants
import com.lorvirel.sharefiles.constants.MediaConstants
import com.lorvirel.sharefiles.preference.AppPreference
import com.lorvirel.sharefiles.preference.Prefs
import com.lorvirel.sharefiles.ui.adapters.TransferHistoryAdapter
import com.lorvirel.sharefiles.ui.fragments.ShareSelectedDialogFragment
import com.lorvirel.sharefiles.utils.FileUtils
import com.lorvirel.sharefiles.utils.Utility
import com.lorvirel.sharefiles.utils.Utils

import java.io.File
import java.text.SimpleDateFormat
import java.util.Collections
import java.util.Date

/**
 * Shows transfer history merged from two stores. Prefs supplies deviceTransferList,
 * com.evdadex.share.util.Prefs supplies sharingHistoryList, and historyList holds whatever the
 * current filter selects from them.
 */
class TransferHistoryActivity : BaseActivity(),
    TransferHistoryAdapter.OnTransferItemButtonsClicked,
    RemoveSendSelectedFile,
    View.OnClickListener {
    var layout_header: RelativeLayout? = null

    var layout_recycler: RelativeLayout? = null

    var recyclerView: RecyclerView? = null

    var txt_total_history_size: TextView? = null

    var filterImage: ImageView? = null

    var txt_no_history_data: TextView? = null

    var locationRipple: RippleBackground? = null

    var toolbar: Toolbar? = null

    /**
     * One formatted date per sorted entry, added in createHeaderAndFileList. The same list object
     * is handed to the adapter when it is first created, and onDeleteButtonClicked removes from it
     * at the same index as historyList.
     */
    val headerList = ArrayList<String>()
    /**
     * Each entry's file list, appended in the same sorted order as headerList.
     */
    val fileGroupList = ArrayList<List<File>>()
    var historyAdapter: TransferHistoryAdapter? = null
    /**
     * The list the adapter shows. The casts to ArrayList elsewhere hold because mutableListOf
     * returns a java.util.ArrayList on the JVM.
     */
    var historyList = mutableListOf<TransferFileData>()
    private var sharingHistoryList = mutableListOf<TransferFileData>()
    private var deviceTransferList = mutableListOf<TransferFileData>()
    /**
     * 1 shows both stores, 2 shows only sharingHistoryList (second store) and 3 shows only
     * deviceTransferList (first store). It starts at 1 and is changed only by the filter dialog.
     */
    private var filterType = 1

    /**
     * Shows the empty-state text when historyList is empty and hides the header and list.
     * Otherwise the adapter is built once, on the first non-empty call, and later calls hand the
     * current list to updateLists.
     */
    private fun updateHistoryView() {
        if (historyList.isNotEmpty()) {
            txt_no_history_data!!.visibility = View.GONE
            layout_header!!.visibility = View.VISIBLE
            layout_recycler!!.visibility = View.VISIBLE
            if (historyAdapter != null) {
                historyAdapter!!.updateLists(historyList as ArrayList<TransferFileData>)
            } else {
                historyAdapter = TransferHistoryAdapter(
                    this, headerList, historyList as ArrayList<TransferFileData>
                )
                historyAdapter!!.setClickListener(this)
                recyclerView!!.adapter = historyAdapter
            }
        } else {
            txt_no_history_data!!.visibility = View.VISIBLE
            layout_header!!.visibility = View.GONE
            layout_recycler!!.visibility = View.GONE
        }
    }


    /**
     * Uses each entry's stored total when it is non-null, and otherwise sums the sizes of its
     * files on disk. For example, one entry with total 500 and one with null total whose files are
     * 200 and 300 bytes give 1000 before formatting.
     */
    private fun updateTotalSize() {
        var totalSize = 0L
        for (data in historyList) {
            totalSize += data.getTotalSize() ?: Utility.getFilesTotalSize(
                data.getFiles() as ArrayList<File>
            )
        }
        txt_total_history_size!!.text = String.format(
            getString(R.string.total_size_transferred),
            FileUtils.formatSize(totalSize)
        )
    }

    /**
     * The progress dialog opened here is dismissed at the end of createHeaderAndFileList. The
     * lambda runs on the AsyncTask worker thread, so any view work inside it is deferred through
     * recyclerView.post. Results are appended to historyList, so each call adds to whatever is
     * already there.
     */
    private fun localHistoryList() {
        showProgressDialog()
        HistoryAsync {
            deviceTransferList = Prefs.getDeviceTransferInfoList(this)
            val transferDataHistoryList: List<TransferDataHistory>? =
                com.evdadex.share.util.Prefs.getDeviceTransferInfoList(
                    this
                )
            // A null result from the second store throws here on the worker thread. An empty
            // result skips the conversion entirely.
            if (transferDataHistoryList!!.size > 0) {
                for (i in transferDataHistoryList.indices) {
                    val transferListData = transferDataHistoryList[i]
                    val transferFilesDataMap: Map<String, List<com.evdadex.share.models.TransferFileData>> =
                        transferListData.listMap

                    var newTransferFilesList: ArrayList<com.evdadex.share.models.TransferFileData>? = ArrayList()
                    // Flattens every value list of the map into one list. The keys are ignored,
                    // and an empty map leaves the list empty.
                    if (!transferFilesDataMap.isEmpty()) {
                        for ((_, value) in transferFilesDataMap) {
                            if (newTransferFilesList == null) {
                                newTransferFilesList = ArrayList()
                            }
                            newTransferFilesList.addAll(value)
                        }
                    }

                    for (j in newTransferFilesList!!.indices) {

                        val transferFileData = TransferFileData()
                        // Each entry in filePathList becomes one File on the same
                        // TransferFileData.
                        for (k in newTransferFilesList[j].filePathList.indices) {

                            val newTransferList =
                                newTransferFilesList[j].filePathList[k].toString()

                            // A string with no ':' is used whole. One that contains the external
                            // storage root keeps the text before the first ':', e.g.
                            // "<root>/a.jpg:extra" gives "<root>/a.jpg".
                            val filePath =
                                if (newTransferList.contains(":")) {


                                    if (newTransferList.contains(Environment.getExternalStorageDirectory().absolutePath)) {

                                        val absolutePath = newTransferList.split(":")[0]
                                        // Any '[' is stripped from the kept segment, and the
                                        // result of replace becomes the value of this branch.
                                        if (absolutePath.contains("["))
                                            absolutePath.replace("[", "")
                                        else absolutePath

                                    } else {
                                        // With more than four segments, the name, path and
                                        // package make the picker's "app:" entry again, which
                                        // the sender and the resend dialog split. Otherwise
                                        // segment 2 is the path, e.g. "/app:name:/data/x.apk"
                                        // gives "/data/x.apk".
                                        if (newTransferList.startsWith("/app:") == true) {
                                            val splitFilePath = newTransferList.split(":")
                                            val applicationPath =
                                                if (splitFilePath.size > 4)
                                                    "app:" + splitFilePath[1] + ":" + splitFilePath[2] + ":" + splitFilePath[3]
                                                else
                                                    splitFilePath[2]
                                            applicationPath
                                        } else
                                            newTransferList.split(":")[0]

                                    }


                                } else {
                                    newTransferList
                                }
                            // getFiles() is added to in place, so the entry collects all its
                            // paths.
                            transferFileData.getFiles().add(File(filePath))
                        }
                        val dateString = newTransferFilesList[j].dateTime
                        // onDeleteButtonClicked uses the same pattern to rebuild the second
                        // store's key, so the two patterns must match. A dateTime that does not
                        // match makes parse throw on the worker thread.
                        val format = SimpleDateFormat("dd-MM-yyyy hh:mm:ss")
                        val date: Date? = format.parse(dateString)
                        val milliseconds = date!!.time
                        transferFileData.setTimeInMillis(milliseconds)
                        // The stored fileSize is divided by 100 before it is kept as the total,
                        // e.g. 51200 becomes 512.
                        transferFileData.setTotalSize(newTransferFilesList[j].fileSize.toLong() / 100)
                        transferFileData.setFileCount(newTransferFilesList[j].fileCount)
                        // TransferFileData.mode marks entries from the second store.
                        // onDeleteButtonClicked uses defaultMode versus anything else to decide
                        // which store to delete from.
                        transferFileData.setState(TransferFileData.mode)
                        transferFileData.setDeviceName(newTransferFilesList[j].deviceName)
                        sharingHistoryList.add(transferFileData)
                    }
                }
            }
            // The first store comes before the second here, but createHeaderAndFileList reorders
            // this list in place by time.
            this.historyList.addAll(deviceTransferList)
            this.historyList.addAll(sharingHistoryList)
            // post runs the block on the UI thread, which the adapter and text views need once the
            // worker thread has finished loading.
            recyclerView!!.post {
                Log.e(
                    "transfer_history", "got transfer list - ${this.historyList.size}"
                )
                createHeaderAndFileList(this.historyList as ArrayList<TransferFileData>)
            }
        }

    }

    /**
     * Sorts the passed list in place, and localHistoryList passes historyList itself, so
     * historyList ends up ordered. For example, times 100, null and 300 sort to 300, 100, null.
     */
    private fun createHeaderAndFileList(transferList: ArrayList<TransferFileData>) {
        // Newest first; entries without a time go last
        Collections.sort(
            transferList,
            kotlin.Comparator<TransferFileData?> { first, second ->
                when {
                    second!!.getTimeInMillis() == null -> -1
                    first!!.getTimeInMillis() == null -> 1
                    else -> second.getTimeInMillis()!!.compareTo(first.getTimeInMillis()!!)
                }
            }
        )
        for (data in transferList) {
            if (data.getTimeInMillis() != null) {
                headerList.add(
                    Utils.formatDate(
                        data.getTimeInMillis()!!,
                        AppConstants.dateFormat
                    )
                )
            } else {
                // An entry with no time still gets a header, the literal "null", so that header
                // positions keep matching entry positions.
                headerList.add("null")
            }
            fileGroupList.add(data.getFiles())
        }
        updateHistoryView()
        updateTotalSize()
        dismissProgressDialog()
    }

    fun onBackClicked() {
        finish()
    }

    /**
     * The dialog cannot be cancelled by touching outside, so only the two buttons close it. Clear
     * wipes both persistent stores and empties historyList, which updateHistoryView then shows as
     * the empty state.
     */
    fun onClearButtonClicked() {
        val builder: AlertDialog.Builder = AlertDialog.Builder(this)
        builder.setCancelable(false)
        builder.setTitle(getString(R.string.clear_history))
        builder.setMessage(getString(R.string.clear_history_message))
        builder.setPositiveButton(getString(R.string.Clear)) { dialog, _ ->
            dialog.dismiss()
            historyList.clear()
            Prefs.clearTransferData(this@TransferHistoryActivity)
            com.evdadex.share.util.Prefs.clearAll(this@TransferHistoryActivity)
            updateHistoryView()
        }
        builder.setNegativeButton(getString(R.string.action_cancel)) { dialog, _ -> dialog.dismiss() }
        builder.show()
    }

    override fun onClick(view: View?) {

        // Only the filter icon is handled. A null view throws.
        when (view!!.id) {
            R.id.iv_filter -> {
                showFilterPrompt(this@TransferHistoryActivity)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_transfer_history)
        ButterKnife.bind(this)



        findViewById<LinearLayout>(R.id.adsbanner).addView(getBannerAdView())
        setToolbarTitle(getString(R.string.transfer_history))
        toolbar = findViewById(R.id.toolbar)
        locationRipple = toolbar!!.findViewById(R.id.location_ripple)
        filterImage = toolbar!!.findViewById(R.id.iv_filter)
        recyclerView = findViewById(R.id.recycler_view)
        layout_header = findViewById(R.id.layout_header)
        layout_recycler = findViewById(R.id.layout_recycler)
        txt_total_history_size = findViewById(R.id.txt_total_history_size)
        txt_no_history_data = findViewById(R.id.txt_no_history_data)

        recyclerView!!.layoutManager = LinearLayoutManager(
            this,
            RecyclerView.VERTICAL, false
        )
        // The filter icon's clicks go to onClick, which opens showFilterPrompt.
        filterImage!!.setOnClickListener(this)
        filterImage!!.visibility = View.GONE

        val appPreference = AppPreference.getInstance(this)
        if (!appPreference.isTransferHistory) {
            // startRippleAnimation() runs in both branches. The preference only records that this
            // screen has been opened once.
            this.locationRipple!!.startRippleAnimation()
            appPreference.isTransferHistory = true
        } else {
            this.locationRipple!!.startRippleAnimation()
        }
        localHistoryList()
    }

    /**
     * Calls execute() from init, so constructing an instance is enough to start it. The handler
     * runs on the worker thread, and nothing is done when it completes.
     */
    class HistoryAsync(val handler: () -> Unit) : AsyncTask<Void, Void, Void>() {
        init {
            execute()
        }

        override fun doInBackground(vararg params: Void?): Void? {
            handler()
            return null
        }
    }

    //FilterDialog
    fun showFilterPrompt(context: Context) {
        // context must be an Activity, because its window is cast and adjusted.
        val dialog = Dialog(context)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        val filterView = (context
            .getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater)
            .inflate(R.layout.dialog_filter_sharing_type, null, false)
        (context as Activity).window
            .setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE or WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
        dialog.setContentView(filterView)
        // The dialog is filled to the screen width, wrapped to its content height and centred,
        // over a transparent background.
        val window: Window = dialog.window!!
        window.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
        )
        window.setBackgroundDrawableResource(R.drawable.transparent)
        window.setGravity(Gravity.CENTER)

        val layoutAllFiles: RelativeLayout =
            dialog.findViewById(R.id.rl_all_files)
        val layoutLocalFiles: RelativeLayout =
            dialog.findViewById(R.id.rl_local_files)
        val layoutGlobalFiles: RelativeLayout =
            dialog.findViewById(R.id.rl_global_files)
        val radioAllFiles: RadioButton =
            dialog.findViewById(R.id.rb_all_files)
        val radioGlobalFiles: RadioButton = dialog.findViewById(R.id.rb_global_files)
        val radioLocalFiles: RadioButton = dialog.findViewById(R.id.rb_local_files)
        val apply: TextView = dialog.findViewById(R.id.txt_apply)
        val cancel: TextView = dialog.findViewById(R.id.txt_calcel)
        val info: ImageView = dialog.findViewById(R.id.iv_info)

        // Pre-checks the radio button that matches the filter currently in force.
        when (filterType) {
            1 -> radioAllFiles.isChecked = true
            2 -> radioLocalFiles.isChecked = true
            3 -> radioGlobalFiles.isChecked = true
        }
        // Picking a row applies that filter at once and closes the dialog. Each row first opens
        // TutorialsActivity if isFirstHistory is still false, then sets the flag, so the tutorial
        // opens at most once across all three rows.
        layoutAllFiles.setOnClickListener {
            val appPreference = AppPreference.getInstance(this)
            if (!appPreference.isFirstHistory) {
                startActivity(
                    Intent(context, TutorialsActivity::class.java).putExtra(
                        "isFrom",
                        "transfer"
                    )
                )
                appPreference.isFirstHistory = true
            }
            radioAllFiles.isChecked = true
            radioGlobalFiles.isChecked = false
            radioLocalFiles.isChecked = false
            filterType = 1
            historyList.clear()
            historyList.addAll(deviceTransferList)
            historyList.addAll(sharingHistoryList)
            updateHistoryView()
            dialog.dismiss()
        }
        // Filter 3 shows only deviceTransferList, the first store.
        layoutGlobalFiles.setOnClickListener {
            val appPreference = AppPreference.getInstance(this)
            if (!appPreference.isFirstHistory) {
                startActivity(
                    Intent(context, TutorialsActivity::class.java).putExtra(
                        "isFrom",
                        "transfer"
                    )
                )
                appPreference.isFirstHistory = true
            }
            radioAllFiles.isChecked = false
            radioGlobalFiles.isChecked = true
            radioLocalFiles.isChecked = false
            filterType = 3
            historyList.clear()
            historyList.addAll(deviceTransferList)
            updateHistoryView()
            dialog.dismiss()
        }
        // Filter 2 shows only sharingHistoryList, the second store.
        layoutLocalFiles.setOnClickListener {
            val appPreference = AppPreference.getInstance(this)
            if (!appPreference.isFirstHistory) {
                startActivity(
                    Intent(context, TutorialsActivity::class.java).putExtra(
                        "isFrom",
                        "transfer"
                    )
                )
                appPreference.isFirstHistory = true
            }
            radioAllFiles.isChecked = false
            radioGlobalFiles.isChecked = false
            radioLocalFiles.isChecked = true
            filterType = 2
            historyList.clear()
            historyList.addAll(sharingHistoryList)
            updateHistoryView()
            dialog.dismiss()
        }
        // Rebuilds historyList for the stored filterType. Row clicks already apply their filter
        // and close the dialog, so this re-applies the last choice.
        apply.setOnClickListener {
            when (filterType) {
                1 -> {
                    historyList.clear()
                    historyList.addAll(deviceTransferList)
                    historyList.addAll(sharingHistoryList)
                    updateHistoryView()
                }
                2 -> {
                    historyList.clear()
                    historyList.addAll(sharingHistoryList)
                    updateHistoryView()
                }
                3 -> {
                    historyList.clear()
                    historyList.addAll(deviceTransferList)
                    updateHistoryView()
                }
            }
            dialog.dismiss()
        }
        info.setOnClickListener {
            startActivity(
                Intent(context, TutorialsActivity::class.java).putExtra(
                    "isFrom",
                    "transfer"
                )
            )
        }
        cancel.setOnClickListener { dialog.dismiss() }
        dialog.show()
    }


    /**
     * The dialog is shown before its data is set. Files are sorted by substring matches on the
     * full path, not by the suffix, and the branches are checked in order: .apk, .mp4, images,
     * audio, .vcf, then anything else. So "clip.mp4.txt" counts as video.
     */
    override fun onResendClicked(position: Int, section: Int) {
        val shareSelectedDialogFragment = ShareSelectedDialogFragment.newInstance()
        shareSelectedDialogFragment.show(
            supportFragmentManager,
            "fragment_edit_name"
        )
        val apps = ArrayList<AppInfo>()
        val videos = ArrayList<MediaData>()
        val images = ArrayList<MediaData>()
        val audios = ArrayList<MediaData>()
        val other = ArrayList<MediaData>()
        val contacts = ArrayList<Contacts>()
        // Iterate over a copy: contact files are removed from the list inside the loop
        for (f in ArrayList(historyList[position].getFiles())) {
            if (f.absolutePath.contains(".apk")) {
                // Paths containing "/Apps" are used as they are.
                val filePath = if (f.absolutePath.contains("/Apps")) {
                    f.absolutePath
                } else {
                    // Paths outside "/Apps" are taken to be ':'-separated like the "app:" entries
                    // built in localHistoryList, and segment 2 is used as the file path. With
                    // fewer than three segments the whole path is used.
                    f.absolutePath.split(":").getOrElse(2) { f.absolutePath }
                }
                // The cached app info is looked up from the package data read out of the APK file.
                // A null lookup means the APK is left out of apps.
                val appInfo = AppCacheDBHelper.getInstance(this@TransferHistoryActivity)
                    .findAppInfo(
                        Utility.getPackageInfoFromApk(
                            filePath,
                            this@TransferHistoryActivity
                        ),
                        Utility.getPackageManagerFromApk(filePath, this@TransferHistoryActivity)
                    )
                if (appInfo != null) {
                    appInfo.sizeBytes
                    // A zero size is replaced by the APK's length on disk, and a missing name or
                    // path is filled from the history file.
                    if (appInfo.sizeBytes == 0L) {
                        appInfo.sizeBytes = File(filePath).length()
                    }
                    if (appInfo.appName == null) {
                        appInfo.appName = f.name
                    }
                    if (appInfo.path == null) {
                        appInfo.path = f.absolutePath
                    }
                }
                if (appInfo != null) {
                    apps.add(appInfo)
                }
            } else if (f.absolutePath.contains(".mp4")) {
                videos.add(createMediaData(f, MediaConstants.typeVideo))
            } else if (f.absolutePath.contains(".jpg") || f.absolutePath.contains(".jpeg") ||
                f.absolutePath.contains(".JPG") || f.absolutePath.contains(".JPEG") || f.absolutePath.contains(".png") || f.absolutePath.contains(
                    ".PNG"
                )
            ) {
                images.add(createMediaData(f, MediaConstants.typeImage))
            } else if (f.absolutePath.contains(".wav") || f.absolutePath.contains(
                    ".amr"
                ) || f.absolutePath.contains(".mp3")
            ) {
                audios.add(createMediaData(f, MediaConstants.typeAudio))
            } else if (f.absolutePath.contains(".vcf")) {
                // A contacts file that is gone or unreadable parses to null and adds no contacts.
                for (v in Utils.parseVCards(f) ?: emptyList()) contacts.add(
                    Utils.toContacts(v)
                )
                // Contact files are removed from the history entry itself, so the file list passed
                // to setData below leaves them out. This also changes the stored entry in
                // historyList.
                historyList[position].getFiles().remove(f)
            } else {
                other.add(createMediaData(f, MediaConstants.typeOther))
            }
        }
        // The entry's remaining files are copied, so the dialog gets its own list. The sixth
        // argument is always an empty list here.
        shareSelectedDialogFragment.setData(
            ArrayList(historyList[position].getFiles()),
            apps,
            other,
            videos,
            images,
            ArrayList(),
            audios,
            contacts,
            this,
            true
        )
        // The ad is requested after the dialog has its data.
        showAd(this@TransferHistoryActivity)
    }

    /**
     * Both date fields come from lastModified. For a missing file, length and lastModified both
     * return 0.
     */
    private fun createMediaData(file: File, mediaType: Int): MediaData {
        val mediaData = MediaData()
        mediaData.mediaType = mediaType
        mediaData.mediaTitle = file.name
        mediaData.mediaPath = file.absolutePath
        mediaData.mediaSize = file.length()
        mediaData.dateAdded = file.lastModified()
        mediaData.dateModified = file.lastModified()
        return mediaData
    }

    override fun onSendFileRemoved(o: Any?, file: RemoveShareSelectedDialogFile?) {
        // Both arguments must be non-null, and the current number of shown entries is passed
        // along.
        file!!.onDialogFileRemoved(o!!, historyList.size)
    }

    /**
     * The dialog cannot be cancelled outside its buttons. On Clear, entries in defaultMode are
     * removed from the first store by their time in millis as a string. Any other state is removed
     * from the second store by its time, formatted with the same pattern used when
     * localHistoryList parsed it, and only when the entry has a device name.
     */
    override fun onDeleteButtonClicked(position: Int, section: Int) {
        val builder: AlertDialog.Builder = AlertDialog.Builder(this)
        builder.setCancelable(false)
        builder.setTitle(getString(R.string.Clear))
        builder.setMessage(getString(R.string.clear_transaction))
        builder.setPositiveButton(getString(R.string.Clear)) { dialog, _ ->
            dialog.dismiss()
            if (historyList[position].getState() == TransferFileData.defaultMode) {
                Prefs.removeTransferData(
                    this,

                    historyList[position].getTimeInMillis().toString()
                )
                // Removing the item from its in-memory source list as well keeps it from coming
                // back when a filter rebuilds historyList.
                deviceTransferList.remove(
                    historyList[position]
                )
            } else {
                if (historyList[position].getDeviceName() != null) {
                    val format = SimpleDateFormat("dd-MM-yyyy hh:mm:ss")

                    val date = historyList[position].getTimeInMillis()?.let { Date(it) }

                    com.evdadex.share.util.Prefs.removeValue(this, format.format(date))
                }
                sharingHistoryList.remove(
                    historyList[position]
                )
            }
            // historyList and headerList lose the same index, so the remaining headers stay
            // matched to their entries. The view and total are then refreshed.
            this.historyList.removeAt(position)
            headerList.removeAt(position)
            updateHistoryView()
            updateTotalSize()
        }
        builder.setNegativeButton(
            getString(R.string.action_cancel)
        ) { dialog, _ -> dialog.dismiss() }
        builder.show()
    }
}
