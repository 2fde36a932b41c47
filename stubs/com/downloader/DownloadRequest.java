// Stand-in for PRDownloader (com.mindorks.android:prdownloader, not served):
// one download: its listeners, and the work of fetching the URL and writing the file.
package com.downloader;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * start registers the request in PRDownloader.running and runs download on the shared thread pool.
 * download streams the OkHttp response into the file and posts start, progress and the outcome to
 * the main thread. cancel sets a flag and cancels the call, so finish reports a cancel even after
 * an error.
 */
public class DownloadRequest {

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private static final long PROGRESS_INTERVAL_MS = 100;

    private final String url;
    private final File file;
    private OnStartOrResumeListener onStartOrResumeListener;
    /**
     * Kept but never called: this stub cannot pause or resume, unlike PRDownloader, which offers
     * pause and resume calls.
     */
    private OnPauseListener onPauseListener;
    private OnCancelListener onCancelListener;
    private OnProgressListener onProgressListener;
    private OnDownloadListener onDownloadListener;
    private int id;
    private volatile Call call;
    private volatile boolean cancelled;

    public static class Builder {
        private final String url;
        private final String dirPath;
        private final String fileName;

        Builder(String url, String dirPath, String fileName) {
            this.url = url;
            this.dirPath = dirPath;
            this.fileName = fileName;
        }

        public DownloadRequest build() {
            return new DownloadRequest(url, new File(dirPath, fileName));
        }
    }

    private DownloadRequest(String url, File file) {
        this.url = url;
        this.file = file;
    }

    public DownloadRequest setOnStartOrResumeListener(OnStartOrResumeListener listener) {
        onStartOrResumeListener = listener;
        return this;
    }

    public DownloadRequest setOnPauseListener(OnPauseListener listener) {
        onPauseListener = listener;
        return this;
    }

    public DownloadRequest setOnCancelListener(OnCancelListener listener) {
        onCancelListener = listener;
        return this;
    }

    public DownloadRequest setOnProgressListener(OnProgressListener listener) {
        onProgressListener = listener;
        return this;
    }

    /** Starts the download in the background and returns its id (for PRDownloader.cancel). */
    public int start(OnDownloadListener listener) {
        onDownloadListener = listener;
        id = PRDownloader.newId();
        PRDownloader.running.put(id, this);
        PRDownloader.executor.execute(new Runnable() {
            @Override
            public void run() {
                download();
            }
        });
        return id;
    }

    void cancel() {
        cancelled = true;
        Call current = call;
        if (current != null) {
            current.cancel();
        }
    }

    private void download() {
        if (onStartOrResumeListener != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    onStartOrResumeListener.onStartOrResume();
                }
            });
        }
        try {
            call = PRDownloader.client.newCall(new Request.Builder().url(url).build());
            if (cancelled) {
                throw new IOException("Cancelled");
            }
            try (Response response = call.execute()) {
                if (!response.isSuccessful()) {
                    finish(new Error("HTTP " + response.code() + " " + response.message()));
                    return;
                }
                ResponseBody body = response.body();
                long total = body.contentLength();
                File dir = file.getParentFile();
                if (dir != null && !dir.exists()) {
                    dir.mkdirs();
                }
                long written = 0;
                long lastReport = 0;
                // Writes straight into the target file from byte zero, whereas PRDownloader writes
                // a resumable temporary file and renames it when complete.
                try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                        written += read;
                        long now = SystemClock.uptimeMillis();
                        if (now - lastReport >= PROGRESS_INTERVAL_MS || written == total) {
                            lastReport = now;
                            progress(written, total);
                        }
                    }
                }
                finish(null);
            }
        } catch (Exception e) {
            file.delete();
            finish(new Error(e.toString()));
        }
    }

    private void progress(final long written, final long total) {
        if (onProgressListener != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    onProgressListener.onProgress(new Progress(written, total));
                }
            });
        }
    }

    /** Ends the download: complete (error null), failed, or cancelled. */
    private void finish(final Error error) {
        PRDownloader.running.remove(id);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (cancelled) {
                    file.delete();
                    if (onCancelListener != null) {
                        onCancelListener.onCancel();
                    }
                } else if (error != null) {
                    onDownloadListener.onError(error);
                } else {
                    onDownloadListener.onDownloadComplete();
                }
            }
        });
    }
}
