/*
 * Publishing runs in an AsyncTask started from onCreateView. Its background step uploads each
 * local image through uploadImages and collects the short URLs, then sends an
 * AddKnowledgeCommentRequest with the experience id, the text and those URLs. Image-upload
 * progress flows through UploadProgressListener and publishProgress into onProgressUpdate, which
 * writes it to progressText through updateProgress. The fragment is retained, so the task keeps
 * its fragment across activity recreation. Arguments set by newInstance are the only input.
 */
package com.obterel.yuerbao.tool.tool.exp;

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
import com.obterel.yuerbao.tool.tool.exp.event.ExpPublishEvent;
import com.obterel.yuerbao.tool.tool.knowledge.model.ToolAddKnowledgeCommentResult;
import com.obterel.yuerbao.tool.tool.knowledge.request.AddKnowledgeCommentRequest;
import com.valsaro.android.base.fragment.BaseDialogFragment;
import com.valsaro.android.upload.Uploader;
import com.valsaro.android.upload.listener.UploadListener;
import com.valsaro.android.upload.model.UploadResult;
import com.valsaro.android.utils.ToastUtils;
import com.valsaro.android.utils.UiUtils;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Non-cancelable progress dialog. It uploads the experience's images, then posts the comment and,
 * while its activity is there, sends ExpPublishEvent on success and dismisses itself in every outcome.
 */
public class AddExpDialogFragment extends BaseDialogFragment {
    /**
     * Robust patch hook: when it is set and supports a method's id, that method's call goes to the
     * patch instead of its own body.
     */
    public static ChangeQuickRedirect redirectPatch;
    private TextView progressText;//发布进度
    /**
     * Created lazily by the first upload and kept so that onDestroy can cancel it.
     */
    private Uploader uploader;

    /**
     * @param expId      经验ID
     * @param expContent 经验文字内容
     * @param imgs       经验图片
     */
    public static AddExpDialogFragment newInstance(String expId, String expContent, List<String> imgs) {
        if (redirectPatch != null && PatchProxy.isSupport(new Object[]{expId, expContent, imgs}, null, redirectPatch, true, 3725)) {
            return (AddExpDialogFragment) PatchProxy.accessDispatch(new Object[]{expId, expContent, imgs}, null, redirectPatch, true, 3725);
        } else {
            AddExpDialogFragment frag = new AddExpDialogFragment();
            frag.setStyle(BaseDialogFragment.STYLE_NO_TITLE, ToolResources.Style.AppTheme_NoActionBar_Dialog);
            Bundle args = new Bundle();
            args.putString("exp_id", expId);
            args.putString("exp_content", expContent);
            // The list is cast to ArrayList, so callers must pass an ArrayList or null; any other
            // List type throws ClassCastException here.
            args.putStringArrayList("exp_imgs", (ArrayList<String>) imgs);
            frag.setArguments(args);
            return frag;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (redirectPatch != null && PatchProxy.isSupport(new Object[]{savedInstanceState}, this, redirectPatch, false, 3726)) {
            PatchProxy.accessDispatchVoid(new Object[]{savedInstanceState}, this, redirectPatch, false, 3726);
            return;
        }
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps the running publish task bound to this same fragment when
        // the activity is recreated.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (redirectPatch != null && PatchProxy.isSupport(new Object[]{inflater, container, savedInstanceState}, this, redirectPatch, false, 3727)) {
            return (View) PatchProxy.accessDispatch(new Object[]{inflater, container, savedInstanceState}, this, redirectPatch, false, 3727);
        } else {
            getDialog().requestWindowFeature(STYLE_NO_TITLE);
            View view = inflater.inflate(ToolResources.Layout.tool_dialog_send_post, container, false);
            progressText = (TextView) view.findViewById(ToolResources.Id.tv_progress);
            // Publishing begins once the first view is built; a view rebuilt on rotation joins the
            // retained publish. progressText must be assigned before this call, because
            // onPreExecute writes to it.
            if (savedInstanceState == null) {
                startPublish();
            }
            return view;
        }
    }

    @Override
    public void onResume() {
        if (redirectPatch != null && PatchProxy.isSupport(new Object[0], this, redirectPatch, false, 3728)) {
            PatchProxy.accessDispatchVoid(new Object[0], this, redirectPatch, false, 3728);
        } else {
            super.onResume();
            // Each resume sizes the window to a 120 dp square and makes the dialog non-cancelable,
            // so neither a back press nor an outside touch can close it before publishing ends.
            if (getDialog() != null) {
                Window window = getDialog().getWindow();
                if (window != null) {
                    WindowManager.LayoutParams params = window.getAttributes();
                    params.width = UiUtils.dip2px(120.0F);
                    params.height = UiUtils.dip2px(120.0F);
                    window.setAttributes(params);
                    getDialog().setCanceledOnTouchOutside(false);
                    getDialog().setCancelable(false);
                }
            }
        }
    }

