/*
 * Bottom dialog offering the post types: normal post, help question, recipe and short video, plus
 * a close button. Each button logs an analytics event, then opens its screen and dismisses the
 * dialog. The video button does not dismiss directly: it starts PostPermissionHelper's storage
 * permission flow, and the outcome arrives through sendVideoPost, showVideoPermissionRationale,
 * onVideoPermissionDenied or onVideoPermissionNeverAsk. onRequestPermissionsResult hands the
 * system result back to that helper. onStart stretches the dialog to the full screen width at the
 * bottom.
 */
package com.valsaro.minebex.forum.home.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.obterel.yuerbao.utils.PermissionDialogHelper;
import com.obterel.yuerbao.video.post.ShortVideoPostHelper;
import com.valsaro.android.analyse.AnalyseManager;
import com.valsaro.android.base.fragment.BaseDialogFragment;
import com.valsaro.android.base.fragment.BaseFragment;
import com.valsaro.android.utils.ScreenUtils;
import com.valsaro.minebex.forum.R;
import com.valsaro.minebex.forum.sendpost.activity.ForumAskQuestionActivity;
import com.valsaro.minebex.forum.sendpost.activity.ForumRecipeEditPostActivity;
import com.valsaro.minebex.forum.utils.ForumNavigator;

import java.util.HashMap;
import java.util.Map;

import permissions.dispatcher.PermissionRequest;

public class ForumPostDialogFragment extends BaseDialogFragment {


    public static ForumPostDialogFragment newInstance() {
        final ForumPostDialogFragment fragment = new ForumPostDialogFragment();
        // Sets a no-title style with the dialog_dim theme before the dialog is created.
        fragment.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.dialog_dim);
        return fragment;
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Buttons are told apart by view id; all five buttons share this one listener.
            int id = v.getId();
            if (id == R.id.iv_close_dialog) {
                trackClick("社区首页-发布关闭按钮");
                dismiss();
            } else if (id == R.id.iv_forum_send_video) {
                trackClick("育儿-小视频发布按钮");
                // The video path goes through the storage permission flow. dismiss() is then called from
                // sendVideoPost() or the denial callbacks, not here.
                PostPermissionHelper.requestStoragePermissions(ForumPostDialogFragment.this);
            } else {
                // The same empty map is passed as the extra data for each post-type event.
                Map<String, String> map = new HashMap<>();
                if (id == R.id.iv_forum_send_post) {
                    ForumNavigator.openCreatePost(getActivity());
                    trackEvent("社区首页-发布普通帖", map);
                } else if (id == R.id.iv_forum_ask) {
                    // The question and recipe screens open only after checkLogin returns true. The
                    // event is logged and the dialog dismissed either way.
                    if (ForumNavigator.checkLogin(getActivity())) {
                        Intent intent = new Intent(getActivity(), ForumAskQuestionActivity.class);
                        ForumNavigator.startActivity(getActivity(), intent);
                    }
                    trackEvent("社区首页-发布求助帖", map);

                } else if (id == R.id.iv_forum_send_recipe) {
                    if (ForumNavigator.checkLogin(getActivity())) {
                        Intent intent = new Intent(getActivity(), ForumRecipeEditPostActivity.class);
                        intent.putExtra("group_id", "");
                        ForumNavigator.startActivity(getActivity(), intent);
                    }
                    trackEvent("社区首页-发布食谱", map);
                }
                // Dismisses after every branch except the close and video buttons.
                dismiss();
            }
        }
    };


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.forum_frag_post_dialog, container, false);
        bindClickListeners(view);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The window is changed only when getDialog() is non-null: full screen width, wrapped
        // height, bottom gravity.
        if (getDialog() != null) {
            // Changes the existing window attributes and sets them back; width comes from
            // ScreenUtils and height follows the content.
            WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
            params.width = ScreenUtils.getScreenWidth();
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            params.gravity = Gravity.BOTTOM;
            getDialog().getWindow().setAttributes(params);
        }
    }

    // 绑定点击事件
    private void bindClickListeners(View view) {
        view.findViewById(R.id.iv_forum_send_post).setOnClickListener(clickListener);
        view.findViewById(R.id.iv_forum_ask).setOnClickListener(clickListener);
        view.findViewById(R.id.iv_forum_send_recipe).setOnClickListener(clickListener);
        view.findViewById(R.id.iv_forum_send_video).setOnClickListener(clickListener);
        view.findViewById(R.id.iv_close_dialog).setOnClickListener(clickListener);
    }

    private void trackClick(String event) {
        // Events logged through this method carry a null map instead of extra data.
        trackEvent(event, null);
    }

    private void trackEvent(String event, Map<String, String> map) {
        AnalyseManager.getInstance().onEvent(event, map);
    }

    public void sendVideoPost() {
        // Publishing needs a BaseFragment parent. dismiss() runs either way.
        if (getParentFragment() instanceof BaseFragment) {
            // The parent fragment is passed to the publisher; nothing is published when there is
            // no BaseFragment parent.
            ShortVideoPostHelper.publish(null, (BaseFragment) getParentFragment());
        }
        dismiss();
    }

    void showVideoPermissionRationale(final PermissionRequest request) {
        new MaterialDialog.Builder(getActivity())
                .content(R.string.string_permission_shortvideo_rationale)
                .positiveText(R.string.button_allow)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        // The request proceeds only while the fragment is still attached to an
                        // activity.
                        if (getActivity() != null) {
                            request.proceed();
                        }
                    }
                })
                .negativeText(R.string.button_deny)
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        // Cancelling hands the decision back to the permission request instead of
                        // asking the system.
                        request.cancel();

                    }
                })
                .show();
    }

    void onVideoPermissionDenied() {
        // Explains the denial in a separate dialog, then closes this one.
        PermissionDialogHelper.showPermissionDialog(getActivity(), R.string.string_permission_shortvideo_denied);
        dismiss();
    }

    void onVideoPermissionNeverAsk() {
        // Same as onVideoPermissionDenied, but with the text for a permission the user chose never
        // to be asked about again.
        PermissionDialogHelper.showPermissionDialog(getActivity(), R.string.string_permission_shortvideo_never_ask);
        dismiss();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Without this forwarding, the helper would never receive the grant results, and the video
        // flow would stop after the system prompt.
        PostPermissionHelper.handlePermissionResult(this, requestCode, grantResults);
    }
}
