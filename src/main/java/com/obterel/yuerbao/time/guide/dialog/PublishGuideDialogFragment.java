/*
 * Full-screen dimmed guide whose publish button runs a one-shot action handed over through a
 * static field, then closes. UserGuideManager sets that field just before queuing this dialog;
 * subclasses reuse the window setup with other layouts.
 */
package com.obterel.yuerbao.time.guide.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.obterel.yuerbao.tool.ToolResources.IdRes;
import com.obterel.yuerbao.tool.ToolResources.LayoutRes;
import com.obterel.yuerbao.tool.ToolResources.StyleRes;
import com.valsaro.android.utils.ScreenUtils;

public class PublishGuideDialogFragment extends UserGuideDialogFragment {

    /**
     * Shared by all instances; cleared after one run, and left set if the dialog closes any other
     * way.
     */
    public static Runnable publishCallback;

    public PublishGuideDialogFragment() {
        setStyle(1, StyleRes.AppTheme_NoActionBar_Dialog);
    }

    /**
     * Sizes the window to the whole screen and dims what lies behind it to 0.8, where 0 is no
     * dimming and 1 fully dark.
     */
    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = getDialog().getWindow();
            WindowManager.LayoutParams windowParams = window.getAttributes();

            windowParams.width = ScreenUtils.getScreenWidth();
            windowParams.height = ScreenUtils.getScreenHeight();
            windowParams.dimAmount = 0.8f;
            windowParams.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;

            window.setAttributes(windowParams);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(LayoutRes.time_publish_guide_layout, container, false);
        root.findViewById(IdRes.publish).setOnClickListener( (e) -> {
            if (publishCallback != null) {
                publishCallback.run();
                publishCallback = null;
            }
            dismiss();
        });

        return root;
    }

}
