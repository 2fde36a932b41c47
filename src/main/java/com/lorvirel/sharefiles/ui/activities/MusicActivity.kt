/*
 * Hosts the music picker fragment, keeps the user's file selection and hands it to a share dialog.
 * The selection lives in two lists: this activity's `files` and the shared `MainActivity.media`.
 * `addFile` updates both, then `updateCount` refreshes the count label and `updateSendButton`
 * shows or hides the send button and delete item. Search queries go to `SearchActivityNew`, and
 * its results return as a local broadcast that `addMediaList` merges into the selection. The
 * fragment is added only once write-storage permission is granted, either at creation or in the
 * permission callback.
 */
package com.lorvirel.sharefiles.ui.activities

import android.Manifest
import android.app.SearchManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.google.android.material.snackbar.Snackbar
import com.lorvirel.sharefiles.R
import com.lorvirel.sharefiles.beans.AppInfo
import com.lorvirel.sharefiles.beans.MediaData
import com.lorvirel.sharefiles.callbacks.RemoveSendSelectedFile
import com.lorvirel.sharefiles.callbacks.RemoveShareSelectedDialogFile
import com.lorvirel.sharefiles.constants.MediaConstants
import com.lorvirel.sharefiles.ui.fragments.MusicFragment
import com.lorvirel.sharefiles.ui.fragments.ShareSelectedDialogFragment

import java.io.File
import java.lang.reflect.Field

/**
 * Implements RemoveSendSelectedFile because `sendSelected` passes this activity to the share
 * dialog, so removals made in the dialog come back through `onSendFileRemoved`.
 */
class MusicActivity : BaseActivity(), RemoveSendSelectedFile {
    /**
     * Passed to requestPermissions and matched again in onRequestPermissionsResult.
     */
    private val storagePermissionRequestCode = 101
    /**
     * The selected files: the count label and the share dialog read this list, and
     * onActivityResult reassigns it wholesale.
     */
    var files: ArrayList<File> = ArrayList<File>()
    var media: ArrayList<MediaData> = ArrayList<MediaData>()
    val apps = ArrayList<AppInfo>()
    val extras = ArrayList<File>()
    lateinit var txt_count: TextView
    private var searchMenuItem: MenuItem? = null
    private var searchView: SearchView? = null
    /**
     * Mirrors files.size. `sendSelected` tests it instead of the list, so it must be refreshed
     * through updateCount or updateSendButton after every change to `files`.
     */
    var fileCount: Int = 0
    lateinit var sendButton: LinearLayout
    var menu: Menu? = null
    lateinit var toolbar: Toolbar
    private var deleteMenuItem: MenuItem? = null
    /**
     * Clears the shared media selection before leaving, so the next screen does not inherit this
     * one's picks.
     */
    override fun onBackPressed() {
        MainActivity.media.clear()
        super.onBackPressed()

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_music)

        toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)
        // The toolbar back image goes through onBackPressed, so it clears the selection the same
        // way.
        findViewById<ImageView>(R.id.img_back).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                onBackPressed()
            }

        })
        // performSearch forwards this shared flag to the search screen as "from_received_files".
        MainActivity.fromReceivedFiles = false
        // commit() in initContent is asynchronous, so the fragment attaches after the views below
        // are looked up.
        initContent(savedInstanceState)
        sendButton = findViewById<LinearLayout>(R.id.btn_send)
        txt_count = findViewById<TextView>(R.id.txt_count)
        findViewById<LinearLayout>(R.id.adsbanner).addView(bannerAdView)
        sendButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                sendSelected(v!!)
            }
        })

        // Paired with the unregister in onDestroy.
        registerSearchReceiver()
    }


    /**
     * Takes search results sent under "boradcast_searchActivity_search_list". A missing or empty
     * list is ignored, and any other list is merged into the current selection.
     */
    var searchReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val data_list =
                intent.getSerializableExtra("boradcast_searchActivity_search_list") as ArrayList<MediaData>?
            if (data_list != null && data_list.size > 0) {
                addMediaList(data_list)
            }
        }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The music player returns the whole selection, which replaces this screen's own.
        if (resultCode == RESULT_OK && requestCode == MusicPlayerActivity.activityRequestCode) {
            // Both lists are reassigned rather than merged; data!! expects the player always to
            // return an intent with OK.
            files = data!!.getSerializableExtra("selected_files") as ArrayList<File>
            MainActivity.media = data.getSerializableExtra("selected_media") as ArrayList<MediaData>
            updateCount()
            MusicFragment.notifyAdapterChanged()
        }
    }

    override fun onDestroy() {
        // A closed screen must not take the results of a later search.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(searchReceiver)
        super.onDestroy()
    }

    /**
     * The action string must match the one the search screen broadcasts, or results never arrive.
     */
    fun registerSearchReceiver() {
        LocalBroadcastManager.getInstance(this)
            .registerReceiver(
                searchReceiver,
                IntentFilter("custom-event-name")
            )
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
// Inflate the menu; this adds items to the action bar if it is present.
        val inflater = menuInflater
        inflater.inflate(R.menu.menu_only_search, menu)


        // Associate searchable configuration with the SearchView
        val searchManager = getSystemService(Context.SEARCH_SERVICE) as SearchManager
        // Kept so setDeleteVisible can toggle it. Until this menu exists the field is null, and
        // visibility calls are ignored.
        deleteMenuItem = menu.findItem(R.id.delete)

        searchMenuItem = menu.findItem(R.id.search)
        // The cast requires menu_only_search to declare an appcompat SearchView as the search
        // item's action view.
        searchView = searchMenuItem!!.actionView as SearchView
        searchView?.setSearchableInfo(
            searchManager
                .getSearchableInfo(componentName)
        )

        // Any styling failure only prints a stack trace; the query listener below is still
        // attached.
        try {
            searchView!!.findViewById<EditText>(R.id.search_src_text)
                .setTextColor(resources.getColor(R.color.black_new))
            searchView!!.findViewById<EditText>(R.id.search_src_text)
                .setHintTextColor(resources.getColor(R.color.black_new))
            // API 29 and later have a public setter for the cursor drawable.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

                val cursorDrawable = getDrawable(R.drawable.custom_cursor_drawable)
                searchView!!.findViewById<EditText>(R.id.search_src_text)
                    .textCursorDrawable = cursorDrawable

            } else {

                // Older platforms only expose the cursor drawable through reflection
                val mCursorDrawableRes: Field =
                    TextView::class.java.getDeclaredField("mCursorDrawableRes")
                mCursorDrawableRes.setAccessible(true)
                mCursorDrawableRes[searchView!!.findViewById<EditText>(R.id.search_src_text)] =
                    R.drawable.custom_cursor_drawable
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // Returning false from submit leaves SearchView free to run its default submit action
        // after performSearch.
        searchView!!.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String): Boolean {
                performSearch(query)
                return false
            }


            override fun onQueryTextChange(newText: String): Boolean {
                return false
            }
        })

        this@MusicActivity.menu = menu
        return true
    }

    /**
     * Takes a View visibility constant: only VISIBLE shows the item, so GONE and INVISIBLE both
     * hide it.
     */
    fun setDeleteVisible(visible: Int) {
        if (deleteMenuItem != null) {
            deleteMenuItem!!.setVisible(visible == View.VISIBLE)
        }
    }

    /**
     * Without permission, only the request is made and the fragment is added later in
     * onRequestPermissionsResult. With a saved state, FragmentManager restores the old fragment,
     * so adding it again would duplicate it.
     */
    fun initContent(savedInstanceState: Bundle?) {
        if (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) != PackageManager.PERMISSION_GRANTED
        ) {

            // No explanation needed, we can request the permission.
            ActivityCompat.requestPermissions(
                this, arrayOf<String>(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                storagePermissionRequestCode
            );
        } else {
            val musicFragment = MusicFragment.newInstance()
            if (savedInstanceState == null) {
                supportFragmentManager.beginTransaction()
                    .add(R.id.frame_container, musicFragment, "Music Fragment").commit()
            }
        }
    }

    /**
     * Exactly one branch runs, since a list size is never negative.
     */
    fun updateSendButton() {
        fileCount = files.size

        if (fileCount > 0) {
            sendButton.setVisibility(View.VISIBLE)
            setDeleteVisible(View.VISIBLE)

        }
        if (fileCount == 0) {
            sendButton.setVisibility(View.GONE)
            setDeleteVisible(View.GONE)

        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            storagePermissionRequestCode -> {
                // An empty grantResults means the request was cancelled, which is treated like a
                // denial.
                if ((grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {

                    val musicFragment = MusicFragment.newInstance()

                    supportFragmentManager.beginTransaction()
                        .add(R.id.frame_container, musicFragment, "Music Fragment").commit()


                } else {

                    // permission denied, leave this screen.
                    onBackPressed()

                }
                return
            }

        }
    }

    /**
     * Splits the shared media by type before opening the dialog. For example, one audio item and
     * one item of an unrecognised type give musicFiles of size 1 and documentFiles of size 1.
     */
    public fun sendSelected(v: View) {
        if (fileCount == 0) {
            Snackbar.make(v, "Please add files to send.", Snackbar.LENGTH_LONG)
                .setAction("Action", null).show()
            return
        }

        val videoFiles = ArrayList<MediaData?>()
        val imageFiles = ArrayList<MediaData?>()
        val documentFiles = ArrayList<MediaData?>()
        val musicFiles = ArrayList<MediaData?>()

        for (file in MainActivity.media) {
            when (file.mediaType) {
                MediaConstants.typeVideo -> {
                    videoFiles.add(file)
                }
                MediaConstants.typeImage -> {
                    imageFiles.add(file)
                }
                // typeOther and any unrecognised media type both end up in the document group.
                MediaConstants.typeOther -> {
                    documentFiles.add(file)
                }
                MediaConstants.typeAudio -> {
                    musicFiles.add(file)
                }
                else -> {
                    documentFiles.add(file)
                }
            }
        }

        // The share dialog gets this activity as its removal callback.
        val fm = supportFragmentManager
        val editNameDialogFragment = ShareSelectedDialogFragment.newInstance()
        editNameDialogFragment?.setData(
            files,
            apps,
            documentFiles,
            videoFiles,
            imageFiles,
            extras,
            musicFiles,
            MainActivity.selectedContacts,
            this,
            false
        )
        editNameDialogFragment.show(fm, "fragment_edit_name")
        showInterstitialAd()

    }

    /**
     * Shows a toast and stops if the path is missing. Otherwise deselect is false, so this acts as
     * a toggle: for an already selected path, updateMediaList drops its media entry, toggleFile
     * removes the file, and false is returned.
     */
    fun add(path: String, file1: Any): Boolean {
        val file = File(path)
        if (!file.exists()) {
            showToast(R.string.file_not_exist)
            return false
        }
        return addFile(file, file1, false, false)
    }

    /**
     * Returns true only when the file was newly added to `files`. With deselect true, an already
     * selected file stays selected and the result is false.
     */
    fun addFile(
        file: File, file1: Any, deselect: Boolean,
        addItem: Boolean
    ): Boolean {
        var added = false
        added = updateMediaList(file, file1, deselect, addItem)

        // Nothing changes when updateMediaList rejects the item, so the count is left as it was.
        if (added) {
            if (files.contains(file)) {
                toggleFile(file, deselect)
                added = false
            } else added = toggleFile(file, deselect)
            updateCount()
            updateSendButton()
        }
        return added
    }

    /**
     * A null path counts as not selected.
     */
    fun isPathSelected(path: String?): Boolean {
        return path != null && isFileSelected(File(path))
    }

    /**
     * File.equals compares path strings, so one file reached through two different paths counts as
     * two entries.
     */
    fun isFileSelected(file: File): Boolean {
        return files.contains(file)
    }

    /**
     * A non-MediaData argument, null included, skips every check and returns true. A MediaData
     * whose file is missing or whose mediaSize is not positive gives a toast and false. Otherwise
     * it is added if absent; if present, it is removed unless deselect is set.
     */
    fun updateMediaList(
        file: File,
        file1: Any?,
        deselect: Boolean,
        addItem: Boolean
    ): Boolean {
        if (file1 is MediaData) {
            if (file.exists() && file1.mediaSize > 0) {
                if (MainActivity.media.contains(file1)) {
                    if (!deselect) MainActivity.media.remove(file1)
                } else MainActivity.media.add(file1)
            } else {
                showToast(R.string.file_not_exist)
                return false
            }
        }
        return true
    }

    /**
     * Three selected files, for example, show "(3)" in the label.
     */
    fun updateCount() {
        fileCount = files.size

        val txt = "(" + Integer.toString(fileCount) + ")"
        txt_count.setText(String.format(txt))

        updateSendButton()

    }

    /**
     * Each item goes through addFile with deselect true, so results that are already selected stay
     * selected instead of toggling off.
     */
    fun addMediaList(List: ArrayList<MediaData>) {
        for (mediaData in List) {
            // Contacts found by the search have no path; this screen picks files only.
            val file = File(mediaData.mediaPath ?: continue)

            addFile(file, mediaData, true, false)
        }

        // Looked up by the tag used when the fragment was added; if permission was never granted,
        // no fragment exists and nothing is refreshed.
        val fragment =
            supportFragmentManager.findFragmentByTag("Music Fragment")


        if (fragment is MusicFragment) {

            fragment.refreshAdapter()
        }
    }

    /**
     * Drops the removed item from the shared media and from `files`, then refreshes the count, the
     * dialog's listener and the fragment's list.
     */
    override fun onSendFileRemoved(file: Any?, listener: RemoveShareSelectedDialogFile?) {
        Log.e("onRemoveFile", "file removed")
        if (file is MediaData) {

            println("onRemoveFile33333..." + file + "  " + MainActivity.files.size)
            if (MainActivity.media.contains(file)) {
                MainActivity.media.remove(file)
            }

            toggleFile(File(file.mediaPath), false)

        }
        updateCount()
        listener?.onDialogFileRemoved(file!!, files.size - 1)
        val fragment =
            supportFragmentManager.findFragmentByTag("Music Fragment")
        if (fragment is MusicFragment) {

            fragment.refreshAdapter()
        }
    }

    /**
     * Returns true only when it adds the file. For example, with files=[a]: toggleFile(a, true)
     * keeps a and returns false; toggleFile(a, false) removes a and returns false; toggleFile(b,
     * either) adds b and returns true.
     */
    fun toggleFile(
        file: File?,
        deselect: Boolean
    ): Boolean {
        return if (files.contains(file)) {
            if (!deselect)
                files.remove(file)
            false
        } else {
            files.add(file!!)
        }
    }

    /**
     * Trims characters at or below ' ' from both ends, like String.trim, only to test for an empty
     * query; the untrimmed query is what gets sent. For "  abc ", leading stops at 2 and trailing
     * at 4, giving "abc". For "   ", leading passes trailing and the result is empty.
     */
    private fun performSearch(query: String) {


        var leading = 0

        var trailing = query.length - 1
        var stringi = false
        // Trim whitespace from both ends to check for an empty query
        while (leading <= trailing) {
            val check = query.get(if (stringi) trailing else leading)
            if (!stringi) {
                if (check <= ' ') {
                    leading++
                    continue
                } else {
                    stringi = true
                }
            } else {
                if (check <= ' ') {
                    trailing--
                    continue
                } else {
                    break
                }
            }
        }
        val query12 = query.subSequence(leading, trailing + 1).toString()
        if (TextUtils.isEmpty(query12)) {
            Toast.makeText(
                this,
                resources.getString(R.string.enter_text),
                Toast.LENGTH_SHORT
            ).show()
        } else {
            val intent = Intent(
                this,
                SearchActivityNew::class.java
            )
            // The original query, not the trimmed one, goes to the search screen along with the
            // shared flags.
            intent.putExtra(SearchManager.QUERY, query)
            intent.putExtra("from_received_files", MainActivity.fromReceivedFiles)
            intent.putExtra("filter_type", MainActivity.filterType)
            startActivity(intent)

            // Collapses and clears the search box after launching, so returning to this screen
            // shows no stale query.
            if (searchView != null && searchMenuItem != null) {

                searchMenuItem!!.collapseActionView()
                searchView!!.setQuery("", false)
            }
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)

        // query!! expects every ACTION_SEARCH intent to carry SearchManager.QUERY.
        if (Intent.ACTION_SEARCH == intent.action) {
            val query = intent.getStringExtra(SearchManager.QUERY)
            performSearch(query!!)
        }
    }
}
