/*
 * Small view and lifecycle checks: showing or hiding text by emptiness, whether an Activity or
 * Fragment can still show UI, whether a request is unfinished, and the action bar height.
 */
package com.obterel.yuerbao.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.valsaro.android.net.BaseApiRequest;
import com.valsaro.android.yuerbaobase.R;

public class ViewHelper {

    /**
     * 根据 text 是否为空来决定显示或隐藏 tv.
     *
     * @return 是否 text 非空
     */
    public static boolean setTextOrHide(TextView tv, String text) {
        if (!TextUtils.isEmpty(text)) {
            tv.setText(text);
            tv.setVisibility(View.VISIBLE);
            return true;
        } else {
            // GONE rather than INVISIBLE, so the view also gives up its layout space.
            tv.setVisibility(View.GONE);
            return false;
        }
    }

    /**
     * Activity 是否是毙Dead。用于判断是否需要展示 UI。
     */
    public static boolean isActivityDead(Activity act) {
        // isDestroyed exists only from API 17, so older devices check null and finishing only.
        return act == null || act.isFinishing() ||
                (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && act.isDestroyed());
    }

    /**
     * Fragment 是否是毙Dead。用于判断是否需要展示 UI。
     */
    public static boolean isFragmentDead(Fragment fragment) {
        // A fragment that is not attached has a null activity and so counts as dead.
        return fragment == null || isActivityDead(fragment.getActivity());
    }

    public static boolean isRequestActive(BaseApiRequest request) {
        return request != null && !request.isFinished();
    }

    /***
     * 获取 Action Bar 的高度
     */
    public static int getActionBarHeight(Context context) {
        int actionBarHeight = 0;
        final TypedValue tv = new TypedValue();
        if (context.getTheme().resolveAttribute(R.attr.actionBarSize, tv, true)) {
            actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, context.getResources()
                    .getDisplayMetrics());
            return actionBarHeight;
        }
        // When the theme lacks actionBarSize, 44dp converted to pixels is returned, e.g. 132 px at
        // density 3.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 44, context
                .getResources().getDisplayMetrics());
    }


}
