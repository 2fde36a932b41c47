// Stand-in for PRDownloader (com.mindorks.android:prdownloader, not served):
// told when the download pauses (downloads here are never paused), on the main thread.
package com.downloader;

public interface OnPauseListener {
    void onPause();
}
