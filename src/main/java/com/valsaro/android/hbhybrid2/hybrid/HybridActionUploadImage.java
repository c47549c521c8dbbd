/*
 * Hands the hosting BaseWebActivity a value callback. When that activity later delivers a Uri, the
 * image is uploaded behind a loading dialog, and the page gets either a success response or the
 * failure message. If the context is not a BaseWebActivity, or the delivered value is null, no
 * upload starts and the page gets no answer.
 */
package com.valsaro.android.hbhybrid2.hybrid;

import android.content.Context;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.valsaro.android.dialog.LoadingDialog;
import com.valsaro.android.hbhybrid2.BaseWebActivity;
import com.valsaro.android.hbhybrid2.HybridAction;
import com.valsaro.android.hbhybrid2.HybridCallback;
import com.valsaro.android.hbhybrid2.HybridResponse;
import com.valsaro.android.image.upload.ImageUploader;
import com.valsaro.android.image.upload.UploadResult;

import org.json.JSONObject;

public class HybridActionUploadImage implements HybridAction {

    @Override
    public void doAction(JSONObject params, WebView webView, final Context context, final HybridCallback callback) {
        if(context instanceof BaseWebActivity){
            ((BaseWebActivity) context).setValueCallback(new ValueCallback() {
                @Override
                public void onReceiveValue(Object value) {
                    // The delivered value is cast to Uri, so any other type passed here throws.
                    uploadImage((Uri) value);
                }

                public void uploadImage(Uri uri){
                    if (uri != null) {
                        final LoadingDialog dialog = new LoadingDialog(context, "正在上传...");
                        dialog.show();
                        ImageUploader imageUploader = new ImageUploader();
                        imageUploader.upload("bbhybrid", uri.toString().replace("file://", ""), new ImageUploader.UploadCallback() {
                            @Override
                            public void onSuccess() {
                                try {
                                    // Any exception from dismissing the dialog is swallowed, so
                                    // the response below is still sent.
                                    dialog.dismiss();
                                } catch (Exception e) {
                                    //ignore
                                }
                                callback.respond(HybridResponse.success(), null);
                            }

                            @Override
                            public void onFailure(UploadResult result) {
                                try {
                                    dialog.dismiss();
                                } catch (Exception e) {
                                    //ignore
                                }
                                // A failure goes out in the second argument as the result's
                                // message, with no response object.
                                callback.respond(null, result.message);
                            }

                            @Override
                            public void onProgress(float percent) {

                            }
                        });
                    }
                }
            });
        }
    }
}
