/*
 * Shows a small blocking progress dialog while it uploads the images passed in its arguments, then
 * posts the experience text with the returned URLs as a comment. The fragment is retained, so the
 * background task started in onCreateView keeps running across rotation, and it starts only when
 * there is no saved state. Upload progress is scaled into a share of 80 split evenly across the
 * images, and the label jumps to 100 on success. An ExpPublishedEvent then goes out on the event
 * bus before the dialog closes, and any failure shows a toast instead. The uploader is created
 * lazily and released in onDestroy.
 */
package com.obterel.yuerbao.tool.exp;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.obterel.yuerbao.tool.ToolResources;
import com.obterel.yuerbao.tool.exp.event.ExpPublishedEvent;
import com.obterel.yuerbao.tool.knowledge.model.ToolAddKnowledgeCommentResult;
import com.obterel.yuerbao.tool.knowledge.request.CommentAddRequest;
import com.valsaro.android.base.fragment.BaseDialogFragment;
import com.valsaro.android.upload.UploadManager;
import com.valsaro.android.upload.listener.UploadListener;
import com.valsaro.android.upload.model.UploadResult;
import com.valsaro.android.utils.AndroidUtils;
import com.valsaro.android.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class AddExpDialogFragment extends BaseDialogFragment {

    /**
     * Label showing the publishing state; it is updated only from the task's main-thread
     * callbacks.
     */
    private TextView progressView;

    /**
     * Created on the first upload and kept for the fragment's lifetime, so it stays null until
     * then; hence the null check in onDestroy.
     */
    private UploadManager uploader;


    /**
     * Packs the comment target id, the text and the image paths into the arguments that the
     * publishing task reads. images must be an ArrayList or null, because it is cast before it is
     * stored.
     */
    public static AddExpDialogFragment newInstance(String expId, String expContent,
                                                   List<String> images) {
        AddExpDialogFragment dialog = new AddExpDialogFragment();
        dialog.setStyle(STYLE_NO_TITLE, ToolResources.StyleRes.AppTheme_NoActionBar_Dialog);
        Bundle bundle = new Bundle();
        bundle.putString("exp_id", expId);
        bundle.putString("exp_content", expContent);
        bundle.putStringArrayList("exp_imgs", (ArrayList<String>) images);
        dialog.setArguments(bundle);
        return dialog;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps the running task and its uploader alive through
        // configuration changes.
        setRetainInstance(true);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View root = inflater.inflate(
                ToolResources.LayoutRes.tool_dialog_send_post, container, false);

        progressView = (TextView) root.findViewById(ToolResources.IdRes.tv_progress);

        // A null savedInstanceState means a first creation, so publishing starts once; when the
        // view is rebuilt after rotation, the retained task is already running.
        if (savedInstanceState == null) {
            cancelRequests();
        }

        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getDialog() != null) {
            Window dialogWindow = getDialog().getWindow();
            if (dialogWindow != null) {
                // Fixes the window as a 120 dp square and blocks dismissal by touching outside or
                // pressing back, so only the task's result closes it.
                WindowManager.LayoutParams lp = dialogWindow.getAttributes();
                lp.width = AndroidUtils.dp2px(120.0F);
                lp.height = AndroidUtils.dp2px(120.0F);
                dialogWindow.setAttributes(lp);
                getDialog().setCanceledOnTouchOutside(false);
                getDialog().setCancelable(false);
            }
        }
    }

    /**
     * Text-only posts show a plain publishing label, while posts with images show the number, e.g.
     * 60 when the second of two images is halfway done.
     */
    private void updateProgress(int intProgress, boolean isPureText) {
        if (isPureText)
            progressView.setText(getString(ToolResources.StringRes.on_publishing));
        else
            progressView.setText(getString(ToolResources.StringRes.on_publishing_progress, intProgress));
    }

    @Override
    public void onDestroyView() {
        // The retained dialog's view is rebuilt on rotation: its dismissal here must not remove the fragment.
        if (getDialog() != null)
            getDialog().setDismissMessage(null);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Released when the fragment goes for good: the retained fragment's uploads run on through a rotation.
        if (uploader != null)
            uploader.release();
    }

    // 上传图片后发布经验
    private void cancelRequests() {
        AndroidUtils.executeAsync(new AsyncTask<Void, Integer, ToolAddKnowledgeCommentResult>() {

            // These are read when the task object is built on the main thread, before it executes.
            final List<String> images = getArguments().getStringArrayList("exp_imgs");
            // A null or empty image list means a text-only post, which selects the label without a
            // number.
            final boolean hasImages = (images != null && images.size() > 0);

            @Override
            protected ToolAddKnowledgeCommentResult doInBackground(Void... params) {
                // Runs off the main thread: first the uploads, then the comment request.
                return publish(params);
            }

            @Override
            protected void onProgressUpdate(Integer... values) {
                reportProgress(values);
            }

            @Override
            protected void onPostExecute(ToolAddKnowledgeCommentResult result) {
                handleResult(result);
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Shows the starting label at 0 before the background work begins.
                updateProgress(0, !hasImages);
            }

            protected ToolAddKnowledgeCommentResult publish(Void... params) {
                String postId = getArguments().getString("exp_id");
                String content = getArguments().getString("exp_content");

                ArrayList<String> urls = new ArrayList<>();
                ToolAddKnowledgeCommentResult result = null;
                // The comment is sent only if no upload reported an error; otherwise result stays
                // null and the failure toast is shown.
                if (uploadImages(images, urls, new ProgressListener() {
                    @Override
                    public void onProgress(int intProgress) {
                        publishProgress(intProgress);
                    }
                })) {
                    CommentAddRequest commentAddRequest = new CommentAddRequest(postId, content, "0");
                    commentAddRequest.setImages(urls);
                    try {
                        // Called on the background thread; any exception becomes a null result,
                        // which handleResult reports as a failure.
                        result = commentAddRequest.execute();
                    } catch (Exception e) {
                        e.printStackTrace();
                        result = null;
                    }
                }

                return result;
            }

            protected void reportProgress(Integer... values) {
                super.onProgressUpdate(values);

                // Skips the label update once the activity is destroyed, since the task can
                // outlive it.
                if (AndroidUtils.isActivityDestroyed(getActivity()))
                    return;

                updateProgress(values[0], !hasImages);
            }

            protected void handleResult(ToolAddKnowledgeCommentResult result) {
                super.onPostExecute(result);

                if (AndroidUtils.isActivityDestroyed(getActivity()))
                    return;

                // A null result means an upload error or an exception, while a non-success result
                // shows the server's message.
                if (result != null) {
                    if (result.isSuccess()) {
                        updateProgress(100, !hasImages);
                        EventBus.getDefault().post(new ExpPublishedEvent());
                    } else {
                        ToastUtils.showShortToast(result.mMessage);
                    }
                } else {
                    ToastUtils.showShortToast("发布失败,请稍后重试");
                }

                // dismiss can throw once state has been saved, and the state-loss variant still
                // closes the dialog.
                try {
                    dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                    dismissAllowingStateLoss();
                }
            }
        }, new Void[0]);
    }

    /**
     * Uploads each image with the shared uploader, appends each returned short URL to urls, and
     * forwards scaled progress to listener. Returns true when there are no images. Otherwise it
     * returns false if an upload reported an error, and the loop starts no further uploads once an
     * error has been reported by the time an upload call returns.
     */
    private boolean uploadImages(List<String> images, final List<String> urls, final ProgressListener listener) {
        boolean success = true;
        if (images != null && !images.isEmpty()) {
            if (uploader == null) {
                uploader = new UploadManager();
            }
            // A one-element array lets the anonymous listener write a flag that the loop and the
            // return value then read.
            final boolean[] dataSuccess = {true};
            for (int i = 0; i < images.size(); i++) {
                final int imageIndex = i;
                uploader.upload("bbforum", images.get(i), new UploadListener() {

                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onProgress(float progress) {

                        if (listener != null) {
                            // Each image gets an equal slice of 80: with 2 images, index 1 at
                            // progress 0.5 gives (1 + 0.5) * 80 / 2 = 60, and the cast truncates
                            // toward zero.
                            int intProgress = (int) ((imageIndex + progress) * 80 / (images.size()));
                            Log.e("intProgress", "---- : " + intProgress);
                            listener.onProgress(intProgress);
                        }
                    }

                    @Override
                    public void onSuccess(UploadResult data) {
                        // URLs are appended in the order in which the success callbacks arrive.
                        urls.add(data.mShortUrl);
                    }

                    @Override
                    public void onError(Throwable e) {
                        dataSuccess[0] = false;
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                if (!dataSuccess[0])
                    break;

            }

            return dataSuccess[0];
        }

        return success;
    }

    /**
     * Receives the scaled progress integer, which the task forwards to publishProgress.
     */
    public interface ProgressListener {
        void onProgress(int progress);
    }

}
