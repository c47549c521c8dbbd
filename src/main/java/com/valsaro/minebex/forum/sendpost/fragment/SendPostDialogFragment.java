/*
 * Shows a small modal, non-cancellable dialog that publishes a forum post or a comment in the
 * background and reports progress while doing it. The factory methods pack the payload and a type
 * code into the fragment arguments, and onCreateView reads that code to start one of two
 * AsyncTasks: code 4 sends a comment, and any other code sends a post. Each task first checks that
 * the local image files still exist, then uploads them through uploadImages while publishing
 * progress. It then sends the request, shows a toast, posts an EventBus event on success and
 * dismisses the dialog. onDestroyView releases the shared uploader and cancels the running task.
 */
package com.valsaro.minebex.forum.sendpost.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.valsaro.android.base.fragment.BaseDialogFragment;
import com.valsaro.android.upload.UploadManager;
import com.valsaro.android.upload.listener.UploadListener;
import com.valsaro.android.upload.model.UploadResult;
import com.valsaro.android.utils.AndroidUtils;
import com.valsaro.android.utils.CollectionUtils;
import com.valsaro.android.utils.ToastUtils;
import com.valsaro.minebex.forum.R;
import com.valsaro.minebex.forum.post.model.ForumCommentResult;
import com.valsaro.minebex.forum.post.request.CommentAddRequest;
import com.valsaro.minebex.forum.sendpost.event.TextEvent;
import com.valsaro.minebex.forum.sendpost.model.ForumSendPostReqResult;
import com.valsaro.minebex.forum.sendpost.model.SendPicResult;
import com.valsaro.minebex.forum.sendpost.model.SendPostBean;
import com.valsaro.minebex.forum.sendpost.request.SendPostRequest;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SendPostDialogFragment extends BaseDialogFragment {
    private TextView progressView;
    /**
     * Only one of the two tasks is created per dialog, chosen by the type code in onCreateView.
     */
    private AsyncTask<Void, Integer, ForumSendPostReqResult> postTask;
    private AsyncTask<Void, Integer, ForumCommentResult> commentTask;
    /**
     * Created lazily by the first upload and released in onDestroyView.
     */
    private UploadManager uploader;

    /**
     * The type code selects how new image URLs are merged in sendPost: 1 replaces the bean's URLs,
     * 2 appends, 3 inserts. Any other code except 4, which is reserved for comments, sends no
     * request.
     */
    public static SendPostDialogFragment newPostInstance(SendPostBean sendPostBean,
            int sendPostType) {
        SendPostDialogFragment fragment = new SendPostDialogFragment();
        fragment.setStyle(STYLE_NO_TITLE, R.style.AppTheme_NoActionBar_Dialog);
        Bundle bundle = new Bundle();
        bundle.putParcelable("send_post_bean", sendPostBean);
        bundle.putInt("send_post_type", sendPostType);
        fragment.setArguments(bundle);
        return fragment;
    }

    public static SendPostDialogFragment newCommentInstance(int parentId, int postId,
            String content, List<String> images) {
        SendPostDialogFragment fragment = new SendPostDialogFragment();
        fragment.setStyle(STYLE_NO_TITLE, R.style.AppTheme_NoActionBar_Dialog);
        Bundle bundle = new Bundle();
        bundle.putInt("send_comment_parent_id", parentId);
        bundle.putInt("send_comment_post_id", postId);
        bundle.putString("send_comment_content", content);
        // Bundle needs an ArrayList, so the images are copied into one, and a null or empty list
        // becomes an empty list.
        ArrayList<String> localImages = new ArrayList<>();
        if (!CollectionUtils.isEmpty(images)) {
            localImages.addAll(images);
        }
        bundle.putStringArrayList("send_comment_images", localImages);
        bundle.putInt("send_post_type", 4);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = inflater
                .inflate(R.layout.shequ_dialog_send_post, container, false);
        progressView = (TextView) view.findViewById(R.id.tv_progress);
        Bundle args = getArguments();
        int type = args.getInt("send_post_type");
        // Sending starts as soon as the view is built, so the arguments must already hold the
        // payload from one of the factory methods.
        if (type == 4) {
            sendComment();
        } else {
            sendPost();
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getDialog() != null) {
            WindowManager.LayoutParams layoutParams = getDialog().getWindow().getAttributes();
            layoutParams.width = AndroidUtils.dp2px(120.0F);
            layoutParams.height = AndroidUtils.dp2px(120.0F);
            getDialog().getWindow().setAttributes(layoutParams);
            // With both outside touches and Back disabled, the dialog stays up until the task
            // dismisses it.
            getDialog().setCanceledOnTouchOutside(false);
            getDialog().setCancelable(false);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (uploader != null) {
            uploader.release();
        }
        // Cancelling with true also interrupts the background thread, and the progress listeners
        // check isCancelled so no updates are published afterwards.
        if (postTask != null) {
            postTask.cancel(true);
        } else if (commentTask != null) {
            commentTask.cancel((true));
        }
    }

    /**
     * When the flag is true, a fixed sending label is shown; otherwise a percentage is shown.
     * Callers pass the negation of whether there are images, so text-only sends show the label and
     * sends with images show the percentage. Nothing is updated once the activity is destroyed.
     */
    private void updateProgress(int progress, boolean measuring) {
        if (!AndroidUtils.isActivityDestroyed(getActivity())) {
            if (measuring) {
                progressView.setText(getString(R.string.forum_sending));
            } else {
                progressView.setText(getString(R.string.sending_percentage, progress));
            }
        }
    }

    private void sendPost() {
        Bundle args = getArguments();
        int type = args.getInt("send_post_type");
        final SendPostBean sendPostBean = args.getParcelable("send_post_bean");
        // True when there are local images to upload.
        final boolean measuring = !CollectionUtils.isEmpty(sendPostBean.getLocalPaths());
        postTask = new AsyncTask<Void, Integer, ForumSendPostReqResult>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                updateProgress(0, !measuring);
            }

            @Override
            protected ForumSendPostReqResult doInBackground(Void... params) {
                ForumSendPostReqResult result = null;
                List<String> localPaths = sendPostBean.getLocalPaths();
                if (!CollectionUtils.isEmpty(localPaths)) {
                    // A single missing file aborts the whole send before any upload starts, and
                    // the message names the first missing path.
                    String nonFile = findMissingFilePath(localPaths);
                    if (!TextUtils.isEmpty(nonFile)) {
                        result = new ForumSendPostReqResult();
                        result.mSuccess = false;
                        result.mMessage = "待上传的图片已被删除，请重新添加图片\n路径：" + nonFile;
                        return result;
                    }
                }
                SendPicResult picResult = new SendPicResult();
                // Returns true at once when there are no local paths, so text-only posts go
                // straight to the request.
                boolean success = uploadImages(localPaths, picResult, new ProgressListener() {
                    @Override
                    public void onProgress(int progress) {
                        if (!isCancelled()) {
                            publishProgress(progress);
                        }
                    }
                });
                if (!success) {
                    result = new ForumSendPostReqResult();
                    result.mSuccess = false;
                    result.mMessage = "图片上传失败，请检查网络";
                    return result;
                }
                List<String> relativeUrl = picResult.mRelativeUrl;

                // Example with uploaded [a, b] and existing [x, y]: type 1 gives [a, b], type 2
                // gives [x, y, a, b], and type 3 inserts after the first upload to give [a, x, y,
                // b].
                if (type == 1) {
                    sendPostBean.setImageUrls(relativeUrl);
                } else if (type == 2) {
                    sendPostBean.getImageUrls().addAll(relativeUrl);
                } else if (type == 3) {
                    relativeUrl.addAll(1, sendPostBean.getImageUrls());
                    sendPostBean.setImageUrls(relativeUrl);
                }
                if (type == 1) {
                    // Type 1 sends the request with mode 1, while types 2 and 3 share mode 2. A
                    // failed or thrown request leaves result null, which onPostExecute reports as
                    // a generic failure.
                    SendPostRequest request = new SendPostRequest(sendPostBean, 1);
                    try {
                        result = request.execute();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (type == 2 || type == 3) {
                    SendPostRequest request = new SendPostRequest(sendPostBean, 2);
                    try {
                        result = request.execute();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return result;
            }

            @Override
            protected void onProgressUpdate(Integer... values) {
                super.onProgressUpdate(values);
                updateProgress(values[0], !measuring);
            }

            @Override
            protected void onPostExecute(ForumSendPostReqResult result) {
                super.onPostExecute(result);
                if (result != null) {
                    if (result.isSuccess()) {
                        updateProgress(100, !measuring);
                        // Other screens learn of the new post through this event, which carries
                        // the post id from the response.
                        EventBus.getDefault().post(new TextEvent(result.mPostId));
                    }
                    // The server message is shown whether the post succeeded or failed.
                    if (!TextUtils.isEmpty(result.mMessage)) {
                        ToastUtils.showShortToast(result.mMessage);
                    }
                } else {
                    ToastUtils.showShortToast("发布失败,请稍后重试");
                }
                // dismiss can throw once the host has saved its state, so the fallback dismisses
                // without committing that state.
                try {
                    dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                    dismissAllowingStateLoss();
                }
            }
        };
        AndroidUtils.executeAsync(postTask, new Void[0]);
    }

    /**
     * Returns the first path whose file does not exist, or null when every file exists or the list
     * is empty.
     */
    private String findMissingFilePath(List<String> paths) {
        String findOne = null;
        for (String path : paths) {
            if (!new File(path).exists()) {
                findOne = path;
                break;
            }
        }
        return findOne;
    }

    private void sendComment() {
        final Bundle args = getArguments();
        final List<String> images = args.getStringArrayList("send_comment_images");
        final boolean measuring = !CollectionUtils.isEmpty(images);
        commentTask = new AsyncTask<Void, Integer, ForumCommentResult>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                updateProgress(0, !measuring);
            }

            @Override
            protected ForumCommentResult doInBackground(Void... params) {
                SendPicResult picResult = new SendPicResult();
                ForumCommentResult result = null;
                if (!CollectionUtils.isEmpty(images)) {
                    String nonFile = findMissingFilePath(images);
                    if (!TextUtils.isEmpty(nonFile)) {
                        result = new ForumCommentResult();
                        result.mSuccess = false;
                        result.mMessage = "待上传的图片已被删除，请重新添加图片\n路径：" + nonFile;
                        return result;
                    }
                }
                boolean success = uploadImages(images, picResult, new ProgressListener() {
                    @Override
                    public void onProgress(int progress) {
                        if (!isCancelled()) {
                            publishProgress(progress);
                        }
                    }
                });
                if (!success) {
                    result = new ForumCommentResult();
                    result.mSuccess = false;
                    result.mMessage = "图片上传失败，请检查网络";
                    return result;
                }

                // These arguments were stored by newCommentInstance; a plain post dialog never
                // reaches this code.
                int parentId = args.getInt("send_comment_parent_id");
                int postId = args.getInt("send_comment_post_id");
                String content = args.getString("send_comment_content");
                CommentAddRequest request = new CommentAddRequest(parentId, postId, content);
                // Uses the short URLs collected by the uploads, which is an empty result when
                // there were no images.
                request.setImages(picResult.mRelativeUrl);
                try {
                    result = request.execute();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (result != null && result.isSuccess()) {
                    // On success, the local image paths are attached to the result so that
                    // subscribers of the posted result can show the images without the remote
                    // URLs.
                    result.mImages = images;
                }
                return result;
            }

            @Override
            protected void onProgressUpdate(Integer... values) {
                super.onProgressUpdate(values);
                updateProgress(values[0], !measuring);
            }

            @Override
            protected void onPostExecute(ForumCommentResult result) {
                super.onPostExecute(result);
                if (result != null) {
                    // Unlike posts, a successful comment shows a fixed toast, and the result
                    // object itself is posted as the event.
                    if (result.isSuccess()) {
                        updateProgress(100, !measuring);
                        ToastUtils.showShortToast("发布成功");
                        EventBus.getDefault().post(result);
                    } else {
                        ToastUtils.showShortToast(result.mMessage);
                    }
                } else {
                    ToastUtils.showShortToast("发布失败");
                }
                try {
                    dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                    dismissAllowingStateLoss();
                }
            }
        };
        AndroidUtils.executeAsync(commentTask, new Void[0]);
    }

    /**
     * Uploads the files one by one, collecting both URL forms into picResult and reporting
     * progress to the listener. It returns false once any upload reports an error.
     */
    private boolean uploadImages(List<String> paths, final SendPicResult picResult,
            final ProgressListener listener) {
        if (CollectionUtils.isEmpty(paths)) return true;
        if (uploader == null) {
            uploader = new UploadManager();
        }
        // A one-element array lets the anonymous listener write the flag, because captured locals
        // must be effectively final.
        final boolean[] success = {true};
        for (int i = 0; i < paths.size(); i++) {
            final int index = i;
            uploader.upload("bbforum", paths.get(i), new UploadListener() {
                @Override
                public void onStart() {
                }

                @Override
                public void onProgress(float progress) {
                    if (listener != null) {
                        // image uploads fill the first 80% of the overall progress
                        int intProgress = (int) ((index + progress) * 80.0F / paths.size());
                        Log.e("intProgress", "---- : " + intProgress);
                        listener.onProgress(intProgress);
                    }
                }

                @Override
                public void onSuccess(UploadResult result) {
                    // URLs are appended in the order the successes arrive, and this order is what
                    // sendPost merges into the bean.
                    picResult.addAbsoluteUrl(result.mRemoteUrl);
                    picResult.addRelativeUrl(result.mShortUrl);
                }

                @Override
                public void onError(Throwable error) {
                    success[0] = false;
                }

                @Override
                public void onCancel() {
                }
            });
            // The flag is checked after each upload call, so an error reported before the call
            // returns stops the remaining uploads.
            if (!success[0]) {
                break;
            }
        }
        return success[0];
    }

    /**
     * Receives overall progress as an int; during image uploads, uploadImages scales it to the
     * 0-80 range.
     */
    public interface ProgressListener {
        void onProgress(int progress);
    }
}
