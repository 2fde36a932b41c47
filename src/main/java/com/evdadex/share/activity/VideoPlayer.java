/*
 * Plays one video whose file path comes in the "video" extra, shows its name and an optional
 * timestamp, and lets the user share or delete it. onCreate reads the extras, binds the controls,
 * prepares two folders under the external storage root (a visible story folder and a dot-prefixed
 * hidden one used for share copies) and starts playback. Sharing sets the collecting flag, copies
 * the video into the hidden folder so copyFile records the copy's path in copiedPaths, and shares
 * the first recorded path through a FileProvider URI. onResume resets collecting and resumes
 * playback, and onDestroy deletes the hidden folder and clears copiedPaths. On back, the checkbox
 * state and the video path go back to the caller as the result.
 */
package com.evdadex.share.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import com.github.rtoshiro.view.video.FullscreenVideoLayout;
import com.evdadex.R;
import com.evdadex.share.util.Utility;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;

public class VideoPlayer extends BaseActivity{
    public FullscreenVideoLayout videoLayout;
    public FullscreenVideoLayout playerLayout;
    public TextView date;
    public ImageView backButton;
    public File path;
    public String timeDate;
    public SeekBar seekBar;
    public String copyPath;

    public File file;
    public String savedPath;
    public LinearLayout adsBanner;
    public ImageButton playButton;
    public ImageButton fullscreenButton;
    public TextView totalTimeText;
    public TextView elapsedTimeText;
    public TextView fileNameText;

    public LinearLayout share_video, delete_video;

    public ArrayList<String> copiedPaths;
    public boolean collecting = false;
    /**
     * Pattern: short month, two-digit day, year, two spaces, then 12-hour hour and minute with an
     * AM/PM marker.
     */
    public static final SimpleDateFormat dateFormat = new SimpleDateFormat("MMM dd, yyyy  hh:mm a");
    public boolean isVideoGallery = false;
    public CheckBox rb_selection;
    public boolean isSelected = false;

