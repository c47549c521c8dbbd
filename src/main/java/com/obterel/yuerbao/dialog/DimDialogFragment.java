/*
 * Dialog fragment that sizes its window from dialogWidth and dialogHeight and dims what lies
 * behind it. Both sizes default to the full screen, and subclasses can change them or override
 * getDimAmount.
 */
package com.obterel.yuerbao.dialog;

import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.valsaro.android.base.fragment.BaseDialogFragment;
import com.valsaro.android.utils.ScreenUtils;
import com.valsaro.android.yuerbaobase.R;

public class DimDialogFragment extends BaseDialogFragment {

    protected int dialogWidth;
    protected int dialogHeight;

    public DimDialogFragment() {
        setStyle(1, R.style.AppTheme_NoActionBar_Dialog);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() != null) {
            Window window = getDialog().getWindow();
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = dialogWidth;
            params.height = dialogHeight;
            params.dimAmount = getDimAmount();
            // The dim amount only takes effect with FLAG_DIM_BEHIND set, so the flag is added on
            // top of the window's existing flags.
            params.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            window.setAttributes(params);
        }
    }

    protected float getDimAmount() {
        return 0.6f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The sizes are set before super.onCreate, so a subclass that assigns them after calling
        // super.onCreate replaces the full-screen defaults.
        dialogWidth = ScreenUtils.getScreenWidth();
        dialogHeight = ScreenUtils.getScreenHeight();
        super.onCreate(savedInstanceState);
    }
}
