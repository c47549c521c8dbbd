/*
 * Runs one update download in a separate service over Messenger IPC. startDownload binds the
 * service, and once it connects the agent sends a single request message that carries every
 * download and patch field as a Bundle built by DownloadArguments. The service replies through
 * replyMessenger, whose handler keeps the downloading flag current; UpdateAgent reads that flag
 * before showing another dialog. The handler also unbinds when told the work is over. The Bundle
 * keys written by toBundle must match the keys read by fromBundle on the receiving side.
 */
package com.valsaro.android.update;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import com.valsaro.android.update.model.UpdateResponse;
import com.valsaro.android.update.util.DeltaUtils;

import java.lang.ref.WeakReference;

public class DownloadAgent {
    private static final String TAG = DownloadAgent.class.getSimpleName();
    /**
     * Created in a field initializer, so the no-argument Handler constructor binds to the Looper
     * of the thread that constructs the agent. That thread must have a Looper, or construction
     * throws; in the UpdateAgent flow it is the main thread.
     */
    private final Messenger replyMessenger = new Messenger(new DownloadHandler(this));
    private final Context context;

    private final String title;

    private final String filePath;
    private final String sourcePath;
    private final String md5;
    private final String md5For4k;
    private final int size;

    private final boolean delta;
    private final String patchPath;
    private final String patchMd5;
    private final String patchMd5For4k;
    private final int patchSize;

    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            Log.d(TAG, "ServiceConnection.onServiceConnected");
            // Wraps the binder so requests can be posted to the service; it is cleared again on
            // disconnect.
            serviceMessenger = new Messenger(iBinder);
            try {
                Message message = Message.obtain();
                // Request code 4 asks the service to start a download, and replyTo routes the
                // service's replies to DownloadHandler.
                message.what = 4;
                // The auto-download flag is read here, at connect time, and travels as the silent
                // argument.
                message.setData(new DownloadArguments(title, filePath, sourcePath, md5, md5For4k, size, delta, patchPath, patchMd5, patchMd5For4k, patchSize, UpdateConfig.getAutoDownload()).toBundle());
                message.replyTo = replyMessenger;
                serviceMessenger.send(message);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            Log.d(TAG, "ServiceConnection.onServiceDisconnected");
            serviceMessenger = null;
        }
    };
    private Messenger serviceMessenger;
    /**
     * Stays false until the service first replies. UpdateAgent reads it to choose between a new
     * dialog and a 'still downloading' toast.
     */
    private boolean downloading = false;

    public boolean getDownloading() {
        return downloading;
    }

    public DownloadAgent(Context context, String title, UpdateResponse response) {
        this.context = context;
        this.title = title;

        filePath = response.path;
        sourcePath = response.source_path;
        md5 = response.md5;
        md5For4k = response.md5_4k;
        // Size fields are narrowed to int with a cast, because they travel to the service as
        // Bundle ints.
        size = (int) response.size;

        // A delta is requested only when the server offers a patch and patch support reports
        // loaded. Otherwise delta goes out as false, while the patch fields are still copied.
        delta = response.delta && DeltaUtils.isLoaded();
        patchPath = response.patch_path;
        patchMd5 = response.patch_md5;
        patchMd5For4k = response.patch_md5_4k;
        patchSize = (int) response.patch_size;
    }

    public void startDownload() {
        Intent intent = new Intent(context, HBDownloadingService.class);
        // Binding is asynchronous, so the request is sent only in onServiceConnected.
        // BIND_AUTO_CREATE starts the service if it is not running.
        context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }


    static class DownloadHandler extends Handler {
        /**
         * Held weakly so a pending reply does not keep the agent alive; once the agent is
         * collected, replies are dropped.
         */
        private final WeakReference<DownloadAgent> agentRef;

        public DownloadHandler(DownloadAgent agent) {
            agentRef = new WeakReference<>(agent);
        }

        @Override
        public void handleMessage(Message msg) {
            DownloadAgent agent = agentRef.get();
            if (agent == null) {
                return;
            }
            try {
                Log.d(TAG, "HBDownloadAgent.handleMessage(" + msg.what + "): " + "");
                switch (msg.what) {
                    case 1: {
                        // arg2 equal to 1 marks the download as no longer active. Any other value,
                        // for example 0, sets downloading to true.
                        agent.downloading = msg.arg2 != 1;
                        break;
                    }
                    case 2: {
                        // Code 2 changes the flag only when arg1 is 2; any other arg1 leaves it
                        // unchanged.
                        if (msg.arg1 == 2) {
                            agent.downloading = msg.arg2 != 1;
                        }
                        break;
                    }
                    case 3: {
                        // Ends the session by unbinding the connection bound in startDownload and
                        // clearing the flag, so UpdateAgent may show a dialog again.
                        agent.context.unbindService(agent.serviceConnection);
                        agent.downloading = false;
                        break;
                    }
                    default:
                        super.handleMessage(msg);
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.d(TAG, "HBDownloadAgent.handleMessage(" + msg.what + "): " + e.getMessage());
            }
        }

    }

    /**
     * Flat value holder for one download request, converted to and from a Bundle for the Messenger
     * message. silent is the only field that can change after construction.
     */
    public static class DownloadArguments {
        public final String title;
        public final String path;
        public final String sourcePath;
        public final String md5;
        public final String md5For4k;
        public final int size;

        public final boolean delta;
        public final String patchPath;
        public final String patchMd5;
        public final String patchMd5For4k;
        public final int patchSize;

        public boolean silent;

        public DownloadArguments(String title, String path, String sourcePath, String md5, String md5For4k, int size, boolean delta, String patchPath, String patchMd5, String patchMd5For4k, int patchSize, boolean silent) {
            this.title = title;
            this.path = path;
            this.sourcePath = sourcePath;
            this.md5 = md5;
            this.md5For4k = md5For4k;
            this.size = size;
            this.delta = delta;
            this.patchPath = patchPath;
            this.patchMd5 = patchMd5;
            this.patchMd5For4k = patchMd5For4k;
            this.patchSize = patchSize;
            this.silent = silent;
        }

        /**
         * Missing keys come back as null strings, 0 ints and false booleans, so a partial Bundle
         * yields a request with those defaults instead of an error.
         */
        public static DownloadArguments fromBundle(Bundle bundle) {
            final String title = bundle.getString("title");
            final String path = bundle.getString("path");
            final String sourcePath = bundle.getString("source_path");
            final String md5 = bundle.getString("md5");
            final String md5For4k = bundle.getString("md5_4k");
            final int size = bundle.getInt("size");

            final boolean delta = bundle.getBoolean("delta");
            final String patchPath = bundle.getString("patch_path");
            final String patchMd5 = bundle.getString("md5_patch");
            final String patchMd5For4k = bundle.getString("md5_4k_patch");
            final int patchSize = bundle.getInt("patch_size");

            final boolean silent = bundle.getBoolean("silent");

            return new DownloadArguments(title, path, sourcePath, md5, md5For4k, size, delta, patchPath, patchMd5, patchMd5For4k, patchSize, silent);
        }

        /**
         * The key names here, including md5_patch and md5_4k_patch for the patch checksums, must
         * stay in step with fromBundle.
         */
        public Bundle toBundle() {
            Bundle params = new Bundle();
            params.putString("title", title);
            params.putString("path", path);
            params.putString("source_path", sourcePath);
            params.putString("md5", md5);
            params.putString("md5_4k", md5For4k);
            params.putInt("size", size);

            params.putBoolean("delta", delta);
            params.putString("patch_path", patchPath);
            params.putString("md5_patch", patchMd5);
            params.putString("md5_4k_patch", patchMd5For4k);
            params.putInt("patch_size", patchSize);

            params.putBoolean("silent", silent);

            return params;
        }

    }
}
