/*
 * Button handler of a video's dialog: it closes the dialog, then opens VideoPlayer for the video
 * at the stored position in the fragment's list, passing that video's path and modification date.
 */
package com.evdadex.share.fragments;

import android.content.DialogInterface;
import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import com.evdadex.share.activity.VideoPlayer;
import com.evdadex.share.util.MediaData;

public class PlayVideoClickListener implements DialogInterface.OnClickListener {
    public VideosFileFragment fragment;
    /**
     * Index into fragment.mAdapter; it must still be valid when the button is pressed.
     */
    public int position;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // Reads from the fragment's adapter at click time. The extra keys must match what
        // VideoPlayer reads.
        MediaData video = this.fragment.mAdapter.getItem(this.position);
        FragmentActivity activity = this.fragment.getActivity();
        this.fragment.startActivity(new Intent(activity, VideoPlayer.class).putExtra("boolean_videogallery", true).putExtra("timedate", video.getDateModified()).putExtra("video", video.getPath()));
    }
}
