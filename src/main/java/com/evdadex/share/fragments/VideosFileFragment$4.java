package com.evdadex.share.fragments;

import android.content.DialogInterface;
import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import com.evdadex.share.activity.VideoPlayer;
import com.evdadex.share.util.MediaData;

public class VideosFileFragment$4 implements DialogInterface.OnClickListener {
    public VideosFileFragment this$0;
    public int val$position;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // Reads from the shared static adapter at click time. The extra keys must match what
        // VideoPlayer reads.
        MediaData audio = VideosFileFragment.mAdapter.getItem(this.val$position);
        FragmentActivity activity = this.this$0.getActivity();
        this.this$0.startActivity(new Intent(activity, VideoPlayer.class).putExtra("boolean_videogallery", true).putExtra("timedate", audio.getDateModified()).putExtra("video", audio.getPath()));
    }
}
