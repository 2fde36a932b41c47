/*
 * Hosts the videos screen by swapping child fragments in one container: the full video file list,
 * a folder list, and a file list scoped to one folder. The file and folder fragments are built in
 * onAttach. onCreateView must then bind the views before switchFragment runs, because it restyles
 * the buttons and uses the container's id. The fragment passes itself as FileSizeCallBack to each
 * VideosFileFragment, and onSizeReceived uses the count to show or hide the total label and sort
 * control. openBucket writes the folder name to the shared FetchData.videoBucket before adding the
 * folder-scoped list.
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
import androidx.fragment.app.FragmentTransaction
import com.lorvirel.sharefiles.R
import com.lorvirel.sharefiles.asyncs.FetchData
import com.lorvirel.sharefiles.beans.MediaData
import com.lorvirel.sharefiles.callbacks.FileSizeCallBack
import com.lorvirel.sharefiles.customDialogs.CustomDropdownDialog

class VideosFragment : Fragment(), View.OnClickListener, FileSizeCallBack {
    private lateinit var fragment_container: LinearLayout
    private lateinit var btn_folder: Button
    private lateinit var btn_file: Button
    val folderTabIndex = 1

    var fileTabIndex = 0
    /**
     * Copied from fileTabIndex once, at construction, so the screen starts on the file tab (0).
     */
    private var currentTab = fileTabIndex
    private var fileFragment: VideosFileFragment? = null
    private var bucketFileFragment: VideosFileFragment? = null
    private var bucketFragment: VideosBucketFragment? = null
    private var viewCache: HashMap<Any, Any>? = null
    private lateinit var iv_total_img: TextView
    private lateinit var txt_spinner: TextView
    private var sortOrder = 0
    private var showingBucket = false
    fun setSpinner() {
        val ss = arrayOf(
            getString(R.string.recent),
            getString(R.string.oldest),
            getString(R.string.ascending),
            getString(R.string.descending),
            getString(R.string.size)
        )
        txt_spinner.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // The current sortOrder is passed so the dialog can mark the active choice. A
                // chosen index maps to the same position in ss; picking 3 shows the descending
                // label and calls sortVideos(3). Only the main file list is re-sorted, not an open
                // folder list.
                CustomDropdownDialog().show(activity!!,ss,sortOrder,object :CustomDropdownDialog.OnDropdownItemClick {
                    override fun onItemClick(position: Int) {
                        txt_spinner.text = ss[position]
                        sortOrder = position
                        fileFragment!!.sortVideos(sortOrder)
                    }
                })
            }

        })



    }
    fun refreshAdapter(){
        fileFragment?.notifyAdapter()
        bucketFileFragment?.notifyAdapter()
    }

    fun resetFileList(){
        fileFragment?.loadVideos()
    }
    fun openBucket(bucketName: String){
         FetchData.videoBucket = bucketName
         // A new fragment is built on every call and pushed onto the back stack, so Back returns
         // to the previous list.
         bucketFileFragment = VideosFileFragment(this@VideosFragment)
         val args = Bundle()
         args.putBoolean(loadBucketKey,true)
         bucketFileFragment!!.setArguments(args)
         showingBucket = true
         switchFragment(true,bucketFileFragment)
    }
     fun getMediaList(): List<MediaData>{
        // Throws if called before onAttach has created fileFragment.
        return fileFragment!!.mediaList

    }
      override fun onAttach(context: Context) {
        super.onAttach(context)
        fileFragment = VideosFileFragment(this@VideosFragment)
        bucketFragment = VideosBucketFragment()
    }


    override fun onClick(v: View) {
        if (v === btn_file) {
            selectButton(btn_file)
            deselectButton(btn_folder)
            switchFragment(false, fileFragment)
        } else if (v === btn_folder) {
            selectButton(btn_folder)
            deselectButton(btn_file)
            switchFragment(false, bucketFragment)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
          val rootView = inflater.inflate(R.layout.videos_fragment, container, false)
        fragment_container = rootView.findViewById(R.id.fragment_containerr);
        btn_folder = rootView.findViewById(R.id.btn_folder);
        btn_file = rootView.findViewById(R.id.btn_file);
        iv_total_img = (rootView.findViewById(R.id.iv_total_img));
        txt_spinner= rootView.findViewById(R.id.txt_spinner);
        btn_file.setOnClickListener(this);
        btn_folder.setOnClickListener(this);
        switchFragment(false, fileFragment);
        setSpinner()
        return rootView;
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Hidden after onCreateView has already styled them, so the tabs can't be switched by
        // tapping.
        btn_file.visibility = View.GONE
           btn_folder.visibility = View.GONE

    }

     override fun onSizeReceived(size: Int) {
        // A count of 0 or less hides both the label and the sort control; any positive count shows
        // them, e.g. 12 gives "Videos : 12".
        if (size > 0) {
            iv_total_img.visibility = View.VISIBLE;
            txt_spinner.visibility = View.VISIBLE;
            iv_total_img.text = "Videos : $size"
        } else {
            iv_total_img.visibility = View.GONE;
            txt_spinner.visibility = View.GONE;
        }
    }

     fun selectButton(button: Button) {

        // The button background must be a GradientDrawable, or this cast throws.
        val gradientDrawable: GradientDrawable = button.background as GradientDrawable
        gradientDrawable.setColor(ContextCompat.getColor(activity!!, R.color.colorPrimary))
        button.setTextColor(ContextCompat.getColor(activity!!, android.R.color.white))
    }

     fun deselectButton(button: Button) {
        val gradientDrawable: GradientDrawable = button.background as GradientDrawable
        gradientDrawable.setColor(ContextCompat.getColor(activity!!, android.R.color.white))
        gradientDrawable.setStroke(1, ContextCompat.getColor(activity!!, R.color.colorPrimary))
        button.setTextColor(ContextCompat.getColor(activity!!, R.color.colorPrimary))
    }
     fun switchFragment(addToBackStack: Boolean, fragment: Fragment?) {

        // A folder-scoped list is also a VideosFileFragment, so it highlights the file button.
        // Anything else, including null, takes the folder branch.
        if (fragment is VideosFileFragment)
        {
            currentTab = fileTabIndex;
            selectButton(btn_file);
            deselectButton(btn_folder);
        }
        else {
            currentTab = folderTabIndex;
            selectButton(btn_folder);
            deselectButton(btn_file);
        }
        // An already added fragment skips the transaction, so tapping the current tab only
        // restyles the buttons. A null fragment throws here.
        if (!fragment!!.isAdded) {
            val transaction: FragmentTransaction =
                activity!!.supportFragmentManager.beginTransaction()

            if (addToBackStack) {

                transaction.addToBackStack(fragment.javaClass.name)
            }


            // replace removes whatever fragment occupies the container before adding this one.
            transaction.replace(fragment_container.id, fragment).commit()

        }
    }

     fun clearViewCache() {
        if (viewCache != null) {
            viewCache!!.clear()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    companion object {
         /**
          * openBucket sets this argument to true on the folder-scoped list.
          */
         var loadBucketKey = "loadBucket";
        const val callbackKey = "callback";


    }
}
