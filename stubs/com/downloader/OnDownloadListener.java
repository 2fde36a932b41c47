// Stand-in for PRDownloader (com.mindorks.android:prdownloader, not served):
// told, on the main thread, when the file is completely written or the download failed.
package com.downloader;

public interface OnDownloadListener {
    void onDownloadComplete();

    void onError(Error error);
}
