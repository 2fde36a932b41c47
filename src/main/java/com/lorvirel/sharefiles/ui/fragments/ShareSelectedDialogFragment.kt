/*
 * Shows the pending selection as an expandable list grouped by kind, with a count and size
 * summary, and starts either an upload to the server or a nearby transfer. The host calls setData
 * before or after the view exists. buildGroups copies each non-empty list into groups under its
 * title, and bindList hands the titles and groups to CustomExpandableListAdapter. A removal goes
 * from the adapter to the host listener and comes back through onDialogFileRemoved, which prunes
 * empty groups. shareLink runs the inner UploadTask, which uploads one file at a time and opens
 * the details screen once every file has succeeded; while it runs, the uploadTask field disables
 * both send buttons and turns Cancel into an upload cancel.
 */
package com.lorvirel.sharefiles.ui.fragments

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ExpandableListView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.DialogFragment
import com.evdadex.share.activity.SenderDeviceActivity
import com.evdadex.share.util.AppConstant
import com.google.gson.Gson
import com.lorvirel.sharefiles.R
import com.lorvirel.sharefiles.beans.AppInfo
import com.lorvirel.sharefiles.beans.Contacts
import com.lorvirel.sharefiles.beans.MediaData
import com.lorvirel.sharefiles.beans.SendResponse
import com.lorvirel.sharefiles.callbacks.RemoveSendSelectedFile
import com.lorvirel.sharefiles.callbacks.RemoveShareSelectedDialogFile
import com.lorvirel.sharefiles.retrofit.FileUploader
import com.lorvirel.sharefiles.ui.activities.ShareDetailsActivity
import com.lorvirel.sharefiles.ui.adapters.CustomExpandableListAdapter
import com.lorvirel.sharefiles.utils.FileUtils
import com.lorvirel.sharefiles.utils.Utils
import java.io.File
import java.util.Random

/**
 * The selection review before sending: the selected items grouped by type (apps, photos,
 * videos, music, other files, files, contacts), each removable, and two ways to send them:
 * "Share link" uploads every item under one new share code and opens ShareDetailsActivity with
 * the server's replies; "Send to nearby" hands the items to the phone-to-phone sender
 * (SenderDeviceActivity). Contacts travel as one vCard file.
 */
class ShareSelectedDialogFragment : DialogFragment(), RemoveShareSelectedDialogFile, View.OnClickListener {

    /**
     * Titles in display order; each one is also the key of its list in groups, and addGroup and
     * onDialogFileRemoved change both together so they stay in step.
     */
    private val groupTitles = ArrayList<String>()
    private val groups = LinkedHashMap<String, List<*>>()

    /**
     * A copy of the host's list, so removals made here never change the caller's list;
     * collectFiles starts from it.
     */
    private var files: ArrayList<File> = ArrayList()
    private var apps: List<AppInfo> = emptyList()
    private var images: List<MediaData?> = emptyList()
    private var videos: List<MediaData?> = emptyList()
    private var audio: List<MediaData?> = emptyList()
    private var others: List<MediaData?> = emptyList()
    private var extras: List<File> = emptyList()
    private var contacts: List<Contacts> = emptyList()
    private var removeListener: RemoveSendSelectedFile? = null
    /**
     * Only chooses the title text in bindList.
     */
    private var resend = false
    /**
     * Set once setData has run; onViewCreated dismisses the dialog when it is still false.
     */
    private var dataSet = false

    private var adapter: CustomExpandableListAdapter? = null
    private var titleView: TextView? = null
    private var summaryView: TextView? = null
    private var listView: ExpandableListView? = null
    private var progressLayout: LinearLayout? = null
    private var progressBar: ProgressBar? = null
    private var statusView: TextView? = null
    private var shareLinkButton: Button? = null
    private var sendNearbyButton: Button? = null
    private var cancelButton: Button? = null

    /**
     * UploadTask posts every callback here, so its counters and the views are only touched on the
     * main thread.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Non-null exactly while an upload runs: set in shareLink and cleared in onUploadEnded and
     * onUploadsDone. updateSummary and the Cancel button read it.
     */
    private var uploadTask: UploadTask? = null

