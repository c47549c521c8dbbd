/*
 * Requests are handled on the main looper: startDownload stores the subscriber under the MD5,
 * registers a DownloadEntry and starts a DownloadWorker thread. The worker fetches the APK or
 * patch, checks the MD5 and posts finish back through mainHandler, so every shown use of entries
 * and messengers stays on the main thread. finish unregisters the entry, clears the notification
 * and replies. It then starts a non-silent install of a good file and stops the service once no
 * entry is left.
 */
package com.valsaro.android.update;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import com.valsaro.android.update.model.UpdateResponse;
import com.valsaro.android.update.util.DeltaUtils;
import com.valsaro.android.update.util.DownloadUtils;
import com.valsaro.android.update.util.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Downloads an update APK for DownloadAgent, which binds it and sends the download arguments (message what = 4,
 * answers to message.replyTo). Replies: what = 1 with arg2 = 0 when the download runs; what = 2 with arg1 = 2 and
 * arg2 = 1 when it has ended; then what = 3. A delta update downloads the patch and builds the APK from the
 * installed one. The file is saved as md5.apk in the download folder and checked against its MD5; unless the
 * download was silent, progress shows in a notification and the installer opens when it is done.
 */
public class HBDownloadingService extends Service {
    private static final String TAG = "HBDownloadingService";

    /**
     * Active downloads; finish stops the service when this becomes empty.
     */
    private final Map<String, DownloadUtils.DownloadEntry> entries = new HashMap<>();
    /**
     * Reply target for each APK MD5; finish removes it when that download ends.
     */
    private final Map<String, Messenger> messengers = new HashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Only what = 4 starts a download; any other message goes to the default handling.
            if (msg.what == 4) {
                startDownload(DownloadAgent.DownloadArguments.fromBundle(msg.getData()), msg.replyTo);
            } else {
                super.handleMessage(msg);
            }
        }
    });

    @Override
    public IBinder onBind(Intent intent) {
        return messenger.getBinder();
    }

    private void startDownload(DownloadAgent.DownloadArguments args, Messenger subscriber) {
        if (DownloadUtils.updateMessenger(args, messengers, subscriber)) {
            // The same file is being downloaded already; the new subscriber gets its end.
            reply(subscriber, 1, 0, 0);
            return;
        }
        messengers.put(args.md5, subscriber);
        DownloadUtils.DownloadEntry entry = new DownloadUtils.DownloadEntry(args,
                DownloadUtils.generateNotificationId(args));
        // Registered before the worker starts, so another download finishing in the meantime can't
        // find entries empty and stop the service.
        entry.register(entries);
        entry.service = new DownloadWorker(entry);
        // Sent before start(), so the running reply comes first.
        reply(subscriber, 1, 0, 0);
        entry.service.start();
    }

    /**
     * Runs on the main thread only; apk is null when the download, the patch or the MD5 check
     * failed.
     */
    private void finish(DownloadUtils.DownloadEntry entry, File apk) {
        entry.unregister(entries);
        Messenger subscriber = messengers.remove(entry.request.md5);
        if (!entry.request.silent) {
            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(entry.taskId);
        }
        // These two replies go out the same way whether or not apk is null.
        reply(subscriber, 2, 2, 1);
        reply(subscriber, 3, 0, 0);
        // installApk gets a response carrying only the md5, which names the md5.apk file the
        // worker saved.
        if (apk != null && !entry.request.silent && UpdateAgent.getInstance() != null) {
            UpdateResponse response = new UpdateResponse();
            response.md5 = entry.request.md5;
            UpdateAgent.getInstance().installApk(response);
        }
        if (entries.isEmpty()) {
            stopSelf();
        }
    }

    /**
     * A missing subscriber is skipped and a dead one is only logged, so finish still reaches the
     * install and stop steps.
     */
    private static void reply(Messenger subscriber, int what, int arg1, int arg2) {
        if (subscriber == null) {
            return;
        }
        try {
            subscriber.send(Message.obtain(null, what, arg1, arg2));
        } catch (RemoteException e) {
            Log.w(TAG, "subscriber gone", e);
        }
    }

    /**
     * Runs one download off the main thread.
     */
    public class DownloadWorker extends Thread {
        private final DownloadUtils.DownloadEntry entry;
        /**
         * Starts at -1 so the first percent, even 0, updates the notification.
         */
        private int lastPercent = -1;

        DownloadWorker(DownloadUtils.DownloadEntry entry) {
            super("HBDownloadWorker");
            this.entry = entry;
        }

        @Override
        public void run() {
            DownloadAgent.DownloadArguments args = entry.request;
            File dir = FileUtils.getDownloadDir(HBDownloadingService.this, new boolean[1]);
            File apk = new File(dir, args.md5 + ".apk");
            File result = null;
            try {
                // For a delta, fetch the patch named by its own MD5 and rebuild the APK from the
                // installed source. The patch is deleted only after applyPatch returns 0; any
                // other result counts as an IO failure.
                if (args.delta) {
                    File patch = new File(dir, args.patchMd5 + ".patch");
                    download(args.patchPath, patch);
                    if (DeltaUtils.applyPatch(DeltaUtils.getSourceDir(HBDownloadingService.this),
                            apk.getAbsolutePath(), patch.getAbsolutePath()) != 0) {
                        throw new IOException("patch failed");
                    }
                    patch.delete();
                } else {
                    download(args.path, apk);
                }
                // The comparison ignores case, so either hex case matches; on a mismatch the file
                // is deleted and result stays null.
                if (args.md5.equalsIgnoreCase(FileUtils.getFileMd5(apk))) {
                    result = apk;
                } else {
                    apk.delete();
                    Log.w(TAG, "md5 mismatch: " + args.path);
                }
            } catch (IOException e) {
                Log.w(TAG, "download failed: " + args.path, e);
                // Removes a partial APK before the failure is reported.
                apk.delete();
            }
            final File downloaded = result;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    finish(entry, downloaded);
                }
            });
        }

        /**
         * A status other than 200 fails before target is opened, so the file is left untouched in
         * that case.
         */
        private void download(String url, File target) throws IOException {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try {
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    throw new IOException("HTTP " + connection.getResponseCode());
                }
                // This is -1 when no length is sent, and then no progress shows; for example, 5000
                // of 20000 bytes gives 25.
                long total = connection.getContentLength();
                long done = 0;
                try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(target)) {
                    byte[] buffer = new byte[8192];
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                        done += read;
                        if (total > 0) {
                            // done * 100 is computed in long, so big files don't overflow before
                            // the division.
                            showProgress((int) (done * 100 / total));
                        }
                    }
                }
            } finally {
                // Runs on success and on every failure, including a bad status.
                connection.disconnect();
            }
        }

        private void showProgress(int percent) {
            // Silent downloads never notify, and an unchanged percent is skipped, so a download
            // posts at most one update per percent value.
            if (entry.request.silent || percent == lastPercent) {
                return;
            }
            lastPercent = percent;
            // Uses the entry's taskId, the same id that finish cancels.
            entry.notificationBuilder = DownloadUtils.buildProgressNotification(HBDownloadingService.this,
                    entry.request, percent);
            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).notify(entry.taskId,
                    entry.notificationBuilder.build());
        }
    }
}
