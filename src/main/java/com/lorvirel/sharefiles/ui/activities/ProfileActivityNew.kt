package com.lorvirel.sharefiles.ui.activities

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityOptionsCompat
import com.lorvirel.sharefiles.R
import com.lorvirel.sharefiles.preference.AppPreference
import com.lorvirel.sharefiles.utils.FileUtils
import java.io.File

/**
 * Profile setup, shown by the dashboard on the first start and from its profile row: the user's
 * name and one of the eight built-in avatars. The avatar is stored as its number "1".."8" under
 * the image path, the key the dashboard and the nearby-share module read; the name goes under
 * "user_name" (dashboard, nearby share) and "username" (EditProfileActivity).
 */
class ProfileActivityNew : AppCompatActivity(), View.OnClickListener {

    private var nameView: EditText? = null
    private var previewView: ImageView? = null
    private var avatarViews: List<ImageView> = emptyList()
    private var selectedAvatar = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_profile_new)
        nameView = findViewById(R.id.profile_new_name)
        previewView = findViewById(R.id.profile_new_preview)
        avatarViews = avatarIds.map { findViewById<ImageView>(it) }
        val saveButton = findViewById<Button>(R.id.profile_new_save)
        saveButton.text = intent.getStringExtra("_btn_txt") ?: getString(R.string.profile_new_save)
        saveButton.setOnClickListener(this)
        avatarViews.forEach { it.setOnClickListener(this) }

        val preference = AppPreference.getInstance(this)
        // Only a stored name is shown; getUserName() would make up a new one on every call.
        val storedName = preference.getString("user_name", "")
        if (!storedName.isNullOrEmpty()) {
            nameView!!.setText(storedName)
        }
        selectedAvatar = savedInstanceState?.getInt(selectedAvatarKey)
            ?: preference.imagePath.toIntOrNull()?.takeIf { it in 1..avatarIds.size }
                    ?: 1
        showSelectedAvatar()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt(selectedAvatarKey, selectedAvatar)
    }

    override fun onClick(view: View) {
        if (view.id == R.id.profile_new_save) {
            saveProfile()
            return
        }
        val index = avatarIds.indexOf(view.id)
        if (index >= 0) {
            selectedAvatar = index + 1
            showSelectedAvatar()
        }
    }

    /**
     * Leaving without saving also counts as the setup having been shown, so the dashboard does
     * not open this screen again on the next start.
     */
    override fun onBackPressed() {
        AppPreference.getInstance(this).setProfileSetup(true)
        super.onBackPressed()
    }

    private fun showSelectedAvatar() {
        previewView!!.setImageResource(avatarDrawables[selectedAvatar - 1])
        avatarViews.forEachIndexed { i, avatarView ->
            avatarView.isSelected = i == selectedAvatar - 1
            avatarView.alpha = if (i == selectedAvatar - 1) 1f else 0.4f
        }
    }

    private fun saveProfile() {
        val name = nameView!!.text.toString().trim()
        if (name.isEmpty()) {
            Toast.makeText(this, getString(R.string.please_enter_name), Toast.LENGTH_LONG).show()
            return
        }
        val preference = AppPreference.getInstance(this)
        preference.setUserName(name)
        preference.setUsername(name)
        preference.setImagePath(selectedAvatar.toString())
        preference.setProfileSetup(true)
        Toast.makeText(this, getString(R.string.saved_successfully), Toast.LENGTH_SHORT).show()
        setResult(Activity.RESULT_OK)
        finish()
    }

    companion object {
        /**
         * Folder of a custom profile photo ("user_profile.jpg").
         */
        @JvmField
        val PATH: String = Environment.getExternalStorageDirectory().toString() +
                File.separator + FileUtils.folders + File.separator + "Profile"

        private const val requestCode = 101
        private const val selectedAvatarKey = "selected_avatar"

        private val avatarIds = intArrayOf(
            R.id.profile_new_avatar_1, R.id.profile_new_avatar_2, R.id.profile_new_avatar_3,
            R.id.profile_new_avatar_4, R.id.profile_new_avatar_5, R.id.profile_new_avatar_6,
            R.id.profile_new_avatar_7, R.id.profile_new_avatar_8
        ).toList()

        private val avatarDrawables = intArrayOf(
            R.drawable.share_user_icon_1, R.drawable.share_user_icon_2, R.drawable.share_user_icon_3,
            R.drawable.share_user_icon_4, R.drawable.share_user_icon_5, R.drawable.share_user_icon_6,
            R.drawable.share_user_icon_7, R.drawable.share_user_icon_8
        )

        /**
         * Opens the setup for result 101 (the dashboard reloads its profile on that result). With
         * withoutTransition false and shared views given, the views animate into the screen.
         */
        fun startProfileActivity(
            activity: Activity,
            withoutTransition: Boolean,
            vararg sharedViews: androidx.core.util.Pair<*, *>?
        ) {
            val intent = Intent(activity, ProfileActivityNew::class.java)
                .putExtra("_btn_txt", activity.getString(R.string.profile_new_save))
            // Each pair is a view and its transition name (TransitionHelper.createTransitionPairs
            // gives them untyped); a view without a transition name cannot be shared.
            val pairs = sharedViews.filterNotNull()
                .filter { it.first is View && it.second is String }
                .map { androidx.core.util.Pair(it.first as View, it.second as String) }
            if (withoutTransition || pairs.isEmpty() || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                activity.startActivityForResult(intent, requestCode)
            } else {
                val options = ActivityOptionsCompat.makeSceneTransitionAnimation(activity, *pairs.toTypedArray())
                activity.startActivityForResult(intent, requestCode, options.toBundle())
            }
        }
    }
}
