/*
 * Runs the picker screen where the user builds a selection of files, apps, media and contacts
 * across tabbed pages and then sends it or deletes it. The selection lives in the companion lists
 * files, media, selectedContacts and selectedFolders, which the fragments also read, and in the
 * instance lists apps and extras. selectItem, toggleContactSelection and onSendFileRemoved change
 * those lists, and updateCount then redraws the counter and the send bar. The pager is built only
 * after storage permission is granted; the fragment loops build it on demand when it is still
 * null. In received mode the Files tab is left out and tabs open per-category browsers; search
 * goes to SearchActivityNew and comes back through a local broadcast into addMediaItems.
 */
package com.lorvirel.sharefiles.ui.activities

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.app.SearchManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.view.animation.AccelerateInterpolator
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.AnimationUtils
import android.view.animation.ScaleAnimation
import android.view.animation.TranslateAnimation
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentManager
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.viewpager.widget.ViewPager
import butterknife.ButterKnife
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.tabs.TabLayout
import com.skyfishjy.library.RippleBackground
import com.lorvirel.sharefiles.R
import com.lorvirel.sharefiles.beans.AppInfo
import com.lorvirel.sharefiles.beans.Contacts
import com.lorvirel.sharefiles.beans.MediaData
import com.lorvirel.sharefiles.callbacks.IBucketClick
import com.lorvirel.sharefiles.callbacks.RemoveSendSelectedFile
import com.lorvirel.sharefiles.callbacks.RemoveShareSelectedDialogFile
import com.lorvirel.sharefiles.constants.MediaConstants
import com.lorvirel.sharefiles.preference.AppPreference
import com.lorvirel.sharefiles.ui.adapters.Pager
import com.lorvirel.sharefiles.ui.fragments.AppsFragmentRecyleSection
import com.lorvirel.sharefiles.ui.fragments.ContactsFragment
import com.lorvirel.sharefiles.ui.fragments.DocsFragment
import com.lorvirel.sharefiles.ui.fragments.FilesBrowseFragment
import com.lorvirel.sharefiles.ui.fragments.ImageFileFragment
import com.lorvirel.sharefiles.ui.fragments.ImagesFragment
import com.lorvirel.sharefiles.ui.fragments.MusicFragment
import com.lorvirel.sharefiles.ui.fragments.ShareSelectedDialogFragment
import com.lorvirel.sharefiles.ui.fragments.VideosFileFragment
import com.lorvirel.sharefiles.ui.fragments.VideosFragment
import com.lorvirel.sharefiles.utils.FileUtils
import com.lorvirel.sharefiles.utils.Utils
import java.io.File
import java.io.FileFilter
import java.lang.reflect.Field
import java.util.ArrayList

/**
 * Also serves as the click listener for the send and cancel buttons, as the bucket callback for
 * the image and video pages, and as the removal callback that ShareSelectedDialogFragment gets in
 * setData.
 */
