/*
 * Lists the files of a received transfer and downloads them one at a time. onCreate turns the JSON
 * extra into one MediaDownloadUpdate per URL. Once storage permission is granted, startDownload
 * fetches the entry at currentMediaDownloadPosition, and onFileSaved stores the saved path and
 * moves to the next index, so the DownloadDataInterface callbacks drive the download chain.
 * onProgress reuses mediaType, fileSize and duration for percent, current bytes and total bytes.
 * After the last file, the list is saved as a transfer record and a .vcf is expanded into one row
 * per contact.
 */
package com.lorvirel.sharefiles.activities

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.downloader.Error
import com.downloader.Progress
import com.google.gson.Gson
import com.galrifen.globalshare.adapter.ReceivedFilesAdapter
import com.galrifen.globalshare.beans.TransferFileData
import com.lorvirel.sharefiles.R
import com.lorvirel.sharefiles.beans.Contacts
import com.lorvirel.sharefiles.beans.MediaDownloadUpdate
import com.lorvirel.sharefiles.beans.ReceiveResponse
import com.lorvirel.sharefiles.ui.activities.BaseActivity
import com.lorvirel.sharefiles.ui.activities.ImagePreviewActivity
import com.lorvirel.sharefiles.ui.activities.VideoPlayerActivity
import com.lorvirel.sharefiles.utils.DownloadFileUtils
import com.lorvirel.sharefiles.utils.DownloadFileUtils.DownloadDataInterface
import com.lorvirel.sharefiles.utils.Utility
import com.lorvirel.sharefiles.utils.Utils

import ezvcard.VCard

import java.io.File

class ShowReceivedFileActivity : BaseActivity(), DownloadDataInterface, View.OnClickListener {

    private val permissionRequestCode = 101

    private val downloadFileUtils=DownloadFileUtils()

    /**
     * Index in mediaFilesList of the file being downloaded, shifted when earlier rows are removed.
     */
    private var currentMediaDownloadPosition=0

    /**
     * Index of the downloaded .vcf entry, or null if none; kept aligned when rows are removed.
     */
    private var vcfFilePos:Int?=null

    private val mediaFilesList =ArrayList<MediaDownloadUpdate>()

    lateinit var receivedFilesAdapter: ReceivedFilesAdapter

    private lateinit var recyclerView:RecyclerView

    lateinit var backButton:ImageView

    lateinit var noDataText:TextView

    lateinit var txtReceiverUserName:TextView

