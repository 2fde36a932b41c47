// Stand-in for PRDownloader (com.mindorks.android:prdownloader, not served):
// why a download failed (an HTTP status or an I/O error).
package com.downloader;

public class Error {
    private final String message;

    Error(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return message;
    }
}