    /**
     * The host keeps its own selection; a removal here is reported to it through listener
     * (onSendFileRemoved), which answers with onDialogFileRemoved. resend marks a transfer sent
     * again from the history. files is the selection as the senders take it (apps as their
     * "app:" entries); contacts are not in it.
     */
    fun setData(
        files: List<File>,
        apps: List<AppInfo>,
        others: List<MediaData?>,
        videos: List<MediaData?>,
        images: List<MediaData?>,
        extras: List<File>,
        audio: List<MediaData?>,
        contacts: List<Contacts>,
        listener: RemoveSendSelectedFile?,
        resend: Boolean
    ) {
        // Copied into an ArrayList because onDialogFileRemoved removes entries from it.
        this.files = ArrayList(files)
        this.apps = apps
        this.others = others
        this.videos = videos
        this.images = images
        this.extras = extras
        this.audio = audio
        this.contacts = contacts
        this.removeListener = listener
        this.resend = resend
        dataSet = true
        // Built at once, with default titles if there is no context yet; onViewCreated builds them
        // again with the real strings.
        buildGroups()
        // When the view does not exist yet, onViewCreated does the binding instead.
        if (view != null) {
            bindList()
        }
    }

    /**
     * The groups hold copies, so the adapter's removals change only what this dialog shows.
     */
    private fun buildGroups() {
        // Clearing first means the two builds, from setData and from onViewCreated, give one set
        // of groups rather than duplicates.
        groupTitles.clear()
        groups.clear()
        addGroup(getStringOrDefault(R.string.file_type_app, "Apps"), apps)
        // Null entries of the media lists are dropped here, so the adapter and updateSummary only
        // ever see real MediaData.
        addGroup(getStringOrDefault(R.string.file_type_photo, "Photos"), images.filterNotNull())
        addGroup(getStringOrDefault(R.string.file_type_video, "Videos"), videos.filterNotNull())
        addGroup(getStringOrDefault(R.string.file_type_music, "Music"), audio.filterNotNull())
        addGroup(getStringOrDefault(R.string.file_type_other, "Other files"), others.filterNotNull())
        addGroup(getStringOrDefault(R.string.frag_files, "Files"), extras)
        addGroup(getStringOrDefault(R.string.frag_contacts, "Contacts"), contacts)
    }

    /**
     * An empty list gets no group and so no empty header; for example, two selected photos and
     * nothing else give a single "Photos" group.
     */
    private fun addGroup(title: String, items: List<Any>) {
        if (items.isNotEmpty()) {
            groupTitles.add(title)
            groups[title] = ArrayList<Any>(items)
        }
    }

