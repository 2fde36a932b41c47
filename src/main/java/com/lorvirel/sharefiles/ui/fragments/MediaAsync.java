package com.lorvirel.sharefiles.ui.fragments;

import android.os.AsyncTask;

/**
 * Base of the thumbnail loaders (ImageLoadAsync, VideoLoadAsync). It is an AsyncTask, so adapters
 * run the loaders with executeOnExecutor(MediaAsync.THREAD_POOL_EXECUTOR, path).
 */
public abstract class MediaAsync<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
}
