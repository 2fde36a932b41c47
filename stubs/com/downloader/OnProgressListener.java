// Stand-in for PRDownloader (com.mindorks.android:prdownloader, not served):
// told how far the download has come, on the main thread.
package com.downloader;

public interface OnProgressListener {
    void onProgress(Progress progress);
}
