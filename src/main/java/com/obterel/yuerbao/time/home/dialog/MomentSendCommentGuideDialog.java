/*
 * Builds a full-width guide overlay anchored to the bottom of the screen, sized in onResume to fit
 * below the status bar. onCreateView wires the two tap handlers. The listener from
 * setOnInputClickListener is read only at tap time, so it can be set before or after the dialog is
 * shown.
 */
package com.obterel.yuerbao.time.home.dialog;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.obterel.yuerbao.time.guide.dialog.UserGuideDialogFragment;
import com.obterel.yuerbao.tool.ToolResources;
import com.valsaro.android.utils.ScreenUtils;

/**
 * Guide overlay for the comment input. A tap on the input forwards to the listener and then runs
 * dismiss(); a tap anywhere else only runs dismiss().
 */
public class MomentSendCommentGuideDialog extends UserGuideDialogFragment {

    public MomentSendCommentGuideDialog() {
        setStyle(DialogFragment.STYLE_NO_TITLE, ToolResources.StyleRes.AppTheme_NoActionBar_Dialog);
    }

    public static MomentSendCommentGuideDialog newInstance() {
        return new MomentSendCommentGuideDialog();
    }

    /**
     * This can stay null, in which case a tap on the input only dismisses.
     */
    private OnInputClickListener inputClickListener;

    @Override
    public void onResume() {
        super.onResume();
        if (getDialog() != null) {
            Window window = getDialog().getWindow();
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = ScreenUtils.getScreenWidth();
            // The height is the screen height minus the status bar, for example 1920 − 63 = 1857
            // px. With BOTTOM gravity the overlay then ends just under the status bar.
            params.height = ScreenUtils.getScreenHeight() - ScreenUtils.getStatusBarHeight(getActivity());
            params.gravity = Gravity.BOTTOM;
            params.dimAmount = 0.6f;
            window.setAttributes(params);
            // This runs on every resume, which keeps the overlay closable with the back key.
            getDialog().setCancelable(true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(ToolResources.LayoutRes.time_moment_detail_send_comment_guide_dialog, container);
        view.findViewById(ToolResources.IdRes.v_input_comment).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (inputClickListener != null) {
                    // The listener runs before dismiss(), while the dialog is still attached.
                    inputClickListener.onInputClick();

                }
                dismiss();


            }
        });
        // Taps outside v_input_comment reach this root listener, because the input view consumes
        // its own clicks.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return view;
    }

    public interface OnInputClickListener {
        void onInputClick();
    }

    public void setOnInputClickListener(OnInputClickListener listener) {
        inputClickListener = listener;
    }
}
