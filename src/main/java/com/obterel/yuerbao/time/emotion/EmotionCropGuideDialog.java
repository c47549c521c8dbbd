/*
 * Full-screen dialog that shows one guide image, given as a drawable resource id, and closes when
 * the image or the area outside it is tapped. newInstance stores the id in the arguments under
 * res_id, and onCreateView reads it back to show the image. onResume stretches the window to the
 * screen size over a dimmed backdrop.
 */
package com.obterel.yuerbao.time.emotion;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.obterel.yuerbao.tool.ToolResources;
import com.valsaro.android.base.fragment.BaseDialogFragment;
import com.valsaro.android.utils.ScreenUtils;

public class EmotionCropGuideDialog extends BaseDialogFragment {
    private ImageView guideImage;

    /**
     * source is a drawable resource id; keeping it in the arguments lets the fragment be recreated
     * with the same image.
     */
    public static EmotionCropGuideDialog newInstance(int source) {
        EmotionCropGuideDialog dialog = new EmotionCropGuideDialog();
        dialog.setStyle(STYLE_NO_TITLE, ToolResources.StyleRes.AppTheme_NoActionBar_Dialog);
        Bundle args = new Bundle();
        args.putInt("res_id",source);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View dialogView = inflater.inflate(ToolResources.LayoutRes.time_dialog_emotion_guide, container, false);
        int source = getArguments().getInt("res_id");

        if(0 == source)
            dismiss();
        guideImage = (ImageView) dialogView.findViewById(ToolResources.IdRes.emotion_guide);
        guideImage.setImageResource(source);

        getDialog().setCanceledOnTouchOutside(true);
        getDialog().setCancelable(true);
        guideImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        return dialogView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The size and dim are reapplied on each resume, and the null check skips this when there
        // is no dialog.
        if(getDialog() != null) {
            Window window = getDialog().getWindow();
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = ScreenUtils.getScreenWidth();
            params.height = ScreenUtils.getScreenHeight();
            //设置背景的透明度
            params.dimAmount = 0.8f;
            window.setAttributes(params);
            getDialog().setCancelable(true);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
