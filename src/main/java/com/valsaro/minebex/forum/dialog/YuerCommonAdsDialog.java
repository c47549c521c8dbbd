/*
 * Ad popup dialog fragment: newInstance copies an AdItem's image, target, title and two ids into
 * arguments, onCreateView reads them back to show the image and wire clicks, and onStart sizes and
 * dims the window once the dialog exists. Tapping the content reports an ad click when both ids
 * are non-zero, opens the target through UrlRouter and dismisses; the close icon only dismisses.
 */
package com.valsaro.minebex.forum.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.obterel.yuerbao.hybrid.UrlRouter;
import com.valsaro.android.ad.AdItem;
import com.valsaro.android.analyse.AnalyseManager;
import com.valsaro.android.base.fragment.BaseDialogFragment;
import com.valsaro.android.utils.AndroidUtils;
import com.valsaro.minebex.forum.R;
import com.valsaro.minebex.imageloader.ImageLoader;
import com.valsaro.android.utils.ScreenUtils;

/**
 * 页面广告弹窗
 */

public class YuerCommonAdsDialog extends BaseDialogFragment {


    public static YuerCommonAdsDialog newInstance(AdItem adItem) {
        YuerCommonAdsDialog yuerCommonAdsDialog = new YuerCommonAdsDialog();
        // No-title style with the app's dialog theme is fixed here, before the dialog is created.
        yuerCommonAdsDialog.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.AppTheme_NoActionBar_Dialog);
        Bundle bundle = new Bundle();
        bundle.putString("img_url",adItem.img);
        bundle.putString("target_url",adItem.target);
        bundle.putString("ads_title",adItem.title);
        bundle.putInt("ads_rid",adItem.rid);
        bundle.putInt("ads_sid",adItem.sid);
        yuerCommonAdsDialog.setArguments(bundle);
        return yuerCommonAdsDialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart can run without a dialog, for example when showsDialog is false, so window setup
        // is skipped then.
        if(getDialog()==null){
            return;
        }
        Context context = getContext();
        Dialog dialog = getDialog();
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // Width is 86.5% of the screen width, e.g. 1080 px gives (int) 934.2 = 934 px; height
        // spans the full screen height.
        lp.width = (int) (ScreenUtils.getScreenWidth() * 0.865);
        lp.height = ScreenUtils.getScreenHeight();
        lp.dimAmount = 0.6f;
        lp.gravity = Gravity.CENTER;
        // FLAG_DIM_BEHIND is needed for the 0.6 dimAmount to darken what lies behind.
        lp.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes(lp);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        // The title feature is requested here, before the content view is attached, which
        // requestWindowFeature requires.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCanceledOnTouchOutside(true);
        // Relies on the arguments set by newInstance being present.
        Bundle arguments = getArguments();
        String imgUrl = arguments.getString("img_url");
        String targetUrl = arguments.getString("target_url");
        String adsTitle = arguments.getString("ads_title");
        int adsRid = arguments.getInt("ads_rid");
        int adsSid = arguments.getInt("ads_sid");
        Context context = getContext();
        View v = inflater.inflate(R.layout.yuer_home_ads_dialog,container,false);
        v.setOnClickListener(v1 -> {
            // A zero rid or sid, which is also what getInt returns for a missing key, skips
            // analytics but still opens the target.
            if (adsRid != 0 && adsSid != 0) {
                android.support.v4.util.ArrayMap<String, Object> map = new android.support.v4.util.ArrayMap<>();
                map.put("target", targetUrl);
                map.put("title", adsTitle);
                map.put("rid", adsRid);
                map.put("sid", adsSid);
                // The click is attributed to the parent fragment when this dialog is nested in
                // one, otherwise to the context.
                Fragment fragment = getParentFragment();
                if (fragment != null) {
                    AnalyseManager.getInstance().onAdClick(fragment, null, map);
                } else {
                    AnalyseManager.getInstance().onAdClick(context, null, map);
                }
            }
            UrlRouter.openUrl(targetUrl,context);
            dismiss();
        });
        // The close icon takes its own click, so tapping it dismisses without opening the target
        // or reporting.
        v.findViewById(R.id.iv_close).setOnClickListener(v2 -> {
            dismiss();
        });
        ImageView ivAds = (ImageView) v.findViewById(R.id.iv_ads);
        // Loads the ad image asynchronously into iv_ads using the loader's default options.
        ImageLoader.with(context).load(imgUrl).applyDefaultOptions().into(ivAds);
        return v;
    }
}