    @Override
    public void onBackPressed() {
        // The caller gets whether the checkbox is ticked under "is_selected" and the video's path
        // under "file_selected", whether or not the user changed it.
        Intent intent = new Intent();
        intent.putExtra("is_selected", rb_selection.isChecked());
        intent.putExtra("file_selected", videoUri.getPath());
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // The extra is a plain file path; Uri.parse keeps it as the URI's path, which is why
        // getPath() later gives back a usable file path.
        videoUri = Uri.parse(intent.getStringExtra("video"));
        isVideoGallery = intent.getExtras().getBoolean("boolean_videogallery");

        copiedPaths = new ArrayList<>();

        // The timestamp is kept as its decimal string and parsed back to a long before formatting;
        // without the extra the date text is left unset.
        timeDate = intent.hasExtra("timedate") ? String.valueOf(intent.getLongExtra("timedate", 0L)) : null;

        if (String.valueOf(videoUri).equalsIgnoreCase("0")) {
            finish();
        }
        setContentView(R.layout.videofragment_video_player);
        Toolbar toolbar2 = (Toolbar) findViewById(R.id.toolbar_main_video);
        toolbar2.setTitle("Video Stroy");
        toolbar2.setTitleTextColor(Color.WHITE);
        setSupportActionBar(toolbar2);
        date = (TextView) findViewById(R.id.date);
        backButton = (ImageView)findViewById(R.id.back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        final File file = new File(intent.getStringExtra("video"));
        fileNameText = (TextView) findViewById(R.id.fileName);
        fileNameText.setText(file.getName());
        videoLayout = (FullscreenVideoLayout) findViewById(R.id.videoview);
        playerLayout = new FullscreenVideoLayout(VideoPlayer.this);
        seekBar = (SeekBar) findViewById(R.id.vcv_seekbar);
        adsBanner = (LinearLayout) findViewById(R.id.video_banner_ads);
        fullscreenButton = (ImageButton) findViewById(R.id.vcv_img_fullscreen);
        playButton = (ImageButton) findViewById(R.id.vcv_img_play);
        totalTimeText = (TextView) findViewById(R.id.vcv_txt_total);
        elapsedTimeText = (TextView) findViewById(R.id.vcv_txt_elapsed);
        share_video = (LinearLayout) findViewById(R.id.share_video);
        delete_video = (LinearLayout) findViewById(R.id.delete_video);
        rb_selection = (CheckBox) findViewById(R.id.rb_selection);
        // A caller that passes isSelected true gets the checkbox pre-ticked, so a back press
        // without changes returns true again.
        isSelected = intent.getExtras().getBoolean("isSelected");
        if (isSelected) {
            rb_selection.setChecked(true);
        }
        videoLayout.setActivity(VideoPlayer.this);
        // Both prepare methods overwrite the fields file and savedPath; after these two calls
        // savedPath holds the hidden folder path, the same as copyPath.
        storagePath = prepareStoryDir();
        copyPath = prepareHiddenStoryDir();
        // The layout is reset before the new URI is set, and autoplay then starts playback once it
        // is ready.
        videoLayout.reset();
        playVideo(videoUri);
        share_video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // copy the video into the hidden folder and share the copy
                setCollecting(VideoPlayer.this, true);
                videoLayout.pause();
                // Copying happens with collecting true, so copyFile records the destination path,
                // e.g. /root/Livideo/.WhatsApp story livideo/clip.mp4, and that first recorded
                // path is the one shared.
                if (getVideoUri(VideoPlayer.this) != null && getCopyPath(VideoPlayer.this) != null) {
                    copyVideos(
                            getVideoUri(VideoPlayer.this).getPath(),
                            getCopyPath(VideoPlayer.this),
                            true
                    );
                    if (getCopiedPaths(VideoPlayer.this) != null && !getCopiedPaths(VideoPlayer.this).isEmpty()) {
                        Log.d("VideoActivity", "Hello onClick  "+getCopiedPaths(VideoPlayer.this).size());
                        // FileProvider.getUriForFile throws if the authority or the file's folder
                        // is not declared for the provider, so the hidden folder must lie under a
                        // configured root.
                        Utility.shareVideo(VideoPlayer.this, FileProvider.getUriForFile(VideoPlayer.this, "com.example.sharefiles.provider", new File((String) getCopiedPaths(VideoPlayer.this).get(0))));
                    }
                }
            }
        });

        if (timeDate != null){
            long mod = Long.parseLong(timeDate);
            // format(Object) treats the boxed Long as epoch milliseconds.
            date.setText(dateFormat.format(mod));
        }

        delete_video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                System.out.println("my uri is here delete " +videoUri);
                videoLayout.pause();
                // Playback is paused while the dialog is open; choosing No restarts it and
                // choosing Yes closes the activity.
                showDeleteDialogFor(VideoPlayer.this);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing the hidden folder on destroy means share copies last only while this screen
        // exists; a receiving app that reads the URI later finds no file.
        if (copyPath != null){
            deleteRecursively(new File(copyPath));
            Log.d("VideoActivity", "Hello onDestroy copy path "+copiedPaths.size());
        }
        copiedPaths.clear();
        Log.d("VideoActivity", "Hello onDestroy  "+copiedPaths.size());
    }

    @Override
    public void onPause() {
        super.onPause();
        System.out.println("on pause");
    }

    @Override
    public void onRestart() {
        super.onRestart();
        System.out.println("on restart");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clearing collecting here means copies made after returning from the share sheet are not
        // recorded unless sharing sets it again.
        collecting = false;
        System.out.println("on resume");
        System.out.println("on resume my uri is here delete " +videoUri);
        // Runs on every resume, including the first one right after onCreate, so playback also
        // restarts after returning from another screen.
        videoLayout.start();
    }

    /**
     * Deletes depth-first because File.delete fails on a non-empty folder. The non-short-circuit
     * &= keeps trying every child after a failure; e.g. a folder with one undeletable file returns
     * false, yet the other files are still removed. Null or missing input returns false.
     */
    public final boolean deleteRecursively(File file) {
        System.out.println("");
        if (file != null && file.exists()) {
            boolean deletedAll = true;
            if (file.isDirectory()) {
                for (File child : file.listFiles()) {
                    deletedAll &= deleteRecursively(child);
                }
                deletedAll &= file.delete();
            } else if (file.isFile()) {
                deletedAll = true & file.delete();
            }
            return deletedAll;
        }
        return false;
    }

    public final void showDeleteDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(VideoPlayer.this);
        builder.setTitle(getResources().getString(R.string.delete_video));
        builder.setMessage(getResources().getString(R.string.video_delete_msg))
                .setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The chosen file is kept in path first, then removed from the media store
                        // and deleted from disk, and the activity closes with a toast.
                        File file = new File(getVideoUri(VideoPlayer.this).getPath());
                        setFilePath(VideoPlayer.this, file);
                        boolean deleted = Utility.deleteFromMediaStore(getContentResolver(), new File(getVideoUri(VideoPlayer.this).getPath()));
                        if (getFilePath(VideoPlayer.this) != null) {
                            System.out.println("delete here on fun " + deleted);
                            getFilePath(VideoPlayer.this).delete();
                            Toast.makeText(VideoPlayer.this, getResources().getString(R.string.video_deleted), Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    }
                })
                .setNegativeButton(getResources().getString(android.R.string.no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        videoLayout.start();
                    }
                });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    public final void scanStoryDir() {
        // Scans whatever savedPath holds at call time, which is the folder just computed by the
        // calling prepare method.
        String[] paths = {savedPath};
        String[] mimeTypes = {"video/mp4"};
        MediaScannerConnection.scanFile(VideoPlayer.this, paths, mimeTypes, new MediaScannerConnection.OnScanCompletedListener() {

            @Override
            public void onScanCompleted(String path, Uri uri) {
                System.out.println("completed");

                // Once the scanner reports the scanned URI, it is broadcast again as a scan-file
                // intent.
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                intent.setData(uri);
                sendBroadcast(intent);
            }
        });
    }
    public final void scanHiddenStoryDir() {
        String[] paths = {savedPath};
        String[] mimeTypes = {"video/mp4"};
        MediaScannerConnection.scanFile(VideoPlayer.this, paths, mimeTypes, new MediaScannerConnection.OnScanCompletedListener() {

            @Override
            public void onScanCompleted(String path, Uri uri) {
                System.out.println("completed");

                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                intent.setData(uri);
                sendBroadcast(intent);
            }
        });
    }

    public String storagePath;

    public final String prepareStoryDir() {
        // The root folder is created here if missing; the subfolder itself is not created by this
        // method.
        File downloadsDir = new File(Environment.getExternalStorageDirectory(), "/Livideo/");

        if (downloadsDir.exists()) {
            file = new File(downloadsDir, "WhatsApp story livideo/");
            savedPath = file.getAbsolutePath();
            // mkdirs on the parent only makes the Livideo folder; the subfolder appears later when
            // copyFile creates a file's parent folders.
            file.getParentFile().mkdirs();
            scanStoryDir();

        } else {
            downloadsDir.mkdir();

            file = new File(downloadsDir, "WhatsApp story livideo/");
            savedPath = file.getAbsolutePath();

            System.out.println("my file saved path " + savedPath);
            scanStoryDir();
        }
        return savedPath;
    }

    public final String prepareHiddenStoryDir() {
        File downloadsDir = new File(Environment.getExternalStorageDirectory(), "/Livideo/");

        if (downloadsDir.exists()) {
            // The leading dot marks the folder as hidden on the file system.
            file = new File(downloadsDir, ".WhatsApp story livideo/");
            savedPath = file.getAbsolutePath();
            file.getParentFile().mkdirs();
            scanHiddenStoryDir();

        } else {
            downloadsDir.mkdir();
            file = new File(downloadsDir, ".WhatsApp story livideo/");
            savedPath = file.getAbsolutePath();
            System.out.println("my file saved path " + savedPath);
            scanHiddenStoryDir();
        }
        return savedPath;
    }

    public Uri videoUri;

    /**
     * The static accessors below let the anonymous listeners read and write this instance's
     * fields.
     */
    public static boolean setCollecting(VideoPlayer player, boolean collecting) {
        player.collecting = collecting;
        return collecting;
    }

    public static String getCopyPath(VideoPlayer player) {
        return player.copyPath;
    }

    public static ArrayList getCopiedPaths(VideoPlayer player) {
        return player.copiedPaths;
    }

    public static void showDeleteDialogFor(VideoPlayer player) {
        player.showDeleteDialog();
    }

    public static File getFilePath(VideoPlayer player) {
        return player.path;
    }

    public static Uri getVideoUri(VideoPlayer player) {
        return player.videoUri;
    }

    public final void playVideo(Uri uri) {
        try {
            Log.d("VideoActivity", "Test onUriPlayingMode.." + uri);
            videoLayout.setVideoURI(uri);
            // Playback starts on its own once the layout has loaded the URI.
            videoLayout.setShouldAutoplay(true);
        } catch (IOException e) {
            Log.d("VideoActivity", "Hello onCreate catch " + e.getMessage());
            e.printStackTrace();
        }
    }


    public static File setFilePath(VideoPlayer player, File path) {
        player.path = path;
        return path;
    }

    /**
     * A folder source is copied file by file into a folder of the same name under to; e.g. from
     * /a/clip.mp4 with to /x gives /x/clip.mp4, and from folder /a with to /x puts its children
     * under /x/a.
     */
    public void copyVideos(
            final String from,
            final String to,
            final boolean overrideIfExists) {
        try {
            File src = new File(from);
            File dest = new File(to, src.getName());
            if (src.isDirectory()) {
                String files[] = src.list();
                for (String fileName : files) {
                    String fromFileName = new File(src, fileName).getPath();
                    String toFileName = dest.getPath();
                    copyVideos(fromFileName, toFileName, overrideIfExists);
                    System.out.println("my video dir if " + fromFileName + " " + toFileName);
                }
            } else {
                copyFile(src, dest, overrideIfExists);
                System.out.println("my video dir else " + src.getPath() + " " + dest.getPath());
            }
        } catch (Exception e) {
            System.out.println("qsdafqhakj "+e);
            e.printStackTrace();
            // On any failure every recorded occurrence of the destination path for from's name
            // under to is dropped, so a failed copy is not shared.
            copiedPaths.removeAll(Collections.singleton(new File(to, new File(from).getName()).getPath()));
        }
    }

    public void copyFile(File src, File dest, boolean overrideIfExists) throws IOException {
        // Creating the parent folders here is what makes the hidden subfolder exist on the first
        // copy.
        if (!dest.getParentFile().exists()){
            dest.getParentFile().mkdirs();
        }
        System.out.println("MY LOG CHECK 01");
        // Paths are recorded only while sharing has set collecting.
        if (collecting) {
            copiedPaths.add(dest.getPath());
        }

        if (!dest.exists()) {
            dest.createNewFile();
            System.out.println("MY LOG CHECK 02 ggfahsdgfahj " + dest.getPath());
            if (collecting) {
                copiedPaths.add(dest.getPath());
            }
        } else {
            System.out.println("MY LOG CHECK override");
        }

        FileChannel sourceChannel = null;
        FileChannel destinationChannel = null;
        try {
            System.out.println("MY LOG CHECK 03");
            sourceChannel = new FileInputStream(src).getChannel();
            destinationChannel = null;
            // FileOutputStream truncates an existing file, so an existing copy is overwritten from
            // the start rather than appended to.
            destinationChannel = new FileOutputStream(dest).getChannel();
            destinationChannel.transferFrom(sourceChannel, 0, sourceChannel.size());
        } finally {
            if (sourceChannel != null) {
                sourceChannel.close();
                System.out.println("MY LOG CHECK 04");
            }
            if (destinationChannel != null) {
                System.out.println("MY LOG CHECK 05");
                destinationChannel.close();
            }
        }
    }
}
