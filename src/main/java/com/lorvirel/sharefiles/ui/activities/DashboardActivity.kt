/*
 * Runs the app's home screen. It shows the user's name, avatar and send/receive totals, wires up a
 * navigation drawer, and sends taps to the transfer, history, music, links, profile and login
 * screens. onCreate sets the layout first and only then calls loadProfile and updateDrawerItems,
 * because both look up views and dereference them. The clickBlocked flag is set by
 * blockClicksBriefly and cleared a second later; the profile-edit tap and the send, history,
 * received-files and music handlers share it to drop repeated taps. Profile screens are started
 * with request code 101 so onActivityResult can reload the profile, while code 530 is handled as
 * the in-app update result. Each onResume rechecks for updates and refreshes the transfer totals
 * on a background thread.
 */
package com.lorvirel.sharefiles.ui.activities

import android.app.Dialog
import android.content.Intent
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.KeyEvent
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.widget.Toolbar
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout

import app.adshandler.AHandler
import app.adshandler.PromptHander
import app.inapp.InAppUpdateManager
import app.listener.InAppUpdateListener
import app.serviceprovider.Utils

import butterknife.ButterKnife

import com.google.android.material.navigation.NavigationView
import com.evdadex.share.activity.ReceiverShareActivity
import com.evdadex.share.util.ProfileDB
import com.evdadex.share.util.TransitionHelper
import com.lorvirel.sharefiles.R
import com.lorvirel.sharefiles.enginelauncher.AppMapperConstant
import com.lorvirel.sharefiles.enginelauncher.TransLaunchFullAdsActivity
import com.lorvirel.sharefiles.preference.AppPreference

import de.hdodenhof.circleimageview.CircleImageView

import java.io.File
import java.lang.ref.WeakReference

import kotlin.math.floor