class MainActivity : BaseActivity(), IBucketClick, View.OnClickListener, RemoveSendSelectedFile {
    lateinit var tabLayout: TabLayout
    lateinit var viewPager: ViewPager
    /**
     * Null until setupViewPager runs, which waits for the storage permission; every method that
     * uses it with !! depends on that order.
     */
    var pagerAdapter: Pager? = null
    /**
     * The shake animation from R.anim.shake, loaded in onCreate and replayed on the send button
     * each time an item is newly added.
     */
    var animation: Animation? = null
    lateinit var btnCancel: Button
    lateinit var btnSend: LinearLayout
    lateinit var ivAnimateView: ImageView
    lateinit var txtCount: TextView
    lateinit var llSend: LinearLayout
    var searchMenuItem: MenuItem? = null
    var deleteMenuItem: MenuItem? = null
    var deleteAllMenuItem: MenuItem? = null
    var searchView: SearchView? = null
    var menu: Menu? = null
    /**
     * Recomputed in updateSendButton and updateCount as files.size plus selectedContacts.size;
     * media, apps and extras are not counted separately, because each selected item also puts its
     * File into files.
     */
    var selectedCount = 0
    /**
     * Selected apps, kept apart from the media list so the share dialog can receive them as their
     * own group.
     */
    val apps = ArrayList<AppInfo>()
    /**
     * Plain File objects picked directly, for example from the files page or from the nearby
     * module's search results.
     */
    val extras = ArrayList<File>()
    /**
     * Listens for the search results that SearchActivityNew broadcasts under the action set in
     * registerSearchReceiver.
     */
    private var searchResultReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // The list is read only when the extra is present; when it is missing or empty,
            // nothing is added.
            val media =
                if (null != intent.getSerializableExtra("boradcast_searchActivity_search_list")) {
                    intent.getSerializableExtra("boradcast_searchActivity_search_list") as ArrayList<MediaData?>
                } else {
                    null
                }
            if (media != null && media.size > 0) {
                addMediaItems(media)
            }
        }
    }

    private lateinit var rlBottom: RelativeLayout
    private lateinit var filterIcon: ImageView
    lateinit var toolbar: Toolbar
    /**
     * Request codes that onRequestPermissionsResult and onActivityResult use to tell the callbacks
     * apart.
     */
    private val storagePermissionRequest = 101
    private val contactsPermissionRequest = 105
    private val receivedCategoryRequest = 104
    /**
     * Intent extra that carries a starting folder through to FilesBrowseFragment in
     * setupViewPager.
     */
    private val directoryExtraKey = "directory"
    private lateinit var locationRipple: RippleBackground

    /**
     * Checks only WRITE_EXTERNAL_STORAGE. When it is already granted the pager is built now;
     * otherwise it is built in onRequestPermissionsResult after the user grants it.
     */
    private fun requestStoragePermissionOrSetupPager() {
        val permissionCheck =
            ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(
                this, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                storagePermissionRequest
            )
        } else {
            setupViewPager()
        }
    }

    private var enabled: Boolean = true

    /**
     * Empties the instance lists and every companion list except selectedFolders, hides the send
     * bar, and redraws the check marks on the category pages. The files page is not in this loop.
     */
    fun clearSelection() {
        apps.clear()
        media.clear()
        extras.clear()
        selectedContacts.clear()
        files.clear()
        llSend.visibility = View.GONE
        val count = pagerAdapter!!.count
        for (x in 0 until count) {
            when (val currFrag = pagerAdapter!!.getItem(x)) {
                is AppsFragmentRecyleSection -> { // our grid fragment
                    currFrag.refreshAdapter()
                }
                is DocsFragment -> { // our grid fragment
                    currFrag.refreshAdapter()
                }
                is ImagesFragment -> { // our grid fragment
                    currFrag.refreshAdapter()
                }
                is MusicFragment -> { // our grid fragment
                    currFrag.refreshAdapter()
                }
                is VideosFragment -> { // our grid fragment
                    currFrag.refreshAdapter()
                }
                is ContactsFragment -> { // our grid fragment
                    currFrag.refreshAdapter()
                }
            }
        }
    }

    /**
     * Rejects a path that no longer exists on disk. Otherwise it hands the item to selectItem with
     * ignoreToast false, so it toggles: a new item is added and one already selected is removed.
     */
    fun add(path: String, `object`: Any): Boolean {
        val file = File(path)
        if (!file.exists()) {
            showToast(R.string.file_not_exist)
            return false
        }
        return selectItem(file, `object`, false, false)
    }

    /**
     * Flies a copy of the tapped row's icon toward the send button. The overlay image is placed at
     * the button's centre, and the translation starts at the offset back to the icon, so it
     * appears to leave the icon and land on the button while it fades and shrinks.
     */
    fun animate(view: View?) {
        ivAnimateView.visibility = View.VISIBLE
        // A null row throws before any lookup.
        if (view == null) throw NullPointerException()
        // Looks for the category icon first and falls back to the file icon, so the method works
        // with both kinds of row layout.
        var iconView: ImageView? = view.findViewById(R.id.img_category)
        if (iconView == null) {
            iconView = view.findViewById<View>(R.id.imgFileIcon) as ImageView
        }
        if (iconView == null) return
        ivAnimateView.setImageDrawable(iconView.drawable)
        // The overlay takes the icon's measured size, so it matches the icon on screen.
        ivAnimateView.layoutParams = RelativeLayout.LayoutParams(iconView.width, iconView.height)
        val originLoc = IntArray(2)
        val originX = originLoc[0]
        val originY = originLoc[1]
        val animLoc = IntArray(2)
        btnSend.getLocationOnScreen(animLoc)
        var x = animLoc[0]
        var y = animLoc[1]
        // A zero or negative position means the send button has not been laid out on screen, for
        // example while the send bar is GONE.
        if (x <= 0 || y <= 0) {
            // Fall back to the copy of the send button when the original has no position
            findViewById<View>(R.id.btn_send_copy).getLocationOnScreen(animLoc)
            x = animLoc[0]
            y = animLoc[1]
        }
        // Centres the overlay on the button: its left edge goes to the button's x plus half the
        // button width minus half the overlay width.
        x = x - originX + btnSend.width / 2 - ivAnimateView.width / 2
        ivAnimateView.x = x.toFloat()
        y = y - originY + btnSend.height / 2 - ivAnimateView.height / 2
        ivAnimateView.y = y.toFloat()
        ivAnimateView.requestLayout()
        val targetX = IntArray(2)
        ivAnimateView.getLocationOnScreen(targetX)
        val startX = IntArray(2)
        iconView.getLocationOnScreen(startX)
        // Worked example: icon on screen at (100, 900) and overlay at (500, 1700) give toX 400 and
        // toY 800. The translation runs from (-400, -800) back to 0, which means it starts over
        // the icon.
        val toX = (targetX[0] - startX[0]).toFloat()
        val toY = (targetX[1] - startX[1]).toFloat()
        val animationSet = AnimationSet(true)
        // fillAfter keeps the last frame until onAnimationEnd hides the overlay, so it does not
        // snap back to full size and opacity first.
        animationSet.fillAfter = true
        animationSet.duration = 600
        animationSet.interpolator = AccelerateInterpolator()
        animationSet.addAnimation(
            TranslateAnimation(
                -toX, 0f,
                -toY, 0f
            )
        )
        animationSet.addAnimation(AlphaAnimation(1.0f, 0f))
        animationSet.addAnimation(
            ScaleAnimation(
                1f, .8f, 1f, .8f, Animation.RELATIVE_TO_PARENT, 1f,
                Animation.RELATIVE_TO_PARENT, 1f
            )
        )
        animationSet.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(arg0: Animation) {}
            override fun onAnimationRepeat(arg0: Animation) {}
            override fun onAnimationEnd(arg0: Animation) {
                ivAnimateView.visibility = View.GONE
            }
        })
        ivAnimateView.startAnimation(animationSet)
    }

    /**
     * Looks up the string and shows a short toast only when the text is not empty.
     */
    override fun showToast(id: Int) {
        val msg = resources.getString(id)
        if (!TextUtils.isEmpty(msg))
            Toast.makeText(applicationContext, msg, Toast.LENGTH_SHORT).show()
    }

    /**
     * A null path counts as not selected; any other path is checked against files through File
     * equality, which compares path names.
     */
    fun isPathSelected(path: String?): Boolean {
        return if (path != null) {
            isSelected(File(path))
        } else false
    }

    /**
     * Runs for each broadcast search result and then refreshes every page once, after the whole
     * batch.
     */
    fun addMediaItems(items: ArrayList<MediaData?>?) {
        // The nearby module's search sends its own MediaData: those are picked as files.
        for (model in items as ArrayList<*>)
            if (model is com.evdadex.share.util.MediaData) File(model.path).let { selectItem(it, it, true, false) }
            else addMediaToSelection(model as MediaData)

        notifyFragmentsChanged()
    }

    /**
     * Maps a page index to the label of the delete-all item: 0 apps, 1 images, 2 videos, 3 music,
     * 4 docs, 5 contacts. Any other index leaves the title empty.
     */
    private fun setDeleteAllTitle(item: Int) {
        var title = ""
        when (item) {
            0 -> {
                title = getString(R.string.delete_all_apps)
            }
            1 -> {
                title = getString(R.string.delete_all_images)
            }
            2 -> {
                title = getString(R.string.delete_all_videos)
            }
            3 -> {
                title = getString(R.string.delete_all_music)
            }
            4 -> {
                title = getString(R.string.delete_all_docs)
            }
            5 -> {
                title = getString(R.string.delete_all_contacts)
            }
        }
        deleteAllMenuItem?.title = title
    }

    /**
     * When READ_CONTACTS is already granted, the whole pager is rebuilt; otherwise the result
     * arrives in onRequestPermissionsResult, which updates the contacts page.
     */
    fun requestContactsPermission() {
        val permissionCheck =
            ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS)
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(
                this,
                arrayOf(Manifest.permission.READ_CONTACTS),
                contactsPermissionRequest
            )
        } else {
            setupViewPager()
        }
    }

    /**
     * Changes the delete item only in received mode, where it is shown only for 0;
     * updateSendButton passes View.GONE, which is not 0, to hide it.
     */
    private fun updateDeleteVisibility(item: Int) {
        if (deleteMenuItem != null) {
            if (fromReceivedFiles) {
                deleteMenuItem?.isVisible = item == 0
            }
        }
    }

    /**
     * Unlike clearSelection, this also clears selectedFolders and leaves the views alone; callers
     * follow it with updateCount and a reload.
     */
    private fun clearAllLists() {
        files.clear()
        selectedFolders.clear()
        selectedContacts.clear()
        extras.clear()
        media.clear()
        apps.clear()
    }

    /**
     * Must run after tabLayout.setupWithViewPager, because the tabs have to exist before their
     * custom views are set. pos starts past the Files tab when that tab is present.
     */
    private fun createTabIcons() {
        var pos = 0;
        if (!fromReceivedFiles) {
            Log.e("TAB_ISSUE", "createTabIcons - " + pos);
            val filesIcon = LayoutInflater.from(this)
                .inflate(R.layout.custom_tab, null) as TextView
            filesIcon.text = getString(R.string.frag_files)
            tabLayout.getTabAt(pos)!!.customView = filesIcon
            pos++;
        }

        // The order must match the order in which setupViewPager adds the pages; otherwise the
        // labels land on the wrong tabs.
        val tabTitles = intArrayOf(
            R.string.frag_apps,
            R.string.frag_images,
            R.string.frag_video,
            R.string.frag_music,
            R.string.frag_docs,
            R.string.frag_contacts
        )
        for (title in tabTitles) {
            val tabOne = LayoutInflater.from(this)
                .inflate(R.layout.custom_tab, null) as TextView

            tabOne.text = getString(title)

            tabLayout.getTabAt(pos)!!.customView = tabOne
            pos++
        }
    }

    /**
     * Deletes everything every category page is currently listing: the files behind apps and
     * media, and the matching entries in the stored contact files. Then it clears the selection
     * and reloads all pages.
     */
    fun deleteAllFiles() {
        if (pagerAdapter == null) setupViewPager()
        if (pagerAdapter != null) {
            val count = pagerAdapter!!.count
            var filesDeletedCount = 0
            for (i in 0 until count) {
                val currFrag = pagerAdapter!!.getItem(i)
                if (currFrag != null) {
                    // Each branch returns the number of items it tried, not the number actually
                    // deleted, so the toast below tells whether there was anything to delete at
                    // all.
                    filesDeletedCount += when (currFrag) {
                        is AppsFragmentRecyleSection -> { // our grid fragment
                            deleteItemFiles(currFrag.getFirstGroup())
                        }
                        is DocsFragment -> { // our grid fragment
                            deleteItemFiles(currFrag.getMediaList())
                        }
                        is ImagesFragment -> { // our grid fragment
                            deleteItemFiles(currFrag.getMediaList())
                        }
                        is MusicFragment -> { // our grid fragment
                            deleteItemFiles(currFrag.musicList)
                        }
                        is VideosFragment -> { // our grid fragment
                            deleteItemFiles(currFrag.getMediaList())
                        }
                        is ContactsFragment -> { // our grid fragment
                            removeDeletedContacts(currFrag.getContacts())
                        }
                        else -> 0
                    }
                }
            }
            clearAllLists()
            updateCount()
            reloadFragments()
            if (filesDeletedCount > 0) {
                Toast.makeText(this, getString(R.string.deleted_all_files), Toast.LENGTH_SHORT)
                    .show()
            } else
                Toast.makeText(this, getString(R.string.no_files_to_delete), Toast.LENGTH_SHORT)
                    .show()

        }
    }

    /**
     * Deletes the selected files and removes the selected contacts from the stored vcf files, then
     * clears the selection and reloads every page from disk.
     */
    fun deleteSelectedFiles() {
        if (files.size > 0) {
            // Passes a copy, so the list deleteFileList walks is a snapshot of the selection.
            deleteFileList(ArrayList(files))
        }
        if (selectedContacts.isNotEmpty()) {
            removeDeletedContacts(selectedContacts)
        }
        clearAllLists()
        updateCount()
        reloadFragments()
    }

    fun getEnabled(): Boolean {
        return enabled
    }

    /**
     * Shows the send bar when anything is selected and hides it at zero. The two checks cover
     * every count, since the count is never negative.
     */
    fun updateSendButton() {
        selectedCount = files.size + selectedContacts.size
        if (selectedCount > 0) {
            llSend.visibility = View.VISIBLE
            updateDeleteVisibility(0)
        }
        if (selectedCount == 0) {
            llSend.visibility = View.GONE
            updateDeleteVisibility(View.GONE)
        }
    }

    /**
     * Handles three kinds of return: image or video preview, the music player, and the
     * received-category browser.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && (requestCode == ImagePreviewActivity.requestCode || requestCode == VideoPlayerActivity.getSharedRequestCode())) {
            val mediaDataOfPreviewedItem = data!!.getSerializableExtra("file_selected") as MediaData?
            var isSelectedVar = data.extras!!.getBoolean("is_selected")
            if (isSelectedVar) {
                if (!isPathSelected(mediaDataOfPreviewedItem!!.mediaPath)) {
                    add(mediaDataOfPreviewedItem.mediaPath!!, mediaDataOfPreviewedItem)
                }
            } else {
                if (isPathSelected(mediaDataOfPreviewedItem!!.mediaPath)) {
                    add(mediaDataOfPreviewedItem.mediaPath!!, mediaDataOfPreviewedItem)
                }
            }
            updateSendButton()
            if (requestCode == ImagePreviewActivity.requestCode) {
                // The file fragments are notified through their static methods, so the grid that
                // launched the preview redraws its check marks.
                ImageFileFragment.notifyAdapter()
            } else {
                if (requestCode == VideoPlayerActivity.getSharedRequestCode()) {
                    VideosFileFragment.notifyAdapterChanged()
                }
            }
        } else if (resultCode == Activity.RESULT_OK && requestCode == MusicPlayerActivity.activityRequestCode) {
            // The music player sends back the whole selection, which replaces the shared lists;
            // the item count and the music page are then refreshed.
            files = data!!.getSerializableExtra("selected_files") as ArrayList<File>
            media = data.getSerializableExtra("selected_media") as ArrayList<MediaData>
            updateCount()
            MusicFragment.notifyAdapterChanged()
        } else if (requestCode == receivedCategoryRequest && data != null && data.getIntExtra("count", 0) > 0) {
            // Files deleted in the category browser leave the tabs too.
            reloadFragments()
        }

    }

    /**
     * Received mode: opens the tab's category (positions as in setupViewPager without the Files
     * tab) in the nearby module's browser, which groups its files by day. The media types are
     * that module's FileType codes.
     */
    private fun openReceivedCategory(position: Int) {
        // Indexed by tab position. In received mode there is no Files tab, so positions 0 to 5
        // line up with these six entries; for example, position 2 gives "Videos" with type 2.
        val folders = arrayOf("Apps", "Images", "Videos", "Audios", "Documents", "Contacts")
        val mediaTypes = intArrayOf(4, 1, 2, 3, 11, 16)
        val dir = com.evdadex.share.util.Utils.getLocalSharedDir(folders[position])
        startActivityForResult(
            Intent(this, com.evdadex.share.activity.ReceivedFilesActivityNew::class.java)
                .putExtra("mediaType", mediaTypes[position])
                .putExtra("mediaDirectory", folders[position])
                .putExtra("fileType", pagerAdapter!!.getPageTitle(position).toString())
                .putExtra("fileCount", dir.list()?.size ?: 0), receivedCategoryRequest
        )
    }

    fun onBackClicked() {
        onBackPressed()
    }

    /**
     * When the bottom bar is hidden, back behaves normally. Otherwise a non-empty selection asks
     * before discarding, and an empty one resets filterType to 2, the local filter, before
     * leaving.
     */
    override fun onBackPressed() {
        if (rlBottom.visibility == View.GONE) {
            super.onBackPressed()
        } else {
            if (files.size > 0 || selectedContacts.size > 0) {
                val builder = AlertDialog.Builder(this)
                builder.setCancelable(false)
                builder.setMessage(getString(R.string.discard_selection))
                // Discard finishes the activity directly; onDestroy then clears the shared lists.
                builder.setPositiveButton(getString(R.string.discard)) { _, _ -> finish() }
                builder.setNegativeButton(
                    getString(R.string.action_cancel),
                    object : DialogInterface.OnClickListener {
                        override fun onClick(dialog: DialogInterface, id: Int) {
                            dialog.cancel()
                        }
                    })
                builder.show()
            } else {
                filterType = 2
                super.onBackPressed()
            }

        }

    }

    /**
     * Buttons are matched by identity; any other view is matched by id. view!! assumes a non-null
     * view for the filter branch.
     */
    override fun onClick(view: View?) {
        when {
            view === btnCancel -> {
                clearSelection()
            }
            view === btnSend -> {
                // selectedCount is up to date only after updateCount or updateSendButton has run.
                if (selectedCount == 0) {
                    Snackbar.make(view!!, "Please add files to send.", Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show()
                } else {
                    val videos: MutableList<MediaData?> = ArrayList()
                    val images: MutableList<MediaData?> = ArrayList()
                    val others: MutableList<MediaData?> = ArrayList()
                    val audio: MutableList<MediaData> = ArrayList()
                    // Splits the media selection by mediaType for the share dialog. Any type that
                    // is not listed falls into others with typeOther.
                    for (`object` in media) {
                        val mediaType = `object`.mediaType
                        when (mediaType) {
                            MediaConstants.typeVideo -> {
                                videos.add(`object`)
                            }
                            MediaConstants.typeImage -> {
                                images.add(`object`)
                            }
                            MediaConstants.typeOther -> {
                                others.add(`object`)
                            }
                            MediaConstants.typeAudio -> {
                                audio.add(`object`)
                            }
                            else -> {
                                others.add(`object`)
                            }
                        }
                    }
                    val fm = supportFragmentManager
                    val editNameDialog = ShareSelectedDialogFragment.newInstance()
                    // This activity is passed as the removal callback, so removing an item inside
                    // the dialog comes back through onSendFileRemoved.
                    editNameDialog?.setData(
                        files,
                        apps,
                        others,
                        videos,
                        images,
                        extras,
                        audio,
                        selectedContacts, this, false
                    )
                    editNameDialog.show(fm, "fragment_edit_name")
                    showInterstitialAd()
                }
            }
            view!!.id == R.id.iv_filter -> {
                showFilterPrompt(this)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        ButterKnife.bind(this)
        // media is a companion list and outlives earlier instances, so it is emptied before this
        // screen starts.
        media.clear()
        var adContainer = findViewById<View>(R.id.adsbanner) as LinearLayout
        adContainer.addView(bannerAdView)
        toolbar = findViewById(R.id.toolbar)
        locationRipple = toolbar.findViewById(R.id.location_ripple)

        var toolbar_title = findViewById<TextView>(R.id.txt_toolbar_title)
        // fromReceivedFiles is static. It is set on every path here, so a value left by an earlier
        // launch does not carry over; a missing extra reads as false.
        if (intent != null) {
            if (intent!!.extras != null) {
                fromReceivedFiles = intent!!.extras!!.getBoolean("from_received_files")
                if (fromReceivedFiles) {
                    toolbar_title.text = getString(R.string.received_files)
                }
            } else {
                fromReceivedFiles = false
            }
        } else {
            fromReceivedFiles = false
        }
        Log.e("appLaunchTrack", "MainActivity")
        setSupportActionBar(toolbar)

        val ab = supportActionBar
        if (ab != null) {
            toolbar.setTitleTextColor(resources.getColor(R.color.black_new))
            ab.title = getString(R.string.sendpage_title)
        }

        tabLayout = findViewById(R.id.tabLayout)
        // Only reselection matters here; normal tab changes are handled by the pager's page
        // listener.
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {}
            override fun onTabUnselected(tab: TabLayout.Tab) {}
            // A second tap on a received category lists its files by day; on the Videos tab, it
            // opens the nearby module's videos and folders, whose long press shows details.
            override fun onTabReselected(tab: TabLayout.Tab) = if (fromReceivedFiles) openReceivedCategory(tab.position)
                else if (tab.position == pagerAdapter!!.videosPosition) startActivity(Intent(this@MainActivity, com.evdadex.share.activity.VideosActivity::class.java))
                else Unit
        })
        viewPager = findViewById(R.id.pager)
        btnCancel = findViewById(R.id.btn_cancel)
        btnSend = findViewById(R.id.btn_send)
        ivAnimateView = findViewById(R.id.iv_animate_view)
        txtCount = findViewById(R.id.txt_count)
        llSend = findViewById(R.id.ll_send)
        animation = AnimationUtils.loadAnimation(this, R.anim.shake)
        rlBottom = findViewById(R.id.rl_bottom)
        filterIcon = toolbar.findViewById(R.id.iv_filter)
        btnSend.setOnClickListener(this)
        btnCancel.setOnClickListener(this)

        if (fromReceivedFiles) {
            filterIcon.visibility = View.GONE
        } else {
            filterIcon.visibility = View.GONE
        }
        // Must come after the views above are bound, because setupViewPager uses viewPager and
        // tabLayout.
        requestStoragePermissionOrSetupPager()

        // Registered for the whole life of the activity; onDestroy unregisters it.
        registerSearchReceiver()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        var menuItem: MenuItem
        val inflater = menuInflater
        inflater.inflate(R.menu.menu_search, menu)

        val searchManager = getSystemService(Context.SEARCH_SERVICE) as SearchManager

        searchMenuItem = menu.findItem(R.id.search)
        deleteMenuItem = menu.findItem(R.id.delete)
        deleteAllMenuItem = menu.findItem(R.id.delete_all_section)
        // The starting title matches page 0 in received mode; setDeleteAllTitle updates it on each
        // page change.
        deleteAllMenuItem!!.title = getString(R.string.delete_all_apps)
        menuItem = menu.findItem(R.id.delete_all_files)
        if (fromReceivedFiles) {
            deleteAllMenuItem!!.isVisible = false
            menuItem.isVisible = false
        } else {
            deleteAllMenuItem!!.isVisible = false
            menuItem.isVisible = false
        }
        val searchView = searchMenuItem!!.actionView as SearchView
        this.searchView = searchView
        this.searchView!!.setSearchableInfo(searchManager.getSearchableInfo(componentName))
        try {
            val editText: EditText =
                this.searchView!!.findViewById(R.id.search_src_text)
            editText.setTextColor(resources.getColor(R.color.black_new))
            editText.setHintTextColor(resources.getColor(R.color.black_new))
            // From Android Q the cursor drawable has a public setter; older versions set the
            // private TextView field through reflection. Any failure in either path is caught and
            // only printed, so the menu still appears.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                editText.setTextCursorDrawable(getDrawable(R.drawable.custom_cursor_drawable))
            } else {
                val f: Field =
                    TextView::class.java.getDeclaredField("mCursorDrawableRes")
                f.isAccessible = true
                f[editText] = R.drawable.custom_cursor_drawable
            }
        } catch (ignored: Exception) {
            ignored.printStackTrace()
        }
        // Submitting hands the query to searchForQuery; returning false leaves SearchView's
        // default submit handling in place.
        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String): Boolean {
                searchForQuery(query)
                return false
            }

            override fun onQueryTextChange(newText: String): Boolean {
                return false
            }
        })
        // Kept for code that needs the menu after it is built; the item fields above are also null
        // until this runs.
        this.menu = menu
        return true
    }

    /**
     * The static lists are cleared so the next instance does not inherit this selection, and the
     * search receiver goes so a later search does not reach this closed screen.
     */
    override fun onDestroy() {
        // Only logs the back-stack depth before the teardown.
        val fm: FragmentManager = supportFragmentManager
        Log.e("activity_lifecycle", "onDestroy - backstackcount - " + fm.backStackEntryCount)
        clearAllLists()
        LocalBroadcastManager.getInstance(this).unregisterReceiver(searchResultReceiver)
        super.onDestroy()
    }

    /**
     * Handles ACTION_SEARCH delivered to this running instance; a search intent without a query
     * throws at the !!.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        if (Intent.ACTION_SEARCH == intent.action) {
            val query = intent.getStringExtra(SearchManager.QUERY)!!
            searchForQuery(query)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // handle item selection
        when (item.itemId) {
            // Home closes the screen without the confirmation that onBackPressed shows.
            android.R.id.home -> finish()
            R.id.delete -> showDeleteSelectionPrompts()
            R.id.delete_all_files -> {
                showDeleteAllFilesPrompts()
            }
            R.id.delete_all_section -> {
                showDeleteSegmentPrompts()
            }
            else -> {
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Without storage access the screen has nothing to list, so a denial leaves through
        // onBackPressed.
        if (requestCode == storagePermissionRequest) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                setupViewPager()
            } else {
                onBackPressed()
            }
        } else if (requestCode == contactsPermissionRequest) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Assumes the page on screen is the contacts page, the one that asked for the
                // permission; the cast throws for any other page.
                val contactsFrag =
                    pagerAdapter!!.getItem(viewPager.currentItem) as ContactsFragment
                contactsFrag.updateViewState(false)
            }
        }
    }

    private fun registerSearchReceiver() {
        // The action name must match the one SearchActivityNew broadcasts with;
        // LocalBroadcastManager delivers only inside this app's process.
        val intentFilter = IntentFilter("custom-event-name")
        LocalBroadcastManager.getInstance(this)
            .registerReceiver(searchResultReceiver, intentFilter)
    }

    fun isSelected(file: File): Boolean {
        return files.contains(file)
    }

    /**
     * Redraws each page's check marks from the shared lists without reloading data; unlike
     * clearSelection and reloadFragments, it also covers the files page.
     */
    fun notifyFragmentsChanged() {
        if (pagerAdapter == null) setupViewPager()
        if (pagerAdapter != null) {
            val count = pagerAdapter!!.count
            for (x in 0 until count) {
                val currFrag = pagerAdapter!!.getItem(x)
                if (currFrag != null) {
                    when (currFrag) {
                        is AppsFragmentRecyleSection -> { // our grid fragment
                            currFrag.refreshAdapter()
                        }
                        is DocsFragment -> { // our grid fragment
                            currFrag.refreshAdapter()
                        }
                        is ImagesFragment -> { // our grid fragment
                            currFrag.refreshAdapter()
                        }
                        is MusicFragment -> { // our grid fragment
                            currFrag.refreshAdapter()
                        }
                        is VideosFragment -> { // our grid fragment
                            currFrag.refreshAdapter()
                        }
                        is FilesBrowseFragment -> { // our grid fragment
                            currFrag.refreshAdapter()
                        }
                        is ContactsFragment -> { // our grid fragment
                            currFrag.refreshAdapter()
                        }
                    }
                }
            }
        }
    }

    /**
     * Reloads each category's data from storage, used after deletions and filter changes; the
     * files page is not reloaded here.
     */
    fun reloadFragments() {
        if (pagerAdapter == null) setupViewPager()
        if (pagerAdapter != null) {
            val count = pagerAdapter!!.count
            for (x in 0 until count) {
                val currFrag = pagerAdapter!!.getItem(x)
                if (currFrag != null) {
                    when (currFrag) {
                        is AppsFragmentRecyleSection -> { // our grid fragment
                            currFrag.loadApps()
                        }
                        is DocsFragment -> { // our grid fragment
                            currFrag.loadAllDocs()
                        }
                        is ImagesFragment -> { // our grid fragment
                            currFrag.refreshFileFragment()
                        }
                        is MusicFragment -> { // our grid fragment
                            currFrag.loadMusic()
                        }
                        is VideosFragment -> { // our grid fragment
                            currFrag.resetFileList()
                        }
                        is ContactsFragment -> {
                            currFrag.updateViewState(true)
                        }
                    }
                }
            }
        }
    }

    /**
     * Same reload as reloadFragments, but only for the page on screen, after a single category was
     * deleted.
     */
    fun reloadCurrentFragment() {
        val currFrag = pagerAdapter!!.getItem(viewPager.currentItem)
        when (currFrag) {
            is AppsFragmentRecyleSection -> { // our grid fragment
                currFrag.loadApps()
            }
            is ImagesFragment -> { // our grid fragment
                currFrag.refreshFileFragment()
            }
            is VideosFragment -> {
                currFrag.resetFileList()
            }
            is MusicFragment -> { // our grid fragment
                currFrag.loadMusic()
            }
            is DocsFragment -> { // our grid fragment
                currFrag.loadAllDocs()
            }
            is ContactsFragment -> {
                currFrag.updateViewState(true)
            }
        }
    }

    fun isFolderSelected(file: File?): Boolean {
        return selectedFolders.contains(file)
    }

    /**
     * A query made only of spaces or control characters (code 32 or below) counts as empty and
     * shows a toast. Otherwise the search opens with the mode flag and filter type 2, and the
     * action view collapses and clears for the next search.
     */
    fun searchForQuery(query: String) {
        if (TextUtils.isEmpty(query.trim { it <= ' ' })) {
            showToast(R.string.enter_text)
        } else {
            val searchIntent = Intent(this@MainActivity, SearchActivityNew::class.java)
            searchIntent.putExtra(SearchManager.QUERY, query)
            searchIntent.putExtra("from_received_files", fromReceivedFiles)
            searchIntent.putExtra("filter_type", 2)
            startActivity(searchIntent)
            if (searchView != null && searchMenuItem != null) {
                searchMenuItem!!.collapseActionView()
                searchView!!.setQuery("", false)
            }
        }
    }

    /**
     * Builds a fresh Pager each time it is called. Page order in normal mode: Files 0, Apps 1,
     * Images 2, Videos 3, Music 4, Docs 5, Contacts 6. In received mode every index drops by one.
     */
    private fun setupViewPager() {
        val fm = supportFragmentManager
        pagerAdapter = Pager(fm)
        if (!fromReceivedFiles) {
            Log.e("TAB_ISSUE", "setupViewPager - ");
            val filesFrag = FilesBrowseFragment()

            // A directory extra on the launching intent becomes the files page's argument, so that
            // page can open at that folder.
            if (intent.hasExtra(directoryExtraKey)) {
                val directoryPathBundle = Bundle()
                directoryPathBundle.putString(directoryExtraKey, intent.getStringExtra(directoryExtraKey))
                filesFrag.arguments = directoryPathBundle
            }
            pagerAdapter!!.addFragment(filesFrag, getString(R.string.frag_files))
        }

        pagerAdapter!!.addFragment(AppsFragmentRecyleSection(), getString(R.string.frag_apps))
        pagerAdapter!!.addFragment(ImagesFragment(), getString(R.string.frag_images))
        pagerAdapter!!.addFragment(VideosFragment(), getString(R.string.frag_video))
        pagerAdapter!!.addFragment(MusicFragment(), getString(R.string.frag_music))
        pagerAdapter!!.addFragment(DocsFragment(), getString(R.string.frag_docs))
        pagerAdapter!!.addFragment(ContactsFragment(), getString(R.string.frag_contacts))

        viewPager.adapter = pagerAdapter
        // A limit equal to the page count keeps every page alive, so the loops that walk all pages
        // reach fragments that still have views.
        viewPager.offscreenPageLimit = pagerAdapter!!.count
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageSelected(position: Int) {
                Log.e("onPageSelected", "$position")
                setDeleteAllTitle(position)
            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            override fun onPageScrollStateChanged(state: Int) {}
        })
        tabLayout.setupWithViewPager(viewPager)
        // Runs after setupWithViewPager, because that call rebuilds the tabs from the adapter's
        // titles.
        createTabIcons()

    }

    /**
     * Adds the folder if missing and removes it if present; unselectParentFolder uses this to drop
     * parent folders.
     */
    fun toggleFolderSelection(file: File) {
        Log.e("folder_selection", "updateFolderList - file - " + file.absolutePath)
        if (selectedFolders.contains(file)) {
            selectedFolders.remove(file)
        } else {
            selectedFolders.add(file)
        }
    }

    fun showDeleteAllFilesPrompts() {
        val builder = AlertDialog.Builder(this)
        builder.setCancelable(false)
        builder.setMessage(getString(R.string.delete_all_received_files))
        builder.setPositiveButton(
            getString(R.string.yes)
        ) { dialog, _ ->
            dialog!!.dismiss()
            deleteAllFiles()
        }
        builder.setNegativeButton(
            getString(R.string.no),
            object : DialogInterface.OnClickListener {
                override fun onClick(dialog: DialogInterface, id: Int) {
                    dialog.cancel()
                }
            })
        builder.show()
    }

    /**
     * Deletes the file at the path Utils.getApkSourcePath gives for each selected entry. The
     * boolean result of delete is ignored, so a failed delete is silent.
     */
    private fun deleteFileList(list: List<File>) {
        for (file in list) {
            File(Utils.getApkSourcePath(file)).delete()
        }
    }

    /**
     * The index is mapped as in setDeleteAllTitle (0 apps through 5 contacts), and the page is
     * cast to the type expected at that index. An index outside 0 to 5 leaves the list empty,
     * which ends in the no-files toast.
     */
    private fun showDeleteSegmentPrompts() {
        val index = viewPager.currentItem
        var list: List<Any> = ArrayList()
        var msg = ""
        val currentFragment = pagerAdapter!!.getItem(index)
        when (index) {
            0 -> {
                list = (currentFragment as AppsFragmentRecyleSection).getFirstGroup()
                msg = getString(R.string.delete_all_apps)
            }
            1 -> {
                list = (currentFragment as ImagesFragment).getMediaList()
                msg = getString(R.string.delete_all_images)
            }
            2 -> {
                list = (currentFragment as VideosFragment).getMediaList()
                msg = getString(R.string.delete_all_videos)
            }
            3 -> {
                list = (currentFragment as MusicFragment).musicList
                msg = getString(R.string.delete_all_music)
            }
            4 -> {
                list = (currentFragment as DocsFragment).getMediaList()
                msg = getString(R.string.delete_all_docs)
            }
            5 -> {
                list = (currentFragment as ContactsFragment).getContacts()
                msg = getString(R.string.delete_all_contacts)
            }
        }
        if (list.isNotEmpty()) {
            // A read-only copy of the reference for the dialog lambda, so the positive button
            // deletes the list found now.
            val temp = list
            val builder = AlertDialog.Builder(this)
            builder.setCancelable(false)
            // The category label is lowercased and fed into the do_you_want_to format string, for
            // example "Delete all images" becomes "delete all images".
            msg = String.format(getString(R.string.do_you_want_to), msg.lowercase())
            builder.setMessage(msg)
            builder.setPositiveButton(
                getString(R.string.yes)
            ) { dialog, _ ->
                dialog!!.dismiss()
                deleteItems(temp)
            }
            builder.setNegativeButton(
                getString(R.string.no),
                object : DialogInterface.OnClickListener {
                    override fun onClick(dialog: DialogInterface, id: Int) {
                        dialog.cancel()
                    }
                })
            builder.show()
        } else {
            Toast.makeText(this, getString(R.string.no_files_to_delete), Toast.LENGTH_SHORT).show()
        }

    }

    /**
     * Only called with a non-empty list, so list[0] exists. The first element decides the kind: a
     * contact list goes to the vcf rewrite, and anything else is deleted as files.
     */
    private fun deleteItems(list: List<Any>) {
        if (list[0] is Contacts) {
            removeDeletedContacts(list as List<Contacts>)
        } else
            deleteItemFiles(list)
        clearAllLists()
        updateCount()
        reloadCurrentFragment()
    }

    /**
     * The count covers files and contacts together; with nothing selected, no dialog appears at
     * all.
     */
    private fun showDeleteSelectionPrompts() {
        val delete_count = files.size + selectedContacts.size
        if (delete_count > 0) {
            val builder = AlertDialog.Builder(this@MainActivity)
            builder.setCancelable(false)

            var pro = getString(R.string.want_to_delete_files)
            // The count goes in as text, for example 3 files and 1 contact give "4".
            pro = String.format(pro, delete_count.toString())
            builder.setMessage(pro)
            builder.setPositiveButton(
                getString(R.string.yes)
            ) { dialog, _ ->
                dialog!!.dismiss()
                deleteSelectedFiles()
            }
            builder.setNegativeButton(
                getString(R.string.no),
                object : DialogInterface.OnClickListener {
                    override fun onClick(dialog: DialogInterface, id: Int) {
                        dialog.cancel()
                    }
                })
            builder.show()
        }
    }

    /**
     * Replays the shake on the send button; the listener set here does nothing on any event.
     */
    fun startAnimationOnBtnSend() {
        btnSend.startAnimation(animation)
        animation!!.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation?) {
            }

            override fun onAnimationRepeat(animation: Animation?) {
            }

            override fun onAnimationEnd(animation: Animation?) {
            }
        })
    }

    /**
     * Shows the total as a bracketed number, for example 3 files and 1 contact display "(4)", and
     * then syncs the send bar through updateSendButton.
     */
    fun updateCount() {
        selectedCount = files.size + selectedContacts.size
        val total = "($selectedCount)"
        txtCount.text = total
        updateSendButton()

    }

    /**
     * Matches by contactId ignoring case, the same rule toggleContactSelection uses to find an
     * existing entry.
     */
    fun isContactExist(contact: Contacts): Boolean {
        var isAdded = false
        Log.e(
            "contact_issue",
            "isContactExist - name - " + contact.contactName + " contact list - " + selectedContacts.size + " contact - " + contact
        )
        for (model in selectedContacts) {
            if (model.contactId.equals(contact.contactId, ignoreCase = true)) {
                isAdded = true
                break
            }
        }
        return isAdded;
    }

    /**
     * Returns false when updateItemSelection rejects the item. Otherwise it returns whether the
     * file ended up added to files. Unlike selectItem, it neither updates the count nor plays the
     * animation.
     */
    fun toggleItemSelection(
        file: File,
        o: Any,
        ignoreToast: Boolean,
        isSearch: Boolean
    ): Boolean {
        val updateSelection = updateItemSelection(file, o, ignoreToast, isSearch)
        var add = false
        if (updateSelection) {
            val temp: File? = files.find { file == it }
            if (temp != null) {
                add = toggleFileSelection(file, ignoreToast)
            } else {
                add = toggleFileSelection(file, ignoreToast)
            }
        }
        return add
    }

    /**
     * Updates the type-specific list first and then files. The ignoreToast flag is passed as
     * toggleFileSelection's second argument, so when it is true, an item already selected stays
     * selected and the call returns false. Only a newly added file shakes the send button.
     */
    fun selectItem(file: File, o: Any, ignoreToast: Boolean, isSearch: Boolean): Boolean {
        val updateSelection = updateItemSelection(file, o, ignoreToast, isSearch)
        var add = false
        if (updateSelection) {
            val temp: File? = files.find { file == it }
            if (temp != null) {
                add = toggleFileSelection(file, ignoreToast)
            } else {
                add = toggleFileSelection(file, ignoreToast)
                startAnimationOnBtnSend()
            }
            updateCount()
            updateSendButton()
        }

        return add
    }

    /**
     * Deletes the file behind each item: AppInfo uses path, MediaData uses mediaPath, and any
     * other item must be a File or the cast throws. The return value is list.size, whatever the
     * deletes did.
     */
    private fun deleteItemFiles(list: List<Any>): Int {
        for (item in list) {
            when (item) {
                is AppInfo -> File(item.path).delete()
                is MediaData -> File(item.mediaPath).delete()
                else -> (item as File).delete()
            }
        }
        return list.size
    }

    /**
     * Walks every file in the local Contacts folder, reads its contacts, and drops those whose
     * contactId matches a given one. A file is rewritten only when something was removed; a file
     * that loses every contact is rewritten with an empty list.
     */
    private fun removeDeletedContacts(list: List<Contacts>): Int {
        val contactFolder = Utils.getOrCreateDir("LocalSharedFiles", "Contacts")
        if (contactFolder != null) {
            if (contactFolder.isDirectory) {
                if (contactFolder.listFiles() != null) {
                    for (userContactFile in contactFolder.listFiles()!!) {
                        if (userContactFile != null) {
                            val contactList: MutableList<Contacts> =
                                Utils.readContacts(userContactFile)
                            val remainingContacts: ArrayList<Contacts> =
                                ArrayList(contactList)
                            val path = userContactFile.absolutePath
                            for (model in contactList) {
                                for (selectedModel in list) {
                                    if (model.contactId.equals(selectedModel.contactId)) {
                                        remainingContacts.remove(model)
                                    }
                                }
                            }
                            // Unchanged files are left alone. A changed file is deleted first and
                            // then exported again to the same path with the remaining contacts.
                            if (remainingContacts.size != contactList.size) {
                                userContactFile.delete()
                                Utils.exportContactsToVcf(
                                    this,
                                    remainingContacts,
                                    path
                                )
                            }
                        }
                    }
                }
            }
        }
        // Returns the number of contacts asked for, not the number found in the files.
        return list.size
    }

    /**
     * Keeps apps, media and extras in step with a selection. It returns false, with a not-exist
     * toast, for an app of size 0 or less, for missing or empty media, or for a missing or empty
     * File; the toast for a File is skipped during search. When ignoreToast is true, an entry
     * already present is kept, so the call only ever adds. Objects of any other type pass through
     * with true.
     */
    private fun updateItemSelection(file: File, `object`: Any, ignoreToast: Boolean, isSearch: Boolean): Boolean {
        if (`object` is AppInfo) {
            val item = `object`
            if (item.size <= 0) {
                showToast(R.string.file_not_exist)
                return false
            }
            if (apps.contains(item)) {
                if (!ignoreToast) apps.remove(item)
            } else {
                apps.add(item)
            }
        } else {
            if (`object` is MediaData) {
                val mediaData = `object`
                if (!file.exists() || mediaData.mediaSize <= 0) {
                    showToast(R.string.file_not_exist)
                    return false
                }
                if (media.contains(mediaData)) {
                    if (!ignoreToast) media.remove(mediaData)
                } else {
                    media.add(mediaData)
                }
            } else if (`object` is File) {
                val item = `object`
                if (!item.exists() || item.length() <= 0) {
                    if (!isSearch) showToast(R.string.file_not_exist)
                    return false
                }
                if (extras.contains(item)) {
                    if (!ignoreToast) extras.remove(item)
                } else {
                    extras.add(item)
                }
            }
        }
        return true
    }

    /**
     * The second argument only blocks removal: when it is true, a file already present stays and
     * the result is false. A file not yet present is added, and ArrayList.add then returns true; a
     * null file that is not present throws.
     */
    fun toggleFileSelection(file: File?, isSearch: Boolean): Boolean {
        val add: Boolean
        if (files.contains(file)) {
            if (!isSearch) files.remove(file)
            add = false
        } else {
            add = files.add(file!!)
        }
        return add
    }

    /**
     * Deselects the parent folder of a removed file if that folder was selected. If the folder
     * holds exactly one entry, presumably the file itself, it walks up and repeats for the
     * grandparent. Example: removing /a/b/c.txt where b contains only c.txt deselects b and then
     * checks a.
     */
    private fun unselectParentFolder(file: File) {
        val parent = file.parentFile
        val path = parent!!.absolutePath
        val dir = File(path)
        // listFiles returns null for a folder it cannot list, which stops the walk.
        val list = dir.listFiles(null as FileFilter?) ?: return
        if (isFolderSelected(dir)) {
            toggleFolderSelection(dir)
            updateSendButton()
        }
        if (list.size == 1) {
            unselectParentFolder(dir)
        }
    }

    /**
     * Removes the first selected contact whose contactId matches ignoring case, or adds the given
     * one and shakes the send button, then updates the counter. Returns true only when added.
     */
    fun toggleContactSelection(contact: Contacts): Boolean {
        var add: Boolean
        var name: String
        var isExist = false
        var contactRemove: Contacts? = null
        for (model in selectedContacts) {
            name = model.contactId
            if (name.equals(contact.contactId, ignoreCase = true)) {
                isExist = true
                contactRemove = model
                break
            }
        }
        if (isExist) {
            // Removes the stored instance that matched, not the argument, since the two can be
            // different objects with the same id.
            selectedContacts.remove(contactRemove)
            add = false
        } else {
            selectedContacts.add(contact)
            startAnimationOnBtnSend()
            add = true
        }
        Log.e(
            "contact_issue",
            "isAdded - " + add + " contact name - " + contact.contactName + " contactlist size - " + selectedContacts.size + " contact - " + contact
        )
        updateCount()
        return add
    }

    /**
     * The tab index comes from Pager, not from a fixed position.
     */
    override fun onBucketClick(mediaType: Int, bucketName: String) {
        if (mediaType == IBucketClick.imageType) {
            val currFrag = pagerAdapter!!.getItem(pagerAdapter!!.imagesPosition)
            if (currFrag != null) {
                (currFrag as ImagesFragment).openBucket(bucketName)
            }
        } else if (mediaType == IBucketClick.videoType) {
            val currFrag = pagerAdapter!!.getItem(pagerAdapter!!.videosPosition)
            if (currFrag != null) {
                (currFrag as VideosFragment).openBucket(bucketName)
            }
        }
    }

    /**
     * context must be an Activity, or the cast throws. Values 1, 2 and 3 match ALL_FILTER_FLAG,
     * localFilter and globalFilter. The first pick of any option opens the tutorial once and
     * records that in AppPreference.
     */
    fun showFilterPrompt(context: Context) {
        // Builds the filter dialog by hand without a title, and fills it to the screen width with
        // a transparent background, so the layout draws its own frame.
        val dialog = Dialog(context)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        val li = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val layout = li.inflate(R.layout.dialog_filter_sharing_type, null, false)
        (context as Activity).window.setSoftInputMode(
            WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                    or WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
        )
        dialog.setContentView(layout)
        val window = dialog.window
        window!!.setLayout(
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.WRAP_CONTENT
        )
        window.setBackgroundDrawableResource(R.drawable.transparent)
        window.setGravity(Gravity.CENTER)

        val rlAll: RelativeLayout = dialog.findViewById(R.id.rl_all_files)
        val rlLocal: RelativeLayout = dialog.findViewById(R.id.rl_local_files)
        val rlGlobal: RelativeLayout = dialog.findViewById(R.id.rl_global_files)

        val rbAll: RadioButton = dialog.findViewById(R.id.rb_all_files)
        val rbGlobal: RadioButton = dialog.findViewById(R.id.rb_global_files)
        val rbLocal: RadioButton = dialog.findViewById(R.id.rb_local_files)

        val tvAll: TextView = dialog.findViewById(R.id.tv_all_files)
        val tvGlobal: TextView = dialog.findViewById(R.id.tv_global_files)
        val tvLocal: TextView = dialog.findViewById(R.id.tv_local_files)

        val tvAllSub: TextView = dialog.findViewById(R.id.tv_all_files_subdesc)
        val tvGlobalSub: TextView = dialog.findViewById(R.id.tv_global_files_subdesc)
        val tvLocalSub: TextView = dialog.findViewById(R.id.tv_local_files_subdesc)

        val tvTitle: TextView = dialog.findViewById(R.id.tv_title)

        val ivAllFiles: ImageView = dialog.findViewById(R.id.iv_all_files)


        val btnOk: TextView = dialog.findViewById(R.id.tv_dialog_ok)
        val btnCancel: TextView = dialog.findViewById(R.id.btn_cancel)
        val ivInfo: ImageView = dialog.findViewById(R.id.iv_info)

        tvAll.text = resources.getString(R.string.all_files_received)
        tvAllSub.text = resources.getString(R.string.all_files_received_subtext)

        tvGlobal.text = resources.getString(R.string.global_files_received)
        tvGlobalSub.text = resources.getString(R.string.global_files_received_subtext)

        tvLocal.text = resources.getString(R.string.local_files_received)
        tvLocalSub.text =
            resources.getString(R.string.local_share_receive_subtext)

        tvTitle.text = resources.getString(R.string.what_are_you_looking)

        ivAllFiles.setImageDrawable((resources.getDrawable(R.drawable.ic_received_all_files)))

        // Checks the radio button that matches the current filterType; for any other value none is
        // checked.
        when (filterType) {
            1 -> rbAll.isChecked = true
            2 -> rbLocal.isChecked = true
            3 -> rbGlobal.isChecked = true
        }

        rlAll.setOnClickListener {
            // isFirstReceived is the already-seen flag: while it is false, the first option picked
            // opens the tutorial and sets it to true, so the tutorial opens only once.
            if (!AppPreference.getInstance(this).isFirstReceived) {
                startActivity(
                    Intent(context, TutorialsActivity::class.java)
                        .putExtra("isFrom", "receivedFiles")
                )
                AppPreference.getInstance(this).setFirstReceived(true)
            }
            rbAll.isChecked = true
            rbGlobal.isChecked = false
            rbLocal.isChecked = false
            // Each option writes the shared filterType before reloading, so the pages read the new
            // filter as they load.
            filterType = 1
            reloadFragments()
            dialog.dismiss()
        }

        rlLocal.setOnClickListener {
            if (!AppPreference.getInstance(this).isFirstReceived) {
                startActivity(
                    Intent(context, TutorialsActivity::class.java)
                        .putExtra("isFrom", "receivedFiles")
                )
                AppPreference.getInstance(this).setFirstReceived(true)
            }
            rbAll.isChecked = false
            rbGlobal.isChecked = false
            rbLocal.isChecked = true
            filterType = 2
            reloadFragments()
            dialog.dismiss()
        }

        rlGlobal.setOnClickListener {
            if (!AppPreference.getInstance(this).isFirstReceived) {
                startActivity(
                    Intent(context, TutorialsActivity::class.java)
                        .putExtra("isFrom", "receivedFiles")
                )
                AppPreference.getInstance(this).setFirstReceived(true)
            }
            rbAll.isChecked = false
            rbGlobal.isChecked = true
            rbLocal.isChecked = false
            filterType = 3
            reloadFragments()
            dialog.dismiss()
        }


        // OK reloads the pages with the current filterType without changing it.
        btnOk.setOnClickListener {
            reloadFragments()
            dialog.dismiss()
        }

        btnCancel.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                dialog.dismiss()
            }
        })

        // The info icon always opens the tutorial, whatever the preference says.
        ivInfo.setOnClickListener {
            startActivity(
                Intent(context, TutorialsActivity::class.java)
                    .putExtra("isFrom", "receivedFiles")
            )
        }
        dialog.show()
    }

    /**
     * Called from the share dialog when the user removes an item there. The item is dropped from
     * its type list and its File key is toggled out of files; for files, the parent folders are
     * also deselected. The dialog then gets the updated size, and the pages redraw.
     */
    override fun onSendFileRemoved(obj: Any?, removeShareSelectedFile: RemoveShareSelectedDialogFile?) {
        Log.e("onRemoveFile", "file removed")
        if (obj is AppInfo) {
            if (File(obj.path).exists()) {
                val model = obj
                // A slash in the app name would act as a separator in the built key, so it is
                // replaced with a space on the model itself before the key is built.
                if (model.appName!!.contains("/")) {
                    model.appName = model.appName!!.replace('/', ' ')
                }
                val apk_file = File(
                    Utils.buildAppId(
                        model.appName.toString(),
                        model.path.toString(),
                        model.packageName
                    )
                )
                println(
                    "onRemoveFile11111..." + obj + "  " + files.size + "  " + apps.contains(
                        obj
                    ) + "   " + files.contains(apk_file) + "   " + apps + "  " + files + "   " + apk_file.exists()
                )
                if (apps.contains(obj))
                    apps.remove(obj)
                // The second argument false lets toggleFileSelection remove the key when present;
                // if the key is not present, this call adds it instead.
                toggleFileSelection(apk_file, false)
            }
        } else if (obj is File) {
            println("onRemoveFile22222..." + obj + "  " + files.size + "  " + extras)
            if (extras.contains(obj))
                extras.remove(obj)
            toggleFileSelection(File(obj.absolutePath), false)
            unselectParentFolder(obj)
        } else if (obj is MediaData) {
            println("onRemoveFile33333..." + obj + "  " + files.size)
            if (media.contains(obj))
                media.remove(obj)
            toggleFileSelection(File(obj.mediaPath), false)
        } else if (obj is Contacts) {
            if (selectedContacts.contains(obj))
                selectedContacts.remove(obj)
        }
        updateCount()
        if (removeShareSelectedFile != null) {
            // Reports files.size minus 1 after removal; for example, two files left give 1.
            removeShareSelectedFile.onDialogFileRemoved(obj!!, files.size - 1)
        }
        notifyFragmentsChanged()

    }

    /**
     * Routes a search hit to the right selection path. Apps are looked up in the app cache by
     * path, ignoring case; contacts are toggled; everything else goes to selectItem. ignoreToast
     * true means results add to the selection and never remove.
     */
    fun addMediaToSelection(obj: MediaData) {
        if (obj.mediaType == MediaConstants.typeApps) {
            // The loop stops at the first path match even when that APK no longer exists, so
            // nothing is selected in that case; a null cache throws at the !!.
            for (model in AppsFragmentRecyleSection.appCache!!) {
                if (model.path.equals(obj.mediaPath, ignoreCase = true)) {
                    if (File(model.path).exists()) {
                        if (model.appName!!.contains("/")) {
                            model.appName = model.appName!!.replace('/', ' ')
                        }
                        val app_selected =
                            "app:" + model.appName!!.toString() + ":" + model.path.toString() + ":" + model.packageName
                        val apk_file = File(app_selected)
                        selectItem(apk_file, model, true, false)
                    }
                    break
                }
            }
        } else if (obj.mediaType == MediaConstants.typeContact) {
            val contact = obj.contacts
            toggleContactSelection(contact!!)
        } else {
            selectItem(File(obj.mediaPath), obj, true, false)

        }
    }

    /**
     * Static state shared by every instance and by the fragments that read the selection;
     * onDestroy and clearAllLists empty the lists so they do not carry over to a later screen.
     */
    companion object {
        var globalFilter = 3

        var localFilter = 2

        const val ALL_FILTER_FLAG: Int = 1

        var allFilter = ALL_FILTER_FLAG

        var fromReceivedFiles = false
        const val DOCS_FILTER: Int = 4

        var allFilterMode = ALL_FILTER_FLAG
        val openMode = 0

        /**
         * Built once, when the class is first loaded, from the external storage root and
         * FileUtils.folders.
         */
        @JvmField
        var PATH = Environment.getExternalStorageDirectory()
            .toString() + File.separator + FileUtils.folders

        /**
         * The master selection of File keys: paths for media and files, and the built app: keys
         * for apps. selectedCount and isSelected read it.
         */
        var files = ArrayList<File>()

        /**
         * Selected MediaData entries, split by type when the share dialog opens; the music player
         * can replace the whole list.
         */
        var media = ArrayList<MediaData>()

        @JvmField
        val selectedFolders = ArrayList<File>()

        /**
         * Selected contacts. Entries are matched by contactId ignoring case when toggled, and by
         * equals when removed from the share dialog.
         */
        var selectedContacts = ArrayList<Contacts>()
        const val directoryKey = "directory"
        /**
         * Built from PATH when the class loads, so it follows PATH's value at that moment.
         */
        var archivePath: String =
            PATH + File.separator + "Archived"
        /**
         * Defaults to 2, the same as localFilter.
         */
        var filterType = 2
    }
}
