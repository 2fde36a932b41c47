// Stand-in for PRDownloader (com.mindorks.android:prdownloader, not served):
// told when the download starts, on the main thread.
package com.downloader;

public interface OnStartOrResumeListener {
    void onStartOrResume();
}
