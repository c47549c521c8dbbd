/*
 * Fetches one url asynchronously with the plain OkHttp client and streams the body into a file,
 * posting progress fractions and then one outcome to the main thread. download stores the
 * callback, resets the shared volatile canceled flag and enqueues the call. onResponse then runs
 * save on OkHttp's thread. save and both posted runnables check canceled, so cancel silences every
 * report still to come, and release clears the callback so queued runnables find nothing to call.
 * The fields hold only the latest call and callback, and a second download replaces them.
 */
package com.valsaro.android.net.downlaod;

import android.os.Handler;
import android.os.Looper;

import com.valsaro.android.net.HttpClientManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Downloads one url to a file over the plain client. The listener hears, on the main thread,
 * the progress as a fraction (0..1), then success or failure. A canceled download reports nothing.
 */
public class Downloader {

    /**
     * Callers name the two outcomes in several ways; each name hands on to the next, so any one
     * of them may be overridden.
     */
    public interface DownloadCallback {
        /**
         * The defaults form two chains: onSuccess to onComplete to onDownloadComplete, and
         * onFailure to onFailed to onDownloadFailed. An override ends its chain there unless it
         * calls the default it replaces.
         */
        default void onProgress(float progress) {
        }

        default void onSuccess() {
            onComplete();
        }

        default void onComplete() {
            onDownloadComplete();
        }

        default void onDownloadComplete() {
        }

        default void onFailure() {
            onFailed();
        }

        default void onFailed() {
            onDownloadFailed();
        }

        default void onDownloadFailed() {
        }
    }

    public interface DownloadListener extends DownloadCallback {
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile boolean canceled;
    private Call call;
    private DownloadCallback listener;

    public void download(String url, final String path, DownloadCallback callback) {
        listener = callback;
        // Reset here so that a Downloader canceled earlier can be used again; a cancel made before
        // this line does not carry over to the new download.
        canceled = false;
        Request request;
        try {
            request = new Request.Builder().url(url).build();
        } catch (IllegalArgumentException e) {
            // Request.Builder.url throws IllegalArgumentException for a url OkHttp can't parse;
            // this is reported as a failure without any network call.
            post(false);
            return;
        }
        call = HttpClientManager.getPlainClient().newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                post(false);
            }

            @Override
            public void onResponse(Call call, Response response) {
                boolean ok = false;
                File target = new File(path);
                try {
                    if (response.isSuccessful()) {
                        save(response.body(), target);
                        // A cancel during the copy makes save return early without an exception,
                        // so success is decided here. post(false) then reports nothing, because
                        // canceled is set.
                        ok = !canceled;
                        if (!ok) {
                            // Removes the partly written file of a canceled download.
                            target.delete();
                        }
                    }
                } catch (IOException e) {
                    // A read or write error removes the partial file, and ok stays false, so a
                    // failure is posted. A non-2xx status also posts failure, and no file is
                    // written.
                    target.delete();
                } finally {
                    // Closed in finally so the connection is released on every path, including an
                    // IOException.
                    response.close();
                }
                post(ok);
            }
        });
    }

    private void save(ResponseBody body, File target) throws IOException {
        File parent = target.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        // contentLength is -1 when the server sends no length, and then no progress is reported.
        // Example: a 16384-byte body after reads totalling 8192 bytes reports 8192/16384 = 0.5.
        long total = body.contentLength();
        long done = 0;
        byte[] buffer = new byte[8192];
        InputStream in = body.byteStream();
        OutputStream out = new FileOutputStream(target);
        try {
            int n;
            // canceled is tested before each read, so a cancel stops the copy within one buffer of
            // at most 8192 bytes.
            while (!canceled && (n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                done += n;
                if (total > 0) {
                    progress((float) done / total);
                }
            }
        } finally {
            out.close();
        }
    }

    private void progress(final float value) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The listener is read once into a local, so the null check and the call use the
                // same reference.
                DownloadCallback l = listener;
                if (!canceled && l != null) {
                    l.onProgress(value);
                }
            }
        });
    }

    private void post(final boolean success) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                DownloadCallback l = listener;
                // Tested when the runnable runs, not when it is posted, so a cancel or release in
                // between still suppresses the outcome.
                if (canceled || l == null) {
                    return;
                }
                if (success) {
                    l.onSuccess();
                } else {
                    l.onFailure();
                }
            }
        });
    }

    public void cancel() {
        // Set before call.cancel, so the onFailure that the canceled call triggers, and any
        // runnables already queued, all see it and report nothing.
        canceled = true;
        if (call != null) {
            call.cancel();
        }
    }

    public void release() {
        listener = null;
    }
}
