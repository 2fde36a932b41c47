/*
 * Binds a RecyclerView list for one transfer-history entry: its files first, then its contacts,
 * with row 0 also showing a header. The header holds the saved profile image, a received or shared
 * label chosen by comparing transferType with TransferFileData.mode, and a line with the file
 * count and total size. File rows choose an icon from the path's extension, loading image and
 * video thumbnails on MediaAsync's thread pool and app icons for apk paths. Each row's delete icon
 * sends buttonIndex and the row position to the OnTransferItemButtonsClicked callback.
 */
package com.lorvirel.sharefiles.ui.adapters

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.squareup.picasso.Picasso
import com.lorvirel.sharefiles.R
import com.lorvirel.sharefiles.asyncs.ImageLoadAsync
import com.lorvirel.sharefiles.asyncs.VideoLoadAsync
import com.lorvirel.sharefiles.beans.Contacts
import com.lorvirel.sharefiles.beans.TransferFileData
import com.lorvirel.sharefiles.preference.AppPreference
import com.lorvirel.sharefiles.ui.activities.BaseActivity
import com.lorvirel.sharefiles.ui.fragments.MediaAsync
import com.lorvirel.sharefiles.utils.FileUtils
import com.lorvirel.sharefiles.utils.Utility
import com.lorvirel.sharefiles.utils.Utils

import java.io.File

/**
 * fileList and contactList together form the rows. buttonIndex identifies this entry to the
 * callback. When totalSize is non-null, the header uses it instead of summing the file sizes.
 */
