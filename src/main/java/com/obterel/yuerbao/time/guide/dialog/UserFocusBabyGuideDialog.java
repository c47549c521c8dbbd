/*
 * Full-screen dimmed guide that shows a baby's avatar and name over a guide image. Tapping the
 * image makes the baby passed as bid the current baby and closes the dialog.
 */
package com.obterel.yuerbao.time.guide.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.obterel.yuerbao.babymanager.BabyManager;
import com.obterel.yuerbao.tool.ToolResources.Drawable2;
import com.obterel.yuerbao.tool.ToolResources.IdRes;
import com.obterel.yuerbao.tool.ToolResources.LayoutRes;
import com.obterel.yuerbao.tool.ToolResources.StyleRes;
import com.valsaro.android.utils.ScreenUtils;
import com.valsaro.minebex.imageloader.ImageLoader;

public class UserFocusBabyGuideDialog extends UserGuideDialogFragment {
    public UserFocusBabyGuideDialog() {
        setStyle(1, StyleRes.AppTheme_NoActionBar_Dialog);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = getDialog().getWindow();
            WindowManager.LayoutParams windowParams = window.getAttributes();

            // The window covers the full screen size, with everything behind it dimmed to 0.8.
            windowParams.width = ScreenUtils.getScreenWidth();
            windowParams.height = ScreenUtils.getScreenHeight();
            windowParams.dimAmount = 0.8f;
            windowParams.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;

            window.setAttributes(windowParams);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(LayoutRes.user_focus_baby_guide, container, false);
        // Assumes getArguments() is non-null; the focus-baby step in UserGuideManager always
        // supplies a bundle with avatar, name and bid.
        Bundle bundle = getArguments();
        String avatarUrl = bundle.getString("avatar");
        String name = bundle.getString("name");
        // A missing bid reads as 0, and that 0 would then be passed to selectBaby.
        final long bid = bundle.getLong("bid", 0);

        ImageView avatarIv = (ImageView) root.findViewById(IdRes.iv_baby_avatar);
        // The avatar is circle-cropped with animation off, so it appears at once.
        ImageLoader.with(this).load(avatarUrl).circle().dontAnimate().into(avatarIv);

        TextView nameTv = (TextView) root.findViewById(IdRes.tv_baby_name);
        nameTv.setText(name);

        ImageView guideImgIv = (ImageView) root.findViewById(IdRes.iv_gudie_img);
        guideImgIv.setImageResource(Drawable2.user_focus_baby_guide_img);

        // Only the guide image calls dismiss; no other view here closes the dialog.
        guideImgIv.setOnClickListener(v -> {
            BabyManager.getInstance().selectBaby(bid);
            dismiss();
        });
        return root;
    }


}
