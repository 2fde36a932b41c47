/*
 * Plays one video handed over in the launching intent and lets the user pause, resume, skip ten
 * seconds either way, drag a seek bar and tick a selection box, which is returned to the caller on
 * back. onCreate turns the intent's "video" extra into a Uri, wires the views, prepares two
 * folders under external storage and starts autoplay. A Handler runnable reposts itself every 200
 * ms and calls updateCounter, which moves the seek bar from the player position; startCounter and
 * stopCounter add and remove it around pauses, seeks and lifecycle changes. currentPosition is
 * shared state: pause, resume and the skip methods write it, and updateCounter consumes any
 * positive value as a pending seek, then resets it to zero.
 */
package com.lorvirel.sharefiles.ui.activities

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.media.MediaPlayer
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.widget.CheckBox
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat

import app.adshandler.AHandler

import com.lorvirel.sharefiles.R
import com.lorvirel.sharefiles.beans.MediaData
import com.lorvirel.sharefiles.customviews.CustomFullScreenVideoLayout

import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat

@Suppress("DEPRECATION")
class VideoPlayerActivity : BaseActivity(), View.OnClickListener, View.OnTouchListener,
    SeekBar.OnSeekBarChangeListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener {

    private val TAG: String = "VideoPlayerTest"
    private var videoView: CustomFullScreenVideoLayout? = null
    private lateinit var seekBar: SeekBar
    private var mediaData: MediaData? = null
    private lateinit var playButton: ImageButton
    private lateinit var adsContainer: LinearLayout;
    private lateinit var previousButton: ImageView
    private lateinit var fullScreenLayout: CustomFullScreenVideoLayout
    private lateinit var nextButton: ImageView
    private var videoUri: Uri? = null
    private var touchListener: View.OnTouchListener? = null
    private var isPaused: Boolean = false
    private var livideoPath:String? = null
    private var currentPosition: Int = 0
    private var copyPath:String? = null
    private var timestamp: String? = null
    private var pathList: ArrayList<String>? = null
    private var backButton: ImageView? = null
    private var fileNameView: TextView? = null
    private var savedPath: String? = null
    private var isSelected: Boolean = false
    private lateinit var date: TextView
    private var file: File? = null
    private lateinit var layout_media_actions: RelativeLayout
    private var rb_selection : CheckBox? = null
    private var fromVideoGallery: Boolean = false
    /**
     * Formats the "timedate" extra, which onCreate reads as epoch milliseconds.
     */
    private var dateFormat = SimpleDateFormat("MMM dd, yyyy  hh:mm a")
    /**
     * Starts true because onCreate begins with autoplay; onResume restarts playback only while
     * this is set.
     */
    private var isPlaying: Boolean = true
    override fun onCreate(p0: Bundle?) {

        super.onCreate(p0)
        // The extra may be a serializable MediaData, a String, or absent, in which case the string
        // extra of the same key is parsed instead.
        val mediaUri = intent.getSerializableExtra("video")
        if (mediaUri != null) {
            if (mediaUri is MediaData) {
                mediaData = mediaUri
                videoUri = Uri.parse(mediaData!!.mediaPath);
            } else if(mediaUri is String) {
                videoUri = Uri.parse(mediaUri)
            }
        } else {
            var video = intent.getStringExtra("video")
            videoUri = Uri.parse(video)
        }
        // The intent must carry extras; the non-null assertion throws otherwise.
        fromVideoGallery = intent.extras!!.getBoolean("boolean_videogallery");
        pathList = ArrayList<String>()
        timestamp = intent.getStringExtra("timedate")
        val size = videoUri.toString()

        // finish only schedules closing, so the rest of onCreate still runs for a Uri of "0".
        if (size.equals("0", ignoreCase = true)) {
            finish()
        }

        setContentView(R.layout.activity_video_player)

        var toolbar: Toolbar = findViewById(R.id.toolbar_main_video)
        toolbar.setTitle("Video Stroy")
        toolbar.setTitleTextColor(Color.WHITE)
        setSupportActionBar(toolbar)
        date = findViewById(R.id.date)
        backButton = findViewById(R.id.back)
        backButton!!.setOnClickListener { onBackPressed() }
        // The displayed name comes from the MediaData path when present, otherwise from the Uri
        // path, which must be non-null here.
        val mediaFile = if(mediaData != null) {
            File(mediaData!!.mediaPath)
        } else {
            File(videoUri!!.path!!)
        }

        fileNameView = findViewById(R.id.fileName)
        fileNameView!!.text = mediaFile.name
        videoView = findViewById(R.id.videoview)
        fullScreenLayout = CustomFullScreenVideoLayout(this)
        seekBar = findViewById(R.id.recording_player_seek)
        adsContainer = findViewById(R.id.video_banner_ads)
        playButton = findViewById(R.id.recording_player_play)
        previousButton = findViewById(R.id.recording_previous)
        nextButton = findViewById(R.id.recording_next)
        layout_media_actions = findViewById(R.id.layout_media_actions)
        nextButton.setOnClickListener(this)
        previousButton.setOnClickListener(this)
        playButton.setOnClickListener(this)

        seekBar.setOnSeekBarChangeListener(this)
        videoView!!.setOnTouchListener(this)
        rb_selection = findViewById(R.id.rb_selection)
        // Both booleans default to false when missing, so the checkbox is hidden and unticked
        // unless the caller asks otherwise.
        if (!(intent.extras!!.getBoolean("isCheckBoxVisibility"))) {
            rb_selection!!.visibility = View.GONE
        }
        isSelected = intent.extras!!.getBoolean("isSelected")
        if (isSelected) {
            rb_selection!!.setChecked(true)
        }
        adsContainer.addView(bannerAdView);
        videoView!!.setActivity(this);
        livideoPath = createStorageDirectory();
        copyPath = createHiddenDirectory()
        videoView!!.reset()
        playVideoUri(videoUri)
        if (timestamp != null) {
            date.text = dateFormat.format(timestamp!!.toLong());
        }
        // Should the duration still read as zero here, updateCounter fills the max on a later tick
        // while it stays zero.
        seekBar.max = videoView!!.duration
        seekBar.progress = 0
        startCounter();
        playButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_pause_media))

    }


    fun hideMediaActions() {
        layout_media_actions.visibility = View.INVISIBLE
    }

    /**
     * Creates the base folder with a single-level mkdir if missing, then builds a dot-prefixed
     * child path inside it; only the parent is created, the child path itself is returned without
     * being made. onDestroy deletes whatever exists at the returned path.
     */
    fun createHiddenDirectory(): String? {
        var storageDir = File(Environment.getExternalStorageDirectory(), "/Livideo/")
        if (storageDir.exists()) {
            file = File(storageDir, ".WhatsApp story livideo/")
            savedPath = file!!.absolutePath;
            file!!.parentFile.mkdirs()
            scanHiddenFile()
        } else {
            storageDir.mkdir();
            file = File(storageDir, ".WhatsApp story livideo/")
            savedPath = file!!.absolutePath;
            println("my file saved path $savedPath")
            scanHiddenFile()
        }
        return savedPath
    }

    fun scanStorageFile() {
        // Asks the media scanner to index savedPath as video/mp4; when the scan completes, the
        // returned Uri is rebroadcast as a scan-file intent.
        MediaScannerConnection.scanFile(this, arrayOf(savedPath!!),
            arrayOf("video/mp4"),
            object : MediaScannerConnection.OnScanCompletedListener {
                override fun onScanCompleted(
                    path: String?,
                    uri: Uri?) {
                    println("completed")
                    var intent =
                        Intent(android.content.Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    intent.setData(uri);
                    sendBroadcast(intent);
                }
            })
    }

    fun scanHiddenFile() {
        MediaScannerConnection.scanFile(this, arrayOf(savedPath!!),
            arrayOf("video/mp4"),
            object : MediaScannerConnection.OnScanCompletedListener {
                override fun onScanCompleted(
                    path: String?,
                    uri: Uri?) {
                    println("completed")
                    var intent =
                        Intent(android.content.Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    intent.setData(uri);
                    sendBroadcast(intent);
                }
            })
    }

    /**
     * Steps back ten seconds, clamped at zero. Example: at 25000 ms this seeks to 15200, and 200
     * ms later updateCounter sees currentPosition 15000, seeks there and clears it.
     */
    fun seekBackward() {
        currentPosition = videoView!!.getCurrentPosition()
        if (currentPosition > 10000) {
            currentPosition -= 10000
        } else {
            currentPosition = 0
        }

        videoView!!.seekTo(currentPosition + 200)
        videoView!!.start()
        startCounter()
    }

    /**
     * Steps forward ten seconds, clamped to the duration. Example: duration 60000 at 55000 sets
     * 60000, so the next updateCounter seeks to 60000 and, with elapsed at or past the duration,
     * stops the counter.
     */
    fun seekForward() {
        currentPosition = videoView!!.getCurrentPosition()

        if (currentPosition > videoView!!.getDuration() - 10000) {
            currentPosition = videoView!!.getDuration()
        } else {
            currentPosition += 10000
        }
        videoView!!.seekTo(currentPosition + 200)
        videoView!!.start()
        startCounter()
    }

    fun pausePlayback() {
        playButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_play_media))
        isPlaying = false
        // Keeps the pause position for resumePlayback; the counter is stopped, so updateCounter
        // does not consume it meanwhile.
        currentPosition = videoView!!.currentPosition
        videoView!!.pause()
        stopCounter()

    }

    fun resumePlayback() {
        playButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_pause_media))
        isPlaying = true
        // Resumes one second past the pause point, e.g. paused at 30000 restarts at 31000;
        // updateCounter then seeks to the same value once and resets it.
        currentPosition += 1000
        videoView!!.seekTo(currentPosition)
        this.videoView!!.start()
        startCounter()
    }

    fun showMediaActions() {

        layout_media_actions.visibility = View.VISIBLE
    }

    fun startCounter() {
        Log.d(TAG, "startCounter")
        // Removing first keeps at most one pending tick, so repeated calls never stack runnables.
        counterHandler.removeCallbacks(counterRunnable)
        counterHandler.postDelayed(counterRunnable, 200)
    }
    fun stopCounter() {
        Log.d(TAG, "stopCounter")
        counterHandler.removeCallbacks(counterRunnable)
    }
    fun updateCounter() {
        if (videoView == null) return
        // A pending seek position takes precedence over the player's own position
        var elapsed = currentPosition
        if (elapsed > 0) {
            videoView!!.seekTo(elapsed)
            currentPosition = 0
        } else {
            elapsed = videoView!!.currentPosition
        }
        Log.e(TAG, "updateCounter - elapsed - $elapsed seekbar position - ${seekBar.progress} max - ${seekBar.max}")
        if (seekBar!!.max == 0) seekBar!!.max = videoView!!.duration
        // Progress moves only for positions strictly inside (0, duration); a zero position leaves
        // the counter running, and reaching a known duration stops it.
        if (elapsed > 0 && elapsed < videoView!!.duration) {
            seekBar!!.progress = elapsed
            Log.e(TAG, "updateCounter - setProgress - ${seekBar!!.progress} max - ${seekBar!!.max}")
            return
        }
        if (videoView!!.duration > 0 && elapsed >= videoView!!.duration) {
            stopCounter()
        }
    }

    /**
     * Only an IOException is caught; autoplay is requested right after the Uri is set.
     */
    fun playVideoUri(videoPathUri: Uri?) {
        try {
            Log.d("VideoActivity", "Test onUriPlayingMode.." + videoPathUri)
            videoView!!.setVideoURI(videoPathUri)
            videoView!!.setShouldAutoplay(true);
        } catch (e: IOException) {
            Log.d("VideoActivity", "Hello onCreate catch " + e.message)
            e.printStackTrace()
        }
    }

    override fun onBackPressed() {
        // The caller gets the checkbox state and, under "file_selected", either the MediaData or a
        // plain path string, so it must handle both types.
        val intent = Intent()

        intent.putExtra("is_selected", rb_selection!!.isChecked)
        if(mediaData != null) {
            intent.putExtra("file_selected", mediaData)
        } else {
            intent.putExtra("file_selected", videoUri!!.path)
        }
        setResult(Activity.RESULT_OK, intent)
        finish()

    }

    override fun onClick(v: View?) {
        // The null assertion throws if the click arrives without a view.
        if (v!!.getId() == R.id.recording_player_play) {
            if (isPlaying) {
                pausePlayback()
            } else {
                resumePlayback()
            }
        } else if (v.id == R.id.recording_previous) {
            seekBackward()
        } else if (v.id == R.id.recording_next) {
            seekForward()
        }
    }

    override fun onPrepared(p0: MediaPlayer?) {

    }

    /**
     * Only the counter is stopped; isPlaying and the button icon keep their last state.
     */
    override fun onCompletion(p0: MediaPlayer?) {
        stopCounter()
    }

    companion object {
        /**
         * A mutable shared value returned as is by getSharedRequestCode.
         */
        var requestCode = 102
        fun getSharedRequestCode(): Int {
            return requestCode
        }
    }

    override fun onPause() {
        super.onPause()
        println("on pause")

    }

    override fun onProgressChanged(p0: SeekBar?, p1: Int, p2: Boolean) {
        Log.d(TAG, "onProgressChanged $p1")
    }


    override fun onRestart() {
        super.onRestart()
        println("on restart")
    }

    override fun onResume() {
        super.onResume()
        isPaused = false;
        println("on resume")
        println("on resume my uri is here delete $videoUri")
        // After returning from the background, playback restarts only if the user had not paused
        // it.
        if (isPlaying) {
            videoView!!.start()
            startCounter()
        }
    }

    override fun onStartTrackingTouch(p0: SeekBar?) {
        // Stops the counter while dragging so ticks don't overwrite the thumb position.
        stopCounter()
        Log.d(TAG, "onStartTrackingTouch")
    }

    override fun onStop() {
        super.onStop();
        stopCounter()
    }

    override fun onStopTrackingTouch(p0: SeekBar?) {
        // Seeks 200 ms past the dragged progress, restarts the counter and puts the bar back on
        // the dragged value.
        val position = p0!!.progress
        videoView!!.seekTo(position + 200);
        startCounter()
        p0.progress = position
        Log.d(TAG, "onStopTrackingTouch" + position + " video position - " + videoView!!.currentPosition)
    }

    override fun onTouch(p0: View?, motionEvent: MotionEvent?): Boolean {
        // Each press-down toggles the media action bar between visible and invisible.
        if (motionEvent!!.action == MotionEvent.ACTION_DOWN) {
            if (layout_media_actions != null) {
                if (layout_media_actions!!.visibility == View.VISIBLE) {
                    hideMediaActions()
                } else {
                    showMediaActions();
                }
            }
        }
        // The delegate's result is returned when touchListener is set; otherwise false lets the
        // view carry on with its own handling.
        if (touchListener != null) {
            return touchListener!!.onTouch(p0, motionEvent);
        }
        return false
    }

    override fun onDestroy() {
        super.onDestroy()
        AHandler.getInstance().FJ()
        // Removes the folder prepared by createHiddenDirectory, together with anything inside it.
        if (copyPath != null) {
            deleteRecursive(File(copyPath!!))
            Log.d("VideoActivity", "Hello onDestroy copy path " + pathList!!.size)
        }
        pathList!!.clear()
        Log.d("VideoActivity", "Hello onDestroy  " + pathList!!.size)
    }

    /**
     * Deletes children before their directory because File.delete fails on a non-empty folder, and
     * ANDs every result, so one failure makes the whole call return false. A null or missing file
     * returns false at once; listFiles returning null makes the assertion throw.
     */
    fun deleteRecursive(fileOrDirectory: File?): Boolean {
        var deletedAll = true
        println("")
        if (fileOrDirectory == null || !fileOrDirectory.exists()) {
            return false
        }
        if (fileOrDirectory.isDirectory) {
            for (child in fileOrDirectory.listFiles()!!) {
                deletedAll = deletedAll and deleteRecursive(child)
            }
            deletedAll = deletedAll and fileOrDirectory.delete()
        } else if (fileOrDirectory.isFile) {
            deletedAll = deletedAll and fileOrDirectory.delete()
        }

        return deletedAll
    }

    /**
     * Same steps as createHiddenDirectory but for a visible child folder name, using
     * scanStorageFile for the media scan.
     */
    fun createStorageDirectory(): String? {
        var storageDir = File(Environment.getExternalStorageDirectory(), "/Livideo/")
        if (storageDir.exists()) {
            file = File(storageDir, "WhatsApp story livideo/")
            savedPath = file!!.absolutePath;
            file!!.parentFile.mkdirs()
            scanStorageFile()
        } else {
            storageDir.mkdir();
            file = File(storageDir, "WhatsApp story livideo/")
            savedPath = file!!.absolutePath;
            println("my file saved path $savedPath")
            scanStorageFile()
        }
        return savedPath
    }
    /**
     * A no-argument Handler binds to the looper of the thread creating the activity, so ticks and
     * UI updates run on that thread.
     */
    val counterHandler = Handler()
    private var counterRunnable: Runnable = object : Runnable {
        override fun run() {
            // Reposting before updateCounter keeps ticks going even when updateCounter returns
            // early; only removeCallbacks in stopCounter or startCounter ends the loop.
            counterHandler.postDelayed(this, 200)
            updateCounter()
        }
    }
}