class DashboardActivity : BaseActivity(), NavigationView.OnNavigationItemSelectedListener, View.OnClickListener,
    InAppUpdateListener {
    /**
     * In onClick, userId decides whether profile taps go to editing or to login; loadProfile
     * refreshes both fields from AppPreference.
     */
    private var userName: String? = null
    private var userId: String? = null

    private var profileImage: CircleImageView? = null
    private var mapperValue: String? = null
    private val valueOne = 1
    private val valueTwo = 2
    private val valueThree = 3
    private val valueFour = 4
    private val valueFive = 5
    private val valueCount = 5
    private var transferSizeText: TextView? = null

    /**
     * True for one second after a guarded tap; while it is set, guarded handlers return without
     * acting.
     */
    private var clickBlocked = false

    private var profileLayout: LinearLayout? = null
    private var userNameView: TextView? = null
    private var openSideNavButton: ImageView? = null

    /**
     * Computes the send and receive totals off the main thread. Holding the activity through a
     * WeakReference keeps the task from keeping a finished activity alive. onPostExecute runs on
     * the main thread and skips the update if the activity is gone.
     */
    private class FetchTotalTransferSizeAsync(private val weakActivity: WeakReference<DashboardActivity>) :
        AsyncTask<String?, Void?, Array<String>?>() {
        override fun doInBackground(vararg p0: String?): Array<String>? {
            return com.evdadex.share.util.Utils.getFormattedTransferTotals(weakActivity.get())
        }

        override fun onPostExecute(result: Array<String>?) {
            super.onPostExecute(result)
            result?.let {
                // Index 0 is the send total and index 1 the receive total; a null result leaves
                // the label as it was.
                val totalSend = it[0]
                val totalReceive = it[1]
                weakActivity.get()?.let { activity -> activity.setTransferSizeText("Send $totalSend | Receive $totalReceive") }
            }
        }
    }

    /**
     * Created in onCreate; onResume checks it for null before dereferencing it.
     */
    private var inAppUpdateManager: InAppUpdateManager? = null

    /**
     * On Lollipop and later, when R.id.user_image exists, opens the profile screen with a
     * shared-element transition from that view; otherwise it uses the plain start, with flag true
     * and no pairs.
     */
    private fun openProfile() {

        val mChatImageView: View? = findViewById<ImageView>(R.id.user_image)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && mChatImageView != null) {
            val pairs =
                TransitionHelper.createTransitionPairs(
                    this, false,
                    androidx.core.util.Pair(mChatImageView, mChatImageView.transitionName)
                )
            ProfileActivityNew.startProfileActivity(this, false, *pairs)
        } else {
            ProfileActivityNew.startProfileActivity(this, true, null)
        }
    }

    /**
     * Reads the user id and name from AppPreference and fills the header and avatar. It also makes
     * the profile row open ProfileActivityNew for result 101, so finishing that screen calls this
     * again through onActivityResult.
     */
    private fun loadProfile() {

        val txtProfileName = findViewById<View>(R.id.txtProfileName) as TextView
        userId = AppPreference.getInstance(this)
            .userId
        // With no stored name, a random one is shown: floor(random * 9991) gives 0 to 9990 and "9"
        // is appended, so 0.5 gives 4995 and "User_49959". The name is kept only in the field, so
        // each call while the stored name is empty draws a new one.
        userName = if (AppPreference.getInstance(this)
                .userName.isNullOrEmpty()
        ) {

            "User_" + floor(Math.random() * 9991).toInt() + "9"
        } else AppPreference.getInstance(this)
            .userName
        profileLayout = findViewById(R.id.ll_profile)
        userNameView = findViewById(R.id.user_name)
        profileImage = findViewById(R.id.user_image1)
        // These views must exist in dash_main; the !! throws if any lookup failed.
        userNameView!!.text = userName
        userNameView!!.setTextColor(getResources().getColor(R.color.black_new));
        loadUserIcon(profileImage!!)

        profileLayout!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                startActivityForResult(
                    Intent(this@DashboardActivity, ProfileActivityNew::class.java)
                        .putExtra("_btn_txt", "Save"), 101
                )
                showInterstitialAd();
            }
        })
    }

    /**
     * Sets clickBlocked and posts its reset for one second later on this thread's Looper, which is
     * the main thread when called from click handlers. A second tap inside that second sees the
     * flag and is ignored.
     */
    private fun blockClicksBriefly() {
        clickBlocked = true
        Handler().postDelayed({
            Log.e("postDelayed","called")
            clickBlocked = false
        }, 1000) // 1000ms block
    }

    /**
     * Links the drawer to the toolbar. The toggle's own indicator is turned off, so the drawer
     * opens through the toolbar navigation click and the iv_open_sideNav button. Menu picks go to
     * onNavigationItemSelected.
     */
    private fun updateDrawerItems() {
        // Set up the toolbar.
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        val drawerLayout = findViewById<DrawerLayout>(R.id.drawer_layout)
        val navigationView = findViewById<NavigationView>(R.id.nav_view)

        val actionBarDrawerToggle = ActionBarDrawerToggle(
            this,
            drawerLayout, toolbar,
            R.string.navigation_drawer_open,
            R.string.navigation_drawer_close
        )
        drawerLayout.addDrawerListener(actionBarDrawerToggle)
        actionBarDrawerToggle.syncState()
        drawerLayout.addDrawerListener(actionBarDrawerToggle)

        /*handle arrow click */

        actionBarDrawerToggle.isDrawerIndicatorEnabled = false
        actionBarDrawerToggle.setToolbarNavigationClickListener(View.OnClickListener {
            drawerLayout.openDrawer(GravityCompat.START)
        })

        /*handle main hamburger click */

        openSideNavButton = findViewById(R.id.iv_open_sideNav)
        openSideNavButton!!.setOnClickListener {
            drawerLayout.openDrawer(GravityCompat.START) }

        actionBarDrawerToggle.syncState()
        navigationView.setNavigationItemSelectedListener(this)
    }

    // OVERRIDE Methods

    override fun onUpdateNotAvailable() {
        // Called as a listener callback, and also from onActivityResult when the update flow is
        // not accepted.
        AHandler.getInstance().handleNoUpdate(this)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 530 carries the in-app update flow result. Any code other than RESULT_OK, a cancel
        // included, tells the manager the update was cancelled and then takes the no-update path.
        if (requestCode == 530) {
            if (resultCode != RESULT_OK) {
                inAppUpdateManager!!.handleUpdateCancelled()
                onUpdateNotAvailable()
                println("InAppUpdateManager MainActivityV2.onActivityResult RESULT_CANCELED " + resultCode)
            } else {
                println("InAppUpdateManager MainActivityV2.onActivityResult RESULT_OK $resultCode")
            }
        } else if (requestCode == 101) {
            loadProfile()
        }
    }


    // OVERRIDE

    override fun onClick(view: View?) {
        // A null view throws here.
        when (view!!.id) {

            R.id.btnProfile, R.id.iv_icon, R.id.iv_drawable_edit -> run {
                if (!clickBlocked){
                    blockClicksBriefly()
                    // A stored, non-empty user id opens the edit screen for result 101. Otherwise
                    // login opens with isFromDashboard and this dashboard finishes.
                    if (userId != null && !userId.equals("")) {
                        startActivityForResult(
                            Intent(this@DashboardActivity, EditProfileActivity::class.java), 101
                        )
                    } else {
                        val intent = Intent(
                            this@DashboardActivity,
                            LoginActivity::class.java
                        )
                        intent.putExtra("isFromDashboard", true)
                        startActivity(intent)
                        finish()
                    }
                }

            }
            // Not click-guarded, unlike the profile entries.
            R.id.rl_my_links -> startActivity(Intent(this, MyLinksActivity::class.java))
            // Like the edit icon without a user id: login (or skip) opens a fresh dashboard.
            R.id.rl_login -> { startActivity(Intent(this, LoginActivity::class.java).putExtra("isFromDashboard", true)); finish() }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)


        // A user who has not set up a profile is sent to the profile screen first; the dashboard
        // is still built below it.
        if (!AppPreference.getInstance(this)
                .isProfileSetup
        ) {
            openProfile()
        }
        setContentView(R.layout.dash_main)
        ButterKnife.bind(this)

        val adsLayout = findViewById<LinearLayout>(R.id.adsbanner)
        transferSizeText = findViewById(R.id.tv_send_receive_size)

        adsLayout.addView(bannerAdViewDebug)

        findViewById<RelativeLayout>(R.id.rl_my_links).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.rl_login).setOnClickListener(this)

        // The activity listens for update callbacks: onUpdateAvailable is empty, and
        // onUpdateNotAvailable hands off to AHandler.
        inAppUpdateManager = InAppUpdateManager(this)
        inAppUpdateManager!!.setListener(this)
        mapperValue = intent.getStringExtra("click_value")
        println("DashboardActivity.onCreate mapperValue: $mapperValue")
        // The "click_value" extra jumps straight to a feature screen, leaving the dashboard
        // underneath. Unknown values open nothing.
        if (mapperValue != null) {
            // contentEquals compares characters exactly, so "sendfile" in lower case matches no
            // branch.
            if (mapperValue!!.contentEquals("SENDFILE")) {
                startActivity(Intent(this, MainActivity::class.java))
            } else if (mapperValue!!.contentEquals("RECEIVED")) {
                startActivity(Intent(this, ReceiverShareActivity::class.java))
            } else if (mapperValue!!.contentEquals("RECEIVED_FILE")) {
                val intent = Intent(this, MainActivity::class.java).apply {
                    putExtra("from_received_files", true)
                }

                startActivity(intent)
            } else if (mapperValue!!.contentEquals("TRANSFER_HISTORY")) {
                startActivity(Intent(this, TransferHistoryActivity::class.java))
            } else if (mapperValue!!.contentEquals("MUSIC_FILES")) {
                startActivity(Intent(this, MusicActivity::class.java))
            } else if (mapperValue!!.contentEquals("MY_LINK")) {
                startActivity(Intent(this, MyLinksActivity::class.java))
            }
        }


        // Both calls must follow setContentView because they look up views from dash_main.
        loadProfile()
        updateDrawerItems()
    }


    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // If either ad call throws, the message is printed and the key falls through to the
        // default handling in super.
        if (keyCode === KeyEvent.KEYCODE_BACK) {
            // Back key shows the full screen ads instead of leaving the screen
            try {
                println("MainActivity.onKeyDown printtttt data>>0001 $keyCode")
                AHandler.getInstance().handleBackPress(this)
                AHandler.getInstance().launchFullAds(
                    this,
                    TransLaunchFullAdsActivity::class.java,
                    AppMapperConstant.getInstance().fullAdsType,
                    AppMapperConstant.getInstance().fullAdsValue
                )
                // Returning here skips super.onKeyDown, so the activity's own back handling does
                // not start for this press.
                return false
            } catch (e3: Exception) {
                println("MainActivity.onKeyDown printtttt data>>0002 " + e3.message)
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onUpdateAvailable() {
    }

    override fun onResume() {
        super.onResume()
        if (inAppUpdateManager != null) {
            inAppUpdateManager!!.checkUpdateOnResume()
        }
        // Runs on the shared thread pool so it does not queue behind other AsyncTasks;
        // doInBackground ignores the string argument.
        FetchTotalTransferSizeAsync(WeakReference(this)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "")
    }

    override fun onNavigationItemSelected(menuItem: MenuItem): Boolean {
        // Unmatched ids do nothing, but the drawer still closes and true is returned, which marks
        // the item as selected.
        when (menuItem.itemId) {
            R.id.menu_rate_app -> PromptHander().rateApp(this)
            R.id.menu_more_app -> Utils().openMoreApps(this)
            R.id.menu_share_app -> Utils().shareApp(this)
            R.id.menu_feedback -> Utils().sendFeedback(this)
            R.id.menu_about -> AHandler.getInstance().showAboutUs(this)
        }
        val DrawerLayout = findViewById<DrawerLayout>(R.id.drawer_layout)
        DrawerLayout.closeDrawer(GravityCompat.START)
        return true
    }

    /**
     * The screen opens first and the ad is shown after; a second tap within one second is dropped.
     */
    fun onSendButtonClick() {
        Log.e("postDelayed","onClick - ${clickBlocked}")
        if (!clickBlocked) {
            blockClicksBriefly()
            startActivity(Intent(this, MainActivity::class.java))
            showAd(this)
        }
    }

    /**
     * Shows the receive choice: from a nearby phone, with a download code, or the tutorial. Has no
     * click guard. It also marks the local-receive tutorial as seen, so the tutorial isn't offered
     * again.
     */
    fun onReceiveButtonClick() {
        val dialog = Dialog(this)
        dialog.setContentView(R.layout.dialog_receive_choice)
        // Each listener gets its dialog, activity and views through lateinit properties, which
        // must be set before a click or the access throws.
        dialog.findViewById<View>(R.id.tv_local_receive).setOnClickListener(LocalReceiveClickListener().also { it.context = this; it.dialog = dialog; it.activity = this })
        dialog.findViewById<View>(R.id.btn_receive_code).setOnClickListener(ReceiveCodeClickListener().also { it.dialog = dialog; it.activity = this; it.codeText = dialog.findViewById(R.id.et_receive_code) })
        dialog.findViewById<View>(R.id.tv_receive_tutorial).setOnClickListener(ReceiveTutorialClickListener().also { it.context = this; it.activity = this })
        dialog.show()
        val appPreference = AppPreference.getInstance(this)
        appPreference.isFirstLocalReceive = true
    }

    fun onTransferHistoryClicked() {
        if (!clickBlocked) {
            blockClicksBriefly()
            startActivity(Intent(this, TransferHistoryActivity::class.java))
            showAd(this)
        }
    }

    /**
     * Opens the same screen as sending, with the from_received_files extra set to true, as the
     * RECEIVED_FILE jump in onCreate does.
     */
    fun onReceivedFilesButtonClick() {
        if (!clickBlocked) {
            blockClicksBriefly()
            val intent = Intent(this, MainActivity::class.java).apply {
                putExtra("from_received_files", true)
            }
            startActivity(intent)
            showAd(this)
        }
    }

    fun onPlayMusicClicked() {
        if (!clickBlocked) {
            blockClicksBriefly()
            startActivity(Intent(this, MusicActivity::class.java))
            showAd(this)
        }
    }

    private fun setTransferSizeText(text : String){
        // Does nothing while the label is null.
        transferSizeText?.text = text
    }


    /**
     * Picks the avatar from AppPreference.imagePath. Whenever it has to fall back, it writes "1"
     * back, so later calls take the built-in branch directly.
     */
    fun loadUserIcon(imageView: CircleImageView) {

        val appPreference = AppPreference.getInstance(this)
        val imagePath = appPreference.imagePath
        val profileDB = ProfileDB(this)

        // "1".."8" pick a built-in avatar. Any other non-empty value except "NA" means a custom
        // photo kept in ProfileDB, or the Base64 photo EditProfileActivity writes here.
        if (imagePath != "" && !imagePath.equals("NA", ignoreCase = true)) {
            when (imagePath) {
                "1" -> imageView.setImageResource(R.drawable.share_user_icon_1)
                "2" -> imageView.setImageResource(R.drawable.share_user_icon_2)
                "3" -> imageView.setImageResource(R.drawable.share_user_icon_3)
                "4" -> imageView.setImageResource(R.drawable.share_user_icon_4)
                "5" -> imageView.setImageResource(R.drawable.share_user_icon_5)
                "6" -> imageView.setImageResource(R.drawable.share_user_icon_6)
                "7" -> imageView.setImageResource(R.drawable.share_user_icon_7)
                "8" -> imageView.setImageResource(R.drawable.share_user_icon_8)
                else -> {
                    val mFile = File(ProfileActivityNew.PATH, "user_profile.jpg")
                    // The ProfileDB bitmap wins; the stored string is decoded only when there is
                    // none. If both give null, icon 1 is shown and saved.
                    val mBitmap = profileDB.getProfileBitmap() ?: decodeBitmap(imagePath)
                    if (mBitmap != null) {
                        imageView.setImageBitmap(mBitmap)
                    } else {
                        imageView.setImageResource(R.drawable.share_user_icon_1)
                        AppPreference.getInstance(this).imagePath = "1"
                    }
                }
            }
        } else {
            // An empty value, or "NA" in any case (for example "na"), ends up as icon 1 and is
            // stored as "1".
            imageView.setImageResource(R.drawable.share_user_icon_1)
            AppPreference.getInstance(this).imagePath = "1"
        }
    }



}
