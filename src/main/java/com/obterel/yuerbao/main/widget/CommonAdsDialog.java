/*
 * Shows an advertisement as a dialog fragment: an image loaded from a URL, with a close icon above
 * it. newInstance stores the image and target URLs as fragment arguments, onCreateView reads them
 * back to build the view tree in code, and onStart resizes the dialog window. Tapping the ad area
 * opens the target URL through HybridNavigator and dismisses the dialog, while the close icon only
 * dismisses it.
 */
package com.obterel.yuerbao.main.widget;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.obterel.yuerbao.hybrid.HybridNavigator;
import com.obterel.yuerbao.main.R.MainDrawableRes;
import com.obterel.yuerbao.main.R.MainStyleRes;
import com.valsaro.android.base.fragment.BaseDialogFragment;
import com.valsaro.android.utils.AppContextHolder;
import com.valsaro.android.utils.DisplayUtils;
import com.valsaro.minebex.imageloader.ImageLoader;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

public class CommonAdsDialog extends BaseDialogFragment {
    public static ChangeQuickRedirect changeQuickRedirect;

    public static CommonAdsDialog newInstance(String str, String str2) {
        // If PatchProxy reports support for index 5348 via changeQuickRedirect, the dispatched
        // result is returned instead of a new dialog; every method here follows the same pattern
        // with its own index.
        if (PatchProxy.isSupport(new Object[]{str, str2}, null, changeQuickRedirect, true, 5348, new Class[]{String.class, String.class}, CommonAdsDialog.class)) {
            return (CommonAdsDialog) PatchProxy.accessDispatch(new Object[]{str, str2}, null, changeQuickRedirect, true, 5348, new Class[]{String.class, String.class}, CommonAdsDialog.class);
        }
        CommonAdsDialog commonAdsDialog = new CommonAdsDialog();
        // Style 1 is DialogFragment.STYLE_NO_TITLE. str is the image URL and str2 the link opened
        // on tap, and the keys written below must match the ones read in onCreateView.
        commonAdsDialog.setStyle(1, MainStyleRes.AppTheme_NoActionBar_Dialog);
        Bundle bundle = new Bundle();
        bundle.putString("img_url", str);
        bundle.putString("target_url", str2);
        commonAdsDialog.setArguments(bundle);
        return commonAdsDialog;
    }

    @Override
    public void onStart() {
        if (PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 5349, new Class[0], Void.TYPE)) {
            PatchProxy.accessDispatch(new Object[0], this, changeQuickRedirect, false, 5349, new Class[0], Void.TYPE);
            return;
        }
        super.onStart();
        // getDialog can return null, and then the window is left unchanged.
        if (getDialog() != null) {
            Window window = getDialog().getWindow();
            WindowManager.LayoutParams attributes = window.getAttributes();
            // The width is 80% of the screen and the height is the full screen height. On a 1080
            // px wide screen the window is 864 px wide, so a touch outside it can only land in a
            // 108 px strip on either side, and setCanceledOnTouchOutside turns such a touch into a
            // cancel.
            attributes.width = (int) (((double) AppContextHolder.getScreenWidth(getContext())) * 0.8d);
            attributes.height = AppContextHolder.getScreenHeight(getContext());
            attributes.dimAmount = 0.8f;
            // Gravity 17 is CENTER, and flag 2 is FLAG_DIM_BEHIND, which makes dimAmount take
            // effect.
            attributes.gravity = 17;
            attributes.flags |= 2;
            window.setAttributes(attributes);
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        if (PatchProxy.isSupport(new Object[]{layoutInflater, viewGroup, bundle}, this, changeQuickRedirect, false, 5350, new Class[]{LayoutInflater.class, ViewGroup.class, Bundle.class}, View.class)) {
            return (View) PatchProxy.accessDispatch(new Object[]{layoutInflater, viewGroup, bundle}, this, changeQuickRedirect, false, 5350, new Class[]{LayoutInflater.class, ViewGroup.class, Bundle.class}, View.class);
        }
        // Feature 1 is Window.FEATURE_NO_TITLE.
        getDialog().requestWindowFeature(1);
        getDialog().setCanceledOnTouchOutside(true);
        String string = getArguments().getString("img_url");
        // Declared final so the click listener below can capture it.
        final String string2 = getArguments().getString("target_url");
        FrameLayout frameLayout = new FrameLayout(getContext());
        frameLayout.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
        // The root frame fills the window and receives any tap that no child consumes; such a tap
        // opens the target URL and then dismisses the dialog.
        frameLayout.setOnClickListener(new View.OnClickListener() {
            public static ChangeQuickRedirect changeQuickRedirect;

            @Override
            public void onClick(View view) {
                if (PatchProxy.isSupport(new Object[]{view}, this, changeQuickRedirect, false, 5346, new Class[]{View.class}, Void.TYPE)) {
                    PatchProxy.accessDispatch(new Object[]{view}, this, changeQuickRedirect, false, 5346, new Class[]{View.class}, Void.TYPE);
                    return;
                }
                HybridNavigator.open(string2, CommonAdsDialog.this.getContext());
                CommonAdsDialog.this.dismiss();
            }
        });
        LinearLayout linearLayout = new LinearLayout(getContext());
        linearLayout.setOrientation(1);
        ImageView imageView = new ImageView(getContext());
        imageView.setImageResource(MainDrawableRes.shequ_ic_x);
        int dp = DisplayUtils.dp(6);
        // Padding only the left and top enlarges the icon's tap area without moving its right
        // edge.
        imageView.setPadding(dp, dp, 0, 0);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-2, -2);
        layoutParams.gravity = 5;
        // The close icon consumes its own taps, so closing never triggers the frame's navigation.
        imageView.setOnClickListener(new View.OnClickListener() {
            public static ChangeQuickRedirect changeQuickRedirect;

            @Override
            public void onClick(View view) {
                if (PatchProxy.isSupport(new Object[]{view}, this, changeQuickRedirect, false, 5347, new Class[]{View.class}, Void.TYPE)) {
                    PatchProxy.accessDispatch(new Object[]{view}, this, changeQuickRedirect, false, 5347, new Class[]{View.class}, Void.TYPE);
                } else {
                    CommonAdsDialog.this.dismiss();
                }
            }
        });
        linearLayout.addView(imageView, layoutParams);
        View view = new View(getContext());
        view.setBackgroundColor(-1);
        LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(1, DisplayUtils.dp(20));
        layoutParams2.gravity = 5;
        layoutParams2.rightMargin = DisplayUtils.dp(15);
        linearLayout.addView(view, layoutParams2);
        AdsImageView adsImageView = new AdsImageView(getContext());
        linearLayout.addView(adsImageView, new LinearLayout.LayoutParams(-1, -2));
        // The image loads asynchronously with centerCrop into the full-width view added just
        // above.
        ImageLoader.with(getContext()).load(string).centerCrop().into(adsImageView);
        FrameLayout.LayoutParams layoutParams3 = new FrameLayout.LayoutParams(-1, -2);
        // Gravity 16 is CENTER_VERTICAL, so the column sits at the vertical middle of the
        // full-height window.
        layoutParams3.gravity = 16;
        frameLayout.addView(linearLayout, layoutParams3);
        return frameLayout;
    }
}
