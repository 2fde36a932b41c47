/*
 * Plays local audio files in a full-screen player and lets the user tick tracks as selected,
 * handing the selection back to the caller as the activity result. start() packs a path, a media
 * list and earlier selections into intent extras, and onCreate passes them to readIntentExtras.
 * That method builds the parallel lists audioFiles and audioDurations, sorts them newest first and
 * finds the starting index. currentSongIndex is the shared cursor into both lists, used by
 * playback, the progress updater, the track buttons and the selection checkbox. A Handler reposts
 * progressUpdater every 100 ms and is stopped while the seek bar is dragged; back press returns
 * selectedFiles and selectedMedia with RESULT_OK.
 */
package com.lorvirel.sharefiles.ui.activities

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.provider.MediaStore
import android.util.Log
import android.view.View
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import app.adshandler.AHandler

import com.lorvirel.sharefiles.R
import com.lorvirel.sharefiles.beans.MediaData
import com.lorvirel.sharefiles.customviews.CircleImageView
import com.lorvirel.sharefiles.utils.FileUtils
import com.lorvirel.sharefiles.utils.Utilities
import com.lorvirel.sharefiles.utils.Utils

import java.io.File
import java.io.IOException
import java.io.Serializable
import java.text.SimpleDateFormat
import java.util.Collections
import java.util.Comparator
import java.util.Date
import java.util.Locale

