/*
 * Lets the page pick a file through the host's file chooser, uploads it, and returns the remote
 * URL. The chosen Uri flows from openFileChooser into uploadFile, which shows a loading dialog and
 * starts an AsyncTask. Inside the task, UploadManager uploads under the "bbhybrid" tag. Success
 * and error both move back to the UI thread to dismiss the dialog and finish the callback.
 */
package com.obterel.yuerbao.hybrid;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.valsaro.android.hbhybrid.HybridAction;
import com.valsaro.android.hbhybrid.HybridCallback;
import com.valsaro.android.hbhybrid.HybridResult;
import com.valsaro.android.upload.UploadManager;
import com.valsaro.android.upload.listener.UploadListener;
import com.valsaro.android.upload.model.UploadResult;
import com.valsaro.android.utils.AndroidUtils;

import org.json.JSONObject;

public class HybridActionUploadImage implements HybridAction {
    @Override
    public void doAction(JSONObject args, WebView webView, final Context context, final HybridCallback callback) {
        // Non-host contexts fail at once. The context is then cast without a check to WebActivity,
        // which runs the UI-thread work and dismisses the dialog, and it is also used as
        // HybridViewCallback.
        if (!(context instanceof HybridViewCallback)) {
            callback.actionDidFinish(HybridResult.operationFailed(), null);
            return;
        }

        final WebActivity webActivity = ((WebActivity) context);
        final HybridViewCallback hybridViewCallback = (HybridViewCallback) context;
        ((HybridViewCallback) context).openFileChooser(new ValueCallback() {
            @Override
            public void onReceiveValue(Object o) {
                // The chooser's value is treated as a Uri and handed to uploadFile.
                uploadFile((Uri) o);
            }

            public void uploadFile(final Uri uri) {

                // A null Uri ends with operationFailed before the loading dialog appears.
                if (uri == null) {
                    callback.actionDidFinish(HybridResult.operationFailed(), null);
                    return;
                }

                hybridViewCallback.showLoading("正在上传...");
                AndroidUtils.executeAsync(new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... voids) {
                        UploadManager mUploadManager = new UploadManager();
                        mUploadManager.upload("bbhybrid", uri.toString().replace("file://", ""), new UploadListener() {
                            @Override
                            public void onStart() {

                            }

                            @Override
                            public void onProgress(float percent) {

                            }

                            @Override
                            public void onSuccess(final UploadResult result) {
                                // If the activity has been destroyed, no result is sent and the
                                // loading dialog is left alone.
                                if (!AndroidUtils.isActivityDestroyed(context)) {
                                    // runOnUiThread runs the dialog and callback work on the UI
                                    // thread, whatever thread the listener is called on.
                                    webActivity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            webActivity.dismissLoadingDialog();
                                            // The upload result's mRemoteUrl is the value returned
                                            // to the page.
                                            callback.actionDidFinish(null, result.mRemoteUrl);
                                        }
                                    });
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                if (!AndroidUtils.isActivityDestroyed(context)) {
                                    webActivity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            webActivity.dismissLoadingDialog();
                                            // Any upload error is reported as operationFailed
                                            // without further detail.
                                            callback.actionDidFinish(HybridResult.operationFailed(), null);
                                        }
                                    });
                                }
                            }

                            @Override
                            public void onCancel() {

                            }
                        });
                        // The task itself returns nothing; the page's result comes only through
                        // the listener.
                        return null;
                    }
                }, new Void[0]);
            }

        });
    }
}
