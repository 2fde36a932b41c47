package com.evdadex.share.activity;

import android.os.Bundle;
import android.widget.FrameLayout;

import com.evdadex.R;
import com.evdadex.share.fragments.VideosFileFragment;
import com.evdadex.share.fragments.VideosFragment;
import com.evdadex.share.media.IBucketClick;
import com.evdadex.share.util.FetchData;

/**
 * Hosts the videos tabs (all videos, and their folders). A folder tap lists that folder's videos in
 * the tabs' container; back returns to the folders.
 */
public class VideosActivity extends BaseActivity implements IBucketClick {

    public VideosFragment videosFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        container.setId(R.id.fl_container);
        setContentView(container);
        if (savedInstanceState != null) {
            videosFragment = (VideosFragment) getSupportFragmentManager().findFragmentById(R.id.fl_container);
        }
        if (videosFragment == null) {
            videosFragment = new VideosFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.fl_container, videosFragment).commit();
        }
    }

    @Override
    public void onBucketClick(int mediaType, String bucketName) {
        // FetchData's bucket loader (code 16) reads the folder name from this static field.
        FetchData.videoBucketName = bucketName;
        VideosFileFragment bucketVideos = new VideosFileFragment(videosFragment);
        Bundle args = new Bundle();
        args.putBoolean("loadBucket", true);
        bucketVideos.setArguments(args);
        videosFragment.switchTab(true, bucketVideos);
    }
}
