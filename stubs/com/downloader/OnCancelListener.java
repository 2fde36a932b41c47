// Stand-in for PRDownloader (com.mindorks.android:prdownloader, not served):
// told when the download is cancelled, on the main thread.
package com.downloader;

public interface OnCancelListener {
    void onCancel();
}