    /**
     * imageFinished true shows the plain publishing text; false shows the text formatted with the
     * percent. Every caller passes !hasImages, so a post without images never shows a number,
     * while one with images shows 100 after success.
     */
    private void updateProgress(int progress, boolean imageFinished) {
        if (redirectPatch != null && PatchProxy.isSupport(new Object[]{new Integer(progress), new Boolean(imageFinished)}, this, redirectPatch, false, 3729)) {
            PatchProxy.accessDispatchVoid(new Object[]{new Integer(progress), new Boolean(imageFinished)}, this, redirectPatch, false, 3729);
        } else {
            if (imageFinished) {
                progressText.setText(getString(ToolResources.Strings.on_publishing));
            } else {
                progressText.setText(getString(ToolResources.Strings.on_publishing_progress, progress));
            }
        }
    }

    @Override
    public void onDestroyView() {
        if (redirectPatch != null && PatchProxy.isSupport(new Object[0], this, redirectPatch, false, 3730)) {
            PatchProxy.accessDispatchVoid(new Object[0], this, redirectPatch, false, 3730);
        } else {
            // The retained dialog's view is rebuilt on rotation: its dismissal here must not remove the fragment.
            if (getDialog() != null) {
                getDialog().setDismissMessage(null);
            }
            super.onDestroyView();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (uploader != null) {
            // Stops any image uploads still in flight when the fragment goes for good, not when a rotation
            // rebuilds its view.
            uploader.cancel();
        }
    }

    private void startPublish() {
        if (redirectPatch != null && PatchProxy.isSupport(new Object[0], this, redirectPatch, false, 3731)) {
            PatchProxy.accessDispatchVoid(new Object[0], this, redirectPatch, false, 3731);
        } else {
            final AsyncTask publishTask = new AsyncTask<Void, Integer, ToolAddKnowledgeCommentResult>() {
                public static ChangeQuickRedirect redirectPatch;
                // Read on the main thread when the task is built; a null or empty list makes
                // hasImages false.
                final List<String> imgs = getArguments().getStringArrayList("exp_imgs");
                final boolean hasImages = imgs != null && imgs.size() > 0;

                @Override
                protected void onPreExecute() {
                    if (redirectPatch != null && PatchProxy.isSupport(new Object[0], this, redirectPatch, false, 3719)) {
                        PatchProxy.accessDispatchVoid(new Object[0], this, redirectPatch, false, 3719);
                    } else {
                        super.onPreExecute();
                        // Runs synchronously inside execute, before the background step, so the
                        // first text appears at once: 0 percent with images, plain text without.
                        updateProgress(0, !hasImages);
                    }
                }

                @Override
                protected ToolAddKnowledgeCommentResult doInBackground(Void... voids) {
                    if (redirectPatch != null && PatchProxy.isSupport(new Object[]{voids}, this, redirectPatch, false, 3720)) {
                        return (ToolAddKnowledgeCommentResult) PatchProxy.accessDispatch(new Object[]{voids}, this, redirectPatch, false, 3720);
                    } else {
                        String expId = getArguments().getString("exp_id");
                        String content = getArguments().getString("exp_content");
                        // Stays null when an upload fails or the request throws; onPostExecute
                        // reports that as a generic failure.
                        ToolAddKnowledgeCommentResult result = null;

                        ArrayList<String> uploadResult = new ArrayList<>();
                        // uploadImages runs on this background thread. Its progress callbacks go
                        // through publishProgress, so the text is set on the main thread.
                        boolean uploadSuccess = uploadImages(imgs, uploadResult, new UploadProgressListener() {
                            public static ChangeQuickRedirect redirectPatch;

                            @Override
                            public void onProgress(int progress) {
                                if (redirectPatch != null && PatchProxy.isSupport(new Object[]{new Integer(progress)}, this, redirectPatch, false, 3718)) {
                                    PatchProxy.accessDispatchVoid(new Object[]{new Integer(progress)}, this, redirectPatch, false, 3718);
                                } else {
                                    publishProgress(progress);
                                }
                            }
                        });

                        if (uploadSuccess) {
                            // Reached only when no upload reported an error. With no images, the
                            // request goes out with an empty list.
                            AddKnowledgeCommentRequest request = new AddKnowledgeCommentRequest(expId, content, "0");
                            request.setImgs(uploadResult);
                            try {
                                // Any exception from the request is logged and leaves result null.
                                result = request.execute();
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                        }
                        return result;
                    }
                }

                @Override
                protected void onProgressUpdate(Integer... progress) {
                    if (redirectPatch != null && PatchProxy.isSupport(new Object[]{progress}, this, redirectPatch, false, 3721)) {
                        PatchProxy.accessDispatchVoid(new Object[]{progress}, this, redirectPatch, false, 3721);
                    } else {
                        super.onProgressUpdate(progress);
                        // Updates that arrive while no activity is attached are dropped.
                        if (getActivity() == null) {
                            return;
                        }
                        updateProgress(progress[0], !hasImages);
                    }
                }

                @Override
                protected void onPostExecute(ToolAddKnowledgeCommentResult result) {
                    if (redirectPatch != null && PatchProxy.isSupport(new Object[]{result}, this, redirectPatch, false, 3722)) {
                        PatchProxy.accessDispatchVoid(new Object[]{result}, this, redirectPatch, false, 3722);
                    } else {
                        super.onPostExecute(result);
                        if (getActivity() == null) {
                            return;
                        }
                        // There are three outcomes: success sets 100 and posts ExpPublishEvent, a
                        // failed result toasts the server message, and a null result toasts a
                        // generic retry message.
                        if (result != null) {
                            if (result.isSuccess()) {
                                updateProgress(100, !hasImages);
                                EventBus.getDefault().post(new ExpPublishEvent());
                            } else {
                                ToastUtils.show(result.mMessage);
                            }
                        } else {
                            ToastUtils.show("发布失败,请稍后重试");
                        }
                        try {
                            // dismiss throws IllegalStateException once the activity has saved its
                            // state. The fallback still closes the dialog, at the cost of that
                            // state.
                            dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                            dismissAllowingStateLoss();
                        }
                    }
                }
            };
            UiUtils.execute(publishTask, new Void[]{});
        }
    }

    private boolean uploadImages(List<String> localImg, final List<String> uploadResult, final UploadProgressListener listener) {
        if (redirectPatch != null && PatchProxy.isSupport(new Object[]{localImg, uploadResult, listener}, this, redirectPatch, false, 3732)) {
            return (boolean) PatchProxy.accessDispatch(new Object[]{localImg, uploadResult, listener}, this, redirectPatch, false, 3732);
        } else {
            // Having no images counts as success, so the comment is still sent.
            if (localImg == null || localImg.isEmpty()) {
                return true;
            }
            if (uploader == null) {
                uploader = new Uploader();
            }

            // A single-element array lets the anonymous listener change the flag. It starts true,
            // and only onError sets it to false.
            final boolean[] uploadSuccess = {true};
            for (int i = 0; i < localImg.size(); i++) {
                final int index = i;
                uploader.upload("bbforum", localImg.get(i), new UploadListener() {
                    public static ChangeQuickRedirect redirectPatch;

                    @Override
                    public void onSuccess(UploadResult result) {
                        if (redirectPatch != null && PatchProxy.isSupport(new Object[]{result}, this, redirectPatch, false, 3724)) {
                            PatchProxy.accessDispatchVoid(new Object[]{result}, this, redirectPatch, false, 3724);
                        } else {
                            // URLs are appended in the order the success callbacks arrive, into
                            // the list that the caller passes to the request.
                            uploadResult.add(result.mShortUrl);
                        }
                    }

                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onFinish() {
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        uploadSuccess[0] = false;
                    }

                    @Override
                    public void onProgress(float progress) {
                        if (redirectPatch != null && PatchProxy.isSupport(new Object[]{new Float(progress)}, this, redirectPatch, false, 3723)) {
                            PatchProxy.accessDispatchVoid(new Object[]{new Float(progress)}, this, redirectPatch, false, 3723);
                        } else {
                            if (listener != null) {
                                // 图片上传占总进度的80%
                                int intProgress = (int) ((index + progress) * 80 / localImg.size());
                                Log.e("intProgress", "---- : " + intProgress);
                                listener.onProgress(intProgress);
                            }
                        }
                    }
                });
                // The flag is checked after each upload call, so a failure stops the loop only if
                // onError ran before upload returned. Later images are then not sent, and the URLs
                // gathered so far go unused because the request is skipped.
                if (!uploadSuccess[0]) {
                    return uploadSuccess[0];
                }
            }
            return uploadSuccess[0];
        }
    }

    /**
     * Receives the int percent computed in the upload listener's onProgress; doInBackground
     * forwards it to publishProgress.
     */
    public interface UploadProgressListener {
        void onProgress(int progress);
    }

}
