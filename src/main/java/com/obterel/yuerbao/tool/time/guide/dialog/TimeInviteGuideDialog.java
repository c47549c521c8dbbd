/*
 * Guide overlay built entirely in code: a FrameLayout holding one guide image, with the window
 * behind dimmed at 0.8. K_ runs the superclass step first and then sizes the window of G_() to the
 * screen in pixels. onCreateView builds the views and makes a tap anywhere on the layout open the
 * fans-club page for the current baby. The page gets manager=1 only when that baby has the
 * can_invite permission. Only in that case is a() called on this dialog half a second later, and
 * only if s() is still true then.
 */
package com.obterel.yuerbao.tool.time.guide.dialog;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.obterel.yuerbao.babymanager.BabyManager;
import com.obterel.yuerbao.hybrid.HybridUtils;
import com.obterel.yuerbao.tool.R;
import com.valsaro.android.nuwa.Hack;
import com.valsaro.android.utils.AppUtils;
import com.valsaro.android.utils.DensityUtils;

/**
 * 时光邀请引导弹窗
 */
public class TimeInviteGuideDialog extends UserGuideDialogFragment {

    public TimeInviteGuideDialog() {
        super();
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
            // Width and height come from the measured screen size in pixels rather than
            // MATCH_PARENT, so they match the fixed layout height set in onCreateView.
            params.width = AppUtils.getScreenWidth(m());
            params.height = AppUtils.getScreenHeight(m());
            params.dimAmount = .8f;
            // FLAG_DIM_BEHIND is OR-ed in so the window's existing flags are kept. Without this
            // flag, the dimAmount of 0.8 set above has no effect.
            params.flags 
|= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            window.setAttributes(params);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // requestWindowFeature has to be called before any content is added, which is why it comes
        // first in onCreateView.
        G_().requestWindowFeature(Window.FEATURE_NO_TITLE);
        G_().setCanceledOnTouchOutside(true);
        FrameLayout frameLayout = new FrameLayout(m());
        // The layout height is the screen height in pixels, the same value K_ gives the window
        // height.
        frameLayout.setLayoutParams(new 
ViewGroup.LayoutParams(ViewGroup.LayoutParams
                .MATCH_PARENT, AppUtils.getScreenHeight(m())));
        frameLayout.setOnClickListener(new 
View.OnClickListener() {
            {
                if (Boolean.FALSE) {
                    System.out.println(Hack.class);
                }
            }

            @Override
            public void onClick(View v) {
                // Without can_invite the page opens with manager=0 and nothing else happens. With
                // it, the page opens with manager=1 and a() is scheduled.
                if (!BabyManager
                        .getInstance().getCurrentBaby().hasPermission("can_invite")) {
                    HybridUtils.openUrl
                            ("http://m.example-app.example/fans-club/index.html?bid=" + BabyManager.getInstance().getCurrentBaby().babyId + 
                             "&manager=0", n());
                } else {
                    HybridUtils.openUrl
                            ("http://m.example-app.example/fans-club/index.html?bid=" + BabyManager.getInstance().getCurrentBaby().babyId + 
                             "&manager=1", n());
                    // The task runs 500 ms later on a Handler for the calling thread. s() is
                    // checked again at that moment, because state can change during the delay, and
                    // a() is skipped when the check fails.
                    new Handler().postDelayed(new Runnable() {
                        {
                            if (Boolean.FALSE) {
                                System.out.println(Hack.class);
                            }
                        }

                        @Override
                        public void run() {
                            if (TimeInviteGuideDialog.this.
                                    s()) {
                                
                                TimeInviteGuideDialog.this
                                        .a();
                            }
                        }
                    }, 500);
                }
            }
        });
        ImageView imageView = new ImageView(m());
        imageView.setId(R.id.time_iv_invite_guide);
        // 122 dp of top padding pushes the image down. In the layout params, -1 and -2 are
        // MATCH_PARENT and WRAP_CONTENT, so the image spans the full width and keeps its own
        // height.
        imageView.setPadding(0, DensityUtils.dp2px(122), 0, 0);
        imageView.setImageResource(R.drawable.shequ_img_invite_guide);
        frameLayout.addView(imageView, new FrameLayout.LayoutParams(-1, -2));
        return frameLayout;
    }
}
