// Stand-in for PRDownloader (com.mindorks.android:prdownloader, not served):
// downloads a URL into dirPath/fileName on a background thread through OkHttp, with its listeners
// called on the main thread.
package com.downloader;

import android.content.Context;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.OkHttpClient;

public final class PRDownloader {

    static final OkHttpClient client = new OkHttpClient();
    static final ExecutorService executor = Executors.newCachedThreadPool();
    static final Map<Integer, DownloadRequest> running = new ConcurrentHashMap<>();
    private static final AtomicInteger nextId = new AtomicInteger(1);

    private PRDownloader() {
    }

    /** Called once at app start. Nothing to set up: the HTTP client and thread pool exist from class load. */
    public static void initialize(Context context) {
    }

    public static DownloadRequest.Builder download(String url, String dirPath, String fileName) {
        return new DownloadRequest.Builder(url, dirPath, fileName);
    }

    /** Stops the download with this id, deletes its partial file and tells its cancel listener. */
    public static void cancel(int downloadId) {
        DownloadRequest request = running.get(downloadId);
        if (request != null) {
            request.cancel();
        }
    }

    static int newId() {
        return nextId.getAndIncrement();
    }
}
