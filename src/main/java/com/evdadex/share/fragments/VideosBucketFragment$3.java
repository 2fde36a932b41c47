package com.evdadex.share.fragments;

import android.content.DialogInterface;

import com.evdadex.share.util.FileUtils;

public class VideosBucketFragment$3 implements DialogInterface.OnClickListener {
    public VideosBucketFragment this$0;
    public int val$position;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // Reads the item at click time and lets any viewer open it.
        FileUtils.openFileWithViewer(this.this$0.getActivity(), this.this$0.mAdapter.getItem(this.val$position).displayName, "*/*");
    }
}
