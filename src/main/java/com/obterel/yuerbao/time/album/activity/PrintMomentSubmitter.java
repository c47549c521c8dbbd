/*
 * Submits a print order for the moments chosen in the shared SelectionStore. The local cover is
 * first uploaded on a background task. An order request carrying the selected ids, the cover URL,
 * the title and the author is then queued on the host activity. A successful result opens its
 * target URL in the web activity. submit is the entry point, and createOrder runs only after the
 * upload produced a URL. A loading dialog stays up from submit until the upload fails, the
 * selection turns out empty or the order request finishes, and each callback checks that the host
 * is still alive before touching the UI.
 */
package com.obterel.yuerbao.time.album.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.obterel.yuerbao.hybrid.WebActivity;
import com.obterel.yuerbao.time.album.model.PrintMomentCreateOrderResult;
import com.obterel.yuerbao.time.album.model.SelectionStore;
import com.obterel.yuerbao.time.album.request.PrintMomentCreateOrderRequest;
import com.valsaro.android.base.activity.BaseActivity;
import com.valsaro.android.net.ResultCallback;
import com.valsaro.android.upload.UploadManager;
import com.valsaro.android.upload.listener.UploadListener;
import com.valsaro.android.upload.model.UploadResult;
import com.valsaro.android.utils.AndroidUtils;
import com.valsaro.android.utils.CollectionUtils;
import com.valsaro.android.utils.ToastUtils;

import java.util.List;

public class PrintMomentSubmitter {
    /**
     * Host that shows and hides the loading dialog, queues the order request and starts the web
     * activity.
     */
    private BaseActivity activity;
    /**
     * Created anew inside the background task on each submit.
     */
    private UploadManager uploadManager;

    public PrintMomentSubmitter(BaseActivity hostActivity) {
        this.activity = hostActivity;
    }

    public void submit() {
        String localCover = SelectionStore.getInstance().getCover();
        // The cover and the selection are both checked before any work starts, so these failures
        // only show a toast and never open the dialog.
        if (TextUtils.isEmpty(localCover)) {
            ToastUtils.showShortToast("读取封面失败，请退出页面重试！");
        } else if (CollectionUtils.isEmpty(SelectionStore.getInstance().getAllItems())) {
            ToastUtils.showShortToast("请选择照片记录");
        } else {
            this.activity.showLoadingDialog();
            AndroidUtils.executeAsync(new AsyncTask<String, Void, String>() {
                // Uploads the local cover and returns its remote URL, or null when the upload failed.
                @Override
                protected String doInBackground(String... params) {
                    // A one-element array lets the anonymous listener write the URL back out. The
                    // value returned is set only if the upload manager calls onSuccess before
                    // upload returns; otherwise null comes back and is handled as a failed upload.
                    final String[] uploadedUrl = new String[1];
                    PrintMomentSubmitter.this.uploadManager = new UploadManager();
                    PrintMomentSubmitter.this.uploadManager.upload("bbtime", params[0], new UploadListener() {
                        @Override
                        public void onSuccess(UploadResult data) {
                            uploadedUrl[0] = data.mRemoteUrl;
                        }

                        @Override
                        public void onError(Throwable t) {
                        }

                        @Override
                        public void onStart() {
                        }

                        @Override
                        public void onProgress(float progress) {
                        }

                        @Override
                        public void onCancel() {
                        }
                    });
                    return uploadedUrl[0];
                }

                @Override
                protected void onPostExecute(String coverUrl) {
                    // If the host was destroyed during the upload, no order is created and the
                    // dialog is left alone.
                    if (!AndroidUtils.isActivityDestroyed(PrintMomentSubmitter.this.activity)) {
                        if (TextUtils.isEmpty(coverUrl)) {
                            PrintMomentSubmitter.this.activity.dismissLoadingDialog();
                            ToastUtils.showShortToast("封面上传失败，请重试！");
                            return;
                        }
                        PrintMomentSubmitter.this.createOrder(coverUrl);
                    }
                }
            }, new String[]{localCover});
        }
    }

    private void createOrder(String coverUrl) {
        SelectionStore store = SelectionStore.getInstance();
        List<String> selIds = store.getAllItems();
        String author = store.getAuthor();
        String title = store.getTitle();
        // The selection is read again after the upload, so it is checked again here. This check
        // also keeps the trailing-comma trim below from running on an empty builder, where
        // deleteCharAt(-1) would throw.
        if (CollectionUtils.isEmpty(selIds)) {
            ToastUtils.showShortToast("请选择照片记录");
            this.activity.dismissLoadingDialog();
            return;
        }
        // Joins the ids with commas and drops the last one, so ids a, b and c become "a,b,c".
        StringBuilder imgs = new StringBuilder();
        for (String id : selIds) {
            imgs.append(id).append(",");
        }
        imgs.deleteCharAt(imgs.length() - 1);
        PrintMomentCreateOrderRequest createOrderRequest = new PrintMomentCreateOrderRequest(2, imgs.toString(), coverUrl, title, author);
        createOrderRequest.setCallback(new ResultCallback<PrintMomentCreateOrderResult>() {
            @Override
            public void onSuccess(PrintMomentCreateOrderResult result) {
                if (!AndroidUtils.isActivityDestroyed(PrintMomentSubmitter.this.activity)) {
                    if (result.isSuccess()) {
                        PrintMomentSubmitter.this.openTargetUrl(result.mTargetUrl);
                    } else {
                        // A failed result only shows the server message and opens no page.
                        ToastUtils.showShortToast(result.mMessage);
                    }
                }
            }

            @Override
            public void onError(Exception e) {
            }

            @Override
            public void onFinish() {
                // Closes the dialog opened in submit once the order request is done.
                if (!AndroidUtils.isActivityDestroyed(PrintMomentSubmitter.this.activity)) {
                    PrintMomentSubmitter.this.activity.dismissLoadingDialog();
                }
            }
        });
        this.activity.addRequestToQueue(createOrderRequest);
    }

    /**
     * Starts the web activity with the full URL as "url" and copies each query parameter into its
     * own string extra, so a URL ending in ?id=7&from=a also adds id=7 and from=a. A URL that is
     * not hierarchical makes getQueryParameterNames throw, and that exception, like any failure to
     * start the activity, is printed and swallowed.
     */
    private void openTargetUrl(String url) {
        try {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(this.activity, WebActivity.class);
            intent.putExtra("url", url);
            for (String key : uri.getQueryParameterNames()) {
                intent.putExtra(key, uri.getQueryParameter(key));
            }
            this.activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
