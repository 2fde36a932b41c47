package com.evdadex.share.media;

import android.os.AsyncTask;

import java.util.concurrent.Executor;

/**
 * Common base of the thumbnail loaders (ImageLoadAsync, VideoLoadAsync). Adapters run them on
 * THREAD_POOL_EXECUTOR so rows load in parallel.
 */
public abstract class MediaAsync<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

    public static final Executor THREAD_POOL_EXECUTOR = AsyncTask.THREAD_POOL_EXECUTOR;
}