class TransferHistoryItemAdapter(
    val mContext: Context,
    val fileList: List<File>,
    val contactList: List<Contacts>,
    val transferType: Int,
    val buttonIndex: Int,
    val totalSize: Long?,
    val onTransferItemButtonsClicked: TransferHistoryAdapter.OnTransferItemButtonsClicked
) : RecyclerView.Adapter<TransferHistoryItemAdapter.ItemViewHolder>() {

    /**
     * userId and profileImage are read once, when the adapter is built, so later preference
     * changes show only in a newly created adapter.
     */
    var userId: String? = AppPreference.getInstance(mContext).userId
    var profileImage: String? = AppPreference.getInstance(mContext).profilePath

    /**
     * Rows 0 until fileList.size are files. Later rows are contacts, indexed from zero after the
     * files.
     */
    override fun onBindViewHolder(
        hold: ItemViewHolder,
        position: Int
    ) {

        // the first row also shows the header with profile image, direction and totals
        if (position == 0) {
            //set profile image
            if (userId != null && userId != "") {
                // The literal text "null" counts as having no image, so it falls through to the
                // default ic_login drawable.
                if (profileImage != null && profileImage != "" && !profileImage!!.equals("null")) {
                    // Paths containing "http" load through Picasso, with ic_login shown while
                    // loading. Any other value is decoded locally into a Bitmap by
                    // BaseActivity.decodeBitmap.
                    if (profileImage!!.contains("http")) {
                        Picasso.get().load(profileImage).placeholder(R.drawable.ic_login)
                            .into(hold.img_profile)
                        Picasso.get().load(profileImage).placeholder(R.drawable.ic_login)
                            .into(hold.img_profile)
                    } else {
                        var decodedImage: Bitmap? = null
                        decodedImage = BaseActivity.decodeBitmap(profileImage)
                        hold.img_profile.setImageBitmap(decodedImage)
                    }
                } else {
                    // With a user but no usable profile path, the header shows the default login
                    // drawable.
                    hold.img_profile.setImageDrawable(
                        mContext.resources.getDrawable(
                            R.drawable.ic_login,
                            mContext.theme
                        )
                    )
                }
            } else {
                hold.img_profile.setImageDrawable(
                    mContext.resources.getDrawable(
                        R.drawable.ic_login,
                        mContext.theme
                    )
                )
            }
            // Holders are recycled, so visibility is set on both branches. Otherwise a reused
            // header row could appear at a position other than 0.
            hold.layout_header.visibility = View.VISIBLE
            if (transferType == TransferFileData.mode)
                hold.txt_transferred_files.text = mContext.getString(R.string.received)
            else
                hold.txt_transferred_files.text = mContext.getString(R.string.shared)

            // With two files and a totalSize of 3145728, the format string receives 2 and
            // FileUtils.formatSize(3145728).
            if (totalSize != null) {
                hold.txt_total_file_size.text =
                    String.format(mContext.getString(R.string.total_count_size),fileList.size,FileUtils.formatSize(totalSize))
            }else{
                // Without totalSize, sizes are summed by Utility.getFilesTotalSize. The cast
                // requires fileList to be an ArrayList at runtime on this path.
                hold.txt_total_file_size.text =
                    String.format(mContext.getString(R.string.total_count_size),fileList.size,FileUtils.formatSize(Utility.getFilesTotalSize(fileList as ArrayList<File>)))
            }
        } else {
            hold.layout_header.visibility = View.GONE
        }

        // The guard keeps contact positions, which are at least fileList.size, out of the file
        // branch.
        if (position < fileList.size && fileList.isNotEmpty()) {
            val file = fileList[position]
            file?.apply {
                val path = Utils.getApkSourcePath(file)
                // File.length returns 0 both for an empty file and for a missing one, so both are
                // shown as not found.
                if (File(path).length() == 0L) {
                    val textToShow = Utils.getFormattedSize(file) + " | " + mContext.getString(R.string.file_not_found)
                    val ss1 = SpannableString(textToShow)
                    var cs: ForegroundColorSpan = ForegroundColorSpan(mContext.resources.getColor(R.color.txt_grey_dark))
                    // The first ten characters get the dark grey color, and the rest of the text,
                    // including the not-found message, gets deep red.
                    ss1.setSpan(cs, 0, 10, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

                    cs = ForegroundColorSpan(mContext.resources.getColor(R.color.deep_red))
                    ss1.setSpan(
                        cs,
                        10,
                        textToShow.length,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    hold.txt_file_size.text = ss1

                } else {
                    // For a file that has content, only its formatted size is shown.
                    hold.txt_file_size.text = Utils.getFormattedSize(this)
                }
                hold.txt_file_name.text = Utils.getDisplayName(file)
                if (absolutePath != null) {
                    val filePath = file.absolutePath
                    // Extensions are matched with contains on the whole path, so a matching
                    // substring anywhere in the path counts. Image checks run before the video,
                    // apk and audio checks, so an image match wins.
                    if (filePath.contains(".jpg")
                        || filePath.contains(".jpeg")
                        || filePath.contains(".JPG")
                        || filePath.contains(".JPEG")
                        || filePath.contains(".PNG")
                        || filePath.contains(".png")
                    ) {
                        // The image thumbnail loads at size 400, with the image-category drawable
                        // as fallback. It runs on MediaAsync.THREAD_POOL_EXECUTOR so several rows
                        // can load at once.
                        val task = ImageLoadAsync(
                            mContext,
                            hold.img_file_icon,
                            400,
                            R.drawable.fmanager_ic_cat_image
                        )
                        task.executeOnExecutor(
                            MediaAsync.THREAD_POOL_EXECUTOR,
                            file.absolutePath
                        )
                    } else if (filePath.contains(".mp4")) {
                        // VideoLoadAsync takes an Activity, so this branch needs mContext to be an
                        // Activity instance.
                        val task = VideoLoadAsync(
                            mContext as Activity,
                            hold.img_file_icon,
                            false,
                            400,
                            position
                        )
                        task.executeOnExecutor(
                            MediaAsync.THREAD_POOL_EXECUTOR,
                            file.absolutePath
                        )
                        // The play-button image is set right after the load task starts.
                        hold.img_file_icon.setImageResource(R.drawable.ic_video_play_button)
                    } else if (filePath.contains(".apk")) {
                        // apk paths are split on colons. When enough segments exist, the segment
                        // at index 3 is passed to PackageManager as a package name.
                        val all_files = filePath.split(":")
                        if (all_files.size >= 3) {
                            try {
                                hold.img_file_icon.setImageDrawable(
                                    mContext.packageManager.getApplicationIcon(
                                        all_files[3]
                                    )
                                )
                            } catch (e: Exception) {
                                // If any exception occurs while looking up the package icon, the
                                // icon is instead built from the resolved apk source path.
                                val path = Utils.getApkSourcePath(file)
                                hold.img_file_icon.setImageDrawable(
                                    Utility.getAppIconForPackage(
                                        mContext,
                                        path,
                                        path
                                    )
                                )
                            }
                        } else {
                            // Paths with fewer segments go straight to the source-path icon
                            // lookup.
                            val path = Utils.getApkSourcePath(file)
                            hold.img_file_icon.setImageDrawable(
                                Utility.getAppIconForPackage(
                                    mContext,
                                    path,
                                    path
                                )
                            )
                        }
                    } else if (filePath.contains(".mp3") || filePath.contains(".amr") || filePath.contains(
                            ".wav"
                        )
                    ) {
                        // mp3, amr and wav files share the default music icon. Every other
                        // extension gets the generic document icon.
                        hold.img_file_icon.setImageResource(R.drawable.default_music)
                    } else
                        hold.img_file_icon.setImageResource(R.drawable.ic_doc)
                } else
                    hold.img_file_icon.setImageResource(R.drawable.ic_group_1697)
            }
        }

        // contacts are listed after the files
        if (position >= fileList.size && contactList.isNotEmpty()){
            // With 3 files and 2 contacts, position 4 shows contactList[4 - 3], which is
            // contactList[1].
            val contact = contactList[position-fileList.size]
            hold.txt_file_size.text = contact.phoneNumber
            hold.txt_file_name.text = contact.contactName
            hold.img_file_icon.setImageResource(R.drawable.ic_contact)
        }
        // The listener is replaced on each bind and captures the position from that bind.
        hold.img_delete.setOnClickListener {
            onTransferItemButtonsClicked.onDeleteButtonClicked(buttonIndex, position)
        }

    }

    /**
     * The row count is the files plus the contacts. The header is part of row 0, not a separate
     * row.
     */
    override fun getItemCount(): Int {
        return (fileList.size+contactList.size)
    }

    /**
     * Every row inflates the same layout. The header views sit inside each row and are hidden
     * except at position 0.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        return ItemViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.transfer_history_item,
                parent,
                false
            )
        )
    }

    /**
     * The view lookups run once per holder, so binding a recycled row doesn't repeat findViewById.
     */
    class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val img_file_icon: ImageView = itemView.findViewById<View>(R.id.img_file_icon) as ImageView
        val img_delete: ImageView = itemView.findViewById<View>(R.id.img_delete) as ImageView
        val txt_file_name: TextView = itemView.findViewById<View>(R.id.txt_file_name) as TextView
        val txt_file_size: TextView = itemView.findViewById<View>(R.id.txt_file_size) as TextView
        val layout_header: RelativeLayout = itemView.findViewById<View>(R.id.layout_header) as RelativeLayout
        val img_profile: ImageView = itemView.findViewById<View>(R.id.img_profile) as ImageView
        val txt_transferred_files: TextView = itemView.findViewById<View>(R.id.txt_transferred_files) as TextView
        val txt_total_file_size: TextView = itemView.findViewById<View>(R.id.txt_total_file_size) as TextView
    }
}
