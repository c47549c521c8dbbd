/*
 * Shows a share-code dialog on the current top activity, built from ShareData sent by the server.
 * It fills an image and a title into an inflated layout and wires the first two server buttons to
 * the left and right text views. It records a float_start event with the content and source, then
 * shows the dialog. ClipboardWatcher calls it after a share-code lookup succeeds.
 */
package com.obterel.yuerbao.bbshare;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.minebex.common.analyse.AnalyseAgent;
import com.obterel.yuerbao.hybrid.UrlRouter;
import com.valsaro.android.utils.ActivityHelper;
import com.valsaro.android.yuerbaobase.R;
import com.valsaro.minebex.imageloader.ImageLoader;

import java.util.HashMap;
import java.util.Map;

/**
 * 分享码弹框
 */
public class BbShareDialog {

    /**
     * Returns silently for null data or when no activity is on top, since the layout and the
     * dialog need an activity context.
     */
    public static void showShareDialog(final ShareCodeResponse.ShareData shareBody) {
        if (shareBody == null) {
            return;
        }
        final Activity activity = ActivityHelper.getTopActivity();
        if (activity == null) {
            return;
        }
        View customView = LayoutInflater.from(activity).inflate(R.layout.dialog_bb_share_code, null);
        ImageView imageView = (ImageView) customView.findViewById(R.id.iv_product);
        TextView tvTitle = (TextView) customView.findViewById(R.id.tv_title);
        TextView tvLeft = (TextView) customView.findViewById(R.id.btn_left);
        TextView tvRight = (TextView) customView.findViewById(R.id.btn_right);
        ImageLoader.with(activity).load(shareBody.imgUrl).applyDefaults().into(imageView);
        tvTitle.setText(shareBody.title);
        MaterialDialog.Builder builder = new MaterialDialog.Builder(activity);
        builder.customView(customView, false);
        final MaterialDialog dialog = builder.build();
        // Clearing the window background leaves only the custom layout's own background visible.
        dialog.getWindow().setBackgroundDrawable(null);

        // Only indexes 0 and 1 are used. Extra buttons are ignored, and a missing one leaves its
        // view with the layout's own text and no click handler.
        if (shareBody.buttons != null) {
            for (int i = 0; i < shareBody.buttons.size(); i++) {
                final ShareCodeResponse.ShareButton button = shareBody.buttons.get(i);
                if (i == 0) {
                    tvLeft.setText(button.name);
                    // The left button only closes the dialog and records a click.
                    tvLeft.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                            AnalyseAgent.peekInstance().simpleEventClick("");
                        }
                    });
                }
                if (i == 1) {
                    tvRight.setText(button.name);
                    // The right button opens its target through UrlRouter when the target is
                    // non-empty, then records a click and closes the dialog; an empty target just
                    // closes it.
                    tvRight.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (!TextUtils.isEmpty(button.target)) {
                                UrlRouter.openUrl(button.target, activity);
                            }
                            AnalyseAgent.peekInstance().simpleEventClick("");
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                        }
                    });
                }
            }
        }
        // Logged each time the dialog is built and shown, not per button click.
        Map<String, Object> argsMap = new HashMap<String, Object>();
        argsMap.put("content", shareBody.content);
        argsMap.put("source", shareBody.source);
        argsMap.put("e_name", "");
        AnalyseAgent.peekInstance().trackEvent("float_start", argsMap);
        dialog.show();
    }
}
