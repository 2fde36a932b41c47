/*
 * Lists the files of one folder in a ListView and lets the user browse into subfolders, open
 * files, and pick files or whole folders that are passed to MainActivity. loadFiles lists and
 * sorts the folder on a background task; its onPostExecute refills `files`, picks a list or card
 * adapter and hands it to bindAdapter, which attaches it only once a ListView exists. The
 * selection set and the message views live in the companion object, so every instance and the
 * folder-walking GetAllFiles task share them. onCreate starts a load before any view exists, and
 * onViewCreated starts another that cancels the first if it is still running. Breadcrumb rows
 * mirror the navigation path, and tapping one trims the rows after it.
 */
package com.lorvirel.sharefiles.ui.fragments

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.CompoundButton
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import com.lorvirel.sharefiles.FilePreviewCache
import com.lorvirel.sharefiles.R
import com.lorvirel.sharefiles.SendAnywhereApplication
import com.lorvirel.sharefiles.preference.AppPreferences
import com.lorvirel.sharefiles.ui.AsyncResult
import com.lorvirel.sharefiles.ui.activities.MainActivity
import com.lorvirel.sharefiles.ui.adapters.FileAdapter
import com.lorvirel.sharefiles.ui.adapters.FileCardAdapter
import com.lorvirel.sharefiles.utils.FileUtils
import com.lorvirel.sharefiles.utils.IntentUtils
import com.lorvirel.sharefiles.utils.ListViewUtils
import com.lorvirel.sharefiles.utils.Utility
import java.io.File
import java.io.FileFilter
import java.util.Arrays

