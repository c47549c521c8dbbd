/*
 * Dialog announcing a new follower: it fills name, an HTML hint, the button label and a
 * circle-cropped avatar from its arguments. Its button opens the target URL through UrlRouter when
 * one is given, then closes the dialog. The window is 77% of the screen width and wraps its
 * height.
 */
package com.obterel.yuerbao.time.guide.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.obterel.yuerbao.hybrid.UrlRouter;
import com.obterel.yuerbao.tool.ToolResources.IdRes;
import com.obterel.yuerbao.tool.ToolResources.LayoutRes;
import com.obterel.yuerbao.tool.ToolResources.StyleRes;
import com.valsaro.android.utils.AndroidUtils;
import com.valsaro.minebex.imageloader.ImageLoader;

public class TimeNewFollowerDialog extends UserGuideDialogFragment {

    public TimeNewFollowerDialog() {
        setStyle(1, StyleRes.AppTheme_NoActionBar_Dialog);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = getDialog().getWindow();
            WindowManager.LayoutParams windowParams = window.getAttributes();
            // Example: on a screen 1080 px wide, 1080 × 0.77 = 831.6, which the cast cuts to 831
            // px.
            windowParams.width = (int) (AndroidUtils.getScreenWidth(getContext()) * 0.77f);
            windowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            windowParams.dimAmount = 0.8f;
            windowParams.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            window.setAttributes(windowParams);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // An outside tap does not close the dialog; the close icon is wired before the arguments
        // are read, so it works even without them.
        getDialog().setCanceledOnTouchOutside(false);
        View v = inflater.inflate(LayoutRes.time_dialog_new_follower, container);
        v.findViewById(IdRes.iv_new_follower_dialog_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        TextView nameTV = (TextView) v.findViewById(IdRes.tv_new_follower_dialog_baby_name);
        TextView hintTV = (TextView) v.findViewById(IdRes.tv_new_follower_dialog_hint);
        ImageView avatarIV = (ImageView) v.findViewById(IdRes.iv_new_follower_dialog_avatar);
        Button targetBtn = (Button) v.findViewById(IdRes.btn_new_follower_dialog_target);

        final Bundle arguments = getArguments();
        // Without arguments the views keep their layout defaults and the target button gets no
        // listener.
        if (arguments != null) {
            nameTV.setText(arguments.getString("name"));

            String hint = arguments.getString("hint");
            // An empty hint leaves the layout's text as it is instead of parsing an empty HTML
            // string.
            if (!TextUtils.isEmpty(hint)) {
                hintTV.setText(Html.fromHtml(hint));
            }

            targetBtn.setText(arguments.getString("button_content"));
            ImageLoader.with(this).load(arguments.getString("avatar")).circle().into(avatarIV);

            // Read once when the view is built and captured as final for the click listener.
            final String targetUrl = arguments.getString("target_url");
            targetBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog closes on click whether or not there is a URL to open.
                    if (!TextUtils.isEmpty(targetUrl)) {
                        UrlRouter.openUrl(targetUrl, getActivity());
                    }
                    dismiss();
                }
            });
        }

        return v;
    }
}
