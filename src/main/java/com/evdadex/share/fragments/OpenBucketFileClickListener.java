package com.evdadex.share.fragments;

import android.content.DialogInterface;

import com.evdadex.share.util.FileUtils;

public class OpenBucketFileClickListener implements DialogInterface.OnClickListener {
    public VideosBucketFragment fragment;
    public int position;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // Reads the item at click time and lets any viewer open it.
        FileUtils.openFileWithViewer(this.fragment.getActivity(), this.fragment.mAdapter.getItem(this.position).displayName, "*/*");
    }
}
