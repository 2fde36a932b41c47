/*
 * Downloads a file through PRDownloader into a subfolder of AppConstants.globalSharedFilesPath
 * chosen from the URL's extension, and reports progress, completion and errors to a
 * DownloadDataInterface. downloadMedia picks the folder, creates it if missing, and hands off to
 * getDownload, which starts the request and stores its id. cancelDownload uses that stored id, so
 * it only affects the latest download started by this instance.
 */
package com.lorvirel.sharefiles.utils

import android.util.Log
import com.downloader.Error
import com.downloader.OnDownloadListener
import com.downloader.PRDownloader
import com.downloader.Progress
import com.lorvirel.sharefiles.constants.AppConstants
import java.io.File

class DownloadFileUtils {
    /**
     * Id of the latest PRDownloader request; it is reset to null at the start of downloadMedia and
     * set once getDownload starts a request.
     */
    private var downloadId: Int? = null

    interface DownloadDataInterface{
        fun onFileSaved(filePath: String)
        fun onError(error: Error)
        fun onProgress(progress: Progress)
    }

    fun cancelDownload(){
        if(downloadId != null){
            PRDownloader.cancel(downloadId!!)
        }
    }

    fun downloadMedia(downloadUrl: String?, fileNameToDown: String?,
                      downloadDataInterface: DownloadDataInterface){
        Log.e("ShowReceivedFileActivi","downloadFileUtils - download media - "+downloadUrl)
        System.out.println("DownloadFileUtils.downloadMedia olaolaaaa  "+downloadUrl)
       this.downloadId = null

        // This result decides whether anything downloads: if it is null, the folder is still
        // created but no request starts.
        val fileName = Utils.getBaseFileName(fileNameToDown)

        var dirPath:String? = null
        try{
            // The folder is picked by matching the URL, not fileName.
            if (downloadUrl != null) {
                // Pick the target folder from the file extension
                if (downloadUrl.endsWith(".jpg") || downloadUrl.contains(".jpeg") || downloadUrl.contains(".JPG") || downloadUrl.contains(".JPEG")) {
                    dirPath = AppConstants.globalSharedFilesPath + "/Images"
                }else if(downloadUrl.endsWith(".txt")){
                    dirPath = AppConstants.globalSharedFilesPath + "/Documents"
                }else if(downloadUrl.endsWith(".PNG", true)){
                    dirPath = AppConstants.globalSharedFilesPath + "/Images"
                }else if(downloadUrl.endsWith(".pdf")){
                    dirPath = AppConstants.globalSharedFilesPath + "/Documents"
                }else if(downloadUrl.endsWith(".apk")){
                    dirPath = AppConstants.globalSharedFilesPath + "/Apps"
                }else if(downloadUrl.endsWith(".xml")){
                    dirPath = AppConstants.globalSharedFilesPath + "/Other"
                }else if(downloadUrl.endsWith(".wav")){
                    dirPath = AppConstants.globalSharedFilesPath + "/Audios"
                }else if(downloadUrl.endsWith(".amr")){
                    dirPath = AppConstants.globalSharedFilesPath + "/Audios"
                }else if(downloadUrl.endsWith(".mp3")){
                    dirPath = AppConstants.globalSharedFilesPath + "/Audios"
                }else if(downloadUrl.endsWith(".mp4")){
                    dirPath = AppConstants.globalSharedFilesPath + "/Videos"
                }else if(downloadUrl.endsWith(".zip")){
                    dirPath = AppConstants.globalSharedFilesPath + "/Documents"
                }else if(downloadUrl.contains(".vcf")){
                    dirPath = AppConstants.globalSharedFilesPath + "/Contacts"
                }else{
                    dirPath = AppConstants.globalSharedFilesPath + "/Documents"
                }

                val folder = File(dirPath)
                if (!folder.exists()) {
                    // mkdir creates only the last folder, so this relies on the GlobalSharedFiles
                    // parent already existing.
                    folder.mkdir()
                }

                if(fileName!= null) {
                    getDownload(downloadUrl, dirPath.toString(),fileName!!,downloadDataInterface)
                }
            }
        }catch (e: Exception){
            // Any exception here is only printed; the listener is not told.
            e.printStackTrace()
        }
    }

    fun getDownload(downloadUrl: String, dirPath: String,
                      fileName: String, downloadDataInterface: DownloadDataInterface){
        // The listener gets progress, completion and error calls; on completion it receives
        // dirPath and fileName joined with a slash, for example dirPath/a.jpg.
        downloadId = PRDownloader.download(downloadUrl, dirPath, fileName).build()
            .setOnStartOrResumeListener{
            }
            .setOnPauseListener {

            }
            .setOnCancelListener {

                // Cancelling only logs; no interface callback fires.
                Log.e("ShowReceivedFileActivi", "getDownload - onCancelListener"
                )

            }.setOnProgressListener { progress ->
                downloadDataInterface?.onProgress(progress)

            }.start (object: OnDownloadListener{
                override fun onDownloadComplete() {
                    downloadDataInterface?.onFileSaved("$dirPath/$fileName")
                }

                override fun onError(error: Error) {
                    downloadDataInterface?.onError(error)
                }
            })
    }

}
