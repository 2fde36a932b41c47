/*
 * Uploads one file as a multipart request with device and app fields, and reports the outcome
 * through FileUploaderCallback. upload works out the file and its upload name, builds the parts
 * and enqueues the Retrofit call. PRRequestBody then streams the file in chunks and posts a
 * ProgressUpdater to the main thread for each chunk; ProgressUpdater turns the running total into
 * deltas. A failed call runs upload again, up to three times, unless isCancelled is set. callback
 * must be assigned first, and failureCount and lastUploadedBytes carry over between attempts on
 * one instance.
 */
package com.lorvirel.sharefiles.retrofit;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;

import com.lorvirel.sharefiles.Retrofit.ApiClient;
import com.lorvirel.sharefiles.Retrofit.ApiConstants;
import com.lorvirel.sharefiles.Retrofit.ApiInterface;
import com.lorvirel.sharefiles.preference.AppPreference;
import com.lorvirel.sharefiles.utils.RestUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import okio.BufferedSink;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FileUploader {

    /**
     * Every response, failure and progress path calls this directly, so it must be set before
     * upload.
     */
    public FileUploaderCallback callback;
    /**
     * upload never resets this, so a second upload on the same object starts with the earlier
     * count.
     */
    public int failureCount = 0;
    public String uploadId = "";
    /**
     * The cumulative byte count at the last progress report, used to turn running totals into
     * deltas; it is not reset when an attempt restarts.
     */
    public long lastUploadedBytes = 0;
    public Call<ResponseBody> call;

    public File file = null;
    /**
     * Volatile because writeTo reads it on the network thread while another thread may set it to
     * stop the upload; upload overwrites it with its argument.
     */
    public volatile boolean isCancelled = false;

    public void upload(File file, Context context, final String uploadId, boolean isCancelled) {
        this.isCancelled = isCancelled;
        Log.e("getResponse", "FileUploader - fileUploadToServer - isCancelled - " + this.isCancelled);
        this.uploadId = uploadId;
        ApiInterface service = ApiClient.INSTANCE.getClient().create(ApiInterface.class);

        String fileName;
        // A path such as "/app:pkg:/data/base.apk" splits into "/app", "pkg" and "/data/base.apk",
        // so the part is named "pkg.apk" and the bytes come from /data/base.apk.
        if (file.getAbsolutePath().contains("app:")) {
            String[] filePath = file.getAbsolutePath().split(":");
            String absoluteFileName = filePath[2];
            String apkName = filePath[1] + ".apk";
            fileName = apkName;
            this.file = new File(absoluteFileName);
        } else {
            this.file = file;
            fileName = this.file.getName();
        }
        PRRequestBody fileReqBody = new PRRequestBody(this.file);
        MultipartBody.Part part = null;
        try {
            part = MultipartBody.Part.createFormData("file", fileName, fileReqBody);
        } catch (Exception e) {
            e.printStackTrace();
            // If building the part throws, the name becomes "file", a random number, and the text
            // between the first and second dot, so "a.tar.gz" becomes "file<n>.tar"; a name with
            // no dot is tried again unchanged.
            try {
                String[] split = fileName.split("\\.");
                if (split.length > 1) {
                    fileName = "file" + RestUtils.getRandomNumber() + "." + split[1];
                }
                part = MultipartBody.Part.createFormData("file", fileName, fileReqBody);
            } catch (Exception executionException) {
                executionException.printStackTrace();
            }
        }
        // These plain text fields go beside the file; an unset user id is sent as an empty field.
        RequestBody requestAppIdPart = RequestBody.create(MediaType.parse("text/plain"), ApiConstants.Companion.getAppId());
        RequestBody requestSimIsoPart = RequestBody.create(MediaType.parse("text/plain"), RestUtils.getSimCountryIso2(context));
        RequestBody requestDeviceNamePart = RequestBody.create(MediaType.parse("text/plain"),RestUtils.getDeviceName(context));
        RequestBody requestSecretKeyPart = RequestBody.create(MediaType.parse("text/plain"), ApiConstants.Companion.getSecretKey());
        RequestBody requestOSTypePart = RequestBody.create(MediaType.parse("text/plain"), ApiConstants.Companion.getOsType());
        RequestBody requestOSVersionPart = RequestBody.create(MediaType.parse("text/plain"), RestUtils.getSdkVersion(context));
        RequestBody requestDensityBucketPart = RequestBody.create(MediaType.parse("text/plain"), RestUtils.getDensityBucket(context));
        RequestBody requestAppTypePart = RequestBody.create(MediaType.parse("text/plain"), ApiConstants.Companion.getAppType());
        RequestBody uploadIDPart = RequestBody.create(MediaType.parse("text/plain"), uploadId);
        RequestBody userIdPart = RequestBody.create(MediaType.parse("text/plain"), AppPreference.getInstance(context).getUserId());

        Call<ResponseBody> call = service.uploadFile(requestAppIdPart, requestSimIsoPart, requestDeviceNamePart, requestSecretKeyPart, requestOSTypePart, requestOSVersionPart, requestDensityBucketPart, requestAppTypePart, uploadIDPart, userIdPart, part);
        this.call = call;
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(@NonNull Call<ResponseBody> call, @NonNull final Response<ResponseBody> response) {
                try {
                    Log.e("getResponse", "--Response:-" + response.message());
                    // Only status 200 counts as success; any other code, including other 2xx
                    // codes, goes to onError without a retry.
                    if (response != null && response.code() == 200) {
                        // Retrofit on Android runs this callback on the main thread, and string()
                        // reads from the network, so the body is read on a new thread; onSuccess
                        // therefore runs off the main thread.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    callback.onSuccess(response.body().string());
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    callback.onError();
                                }
                            }
                        }).start();
                    } else {
                        callback.onError();
                    }

                } catch (Exception e) {
                    Log.e("getResponse", "FileUploader - onResponse - Exception - " + e.getMessage() + " main thread - " + (Looper.myLooper() == Looper.getMainLooper()));
                    callback.onError();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable throwable) {
                try {
                    Log.e("getResponse", "--Exception:-" + throwable.getMessage() + " - cancelCall - " + FileUploader.this.isCancelled);
                    // failureCount starts at 0, so failures at counts 0, 1 and 2 retry and the
                    // fourth failure reports, for at most four attempts; a cancelled upload
                    // reports onCancelled at once.
                    if (!FileUploader.this.isCancelled && failureCount < 3) {
                        callback.onRetry();
                        Log.e("getResponse", "failureCount -" + failureCount);
                        failureCount++;
                        // The retry passes the resolved file, so an "app:" upload takes that
                        // file's own name, such as base.apk, on later attempts; isCancelled is
                        // reset to false.
                        upload(FileUploader.this.file, context, FileUploader.this.uploadId, false);
                    } else {
                        Log.e("getResponse", "failureCount -" + failureCount + " callback called");
                        if (FileUploader.this.isCancelled) {
                            callback.onCancelled();
                        } else {
                            callback.onError();
                        }
                    }
                } catch (Exception e) {
                    Log.e("getResponse", "FileUploader - onFailure - Exception - " + e.getMessage());
                    callback.onError();
                }
            }
        });
    }

    public interface FileUploaderCallback {
        void onProgress(long deltaBytes, long totalBytes);

        void onSuccess(String message);

        void onRetry();

        void onError();

        void onCancelled();
    }

    private class PRRequestBody extends RequestBody {

        public PRRequestBody(File file) {
            this.file = file;
        }

        public File file;
        /**
         * Each read takes at most 1,000,000 bytes, so a 2,500,000-byte file can report totals of
         * 1,000,000, 2,000,000 and 2,500,000.
         */
        private static final int DEFAULT_BUFFER_SIZE = 1000000;

        @Override
        public MediaType contentType() {
            return MediaType.parse("multipart/form-data");
        }

        @Override
        public long contentLength() throws IOException {
            return file.length();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            long totalLength = file.length();
            byte[] buffer = new byte[DEFAULT_BUFFER_SIZE];
            FileInputStream fis = new FileInputStream(this.file);
            long uploaded = 0;
            try {
                Handler handler = new Handler(Looper.getMainLooper());
                int read;
                while ((read = fis.read(buffer)) != -1) {
                    Log.e("getResponse", "PRRequestBody - writeTo - cancelCall - " + isCancelled);
                    // The flag is checked once per chunk, so a cancel stops the stream at the next
                    // chunk, and the chunk already read is not written.
                    if (!isCancelled) {
                        uploaded += read;
                        // update progress on UI thread
                        handler.post(new ProgressUpdater(uploaded, totalLength));
                        sink.write(buffer, 0, read);
                    } else {
                        // closing the stream makes the next read fail and ends the upload
                        fis.close();
                    }
                }
            } catch (Exception e) {
                // Read and write errors, including the one caused by closing the stream, are only
                // logged, and writeTo returns without throwing.
                Log.e("getResponse-Exception", e.getMessage());
            } finally {
                Log.e("getResponse", "finally - inputStream close");
                try {
                    // This also runs after a cancel, when the stream is already closed; closing a
                    // FileInputStream a second time has no effect.
                    fis.close();
                } catch (IOException ignored) {
                }
            }
        }

        private class ProgressUpdater implements Runnable {
            public long uploaded;
            public long totalBytes;

            public ProgressUpdater(long uploaded, long totalBytes) {
                this.totalBytes = totalBytes;
                this.uploaded = uploaded;
            }

            @Override
            public void run() {
                try {
                    Log.e("getResponse", " upploaded - " + uploaded + "/" + totalBytes);
                    // A new attempt restarts its total from zero while lastUploadedBytes keeps the
                    // old total: with 3,000,000 from before and 1,000,000 now, the delta of
                    // -2,000,000 is clamped to 0, and the next chunk at 2,000,000 reports
                    // 1,000,000.
                    long deltaBytes = this.uploaded - lastUploadedBytes;
                    if (deltaBytes < 0) {
                        deltaBytes = 0;
                    }
                    callback.onProgress(deltaBytes, totalBytes);
                    lastUploadedBytes = uploaded;
                } catch (Exception e) {
                    Log.e("getResponse", "ProgressUpdater - Exception - " + e.getMessage());
                }
            }
        }
    }
}
