/*
 * Shows a details screen for either an installed app or a media file, both taken from the shared
 * DataShare instance in onCreate. onCreate binds the views, then calls showAppDetails and
 * showMediaDetails in that order. Each method does nothing when its object is null. If both are
 * set, the media pass runs second, so it replaces the details text and may reset the title.
 * describeApp and describeMedia build the multi-line details text from the file's size and
 * last-modified time. Tapping anywhere on the root layout closes the screen through back handling.
 */
package com.evdadex.share.activity;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evdadex.R;
import com.evdadex.share.media.ImageLoadAsync;
import com.evdadex.share.media.MediaAsync;
import com.evdadex.share.media.VideoLoadAsync;
import com.evdadex.share.util.AppInfo;
import com.evdadex.share.util.DataShare;
import com.evdadex.share.util.FileUtils;
import com.evdadex.share.util.MediaData;

import java.io.File;

public class DetailsActivity extends BaseActivity {

    public MediaData mediaData;
    public AppInfo appInfo;
    public boolean isTextAttached;
    public ImageView image;
    public TextView txt_title, detailsText;
    public RelativeLayout rootlayout;


    /**
     * Uses the stored icon bitmap when there is one. Otherwise it loads the package info and
     * points its source paths at the app's stored path, so the package manager reads the icon from
     * that file. Any exception on this path, such as a missing package or layout params that are
     * not LinearLayout params, leaves the image empty.
     */
    public final void showAppDetails() {
        if (appInfo != null) {
            Bitmap bmp = appInfo.getIcon();
            if (bmp != null) {
                image.setImageBitmap(bmp);
            } else {
                PackageInfo info;
                try {
                    info = getPackageManager().getPackageInfo(appInfo.getPackageName(), PackageManager.GET_PERMISSIONS);
                    // Overriding both source dirs makes getApplicationIcon resolve the icon from
                    // the file at appInfo's path rather than from wherever the package is
                    // installed.
                    info.applicationInfo.sourceDir = appInfo.getPath();
                    info.applicationInfo.publicSourceDir = appInfo.getPath();
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) image.getLayoutParams();
                    // The fixed 500 px height and 30 px padding are applied only on this fallback
                    // path, not when a cached bitmap exists.
                    layoutParams.height = 500;
                    image.setPadding(30,30,30,30);
                    image.setImageDrawable(getPackageManager().getApplicationIcon(info.applicationInfo));
                } catch (Exception ignored) {
                    image.setImageBitmap(null);
                }
            }
            txt_title.setText(appInfo.getAppName());
            detailsText.setText(describeApp(appInfo));
        }
    }

    /**
     * Picks an image source by media type. Images load from their path and videos go through
     * VideoLoadAsync. Music loads its cover path with the category icon as placeholder. APKs get
     * their icon synchronously from their application info. Any other type starts the loader with
     * a one-element array holding null, next to the category icon.
     */
    public final void showMediaDetails() {
        if (mediaData != null) {
            // imageSize comes from a dimension resource and is passed to every async loader as the
            // target size.
            int mediaType = mediaData.getMediaType(), imageSize = getResources().getDimensionPixelSize(R.dimen.image_detail_height);
            switch (mediaType) {
                case FileUtils.FileType.IMAGE:
                    new ImageLoadAsync(this, image, imageSize, R.drawable.fm_transparent).executeOnExecutor(MediaAsync.THREAD_POOL_EXECUTOR, mediaData.getPath());
                    break;
                case FileUtils.FileType.VIDEO:
                    new VideoLoadAsync(this, image, false, imageSize, -1).executeOnExecutor(MediaAsync.THREAD_POOL_EXECUTOR, mediaData.getPath());
                    break;
                case FileUtils.FileType.MUSIC:
                    new ImageLoadAsync(this, image, imageSize, FileUtils.getCategoryIcon(mediaType)).executeOnExecutor(MediaAsync.THREAD_POOL_EXECUTOR, mediaData.getCoverPath());
                    break;
                case FileUtils.FileType.APK:
                    image.setImageDrawable(getPackageManager().getApplicationIcon(mediaData.getApplicationInfo()));
                    break;
                default:
                    new ImageLoadAsync(this, image, imageSize, FileUtils.getCategoryIcon(mediaType)).executeOnExecutor(MediaAsync.THREAD_POOL_EXECUTOR, new String[1]);
                    break;
            }
            if (isTextAttached) {
                // Keeps the text after the last '/'. For "/sdcard/a/b.jpg" this gives "b.jpg"; a
                // path with no slash gives the whole string, since lastIndexOf returns -1 and -1 +
                // 1 is 0.
                txt_title.setText(mediaData.getPath().substring(mediaData.getPath().lastIndexOf("/") + 1));
            } else {
                txt_title.setVisibility(View.GONE);
            }
            detailsText.setText(describeMedia(mediaData));
        }
    }

    /**
     * Builds two blocks separated by a blank line, size first and then modified date, ending with
     * a newline.
     */
    public final String describeApp(AppInfo appInfo) {
        StringBuilder builder = new StringBuilder();
        File file = new File(appInfo.getPath());
        return builder.append(getString(R.string.size_s, FileUtils.formatFileSize(file))).append("\n\n").append(getString(R.string.date_s, FileUtils.formatDate(file.lastModified()))).append("\n").toString();
    }

    public final String describeMedia(MediaData mediaData) {
        StringBuilder builder = new StringBuilder();
        File file = new File(mediaData.getPath());
        String title = file.getName();
        // When the title view is hidden, the file name is put at the top of the details text so it
        // is still shown.
        if (!isTextAttached) {
            builder.append(getString(R.string.title_s, title)).append("\n\n");
        }
        builder.append(getString(R.string.size_s, FileUtils.formatFileSize(file))).append("\n\n");
        builder.append(getString(R.string.path_s, mediaData.getPath())).append("\n\n").append(getString(R.string.date_s, FileUtils.formatDate(file.lastModified()))).append("\n");
        return builder.toString();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_detail);
        appInfo = DataShare.getInstance().getAppInfo();
        mediaData = DataShare.getInstance().getMediaData();
        // Defaults to false when the extra is absent, which hides the title view and moves the
        // name into the details text.
        isTextAttached = getIntent().getBooleanExtra("isTextAttached", false);

        rootlayout = findViewById(R.id.rootlayout);
        image = findViewById(R.id.image);
        txt_title = findViewById(R.id.txt_title);
        detailsText = findViewById(R.id.txt_details);

        rootlayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // The order matters: the media pass runs last and wins on shared views when both objects
        // are present.
        showAppDetails();
        showMediaDetails();
    }
}
