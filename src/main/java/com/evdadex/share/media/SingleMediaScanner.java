/*
 * Client for MediaScannerConnection that scans mFile once connected and disconnects when the scan
 * completes. mMs and mFile must be set before connecting.
 */
package com.evdadex.share.media;

import android.media.MediaScannerConnection;
import android.net.Uri;

import java.io.File;

public class SingleMediaScanner implements MediaScannerConnection.MediaScannerConnectionClient {

    public MediaScannerConnection mMs;
    public File mFile;

    @Override
    public void onMediaScannerConnected() {
        mMs.scanFile(mFile.getAbsolutePath(), null);
    }

    @Override
    public void onScanCompleted(String path, Uri uri) {
        mMs.disconnect();
    }

}