class FilesBrowseFragment : Fragment(),
  FileAdapter.OnFileSelectedListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, FileAdapter.OnCheckBoxItemListener {
  /**
   * Companion fields belong to the class, not the instance, so a selection survives navigation to
   * another folder and the creation of new instances.
   */
  companion object {
    val directoryKey = "directory"
    private val selectedFilesKey = "selected_files"
    private val scrollPositionKey = "scroll_position"
    /**
     * The currently selected files
     */
    private val selectedFiles = HashSet<File>()
    /**
     * Toggle a file in the selected file list
     */
    fun toggleSelection(file: File) {
      // Example: if the file is already in the set, this calls setSelected(file, false) and
      // removes it; otherwise it adds it.
      setSelected(file, !selectedFiles.contains(file))
    }

    /**
     * Add or remove a file from the selected file list
     * @param setSelected if file will be added to or removed from the list
     */
    fun setSelected(file: File, setSelected: Boolean) {
      // Adding a file already in the set, or removing one that is absent, leaves the HashSet
      // unchanged; File equality compares paths.
      if (setSelected) {
        selectedFiles.add(file)
      } else {
        selectedFiles.remove(file)
      }
    }


    /**
     * Shared by all instances; the view that set them last owns them, and only its onDestroyView
     * clears them.
     */
    private var messageLayout: RelativeLayout? = null
    private var messageText: TextView? = null
  }


  /**
   * bindAdapter replaces it; onDestroyView clears it, and the load that onViewCreated starts binds
   * a new one.
   */
  private var adapter: FileAdapter? = null
  private var listView: ListView? = null
  private fun notifyAdapterChanged() {
    adapter?.notifyDataSetChanged()
  }

  /**
   * Holds the load task still in flight; it is reset to null when that task posts its result or is
   * cancelled.
   */
  var loadTask: AsyncTask<*, *, *>? = null
  /**
   * A single list object that is cleared and refilled on each load and handed to each new adapter,
   * so adapters read it in place.
   */
  var files: ArrayList<File>? = ArrayList()
  private var cache: HashMap<Any,Any>? = null
  var currentFolder: File? = null
  /**
   * Read from saved state in onCreate and applied by bindAdapter through setSelection.
   */
  private var scrollPosition = 0
  private var horizontalScrollView: HorizontalScrollView? = null
  private var ll_breadcrum: LinearLayout? = null
  private var currentPath: String? = null

  /**
   * Created on first need by a card adapter, reused by later loads, and emptied in onDestroy.
   */
  var previewCache: FilePreviewCache? = null
  /**
   * Null while the fragment is not attached to an activity.
   */
  val applicationInstance : SendAnywhereApplication?
    get() = activity?.application as SendAnywhereApplication?
  val preferences: AppPreferences?
    get() = applicationInstance?.getAppPreferences()

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // A retained instance keeps currentFolder, files and loadTask across configuration changes,
    // while the views are rebuilt.
    retainInstance = true

    if (savedInstanceState != null) {
      scrollPosition = savedInstanceState.getInt(scrollPositionKey, 0)

      // Saved selections are merged into the shared set, not swapped in for it.
      if (selectedFiles != null && savedInstanceState.getSerializable(selectedFilesKey) != null){
        selectedFiles.addAll(savedInstanceState.getSerializable(selectedFilesKey) as HashSet<File>)
      }
    }

    // A directory argument takes precedence; otherwise browsing starts at the folder stored in
    // preferences.
    if (arguments != null && arguments!!.containsKey(directoryKey)) {
      currentFolder = File(arguments!!.getString(directoryKey)!!)


    } else {
      currentFolder = preferences!!.startFolder
    }

    setHasOptionsMenu(true)
    // This load can finish before a view exists; bindAdapter then only keeps the adapter, and
    // onViewCreated attaches it later.
    loadFiles()
  }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
    val v = inflater.inflate(R.layout.fmanager_fragment_list, container, false)
     ll_breadcrum = v.findViewById(R.id.ll_breadcrum) as LinearLayout
    horizontalScrollView = v.findViewById(R.id.horizontalScrollView) as HorizontalScrollView
    listView = v.findViewById(android.R.id.list) as ListView
    // Stored in the companion so GetAllFiles can show progress text without holding a fragment
    // view reference.
    messageLayout = v.findViewById(R.id.layoutMessage) as RelativeLayout
    messageText = v.findViewById(R.id.tvMessage) as TextView
    // The breadcrumb LinearLayout is freshly inflated each time, so after a view rebuild it holds
    // only the current folder.
    addBreadcrumb(currentFolder!!)
    return v


  }

  override fun onDestroy() {
    if (loadTask != null) {
      // cancel(true) also interrupts the worker thread, and onCancelled then runs instead of
      // onPostExecute.
      loadTask!!.cancel(true)
    }
    if (previewCache != null) {
      previewCache!!.evictAll()
    }
    super.onDestroy()
  }

  /**
   * A folder tap navigates into it and pushes a breadcrumb; a file tap toggles its selection,
   * refreshes the rows and forwards it to MainActivity, animating the row when selectItem returns
   * true.
   */
  override fun onItemClick(adapterView: AdapterView<*>?, view: View?, i: Int, l: Long) {

    val item = listView!!.getItemAtPosition(i)
    if (item is File) {
      val file = item as File?
      if (file!!.isDirectory) {
        openFolder(file)
        addBreadcrumb(file)
        activity!!.invalidateOptionsMenu()

      } else {
        if (activity is MainActivity) {
          if (file.exists()) {
            setSelected(file,!selectedFiles.contains(file))
            notifyAdapterChanged()
            if ((activity as MainActivity).selectItem(file, item, false, false)) {
              (activity as MainActivity).animate(view!!)
            }
          } else {
            // showMessage also hides the list until a later load binds an adapter.
            showMessageResource(R.string.file_not_exist)
          }
        }
      }
    }

  }

  /**
   * Long press opens files with an external viewer and does nothing for folders; returning true
   * consumes the event.
   */
  override fun onItemLongClick(adapterView: AdapterView<*>?, view: View?, i: Int, l: Long): Boolean {
    val item = listView!!.getItemAtPosition(i)
    if (item is File) {
      val file = item as File?
      if (!file!!.isDirectory) {
        openFile(file)
      }
    }
    return true
  }


  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view , savedInstanceState)
    // Cancels the load started in onCreate if it has not finished yet, and reloads with the view
    // present.
    loadFiles()
    if(!selectedFiles.isEmpty()){
      addSelectedFiles(selectedFiles)
    }

    activity!!.title = FileUtils.getDisplayName(currentFolder)
    listView!!.onItemClickListener = this
    listView!!.onItemLongClickListener = this

    ListViewUtils.configureListView(listView!!, activity!!)
    // If an adapter was already built, it is attached now, because bindAdapter does not attach one
    // while listView is null.
    adapter?.let { bindAdapter(it) }
  }

  fun getListView(): ListView? {
    return listView
  }

  private fun addSelectedFiles(newSelectedFiles: Collection<File>?){
    if(newSelectedFiles != null && !newSelectedFiles.isEmpty()){
      selectedFiles.addAll(newSelectedFiles)
      adapter?.notifyDataSetChanged()
    }
  }

  /**
   * Reveals the list and hides the message layout, reversing showMessage, and points the list back
   * at the last saved scroll position.
   */
  private fun bindAdapter(newAdapter: FileAdapter) {
    adapter = newAdapter
    if (listView != null) {
      listView!!.adapter = adapter
      listView!!.setSelection(scrollPosition)
      val message = view!!.findViewById<RelativeLayout>(R.id.layoutMessage)
      message.visibility = View.GONE
      listView!!.visibility = View.VISIBLE

      adapter!!.setOnItemClickListener(this)
      adapter!!.setCheckBoxItemListener(this)
    }
  }

  /**
   * For a folder the box is unchecked at once and GetAllFiles walks the tree; for a file its
   * selection is toggled directly.
   */
  override fun onCheckBoxChanged(buttonView : CompoundButton? ,isChecked: Boolean,position: Int, ivSelectIcon : ImageView?) {
   val item =  listView!!.getItemAtPosition(position)
   if(item is File){
     val file = item as File
     if(file!!.isDirectory){
       Log.e("folder_selection","onCheckboxChange - directory - "+file!!.absolutePath)
       buttonView!!.isChecked = false
       val getAllFiles = GetAllFiles(activity!!,file!!,ivSelectIcon!!)
       // From HONEYCOMB on, execute() runs tasks one at a time, so the thread pool is used to keep
       // a folder walk from waiting behind other tasks.
       if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
         getAllFiles.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
       } else {
         getAllFiles.execute()
       }
     }
     else{
       if (file.exists()) {
         selectFile(file, buttonView!!.rootView, false)
         notifyAdapterChanged()
       }

       // The select icon animates only when MainActivity reports the file, or a folder for it, as
       // selected.
       if((activity as MainActivity).isSelected(file) || (activity as MainActivity).isFolderSelected(file)){
         (activity as MainActivity).animate(ivSelectIcon)
       }
     }
   }
  }

  /**
   * Toggle a file's selection and pass it to the main activity
   * @param file the file to select
   * @param itemView the selected view
   * @param isSendboxItem toggles the item in the activity when true, selects it otherwise
   */
  private fun selectFile(file: File, itemView: View, isSendboxItem: Boolean) {
    Log.e("folder_selection","selectFile - "+file!!.absolutePath)
    // With isSendboxItem false, as onCheckBoxChanged passes it, the activity receives selectItem
    // rather than toggleItemSelection.
    setSelected(file,!selectedFiles.contains(file))
    if(isSendboxItem){
      (activity as MainActivity).toggleItemSelection(file,file,false,isSendboxItem)
    }else{
      (activity as MainActivity).selectItem(file, file, false, isSendboxItem)
    }
  }

  /**
   * Declared inner so it can refresh this fragment's adapter; it reaches the message views through
   * the companion fields.
   */
  private inner class GetAllFiles(val mContext: Context,val selectedFile: File,val view: View) : AsyncTask<Void, String, String>() {

    /**
     * Incremented on each recursive call and never decremented, so it counts folders visited.
     * Example: an empty tapped folder gives depth 1 and a toast; an empty subfolder visited later
     * has depth 2 or more and stays silent.
     */
    private var depth = 0



    override fun onProgressUpdate(vararg values: String) {
      super.onProgressUpdate(*values)
      // Runs on the main thread, so each string passed to publishProgress appears as one toast.
      Toast.makeText(mContext, values[0], Toast.LENGTH_SHORT).show()
    }

    override fun onPreExecute() {
      super.onPreExecute()
      // Null when no view has registered the companion message views or the view that did has been
      // destroyed; the task then runs without visible progress.
      if (FilesBrowseFragment.messageLayout != null) {
        FilesBrowseFragment.messageLayout!!.visibility = View.VISIBLE
        FilesBrowseFragment.messageText!!.text = mContext.getString(R.string.selecting_files)
      }
    }

    override fun doInBackground(vararg params: Void): String? {
      depth = 0
      Log.e("folder_selection","GetAllFiles - doInBackground - start")
      selectAllFiles(selectedFile)

      return null
    }

    /**
     * Per folder: list it, stop silently on an empty folder or one whose files total zero bytes,
     * toggle the folder in MainActivity, then recurse into subfolders and toggle each existing
     * file. Selecting an already selected folder this way deselects it.
     */
    private fun selectAllFiles(f: File) {
      depth++
      try {
        // listFiles returns null for unreadable folders or non-directories; the thrown exception
        // ends only this branch, since the catch below absorbs it.
        val array = f.listFiles(null as FileFilter?) ?: throw NullPointerException(mContext.getString(R.string.cannot_read_directory_s, f.name))
        val fileList = array.toList()
        if (fileList.isEmpty()) {
          Log.e("folder_selection", "getAllFiles - empty folder")
          if (depth < 2)
            publishProgress(mContext.getString(R.string.folder_empty))
          return
        }


        //       check if folder is empty
        if (Utility.getTotalFilesSize(fileList) == 0L) {
          if (depth < 2) {
            publishProgress(mContext.getString(R.string.folder_empty))
          }
          return
        }
        val mainActivity = mContext as MainActivity
        // Selection changes are posted to the main thread so the shared set and activity state are
        // only touched there.
        mainActivity.runOnUiThread { mainActivity.toggleFolderSelection(f) }
        for (file in fileList)
        {
          if (file!!.isDirectory) {
            Log.e("folder_selection","getAllFiles - for loop - directory - "+file!!.absolutePath)
            this.selectAllFiles(file)
          } else if (file.exists()) {
            Log.e("folder_selection", "getAllFiles - for loop - selectFiles")
            // These posts are queued on the main looper ahead of the result message, so they have
            // run by the time onPostExecute executes.
            mainActivity.runOnUiThread {
              setSelected(file, !selectedFiles.contains(file))
              mainActivity.toggleItemSelection(file, file, false, true)
            }
            Log.e("folder_selection", "getAllFiles - for loop - addedFiles")
          }
        }
      } catch (e: Exception) {

        e.printStackTrace()
      }


    }

    /**
     * Refreshes rows, the selection count and the send button after the walk; the send animation
     * plays only if the tapped folder ended up selected.
     */
    override fun onPostExecute(s: String?) {
      super.onPostExecute(s)
      if (FilesBrowseFragment.messageLayout != null) {
        FilesBrowseFragment.messageLayout!!.visibility = View.GONE
      }

      Log.e("folder_selection","getAllFiles - onPostExecute")
      notifyAdapterChanged()
      val mainActivity = mContext as MainActivity
      (mContext as MainActivity).updateCount()
      if(mainActivity.isSelected(selectedFile) || mainActivity.isFolderSelected(selectedFile)){
        (mContext as MainActivity).startAnimationOnBtnSend()
        (mContext as MainActivity).animate(view)
      }

      Log.e("folder_selection","getAllFiles - onPostExecute - done")

      (mContext as MainActivity).updateSendButton()


    }
  }

  /**
   * Example: with crumbs [root, A, B, C], tapping A at index 1 removes indices 3 and 2, leaving
   * [root, A]; index 0 is never removed.
   */
  private val listener = View.OnClickListener { v ->
    val file = v.tag as File
    openFolder(file)

    // Remove all breadcrums after the one user clicked.
    for (i in ll_breadcrum!!.childCount-1 downTo 1) {
      if (i > ll_breadcrum!!.indexOfChild(v)) {
        ll_breadcrum!!.removeViewAt(i)
      }
    }
  }

  private fun addBreadcrumb(file: File) {
    val row = LayoutInflater.from(activity).inflate(R.layout.breadcrum_row, null)
    val ll_row = row.findViewById(R.id.ll_row) as LinearLayout
    val txt_name = row.findViewById(R.id.txt_name) as TextView

    // The external storage root is labelled with a string resource instead of its folder name.
    if (file.absolutePath.equals(Environment.getExternalStorageDirectory().absolutePath)) {
      txt_name.text = resources.getString(R.string.internal_storage)
    } else {
      txt_name.text = file.name
    }

    ll_row.tag = file
    ll_row.setOnClickListener(listener)
    ll_breadcrum?.addView(ll_row)

    // Keep the breadcrumb bar scrolled to the newest entry.
    horizontalScrollView!!.postDelayed({ horizontalScrollView!!.fullScroll(View.FOCUS_RIGHT) }, 100L)


  }

  /**
   * Applied only when MainActivity.getEnabled() returns false; otherwise listFiles receives a null
   * filter and includes hidden files.
   */
  val DEFAULT_FILE_FILTER = FileFilter { file: File ->
    !file.isHidden
  }


  /**
   * Open a folder on the file list.
   */
  fun openFolder(folder: File) {
    // currentFolder must be set before loadFiles, because the task receives it as its parameter
    // when it starts.
    currentFolder = folder
    loadFiles()
    currentPath = folder.absolutePath
  }

  /**
   * Precondition: a non-directory. If no app can view the file directly, a chooser is offered;
   * other failures show an error dialog.
   */
  private fun openFile(file: File) {
    if (file.isDirectory) throw IllegalArgumentException("File cannot be a directory!")
    val intent = IntentUtils.createViewIntent(file)
    try {
      startActivity(intent)
    } catch (e: ActivityNotFoundException) {
      startActivity(Intent.createChooser(intent, getString(R.string.open_file_with_, file.name)))
    } catch (e: Exception) {
      AlertDialog.Builder(activity!!).setMessage(e.message).setTitle(R.string.error)
        .setPositiveButton(android.R.string.ok, null).show()
    }
  }

  /**
   * Only one load runs at a time; the newest request wins and an older task's result is never
   * bound.
   */
  private fun loadFiles() {
    // Cancel a task that is still loading another folder
    if (loadTask != null) {
      loadTask!!.cancel(true)
    }
    loadTask = object : AsyncTask<File, Void, AsyncResult<Array<File>>>() {
      override fun doInBackground(vararg params: File): AsyncResult<Array<File>> {
        return try {
          // Filter out hidden files unless enabled by the activity
          var filter: FileFilter? = null
          if (!(activity as MainActivity).getEnabled()) filter = DEFAULT_FILE_FILTER
          val array = params[0].listFiles(filter) ?: throw NullPointerException(getString(R.string.cannot_read_directory_s, params[0].name))
          // A cancelled task is not handed to onPostExecute, so this only stops the sort early.
          if (isCancelled) throw Exception("Task cancelled")
          // Sort order comes from the comparator chosen in preferences.
          Arrays.sort(array, preferences!!.fileComparator)
          AsyncResult(array)
        } catch (e: Exception) {
          AsyncResult(e)
        }
      }

      override fun onPostExecute(result: AsyncResult<Array<File>>) {
        Log.d("folder fragment", "Task finished")
        // Cleared first so a later loadFiles does not cancel a finished task.
        loadTask = null
        try {
          // Load the files to the local list
          files!!.clear()
          // Any exception thrown while filling the list or building the adapter is caught below
          // and shown as the message text.
          files!!.addAll(result.getResult())

          // Bind the data on the main thread
          if (files!!.isEmpty()) {
            showMessageResource(R.string.folder_empty)
            return
          } else {
            val temp: FileAdapter = FileAdapter(activity, files, applicationInstance!!.getFileIconResolver())
            // Mode 1 always uses preview cards; mode 0 uses cards only when currentFolder is in a
            // public directory; any other value gives the plain list adapter.
            val adapter: FileAdapter = when (preferences!!.viewMode) {
              1 -> {
                if (previewCache == null) {
                  previewCache = FilePreviewCache()
                }
                FileCardAdapter(activity, files, previewCache, applicationInstance?.getFileIconResolver())
              }
              0 -> {
                if (FileUtils.isInPublicDirectory(currentFolder)) {
                  if (previewCache == null) {
                    previewCache = FilePreviewCache()
                  }
                  FileCardAdapter(activity, files, previewCache, applicationInstance?.getFileIconResolver())
                } else {
                  FileAdapter(activity, files, applicationInstance?.getFileIconResolver())
                }
              }
              else -> FileAdapter(activity, files, applicationInstance?.getFileIconResolver())
            }
            // The adapter receives the shared set so rows can reflect current selections.
            adapter.setSelectedFiles(selectedFiles)
            adapter.setFileSelectedListener(this@FilesBrowseFragment)
            bindAdapter(adapter)
          }
        } catch (e: Exception) {
          println("exception in fetching $e")
          showMessage(e.message)
          FileAdapter(activity,applicationInstance?.getFileIconResolver())
        }

        // Runs after both empty and non-empty results so the menu matches the newly shown folder.
        activity!!.invalidateOptionsMenu()
      }

      override fun onCancelled(result: AsyncResult<Array<File>>?) {
        // The identity check keeps a cancelled older task from clearing the field that now holds a
        // newer task.
        if (loadTask === this) loadTask = null
      }
    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, currentFolder)

  }

  override fun onFileSelected(file: File) {

  }

  fun refreshAdapter() {
    if (adapter != null) adapter!!.notifyDataSetChanged()
  }

  fun showMessageResource(message: Int) {
    showMessage(getString(message))
  }

  /**
   * Does nothing while the fragment has no view; otherwise it hides the list and progress bar and
   * shows the text.
   */
  fun showMessage(message: String?) {
    val v = view
    if (v != null) {
      listView!!.visibility = View.GONE
      v.findViewById<View>(R.id.layoutMessage).visibility = View.VISIBLE
      val progressBar = v.findViewById<ProgressBar>(R.id.progressBar)
      progressBar.visibility = View.GONE
      val textView = v.findViewById(R.id.tvMessage) as TextView
      textView.text = message
    }
  }

  fun clearCache(){
    if(cache != null){
      cache!!.clear()
    }
  }

  override fun onDestroyView() {
    super.onDestroyView()
    // The shared views are cleared only when they belong to this view, so another instance's
    // message views stay intact.
    if (view?.findViewById<View>(R.id.layoutMessage) === messageLayout) {
      messageLayout = null
      messageText = null
    }
    // With these null, a load finishing after this point only keeps its adapter until the next
    // view is created.
    listView = null
    adapter = null

    clearCache()
  }




}
