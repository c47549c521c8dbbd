/*
 * Guide overlay showing one image pinned to the bottom-right corner, 55 dp above the bottom edge.
 * It appears in a window that fills its parent, with the area behind dimmed at 0.8. A tap anywhere
 * on the layout first reads r(), then calls a(), then posts a task that calls
 * MomentPostHelper.startPost with that fragment. startPost runs only when r() returned non-null
 * and fragment.s() is true when the task runs. onDismiss only passes the call to the superclass.
 */
package com.obterel.yuerbao.tool.time.guide.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.obterel.yuerbao.tool.R;
import com.obterel.yuerbao.tool.time.post.helper.MomentPostHelper;
import com.valsaro.android.nuwa.Hack;
import com.valsaro.android.utils.DensityUtils;

/**
 * 发布教程弹窗
 */
public class TimePostGuideDialog extends UserGuideDialogFragment {

    public TimePostGuideDialog() {
        setStyle(1, R.style.AppTheme_NoActionBar_Dialog);
        if (Boolean.FALSE) {
            System.out.println(Hack.class);
        }
    }

    @Override
    public void K_() {
        super.K_();
        if (G_() != null) {
            Window window = G_().getWindow();
            WindowManager.LayoutParams params = window.getAttributes();
            // MATCH_PARENT for both sizes makes the window fill its parent. The same dim setup as
            // in the invite guide follows.
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            params.dimAmount = .8f;
            params.flags 
|= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            window.setAttributes(params);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        G_().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A tap outside the window's content area is set to cancel the window, just as in the
        // invite guide.
        G_().setCanceledOnTouchOutside(true);
        FrameLayout frameLayout = new FrameLayout(m());
        frameLayout.setLayoutParams(new 
ViewGroup.LayoutParams(ViewGroup.LayoutParams
                .MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        frameLayout.setOnClickListener(new 
View.OnClickListener() {
            {
                if (Boolean.FALSE) {
                    System.out.println(Hack.class);
                }
            }

            @Override
            public void onClick(View v) {
                // r() is read before a() runs, so this local reference is kept whatever a()
                // changes afterwards.
                final Fragment fragment = r();
                a();
                if (fragment != null) {
                    // Posting defers startPost until the current click handling and a() have both
                    // finished. fragment.s() is checked only then, and startPost is skipped when
                    // that check fails.
                    new Handler().post(new Runnable() {
                        {
                            if (Boolean.FALSE) {
                                System.out.println(Hack.class);
                            }
                        }

                        @Override
                        public void run() {
                            if (fragment.s()) {
                                
                                MomentPostHelper.startPost(fragment);
                            }
                        }
                    });
                }
            }
        });
        ImageView imageView = new ImageView(m());
        imageView.setImageResource(R.drawable.social_img_sent_guide);
        FrameLayout.LayoutParams layoutParams = new 
FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // RIGHT|BOTTOM gravity plus a 55 dp bottom margin holds the image, at its intrinsic size,
        // in the lower-right corner.
        layoutParams.gravity = Gravity.RIGHT | Gravity.BOTTOM;
        layoutParams.bottomMargin = DensityUtils.dp2px(55);
        frameLayout.addView(imageView, layoutParams);
        return frameLayout;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }
}