    /**
     * If the permission is missing, the flow resumes in onRequestPermissionsResult once the user
     * answers.
     */
    private fun checkPermissionAndDownload(){
        if (ContextCompat.checkSelfPermission(this,Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),permissionRequestCode)
        }else{
            startDownload()
            setupAdapter()
        }
    }

    private fun startDownload(){

        // Does nothing when the index has passed the end, for example after the last row was
        // removed during its download.
        if(currentMediaDownloadPosition<mediaFilesList.size) {
            // The URL is the source and its last path segment the file name; results return
            // through this activity's callbacks.
            downloadFileUtils.downloadMedia(
                mediaFilesList[currentMediaDownloadPosition].title,
                Utility.getLastPathSegment(mediaFilesList[currentMediaDownloadPosition].title),
                this
            )
        }
    }

    // Replaces the downloaded .vcf entry with one entry per contact it holds
    private fun expandVcfContacts(){
        val mediaDownloadUpdate=mediaFilesList[vcfFilePos!!]
        val mediaPath = mediaDownloadUpdate.mediaPath
        val listCard: List<VCard> =Utils.parseVCards(File(mediaPath))
        // vCard library usage
        if (listCard.isNotEmpty()) {
            // get the iterator aka cursor
            val iterator: Iterator<VCard> = listCard.iterator()
            // Each card becomes a new row that copies the .vcf entry's fields and path plus its
            // own Contacts, appended at the end. For example, a .vcf at index 1 of 3 rows with two
            // cards gives 5 rows, and after the removal below 4 rows remain, with the contacts
            // last.
            while(iterator.hasNext()) {
                val vCard :VCard= iterator.next()
                val contacts: Contacts = Utils.toContacts(vCard)
                val exMediaDownloadUpdate=MediaDownloadUpdate()
                exMediaDownloadUpdate.fileSize = mediaDownloadUpdate.fileSize
                exMediaDownloadUpdate.duration = mediaDownloadUpdate.duration
                exMediaDownloadUpdate.mediaType = mediaDownloadUpdate.mediaType
                exMediaDownloadUpdate.title = mediaDownloadUpdate.title
                exMediaDownloadUpdate.mediaPath = mediaDownloadUpdate.mediaPath
                exMediaDownloadUpdate.contacts = contacts
                mediaFilesList.add(exMediaDownloadUpdate)
            }
            // The .vcf row is dropped only when at least one card was parsed; an empty parse
            // leaves it in place.
            mediaFilesList.removeAt(vcfFilePos!!)
        }
        receivedFilesAdapter.setData(mediaFilesList)
    }

    private fun initViews(){
        txtReceiverUserName=findViewById(R.id.txtReceiverUserName)
        recyclerView=findViewById(R.id.recycler_view)
        noDataText=findViewById(R.id.txt_nodata)
        backButton=findViewById(R.id.img_back)
        backButton.setOnClickListener(this)
        recyclerView.layoutManager=LinearLayoutManager(this,RecyclerView.VERTICAL,false)
    }

    private fun setupAdapter(){
        receivedFilesAdapter= ReceivedFilesAdapter(this,mediaFilesList)
        recyclerView.setAdapter(receivedFilesAdapter)
        // One listener handles both the cross icon, told apart by the clicked view's id, and taps
        // elsewhere on the row.
        receivedFilesAdapter.setOnItemClickListener(object : AdapterView.OnItemClickListener{
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                if(view!!.getId()==R.id.img_cross){
                    mediaFilesList.removeAt(position)
                    // Keeps vcfFilePos on the same entry: it is cleared if that row is removed,
                    // and moved down one if an earlier row goes. For example, removing 0 when it
                    // is 2 makes it 1.
                    vcfFilePos?.let{ if(position==it) vcfFilePos=null else if(position<it) vcfFilePos=it-1 }
                    receivedFilesAdapter.setData(mediaFilesList)
                    if(mediaFilesList.size==0)noDataText.visibility= View.VISIBLE
                    // Removing the row being downloaded cancels that download and starts the entry
                    // that now sits at the same index.
                    if(position==currentMediaDownloadPosition){
                        downloadFileUtils.cancelDownload()
                        startDownload()
                    }
                    // An earlier removal moves the current index down one so that progress and
                    // save callbacks update the right row.
                    if(position<currentMediaDownloadPosition) currentMediaDownloadPosition -= 1
                }else{
                    val mediaDownloadUpdate= receivedFilesAdapter.getItem(position)
                    // The opener is chosen by the folder in the saved path: Images, Videos, Apps,
                    // or otherwise a generic opener with a MIME type worked out from the file.
                    if(mediaDownloadUpdate.mediaPath!!.contains("/Images/")){
                        openImagePreview(mediaDownloadUpdate.mediaPath!!)
                    }
                    else if(mediaDownloadUpdate.mediaPath!!.contains("/Videos/")){
                        openVideoPlayer(mediaDownloadUpdate.mediaPath!!)
                    }
                    else if(mediaDownloadUpdate.mediaPath!!.contains("/Apps/")){
                        // The package name read from the APK lets the helper launch the app or
                        // install it; it is null when no package info comes back.
                        val packageApk=Utility.getPackageInfoFromApk(mediaDownloadUpdate.mediaPath!!,this@ShowReceivedFileActivity)?.packageName
                        Utility.launchOrInstallApp(
                                this@ShowReceivedFileActivity,packageApk,
                                mediaDownloadUpdate.mediaPath
                        )
                    }else{
                        Utility.openFile(this@ShowReceivedFileActivity,mediaDownloadUpdate.mediaPath!!, Utils.getMimeType(File(mediaDownloadUpdate.mediaPath!!)))
                    }
                }
            }
        })
    }

    override fun onFileSaved(filename: String) {
        Log.d("ShowReceivedFileActiv", "Hello onDownloadComplete saved in gallery")
        // Only the latest .vcf position is kept; a later .vcf replaces an earlier one.
        if(filename.contains(".vcf")){
            vcfFilePos=currentMediaDownloadPosition
        }

        // For every entry except the last, this branch stores the path, scrolls and downloads the
        // next entry. With 3 entries, indices 0 and 1 take this branch and index 2 goes to the
        // else.
        if(currentMediaDownloadPosition<mediaFilesList.size-1){
            val mediaDownloadUpdate= mediaFilesList[currentMediaDownloadPosition]
            mediaDownloadUpdate.mediaPath = filename
            receivedFilesAdapter.updateItem(currentMediaDownloadPosition,mediaDownloadUpdate)
            currentMediaDownloadPosition += 1
            recyclerView.scrollToPosition(currentMediaDownloadPosition)
            startDownload()
        }
        else{
            // For the last entry, this stores its path and saves the adapter's list as a transfer
            // record capped by TransferFileData.fileLimit. Contacts are expanded only after that.
            Toast.makeText(this,getString(R.string.files_downloaded_successfully),Toast.LENGTH_SHORT).show()
            val mediaDownloadUpdate= mediaFilesList[currentMediaDownloadPosition]
            mediaDownloadUpdate.mediaPath = filename
            receivedFilesAdapter.updateItem(currentMediaDownloadPosition,mediaDownloadUpdate)
            Utils.saveTransferRecord(
                this,
                receivedFilesAdapter.mediaList,
                TransferFileData.fileLimit
            )
            if(vcfFilePos!=null)expandVcfContacts()
        }
    }

    override fun onClick(v: View?) {
        if(v!!.getId()==R.id.img_back){
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        setContentView(R.layout.activity_show_received_file)
        setToolbarTitle(getString(R.string.received_files))

        initViews()

        val adsLayout=findViewById<LinearLayout>(R.id.adsbanner);

        // Expects ReceiveResponse JSON under received_file_data. Each imgUrls entry becomes a row
        // whose title is the download URL, with its progress fields at zero.
        val bundle = intent.extras!!
        val data=bundle.getString("received_file_data")
        val receiveResponse = Gson().fromJson(data,ReceiveResponse::class.java)
        if(receiveResponse!=null){
            receiveResponse.imgUrls!!.forEach {
                val mediaDownloadUpdate=MediaDownloadUpdate()
                mediaDownloadUpdate.title = it
                mediaDownloadUpdate.fileSize = 0
                mediaDownloadUpdate.duration = 0
                mediaDownloadUpdate.mediaType = 0
                mediaFilesList.add(mediaDownloadUpdate)
            }
        }

        checkPermissionAndDownload()
    }

    override fun onRequestPermissionsResult(requestCode: Int,permissions: Array<out String>,grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if(requestCode==permissionRequestCode){
            // On grant this does the same as the already-granted path; on refusal the screen is
            // left.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) startDownload().also{setupAdapter()}
            else onBackPressed()
        }
    }

    private fun openVideoPlayer(videoPath: String) {
        val intent = Intent(this, VideoPlayerActivity::class.java)
        intent.putExtra("boolean_videogallery", true)
        intent.putExtra("isCheckBoxVisibility", false)
        intent.putExtra("video", videoPath)
        startActivity(intent)
    }

    private fun openImagePreview(imagePath: String) {
        val intent = Intent(this, ImagePreviewActivity::class.java)
        intent.putExtra("fileuri", imagePath)
        intent.putExtra("Is", imagePath)
        intent.putExtra("isCheckBoxVisibility", false)
        startActivity(intent)
    }

    override fun onProgress(progress: Progress) {
        Log.e("ShowReceivedFileActivi", " total bytes - "+progress.totalBytes+" current bytes - "+progress.currentBytes)
        // Skips callbacks for an index no longer in the list, for example after the current last
        // row was removed.
        if(currentMediaDownloadPosition<mediaFilesList.size){
            val mediaDownloadUpdate= mediaFilesList[currentMediaDownloadPosition]
            // Integer percent: 512 of 2048 bytes gives 512*100/2048 = 25.
            mediaDownloadUpdate.mediaType = ((progress.currentBytes * 100 / progress.totalBytes).toInt())
            mediaDownloadUpdate.fileSize = progress.currentBytes
            mediaDownloadUpdate.duration = progress.totalBytes
            receivedFilesAdapter.updateItem(currentMediaDownloadPosition,mediaDownloadUpdate)
        }
    }

    override fun onError(error: Error) {
        println("ShowReceivedFileActivity.onError gsdfxgjkabsgak ")
        // Only reports the failure; no next download is started here, so the chain stops at this
        // file.
        Toast.makeText(this,getString(R.string.download_failed),Toast.LENGTH_SHORT).show()
    }
}
