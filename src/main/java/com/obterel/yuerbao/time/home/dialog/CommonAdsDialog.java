/*
 * Shows a promotional image in a dimmed dialog and sends a tap on it to a target URL. newInstance
 * stores both URLs in the arguments, and onCreateView reads them back to load the image and wire
 * the clicks. onStart sizes the window each time the dialog starts. A tap on the content logs an
 * analytics event, opens the URL and then dismisses; the close button only dismisses.
 */
package com.obterel.yuerbao.time.home.dialog;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.obterel.yuerbao.hybrid.UrlRouter;
import com.obterel.yuerbao.time.guide.dialog.UserGuideDialogFragment;
import com.obterel.yuerbao.tool.ToolResources;
import com.valsaro.android.analyse.AnalyseManager;
import com.valsaro.android.utils.ScreenUtils;
import com.valsaro.minebex.imageloader.ImageLoader;

import java.util.HashMap;
import java.util.Map;

public class CommonAdsDialog extends UserGuideDialogFragment {

    /**
     * Use this factory rather than the bare constructor. onCreateView reads both URLs from the
     * arguments, and without this factory getArguments() returns null.
     */
    public static CommonAdsDialog newInstance(String imgUrl, String targetUrl) {
        CommonAdsDialog fragment = new CommonAdsDialog();
        Bundle args = new Bundle();
        args.putString("img_url", imgUrl);
        args.putString("target_url", targetUrl);
        fragment.setArguments(args);
        return fragment;
    }

    public CommonAdsDialog() {
        // The style is set in the constructor so that it is in place before the dialog is created.
        setStyle(DialogFragment.STYLE_NO_TITLE, ToolResources.StyleRes.AppTheme_NoActionBar_Dialog);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() != null) {
            Window window = getDialog().getWindow();
            WindowManager.LayoutParams params = window.getAttributes();
            // The window takes 86.5% of the screen width and the full screen height. On a 1080 px
            // wide screen that is 934 px wide.
            params.width = (int) (ScreenUtils.getScreenWidth() * 0.865);
            params.height = ScreenUtils.getScreenHeight();
            params.dimAmount = 0.6f;
            params.gravity = Gravity.CENTER;
            // dimAmount takes effect only when FLAG_DIM_BEHIND is set.
            params.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            window.setAttributes(params);
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCanceledOnTouchOutside(true);
        final String imgUrl = getArguments().getString("img_url");
        final String targetUrl = getArguments().getString("target_url");
        View root = inflater.inflate(ToolResources.LayoutRes.dialog_home_ads, container, false);
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, String> map = new HashMap<>();
                map.put("url", targetUrl);
                // The router and page keys are added only when the host activity's class name
                // matches that HomeActivity name exactly. Elsewhere the event carries just the
                // URL.
                if (getActivity() != null && TextUtils.equals("com.obterel.yuerbao.main.activity.HomeActivity", getActivity().getClass().getName())) {
                    map.put("router", "yb/tool/index");
                    map.put("page", "时光首页");
                }
                // The event is logged before the URL is opened and before dismiss() runs.
                AnalyseManager.getInstance().onEventWithPage(getActivity(), "首页弹窗点击", map);
                UrlRouter.openUrl(targetUrl, getContext());
                dismiss();
            }
        });
        View close = root.findViewById(ToolResources.IdRes.iv_close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close button handles its own click, so the root's logging and routing do not
                // run for it.
                dismiss();
            }
        });
        ImageView ivAds = (ImageView) root.findViewById(ToolResources.IdRes.iv_ads);
        ImageLoader.with(getContext()).load(imgUrl).applyOptions().into(ivAds);
        return root;
    }
}