    /**
     * setData may run before the dialog is attached (it has no context then).
     */
    private fun getStringOrDefault(id: Int, default: String): String {
        return context?.getString(id) ?: default
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.dialog_share_selected, container, false)
        titleView = view.findViewById(R.id.share_dialog_title)
        summaryView = view.findViewById(R.id.share_dialog_summary)
        listView = view.findViewById(R.id.share_dialog_list)
        progressLayout = view.findViewById(R.id.share_dialog_progress_layout)
        progressBar = view.findViewById(R.id.share_dialog_progress)
        statusView = view.findViewById(R.id.share_dialog_status)
        shareLinkButton = view.findViewById(R.id.share_dialog_share_link)
        sendNearbyButton = view.findViewById(R.id.share_dialog_send_nearby)
        cancelButton = view.findViewById(R.id.share_dialog_cancel)
        // The dialog handles all three buttons itself, and onClick tells them apart by view id.
        shareLinkButton!!.setOnClickListener(this)
        sendNearbyButton!!.setOnClickListener(this)
        cancelButton!!.setOnClickListener(this)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (!dataSet) {
            // Recreated by the system without its selection: nothing to show.
            dismissAllowingStateLoss()
            return
        }
        // Titles read before the dialog was attached used the built-in defaults.
        buildGroups()
        bindList()
    }

    override fun onStart() {
        super.onStart()
        // With no dialog or window the size is left as it is.
        val window = dialog?.window ?: return
        // 85% of the screen height: a 2000 px tall screen gives a 1700 px window, full width.
        val height = (resources.displayMetrics.heightPixels * 0.85f).toInt()
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, height)
    }

    override fun onDestroyView() {
        // Stops a running upload when the view goes. Its later callbacks end in onUploadEnded,
        // which returns before touching views once the fragment is no longer added.
        uploadTask?.cancel()
        super.onDestroyView()
    }

    private fun bindList() {
        titleView!!.text = getString(if (resend) R.string.resend else R.string.share_dialog_title)
        // The adapter gets the live groupTitles and groups, not copies, so the pruning in
        // onDialogFileRemoved followed by notifyDataSetChanged is what it shows.
        adapter = CustomExpandableListAdapter(
            activity, this, groupTitles, groups, removeListener, this
        )
        listView!!.setAdapter(adapter)
        // Every group starts expanded.
        for (i in groupTitles.indices) {
            listView!!.expandGroup(i)
        }
        updateSummary()
    }

    private fun updateSummary() {
        var count = 0
        var totalSize = 0L
        // Each item counts once, and its size comes from its type: sizeBytes for apps, mediaSize
        // for media, the length on disk for files. Anything else, such as a contact, counts but
        // adds 0. For example, one 2000-byte file plus one contact gives a count of 2 and a size
        // of 2000 bytes.
        for (items in groups.values) {
            for (item in items) {
                count++
                totalSize += when (item) {
                    is AppInfo -> item.sizeBytes
                    is MediaData -> item.mediaSize
                    is File -> item.length()
                    else -> 0L
                }
            }
        }
        summaryView?.text = getString(R.string.share_dialog_summary, count, FileUtils.formatSize(totalSize))
        // Sending needs at least one item and no upload in progress.
        val enabled = count > 0 && uploadTask == null
        shareLinkButton?.isEnabled = enabled
        sendNearbyButton?.isEnabled = enabled
    }

    /**
     * The host has dropped obj from its selection (the adapter already dropped it from the
     * list): empty groups go, and with nothing left the dialog closes.
     */
    override fun onDialogFileRemoved(obj: Any, i: Int) {
        // The host keeps its own list; this copy follows the removals.
        when (obj) {
            is AppInfo -> files.removeAll { obj.path != null && it.path.contains(obj.path!!) }
            is MediaData -> files.remove(File(obj.mediaPath ?: ""))
            is File -> files.remove(obj)
        }
        // Walking with the iterator lets empty groups be dropped from groupTitles during the walk;
        // groups loses the same key at the same time.
        val iterator = groupTitles.iterator()
        while (iterator.hasNext()) {
            val title = iterator.next()
            if (groups[title].isNullOrEmpty()) {
                iterator.remove()
                groups.remove(title)
            }
        }
        adapter?.notifyDataSetChanged()
        updateSummary()
        // When the last group goes, the dialog closes. The state-loss variant lets this happen
        // even after the host has saved its state.
        if (groupTitles.isEmpty()) {
            dismissAllowingStateLoss()
        }
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.share_dialog_share_link -> shareLink()
            R.id.share_dialog_send_nearby -> sendNearby()
            R.id.share_dialog_cancel -> {
                // While an upload runs, Cancel only stops it and the dialog stays open
                // (onUploadEnded then hides the progress). Otherwise Cancel closes the dialog.
                val task = uploadTask
                if (task != null) {
                    task.cancel()
                } else {
                    dismiss()
                }
            }
        }
    }

    /**
     * The selection's files as the host passed them, plus all contacts shown as one vCard file.
     */
    private fun collectFiles(context: Context): ArrayList<File> {
        // A new list, so adding the vCard never changes this.files.
        val files = ArrayList<File>(this.files)
        val selectedContacts = ArrayList<Contacts>()
        // Contacts are read from the groups, so only the contacts still shown are exported.
        groups.values.forEach { items -> items.filterIsInstanceTo(selectedContacts) }
        if (selectedContacts.isNotEmpty()) {
            // The name carries the current time in milliseconds, so exports made at different
            // times get different files in the cache directory.
            val vcf = File(context.cacheDir, "Contacts_" + System.currentTimeMillis() + ".vcf")
            // The path returned by exportContactsToVcf is the one sent.
            files.add(File(Utils.exportContactsToVcf(context, selectedContacts, vcf.absolutePath)))
        }
        return files
    }

    private fun sendNearby() {
        // Without an activity (detached), nothing happens.
        val context = activity ?: return
        val files = collectFiles(context)
        if (files.isEmpty()) {
            Toast.makeText(context, R.string.share_dialog_nothing_to_send, Toast.LENGTH_LONG).show()
            return
        }
        val intent = Intent(context, SenderDeviceActivity::class.java)
        // The whole list goes as one extra under AppConstant.fileFolder; an ArrayList of File is
        // Serializable.
        intent.putExtra(AppConstant.fileFolder, files)
        startActivity(intent)
        dismiss()
    }

    private fun shareLink() {
        val context = activity ?: return
        // Checked before collectFiles, so no vCard is written while offline.
        if (!Utils.isNetworkAvailable(context)) {
            Toast.makeText(context, R.string.no_internet_connection, Toast.LENGTH_LONG).show()
            return
        }
        val files = collectFiles(context)
        if (files.isEmpty()) {
            Toast.makeText(context, R.string.share_dialog_nothing_to_send, Toast.LENGTH_LONG).show()
            return
        }
        // One new code covers the whole share. The application context lets the task outlive this
        // activity.
        val task = UploadTask(context.applicationContext, files, newShareCode())
        uploadTask = task
        // Disabled at once. After the upload ends, updateSummary enables them again because
        // uploadTask is null by then.
        shareLinkButton!!.isEnabled = false
        sendNearbyButton!!.isEnabled = false
        progressLayout!!.visibility = View.VISIBLE
        progressBar!!.progress = 0
        task.start()
    }

    /**
     * The code the receiver types in; the server keeps every file of one share under it.
     */
    private fun newShareCode(): String {
        // Six digits with leading zeros: nextInt(1000000) gives 0 to 999999, so 4217 becomes
        // "004217".
        return String.format("%06d", Random().nextInt(1000000))
    }

    private fun onUploadStatus(text: String) {
        statusView?.text = text
    }

    private fun onUploadEnded(message: String?) {
        uploadTask = null
        // uploadTask is cleared before this check, so a detached dialog still records that no
        // upload is running, but its views are left alone.
        if (!isAdded) return
        progressLayout?.visibility = View.GONE
        // Enables the send buttons again now that uploadTask is null.
        updateSummary()
        if (message != null && context != null) {
            Toast.makeText(context, message, Toast.LENGTH_LONG).show()
        }
    }

    private fun onUploadsDone(responses: List<SendResponse>) {
        // One response per file, in upload order, sent as a JSON array under "response".
        uploadTask = null
        val context = activity ?: return
        val intent = Intent(context, ShareDetailsActivity::class.java)
            .putExtra("response", Gson().toJson(responses))
            .putExtra("from_my_links", false)
        startActivity(intent)
        // Runs from a posted callback, possibly after the host has saved its state, hence the
        // state-loss variant.
        dismissAllowingStateLoss()
    }

    /**
     * Uploads the files one after another, all under shareCode. FileUploader calls back on
     * network threads; everything here runs on the main thread.
     */
    private inner class UploadTask(
        private val appContext: Context,
        private val files: List<File>,
        private val shareCode: String
    ) : FileUploader.FileUploaderCallback {

        /**
         * Filled in file order by onSuccess.
         */
        private val responses = ArrayList<SendResponse>()
        /**
         * The file being uploaded; it only moves forward in onSuccess, so files are sent strictly
         * one after another.
         */
        private var index = 0
        private var uploader: FileUploader? = null
        private var cancelled = false
        /**
         * Summed through uploadLength, so an "app:" entry counts its apk's size.
         */
        private val totalBytes: Long = files.sumOf { uploadLength(it) }
        /**
         * doneBytes covers the finished files. fileBytes covers what the current file has reported
         * so far and is reset for each file and on a retry.
         */
        private var doneBytes = 0L
        private var fileBytes = 0L

        fun start() {
            uploadNext()
        }

        fun cancel() {
            // Later calls do nothing.
            if (cancelled) return
            cancelled = true
            // Cancels the uploader in flight and its call. Before the first upload only the flag
            // is set, and uploadNext checks it.
            uploader?.let {
                it.isCancelled = true
                it.call?.cancel()
            }
        }

        private fun uploadNext() {
            // Checked between files: a cancel that comes while a file is finishing still stops
            // before the next file.
            if (cancelled) {
                onUploadEnded(getStringOrDefault(R.string.share_dialog_upload_cancelled, "Upload cancelled"))
                return
            }
            if (index >= files.size) {
                onUploadsDone(responses)
                return
            }
            fileBytes = 0
            onUploadStatus(getStringOrDefault(R.string.share_dialog_uploading, "Uploading")
                .let { String.format(it, index + 1, files.size) })
            val next = FileUploader()
            next.callback = this
            uploader = next
            next.upload(files[index], appContext, shareCode, false)
        }

        /**
         * Comes from a network thread. deltaBytes is added on the main thread, and the bar shows
         * the share's overall percentage: 400 bytes done plus 100 of the current file out of 1000
         * gives 50.
         */
        override fun onProgress(deltaBytes: Long, totalBytes: Long) {
            mainHandler.post {
                fileBytes += deltaBytes
                // Guards the division when every file is empty.
                if (this.totalBytes > 0) {
                    progressBar?.progress = ((doneBytes + fileBytes) * 100 / this.totalBytes).toInt()
                }
            }
        }

        override fun onSuccess(message: String) {
            // Parsed on the callback's thread. A reply that is not valid JSON gives null, and the
            // share then ends as failed.
            val response = try {
                Gson().fromJson(message, SendResponse::class.java)
            } catch (e: Exception) {
                null
            }
            mainHandler.post {
                if (response == null) {
                    onUploadEnded(getStringOrDefault(R.string.share_dialog_upload_failed, "Upload failed"))
                    return@post
                }
                responses.add(response)
                // The finished file's full size replaces its partial fileBytes count, which
                // uploadNext resets.
                doneBytes += uploadLength(files[index])
                index++
                uploadNext()
            }
        }

        override fun onRetry() {
            mainHandler.post {
                // A retry sends the file again, so its byte count starts over.
                fileBytes = 0
                onUploadStatus(getStringOrDefault(R.string.share_dialog_retrying, "Retrying"))
            }
        }

        override fun onError() {
            mainHandler.post {
                // Any error ends the whole share; the files already uploaded do not reach the
                // details screen.
                onUploadEnded(getStringOrDefault(R.string.share_dialog_upload_failed, "Upload failed"))
            }
        }

        override fun onCancelled() {
            mainHandler.post {
                onUploadEnded(getStringOrDefault(R.string.share_dialog_upload_cancelled, "Upload cancelled"))
            }
        }

        /**
         * An "app:" entry uploads the apk at its third field.
         */
        private fun uploadLength(file: File): Long {
            // An "app:" path is split on ':'. For example, "/app:name:/data/app/base.apk" gives
            // the apk path "/data/app/base.apk" as its third field; fewer than three fields count
            // as 0 bytes.
            val path = file.absolutePath
            if (path.contains("app:")) {
                val parts = path.split(":")
                return if (parts.size > 2) File(parts[2]).length() else 0L
            }
            return file.length()
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(): ShareSelectedDialogFragment {
            return ShareSelectedDialogFragment()
        }
    }
}