class MusicPlayerActivity : AppCompatActivity(), MediaPlayer.OnCompletionListener,
    SeekBar.OnSeekBarChangeListener, CompoundButton.OnCheckedChangeListener {

    companion object {
        private var requestCode = 103
        /**
         * The extras are read back by readIntentExtras under the same keys and cast to ArrayList
         * there. The result reaches the caller's onActivityResult under activityRequestCode.
         */
        fun start(
            context: Activity, path: String?, mediaList: List<MediaData>?,
            selectedMedia: List<MediaData>, selectedFiles: List<File>
        ) {
            val intent = Intent(context, MusicPlayerActivity::class.java)
            intent.putExtra("key_file_path", path)
            intent.putExtra("key_media_list", mediaList as Serializable?)
            intent.putExtra("key_selected_media", selectedMedia as Serializable?)
            intent.putExtra("key_selected_list", selectedFiles as Serializable?)
            context.startActivityForResult(intent, activityRequestCode)
        }

        /**
         * Lets callers match the returned result against the code that start() used.
         */
        val activityRequestCode: Int
            get() = requestCode
    }

    private var isSelected = false
    private lateinit var mediaPlayer: MediaPlayer
    private lateinit var playButton: ImageButton
    private lateinit var rb_selection: CheckBox
    private lateinit var previousButton: ImageView
    private lateinit var nextButton: ImageView
    private lateinit var seekBar: SeekBar

    private lateinit var dateFormat: SimpleDateFormat
    private var dateText: String? = null
    private lateinit var endTimeView: TextView
    private lateinit var startTimeView: TextView

    /**
     * Stays -1 until readIntentExtras matches key_file_path; onCreate raises it to 0 when nothing
     * matched.
     */
    private var currentSongIndex = -1
    private val mHandler: Handler = Handler()
    private lateinit var utils: Utilities
    /**
     * Parallel to audioDurations: entry i holds the length in ms of file i. addAudioFile appends
     * to both together, and the reorder in readIntentExtras keeps them aligned.
     */
    private val audioFiles = ArrayList<File>()
    private val audioDurations = ArrayList<Int>()
    private var selectedMedia = ArrayList<MediaData>()
    private var selectedFiles = ArrayList<File>()
    private var mediaList = ArrayList<MediaData>()
    /**
     * Accumulator shared by findAudioFiles and the recursive scanDirectoryForAudio; findAudioFiles
     * replaces it with a new list on each call.
     */
    private var foundFiles = ArrayList<File>()

    /**
     * Each list keeps its empty default unless its extra is present. Tracks are loaded only when
     * key_media_list is present; otherwise audioFiles stays empty and onCreate closes the
     * activity.
     */
    private fun readIntentExtras() {
        if (intent.getSerializableExtra("key_selected_list") != null) {
            selectedFiles = intent.getSerializableExtra("key_selected_list") as ArrayList<File>
        }
        if (intent.getSerializableExtra("key_selected_media") != null) {
            selectedMedia = intent.getSerializableExtra("key_selected_media") as ArrayList<MediaData>
        }
        if (intent.getSerializableExtra("key_media_list") != null) {
            mediaList = intent.getSerializableExtra("key_media_list") as ArrayList<MediaData>
            if (mediaList.isNotEmpty()) {
                for (mediaData in mediaList) {
                    val file = File(mediaData.mediaPath)
                    addAudioFile(file)
                }
            } else {
                // An empty media list falls back to scanning the folder returned by
                // Utils.getOrCreateDir.
                val directory = Utils.getOrCreateDir("LocalSharedFiles", "Audios")
                val allAudioFiles: List<File> = findAudioFiles(directory)
                for (path in allAudioFiles) {
                    addAudioFile(path)
                }
            }

            // Durations are keyed by File before the sort and then rebuilt in the new order, so
            // index i still matches. For example, [a (older, 3000), b (newer, 5000)] sorts to [b,
            // a] with durations [5000, 3000]. Equal File keys collapse into one map entry, so
            // every copy gets the later duration.
            val durations = audioFiles.zip(audioDurations).toMap()
            Collections.sort(audioFiles, SortFileDate())
            audioDurations.clear()
            audioFiles.mapTo(audioDurations) { durations.getValue(it) }
            for (file in audioFiles) {
                // If nothing matches, currentSongIndex stays at -1, and onCreate falls back to
                // the first file, or closes the player when there are no files.
                if (intent.getStringExtra("key_file_path")!!.contentEquals(file.path)) {
                    // indexOf returns the first equal entry, so a path listed twice resolves to
                    // its first position. key_file_path must be present whenever key_media_list
                    // is.
                    currentSongIndex = audioFiles.indexOf(file)
                    println("<<<PlayerActivity.scan " + currentSongIndex + " " + file.path)
                }
            }
        }
    }

    // Orders files newest first
    internal class SortFileDate : Comparator<File?> {
        /**
         * Example: f1 modified at 2000 and f2 at 1000 returns -1, so f1 sorts first. Null entries
         * are not accepted.
         */
        override fun compare(f1: File?, f2: File?): Int {
            val value = f1!!.lastModified()
            val value1 = f2!!.lastModified()
            return if (value < value1) {
                1
            } else if (value == value1) {
                0
            } else {
                -1
            }
        }
    }

    // Refreshes the time labels, progress and track info every 100 ms
    private val progressUpdater: Runnable = object : Runnable {
        override fun run() {
            val totalDuration = mediaPlayer.duration.toLong()
            val currentDuration = mediaPlayer.currentPosition.toLong()

            // The end label uses the duration cached by addAudioFile, not the player's own
            // duration.
            endTimeView.text = "" + Utils.formatElapsedTime(
                this@MusicPlayerActivity,
                audioDurations[currentSongIndex]
            )
            startTimeView.text = "" + utils.formatDuration(currentDuration)
            val progress = utils.getPercentage(currentDuration, totalDuration)
            seekBar.progress = progress
            dateText = dateFormat.format(Date(audioFiles[currentSongIndex].lastModified()))
            (findViewById<View>(R.id.audio_name) as TextView).text = audioFiles[currentSongIndex].name
            (findViewById<View>(R.id.audio_time) as TextView).text = dateText
            (findViewById<View>(R.id.audio_size) as TextView).text =
                Utils.formatElapsedTime(this@MusicPlayerActivity, audioDurations[currentSongIndex])
                    .toString() + " | " + FileUtils.formatSize(audioFiles[currentSongIndex].length())
            // Reposts itself; only the removeCallbacks calls in the seek-bar listeners and
            // onDestroy stop the chain.
            mHandler.postDelayed(this, 100)
        }
    }

    /**
     * Called from onPause. It acts only while audio is playing, so the play button is not touched
     * otherwise.
     */
    private fun pausePlayback() {
        if (mediaPlayer.isPlaying) {
            mediaPlayer.pause()
            playButton.isSelected = false
        }
    }

    /**
     * Wraps around: with 3 files, index 2 moves to 0.
     */
    private fun nextTrack() {
        if (currentSongIndex < audioFiles.size - 1) {
            currentSongIndex++
        } else {
            currentSongIndex = 0
        }
        playSong(currentSongIndex)
    }

    /**
     * Wraps around: with 3 files, index 0 moves to 2.
     */
    private fun previousTrack() {
        if (currentSongIndex > 0) {
            currentSongIndex--
        } else {
            currentSongIndex = audioFiles.size - 1
        }
        playSong(currentSongIndex)
    }

    private fun startProgressUpdates() {
        mHandler.postDelayed(progressUpdater, 100)
    }

    /**
     * getAlbumArtForFile gives null when the album row has no art and "" when no media row
     * matches. Both cases, and any exception while setting the image, show the default drawable.
     */
    private fun loadAlbumArt(songIndex: Int) {
        val imagePath = getAlbumArtForFile(this, audioFiles[songIndex])
        try {
            if (imagePath != null && imagePath != "") {
                (findViewById<View>(R.id.imageView) as CircleImageView).setImageURI(Uri.parse(imagePath))
            } else {
                (findViewById<View>(R.id.imageView) as CircleImageView)
                    .setImageDrawable(resources.getDrawable(R.drawable.default_music))
            }
        } catch (e: Exception) {
            e.printStackTrace()
            println("PlayerActivity.addImage " + e.message)
            (findViewById<View>(R.id.imageView) as CircleImageView)
                .setImageDrawable(resources.getDrawable(R.drawable.default_music))
        }
    }

    /**
     * reset() returns the player to idle so that setDataSource is allowed again, and prepare()
     * blocks until the file is ready. On any of the caught exceptions the stack trace is printed
     * and the title, button, seek bar and art keep their previous state.
     */
    private fun playSong(index: Int) {
        if (audioFiles.size > 0) {
            try {
                mediaPlayer.reset()
                mediaPlayer.setDataSource(audioFiles[index].absolutePath)
                mediaPlayer.prepare()
                mediaPlayer.start()
                // The overridden setTitle also writes the name into the audio_name label.
                title = audioFiles[index].name
                playButton.isSelected = true
                seekBar.progress = 0
                // The bar uses a 0–100 scale, which progressUpdater and onStopTrackingTouch
                // convert to and from player time through Utilities.
                seekBar.max = 100
                startProgressUpdates()
                loadAlbumArt(index)
            } catch (e: IllegalArgumentException) {
                e.printStackTrace()
            } catch (e: IllegalStateException) {
                e.printStackTrace()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
    }

    private fun isCurrentFileSelected(): Boolean {
        // File equality compares paths, so a file counts as selected when the caller passed the
        // same path.
        return selectedFiles.contains(audioFiles[currentSongIndex])
    }

    private fun scanDirectoryForAudio(directory: File) {
        // listFiles() gives null for unreadable or non-directory paths, which ends this branch of
        // the recursion.
        val files = directory.listFiles() ?: return
        if (files.isNotEmpty()) {
            for (file in files) {
                if (file.isDirectory) {
                    scanDirectoryForAudio(file)
                } else {
                    // Empty files are skipped. Names are lowercased and must end in a dot plus one
                    // of the encodings_values entries, so the entries must be lowercase to match.
                    if (file.length() > 0) {
                        val fileEndings =
                            resources.getStringArray(R.array.encodings_values)
                        val name = file.name.lowercase(Locale.getDefault())
                        for (ending in fileEndings) {
                            if (name.endsWith(".$ending")) {
                                foundFiles.add(file)
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Looks up the album row by _ID and reads its single projected column. The result is null when
     * no row matches or the column holds null.
     */
    private fun getAlbumArtPath(albumId: Long): String? {
        var albumArtPath: String? = null
        val projection = arrayOf(MediaStore.Audio.Albums.ALBUM_ART)

        val cursor = contentResolver.query(
            MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,
            projection,
            MediaStore.Audio.Albums._ID + "=?",
            arrayOf(albumId.toString()),
            null
        )

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                albumArtPath = cursor.getString(0)
            }
            cursor.close()
        }

        return albumArtPath
    }

    override fun setTitle(newTitle: CharSequence?) {
        super.setTitle(newTitle)
        (findViewById<View>(R.id.audio_name) as TextView).text = newTitle
    }

    /**
     * Always returns both lists with RESULT_OK, even when nothing changed, and the back icon
     * routes here too.
     */
    override fun onBackPressed() {
        val returnIntent = Intent()
        returnIntent.putExtra("selected_files", selectedFiles)
        returnIntent.putExtra("selected_media", selectedMedia)
        setResult(RESULT_OK, returnIntent)
        finish()
    }

    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        updateSelection(isChecked)
    }

    /**
     * Only resets the play button; playback does not advance to the next track.
     */
    override fun onCompletion(mp: MediaPlayer?) {
        playButton.isSelected = false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_music_player)
        readIntentExtras()
        // Finishing here skips every view lookup and the player creation. Android then goes
        // straight to onDestroy, which is why onDestroy checks isInitialized.
        if (audioFiles.isEmpty()) {
            finish()
            return
        }
        if (currentSongIndex < 0) {
            currentSongIndex = 0
        }

        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            onBackPressed()
        }

        startTimeView = findViewById(R.id.recording_player_start)
        endTimeView = findViewById(R.id.recording_player_end)
        seekBar = findViewById(R.id.recording_player_seek)
        playButton = findViewById(R.id.recording_player_play)
        nextButton = findViewById(R.id.recording_next)
        previousButton = findViewById(R.id.recording_previous)
        rb_selection = findViewById<View>(R.id.rb_selection) as CheckBox

        // Non-null here because a non-empty audioFiles means the media-list extra was present.
        val extras: Bundle = intent.extras!!
        isSelected = extras.getBoolean("isSelected")

        // Syncs the checkbox with the starting track and attaches this activity as its listener.
        setSelectionCheckbox(isCurrentFileSelected())
        mediaPlayer = MediaPlayer()

        utils = Utilities()
        // Uses the device's default locale; aaa prints the AM/PM marker.
        dateFormat = SimpleDateFormat("dd/MM/yyyy | HH.mm aaa")
        dateText = dateFormat.format(Date(audioFiles[currentSongIndex].lastModified()))
        (findViewById<View>(R.id.audio_name) as TextView).text = audioFiles[currentSongIndex].name
        (findViewById<View>(R.id.audio_time) as TextView).text = dateText
        (findViewById<View>(R.id.audio_size) as TextView).text =
            Utils.formatElapsedTime(this, audioDurations[currentSongIndex])
                .toString() + " | " + FileUtils.formatSize(audioFiles[currentSongIndex].length())

        seekBar.setOnSeekBarChangeListener(this)
        mediaPlayer.setOnCompletionListener(this)
        playSong(currentSongIndex)

        // The button's selected state mirrors whether audio is playing.
        playButton.setOnClickListener(View.OnClickListener { view: View ->
            if (mediaPlayer.isPlaying) {
                mediaPlayer.pause()
                view.isSelected = false
            } else {
                mediaPlayer.start()
                view.isSelected = true
            }
        })
        // After each track change the checkbox is reset to match the new track without firing
        // updateSelection.
        previousButton.setOnClickListener {
            previousTrack()
            setSelectionCheckbox(isCurrentFileSelected())
        }
        nextButton.setOnClickListener(View.OnClickListener {
            nextTrack()
            setSelectionCheckbox(isCurrentFileSelected())
        })

        (findViewById<View>(R.id.nativeAds) as LinearLayout).addView(AHandler.getInstance().z(this))
    }

    override fun onDestroy() {
        super.onDestroy()
        // Callbacks are removed before release so the updater cannot query a released player.
        mHandler.removeCallbacks(progressUpdater)
        if (::mediaPlayer.isInitialized) mediaPlayer.release()
    }

    override fun onPause() {
        super.onPause()
       pausePlayback()
    }

    /**
     * The position is not applied while dragging; it is applied only on release.
     */
    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {}
    /**
     * Stops updates so the updater does not move the bar back while the user drags it.
     */
    override fun onStartTrackingTouch(seekBar: SeekBar?) {
        mHandler.removeCallbacks(progressUpdater)
    }

    override fun onStopTrackingTouch(seekBar: SeekBar) {
        mHandler.removeCallbacks(progressUpdater)
        val totalDuration = mediaPlayer.duration
        // Converts the 0–100 bar value into a position in the track via Utilities, then resumes
        // the updates.
        val currentPosition = utils.scaleValue(seekBar.progress, totalDuration)
        mediaPlayer.seekTo(currentPosition)
        startProgressUpdates()
    }

    // Updates the checkbox without triggering the selection listener
    private fun setSelectionCheckbox(isSelected: Boolean) {
        rb_selection.setOnCheckedChangeListener(null)
        rb_selection.isChecked = isSelected
        rb_selection.setOnCheckedChangeListener(this)
    }

    /**
     * Checking adds the current file and, when a path matches, its MediaData from mediaList.
     * Unchecking removes the file and the first selectedMedia entry whose path ends with it. The
     * break after remove ends the loop at once, so the list is not iterated again after it
     * changes.
     */
    private fun updateSelection(isChecked: Boolean) {
        if (isChecked && !selectedFiles.contains(
                audioFiles[currentSongIndex]
            )
        ) {
            selectedFiles.add(audioFiles[currentSongIndex])
            mediaList.find { File(it.mediaPath).path == audioFiles[currentSongIndex].path }?.let { selectedMedia.add(it) }
        }
        if (!isChecked && selectedFiles.contains(
                audioFiles[currentSongIndex]
            )
        ) {
            selectedFiles.remove(audioFiles[currentSongIndex])
            for (mediaData in selectedMedia) {
                if (mediaData.mediaPath!!.endsWith(audioFiles[currentSongIndex].path)) {
                    selectedMedia.remove(mediaData)
                    break
                }
            }
        }
    }

    private fun addAudioFile(file: File) {
        if (file.isFile) {
            // MediaPlayer.create returns null for files it cannot open; these are logged and
            // skipped, so both lists hold only openable files. The temporary player is released
            // right after its duration is read.
            val mp = MediaPlayer.create(this, Uri.fromFile(file))
            if (mp != null) {
                val duration = mp.duration
                mp.release()
                audioFiles.add(file)
                audioDurations.add(duration)
            } else Log.e("", file.toString())
        }
    }

    /**
     * Scans the top level itself and hands subfolders to scanDirectoryForAudio, which appends to
     * the same foundFiles. The returned list is the object that the next call replaces.
     */
    fun findAudioFiles(dir: File): List<File> {
        foundFiles = ArrayList<File>()
        val files = dir.listFiles() ?: return foundFiles
        for (file in files) {
            if (file.isDirectory) {
                scanDirectoryForAudio(file)
            } else {
                if (file.length() > 0) {
                    val fileEndings =
                        resources.getStringArray(R.array.encodings_values)
                    val name = file.name.lowercase(Locale.getDefault())
                    for (ending in fileEndings) {
                        if (name.endsWith(".$ending")) {
                            foundFiles.add(file)
                        }
                    }
                }
            }
        }
        return foundFiles
    }

    /**
     * Matches MediaStore's DATA column against the absolute path, limited to rows flagged as
     * music. It then resolves the album id through getAlbumArtPath, and returns "" when no row
     * matches.
     */
    private fun getAlbumArtForFile(context: Context, file: File): String? {
        val musicUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
        val projection = arrayOf(MediaStore.Audio.Media.ALBUM_ID)
        val selection =
            MediaStore.Audio.Media.IS_MUSIC + "=1" + " AND " + MediaStore.Audio.Media.DATA + " = ?"
        val cursor =
            context.contentResolver.query(musicUri, projection, selection, arrayOf(file.absolutePath), null)
        if (cursor != null && cursor.count > 0) {
            cursor.moveToFirst()
            val albumId =
                cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM_ID))
            cursor.close()
            return getAlbumArtPath(albumId)
        }
        cursor?.close()
        return ""
    }

}
