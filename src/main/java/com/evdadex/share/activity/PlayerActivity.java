/*
 * Plays a list of audio files one at a time through a single MediaPlayer, with a seek bar, elapsed
 * and total time, file details and a cover image. onCreate first fills the parallel lists files
 * and durations, either from a "key_media_list" extra or by scanning the shared "Audios" folder.
 * It sorts them newest first and picks the starting index from "key_file_path", then looks up the
 * views and calls playTrack. playTrack resets and starts the player and schedules
 * updateProgressTask, which reposts itself on mHandler every 100 ms until a seek touch, a
 * successful delete or onDestroy removes it. currentIndex is shared state read by the updater, the
 * next and previous buttons and the delete dialog.
 */
package com.evdadex.share.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import app.adshandler.AHandler;

import com.evdadex.R;
import com.evdadex.share.util.MediaData;
import com.evdadex.share.util.Utilities;
import com.evdadex.share.util.Utils;
import com.evdadex.share.views.CircleImageView;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PlayerActivity extends BaseActivity implements MediaPlayer.OnCompletionListener, SeekBar.OnSeekBarChangeListener {

    // Media Player
    public MediaPlayer mediaPlayer = null;
    // Handler to update UI timer, progress bar etc,.
    public Handler mHandler = new Handler();
    public SeekBar seekBar;
    public TextView startTimeText, endTimeText;
    /**
     * Stays -1 unless loadFiles finds a file matching "key_file_path". onCreate then falls back to
     * the first file, or closes the player when there are no files.
     */
    public int currentIndex = -1;
    /**
     * files and durations are parallel lists: durations[i] holds the length MediaPlayer reported
     * for files[i]. addFile appends to both, and loadFiles keeps them paired after sorting.
     */
    public List<File> files = new ArrayList<>();
    public ArrayList<Integer> durations = new ArrayList<>();
    /**
     * Accumulator shared by collectAudioFiles and its recursive helper; collectAudioFiles replaces
     * it with a new list on every call.
     */
    public ArrayList<File> list;
    public Utilities utils;
    public SimpleDateFormat dateFormat;
    public ImageButton playButton;
    public ImageView nextButton, previousButton;
    public String dateText;
    /**
     * Updates the timer, progress bar and file details every 100 ms
     */
    public Runnable updateProgressTask = new Runnable() {
        public void run() {
            // Reads the player on every tick, so the task must be removed before the player is
            // released, as onDestroy does.
            long totalDuration = mediaPlayer.getDuration();
            long currentDuration = mediaPlayer.getCurrentPosition();

            // Displaying Total Duration time
            endTimeText.setText("" + utils.formatDuration(totalDuration));
            // Displaying time completed playing
            startTimeText.setText("" + utils.formatDuration(currentDuration));

            // Updating progress bar
            int progress = utils.getPercent(currentDuration, totalDuration);
            // playTrack sets the seek bar's max to 100, so the value from getPercent is shown on
            // that scale.
            seekBar.setProgress(progress);

            // The detail texts are rewritten on every tick, so they follow currentIndex after next
            // or previous without extra calls.
            dateText = dateFormat.format(new Date(files.get(currentIndex).lastModified()));
            ((TextView) findViewById(R.id.audio_name)).setText(files.get(currentIndex).getName());
            ((TextView) findViewById(R.id.audio_time)).setText(dateText);
            ((TextView) findViewById(R.id.audio_size)).setText(Utils.formatDurationWithDays(PlayerActivity.this, durations.get(currentIndex)) + " | " + Utils.formatFileSize(PlayerActivity.this, files.get(currentIndex).length()));

            // Running this thread after 100 milliseconds
            mHandler.postDelayed(this, 100);
        }
    };

    /**
     * Fills files and durations and chooses currentIndex. A non-empty "key_media_list" list of
     * MediaData wins; otherwise the shared "Audios" directory is scanned. Each candidate goes
     * through addFile, which drops entries that are not regular files or that MediaPlayer cannot
     * open.
     */
    public final void loadFiles() {
        ArrayList<MediaData> mediaDataList = (ArrayList<MediaData>) getIntent().getSerializableExtra("key_media_list");

        if (mediaDataList != null && !mediaDataList.isEmpty()) {
            for (MediaData mediaData : mediaDataList) {
                addFile(new File(mediaData.path));
            }
        } else {
            for (File file : collectAudioFiles(Utils.getLocalSharedDir("Audios"))) {
                addFile(file);
            }
        }

        // Sorting reorders files only, so each duration is first remembered by its File and looked
        // up again after the sort. A File listed twice keeps one duration, the last one stored.
        Map<File, Integer> durationOf = new HashMap<>();
        for (int i = 0; i < files.size(); i++) {
            durationOf.put(files.get(i), durations.get(i));
        }
        //Sorting latest file on top
        Collections.sort(files, new SortFileDate());
        durations.clear();
        for (File file : files) {
            durations.add(durationOf.get(file));
        }
        // With no match currentIndex stays -1. If several entries match the path, the last match
        // sets currentIndex, and indexOf gives the first position equal to that file.
        for (File file : files) {
            if (getIntent().getStringExtra("key_file_path").equals(file.getPath())) {
                currentIndex = files.indexOf(file);
                System.out.println("<<<PlayerActivity.scan " + currentIndex + " " + file.getPath());
            }
        }
    }

    /**
     * Called by onPause and before the delete dialog. It only acts while the player is playing, so
     * a paused or finished track is left as it is.
     */
    public final void pausePlayback() {
        if (mediaPlayer.isPlaying()) {
            if (mediaPlayer != null) {
                mediaPlayer.pause();
                playButton.setSelected(false);
            }
        }
    }

    /**
     * Wraps forward: with 3 files, index 2 goes to 0; otherwise the index moves up by one, and
     * that track starts.
     */
    public final void playNext() {
        if (currentIndex < (files.size() - 1)) {
            currentIndex++;
        } else {
            currentIndex = 0;
        }
        playTrack(currentIndex);
    }

    /**
     * Wraps backward: with 3 files, index 0 goes to 2.
     */
    public final void playPrevious() {
        if (currentIndex > 0) {
            currentIndex--;
        } else {
            currentIndex = files.size() - 1;
        }
        playTrack(currentIndex);
    }

    /**
     * The first tick runs 100 ms later; from then on the task reposts itself.
     */
    public void startProgressUpdates() {
        mHandler.postDelayed(updateProgressTask, 100);
    }

    /**
     * Shows the album art that MediaStore records for the file. It falls back to the default music
     * icon when the lookup gives null or an empty string, or when setting the image throws.
     */
    public final void loadCover(int position) {
        String albumArtPath = getAlbumArtPath(PlayerActivity.this, files.get(position));

        try {
            if (albumArtPath != null && !albumArtPath.equals("")) {
                ((CircleImageView)findViewById(R.id.imageView)).setImageURI(Uri.parse(albumArtPath));
            } else {
                ((CircleImageView)findViewById(R.id.imageView)).setImageDrawable(getResources().getDrawable(R.drawable.fmanager_ic_cat_music_new));
            }
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("PlayerActivity.addImage " + e.getMessage());
            ((CircleImageView)findViewById(R.id.imageView)).setImageDrawable(getResources().getDrawable(R.drawable.fmanager_ic_cat_music_new));
        }
    }

    /**
     * Does nothing with an empty list. reset() must come before setDataSource so that the one
     * player can be reused for each track. prepare() is synchronous, so the file is loaded before
     * start(). If any of the caught exceptions is thrown, the remaining UI steps are skipped and
     * only the trace is logged.
     */
    public void playTrack(int position) {
        if (files.size() > 0) {
            try {
                mediaPlayer.reset();
                mediaPlayer.setDataSource(files.get(position).getAbsolutePath());
                mediaPlayer.prepare();
                mediaPlayer.start();

                setTitle(files.get(position).getName());
                playButton.setSelected(true);

                // Progress restarts at 0 on a 0–100 scale; updateProgressTask and
                // onStopTrackingTouch both work on that scale.
                seekBar.setProgress(0);
                seekBar.setMax(100);

                startProgressUpdates();

                loadCover(position);

                nextButton.setColorFilter(ContextCompat.getColor(PlayerActivity.this, R.color.colorPrimary), android.graphics.PorterDuff.Mode.SRC_IN);
                previousButton.setColorFilter(ContextCompat.getColor(PlayerActivity.this, R.color.colorPrimary), android.graphics.PorterDuff.Mode.SRC_IN);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Opens a throwaway MediaPlayer only to read the duration and releases it at once. A file it
     * cannot open is logged and not added, so files and durations always grow together.
     */
    public final void addFile(File file) {
        if (file.isFile()) {
            MediaPlayer mp = MediaPlayer.create(this, Uri.fromFile(file));
            if (mp != null) {
                int duration = mp.getDuration();
                mp.release();
                files.add(file);
                durations.add(duration);
            } else {
                Log.e("", file.toString());
            }
        }
    }

    /**
     * Returns files of non-zero length whose lower-cased name ends in "." plus one of the
     * encodings_values strings. Subfolders are searched through collectAudioFilesRecursively,
     * which adds to the same list. A missing or unreadable directory gives an empty list.
     */
    public List<File> collectAudioFiles(File directory) {
        list = new ArrayList<>();
        File files[] = directory.listFiles();

        if (files == null) {
            return list;
        }

        for (File file : files) {
            if (file.isDirectory()) {
                collectAudioFilesRecursively(file);
            } else {
                if (file.length() > 0) {
                    String[] encodings = getResources().getStringArray(R.array.encodings_values);
                    String fileName = file.getName().toLowerCase();

                    for (String encoding : encodings) {
                        if (fileName.endsWith("." + encoding)) {
                            list.add(file);
                        }
                    }
                }
            }
        }
        return list;
    }

    /**
     * Uses the same filter as collectAudioFiles and adds into list, so it must only run after
     * collectAudioFiles has created list.
     */
    public final void collectAudioFilesRecursively(File directory) {
        File files[] = directory.listFiles();

        if (files == null || files.length == 0) {
            // empty folder
            return;
        }

        for (File file : files) {
            if (file.isDirectory()) {
                collectAudioFilesRecursively(file);
            } else {
                if (file.length() > 0) {
                    String[] encodings = getResources().getStringArray(R.array.encodings_values);
                    String fileName = file.getName().toLowerCase();

                    for (String encoding : encodings) {
                        if (fileName.endsWith("." + encoding)) {
                            list.add(file);
                        }
                    }
                }
            }
        }
    }

    /**
     * Only resets the play button; the player stays at the end of the track, and no other track is
     * started.
     */
    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        playButton.setSelected(false);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);

        // Runs before the views are looked up, so an empty result can close the activity before
        // any playback starts.
        loadFiles();

        findViewById(R.id.iv_back).setOnClickListener(view -> onBackPressed());
        startTimeText = (TextView) findViewById(R.id.recording_player_start);
        endTimeText = (TextView) findViewById(R.id.recording_player_end);
        seekBar = (SeekBar) findViewById(R.id.recording_player_seek);
        playButton = (ImageButton) findViewById(R.id.recording_player_play);
        nextButton = (ImageView) findViewById(R.id.recording_next);
        previousButton = (ImageView) findViewById(R.id.recording_previous);

        // Mediaplayer
        mediaPlayer = new MediaPlayer();
        utils = new Utilities();
        dateFormat = new SimpleDateFormat("dd/MM/yyyy | HH.mm aaa");
        // With no playable files the activity closes; the return keeps the code below from
        // indexing an empty list.
        if (files.isEmpty()) {
            finish();
            return;
        }
        // No file matched "key_file_path", so playback starts at the newest file.
        if (currentIndex < 0) {
            currentIndex = 0;
        }
        dateText = dateFormat.format(new Date(files.get(currentIndex).lastModified()));

        ((TextView) findViewById(R.id.audio_name)).setText(files.get(currentIndex).getName());
        ((TextView) findViewById(R.id.audio_time)).setText(dateText);
        ((TextView) findViewById(R.id.audio_size)).setText(Utils.formatDurationWithDays(PlayerActivity.this, durations.get(currentIndex)) + " | " + Utils.formatFileSize(PlayerActivity.this, files.get(currentIndex).length()));

        // Both callbacks are registered before playTrack, so the first track already reports seeks
        // and completion to them.
        seekBar.setOnSeekBarChangeListener(this); // Important
        mediaPlayer.setOnCompletionListener(this); // Important

        playTrack(currentIndex);

        // Pauses first so the track does not keep playing while the confirmation dialog is open.
        findViewById(R.id.iv_delete).setOnClickListener(view -> {
            pausePlayback();
            delete.run();
        });

        // Toggles between pause and start on the current track; the button's selected state
        // mirrors whether it is playing.
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mediaPlayer != null) {
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.pause();
                        view.setSelected(false);
                    } else {
                        mediaPlayer.start();
                        view.setSelected(true);
                    }
                }
            }
        });

        previousButton.setOnClickListener(view -> playPrevious());

        nextButton.setOnClickListener(view -> playNext());

        //Native Ads
        ((LinearLayout) findViewById(R.id.nativeAds)).addView(AHandler.getInstance().z(PlayerActivity.this));
    }

    /**
     * Removes pending ticks before releasing, so updateProgressTask never reads a released player.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        mHandler.removeCallbacks(updateProgressTask);
        mediaPlayer.release();
    }

    @Override
    public void onPause() {
        super.onPause();
        pausePlayback();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromTouch) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // remove message Handler from updating progress bar
        mHandler.removeCallbacks(updateProgressTask);
    }

    /**
     * Turns the 0–100 thumb position back into a position within the track with scaleByPercent,
     * seeks there and then restarts the ticks.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        mHandler.removeCallbacks(updateProgressTask);
        int totalDuration = mediaPlayer.getDuration();
        int currentPosition = utils.scaleByPercent(seekBar.getProgress(), totalDuration);

        // forward or backward to certain seconds
        mediaPlayer.seekTo(currentPosition);

        // update timer progress again
        startProgressUpdates();
    }

    /**
     * Looks up the file's ALBUM_ID in MediaStore by exact absolute path, limited to rows flagged
     * IS_MUSIC, then asks queryAlbumArt for the art path. Returns "" when no row matches, and may
     * return null when the album row has no art; loadCover handles both.
     */
    public final String getAlbumArtPath(Context context, File file) {
        Uri musicUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        String[] projection = {MediaStore.Audio.Media.ALBUM_ID};
        String selectionClause = MediaStore.Audio.Media.IS_MUSIC + "=1" + " AND " + MediaStore.Audio.Media.DATA + " = ?";
        String[] selectionArgs = {file.getAbsolutePath()};
        Cursor cursor = context.getContentResolver().query(musicUri, projection, selectionClause, selectionArgs, null);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            long albumId = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM_ID));
            cursor.close();
            return queryAlbumArt(albumId);
        }
        if (cursor != null) {
            cursor.close();
        }
        return "";
    }

    /**
     * Returns the ALBUM_ART column of the first matching album row, or null when the query returns
     * no cursor or no rows.
     */
    public final String queryAlbumArt(long albumId) {
        String result = null;
        String[] projection = {MediaStore.Audio.Albums.ALBUM_ART};
        String selectionClause = MediaStore.Audio.Albums._ID + "=?";
        String[] selectionArgs = {Long.toString(albumId)};
        Cursor cursor = getContentResolver().query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, projection, selectionClause, selectionArgs, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                result = cursor.getString(0);
            }
            cursor.close();
        }
        return result;
    }

    /**
     * Orders newest first: with file1 at 200 and file2 at 100 it returns -1, so file1 sorts ahead;
     * equal times compare as 0.
     */
    private static class SortFileDate implements java.util.Comparator<File> {
        @Override
        public int compare(File file1, File file2) {
            long k = file1.lastModified();
            long j = file2.lastModified();
            return (k < j ? 1 : (k == j ? 0 : -1));
        }
    }

    /**
     * Also writes the title into the audio_name view, so the setTitle call in playTrack updates
     * the on-screen name.
     */
    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        ((TextView) findViewById(R.id.audio_name)).setText(title);
    }

    /**
     * Shows a yes/no dialog for the current file. On yes the file is deleted from storage. Only if
     * that succeeds are the ticks stopped, the entry removed from both parallel lists and the
     * activity closed; if delete() returns false, only the dialog closes.
     */
    public final Runnable delete = () -> {
        File file = files.get(currentIndex);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.delete_recording);
        builder.setMessage("...\\" + file.getName());
        builder.setPositiveButton(R.string.yes, (dialog, which) -> {
            dialog.cancel();
            File file2load = new File(file.getPath());
            if (file2load.delete()) {
                mHandler.removeCallbacks(updateProgressTask);
                files.remove(currentIndex);
                durations.remove(currentIndex);
                Toast.makeText(this, "Delete Successfully", Toast.LENGTH_SHORT).show();
                finish();
            }
        });
        builder.setNegativeButton(R.string.no, (dialog, which) -> dialog.cancel());
        builder.show();
    };

    /**
     * Starts the player for the given file
     */
    public static void start(Context mContext, String filePath) {
        // Only "key_file_path" is set, so loadFiles scans the shared Audios folder and starts at
        // that file if it is found there.
        mContext.startActivity(new Intent(mContext, PlayerActivity.class).putExtra("key_file_path", filePath));
    }
}
