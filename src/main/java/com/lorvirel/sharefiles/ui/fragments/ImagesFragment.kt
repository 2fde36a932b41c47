/*
 * Hosts the image screen and swaps child fragments into one container: a flat image file list, a
 * folder list, and a file list for a single bucket. onAttach builds the file and folder fragments,
 * and onCreateView then shows the file list, so switchTab depends on that order. openBucket
 * records the bucket name in FetchData, builds an ImageFileFragment flagged by the bucket argument
 * and pushes it on the back stack. A dropdown dialog picks the sort order for the file list, and
 * onSizeReceived shows or hides the image count and the sort control.
 */
package com.lorvirel.sharefiles.ui.fragments

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.lorvirel.sharefiles.R
import com.lorvirel.sharefiles.asyncs.FetchData
import com.lorvirel.sharefiles.beans.MediaData
import com.lorvirel.sharefiles.callbacks.FileSizeCallBack
import com.lorvirel.sharefiles.customDialogs.CustomDropdownDialog

class ImagesFragment : Fragment(), View.OnClickListener, FileSizeCallBack {
    private var viewCache: HashMap<Any, Any>? = null
    private lateinit var container: LinearLayout
    /**
     * switchTab sets currentTab from the fragment's type, so a bucket list also counts as the file
     * tab.
     */
    private val fileTab = 0
    private val folderTab = 1
    private var currentTab = fileTab
    /**
     * Guards the lateinit bucketFragment in refreshAdapter; only openBucket sets it, and nothing
     * here sets it back to false.
     */
    private var bucketSelected: Boolean = false
    private lateinit var fileFragment: ImageFileFragment
    private lateinit var folderFragment: ImageFolderFragment
    private lateinit var bucketFragment: ImageFileFragment
    private lateinit var totalImagesView: TextView
    /**
     * Index into the five sort labels (0 to 4), passed to the dialog as the current choice.
     */
    private var sortIndex = 0
    private lateinit var txt_spinner: TextView

    companion object {
        const val callbackKey = "callback"
        private var bucketKey = "loadBucket"
        fun getBucketKey(): String {
            return bucketKey
        }
    }

    private fun setSpinner() {

        val ss = arrayOf(
            getString(R.string.recent),
            getString(R.string.oldest),
            getString(R.string.ascending),
            getString(R.string.descending),
            getString(R.string.size)
        )
        // A chosen sort goes only to fileFragment; an open bucket list is not re-sorted.
        txt_spinner.setOnClickListener {
            CustomDropdownDialog().show(activity!!, ss, sortIndex,
                object : CustomDropdownDialog.OnDropdownItemClick {
                    override fun onItemClick(position: Int) {
                        txt_spinner.setText(ss[position])
                        sortIndex = position
                        fileFragment.sortList(sortIndex)
                    }
                })
        }
    }


    fun refreshFileFragment() {
        // Skips the call if onAttach has not yet created the fragment, which would otherwise throw
        // UninitializedPropertyAccessException.
        if (::fileFragment.isInitialized) {
            fileFragment.fetchData()
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Created here, before onCreateView, so the first switchTab has a fragment to show;
        // attaching again creates new instances.
        fileFragment = ImageFileFragment(this)
        folderFragment = ImageFolderFragment()

    }
    private lateinit var btn_file: Button
    private lateinit var btn_folder: Button

    fun openBucket(bucketName: String) {
        println("here is the bucket name $bucketName")
        // The bucket name is stored in FetchData's shared property before the bucket fragment is
        // built.
        FetchData.imageBucket = bucketName

        bucketFragment = ImageFileFragment(this)
        // The boolean under bucketKey marks this ImageFileFragment as a bucket list rather than
        // the full file list.
        bucketFragment.arguments = Bundle().apply { putBoolean(bucketKey, true) }
        bucketSelected = true
        // Passing true adds a back stack entry, so Back returns to the previous child fragment.
        switchTab(true, bucketFragment)
    }

    fun refreshAdapter() {
        if (::fileFragment.isInitialized) {
            fileFragment.refreshAdapter()
        }
        if (bucketSelected) {
            bucketFragment.refreshAdapter()
        }
    }

    fun getMediaList(): List<MediaData> {
        // Not guarded by isInitialized, so calling this before onAttach throws.
        return fileFragment.getMediaList()
    }

    override fun onClick(v: View?) {
        // Matches the clicked view against the two tab buttons by equality.
        if (v == btn_file) {
            highlightButton(btn_file)
            unhighlightButton(btn_folder)
            switchTab(beingPushedOnStack = false, fragment = fileFragment)
        } else if (v == btn_folder) {
            highlightButton(btn_folder)
            unhighlightButton(btn_file)
            switchTab(beingPushedOnStack = false, fragment = folderFragment)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val root = inflater.inflate(R.layout.image_fragment, container, false)
        this.container = root.findViewById<View>(R.id.fragment_container) as LinearLayout
        btn_folder = root.findViewById<View>(R.id.btn_folder) as Button
        btn_file = root.findViewById<View>(R.id.btn_file) as Button
        totalImagesView = root.findViewById<View>(R.id.iv_total_img) as TextView
        txt_spinner = root.findViewById<View>(R.id.txt_spinner) as TextView
        btn_file.setOnClickListener(this)
        btn_folder.setOnClickListener(this)
        // The first tab is shown without a back stack entry.
        switchTab(beingPushedOnStack = false, fragment = fileFragment)
        setSpinner()
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Both tab buttons are hidden after onCreateView has highlighted them.
        btn_file.visibility = View.GONE
        btn_folder.visibility = View.GONE
    }

    override fun onSizeReceived(size: Int) {
        // A size of zero or less hides both the count and the sort control.
        if (size > 0) {
            totalImagesView.visibility = View.VISIBLE
            txt_spinner.visibility = View.VISIBLE
            totalImagesView.text = "Images : $size"
        } else {
            totalImagesView.visibility = View.GONE
            txt_spinner.visibility = View.GONE

        }
    }

    private fun highlightButton(button: Button) {
        // The cast requires the button background to be a GradientDrawable, or it throws
        // ClassCastException.
        val d = button.background as GradientDrawable
        d.setColor(ContextCompat.getColor(activity!!, R.color.colorPrimary))
        button.setTextColor(ContextCompat.getColor(activity!!, android.R.color.white))
    }

    private fun unhighlightButton(button: Button) {
        val d = button.background as GradientDrawable
        d.setColor(ContextCompat.getColor(activity!!, android.R.color.white))
        // Stroke width is 1 pixel in the primary color.
        d.setStroke(1, ContextCompat.getColor(activity!!, R.color.colorPrimary))
        button.setTextColor(ContextCompat.getColor(activity!!, R.color.colorPrimary))
    }

    private fun switchTab(beingPushedOnStack: Boolean, fragment: Fragment) {
        currentTab = if (fragment is ImageFileFragment) {
            highlightButton(btn_file)
            unhighlightButton(btn_folder)
            fileTab
        } else {
            highlightButton(btn_folder)
            unhighlightButton(btn_file)
            folderTab
        }
        // Transactions go through the activity's supportFragmentManager, so back stack entries
        // belong to the activity.
        val transaction = activity!!.supportFragmentManager.beginTransaction()
        if (beingPushedOnStack) {
            // The back stack entry is named by the fragment's toString().
            transaction.addToBackStack(fragment.toString())
        }

        // The container id comes from this fragment's inflated layout, so onCreateView must run
        // first.
        transaction.replace(container.id, fragment).commit()
    }

    fun clearCache() {
        // Does nothing while viewCache is null.
        viewCache?.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearCache()
    }
}
