/*
 * Shows a full-screen, two-step guide, with progress stored under the preference key
 * puzzle_guide_step. onCreateView shows the first image when the stored step is 0 and the second
 * otherwise. Showing a step writes its number, so step 1 is recorded as soon as the first image
 * appears and step 2 as soon as the second does. Tapping the first image moves to the second, and
 * tapping the second dismisses the dialog.
 */
package com.obterel.yuerbao.time.puzzle;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.obterel.yuerbao.tool.R;
import com.valsaro.android.base.fragment.BaseDialogFragment;
import com.valsaro.android.utils.AndroidUtils;
import com.valsaro.android.utils.PreferenceUtils;

public class PuzzleGuideDialog extends BaseDialogFragment {
    private ImageView guideImage;

    /**
     * Creates the dialog with STYLE_NO_TITLE and the app's no-action-bar dialog theme; callers
     * show it through a fragment manager.
     */
    public static PuzzleGuideDialog cancelRequests() {
        PuzzleGuideDialog fragment = new PuzzleGuideDialog();
        fragment.setStyle(STYLE_NO_TITLE, R.style.AppTheme_NoActionBar_Dialog);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.time_dialog_puzzle_guide, container, false);
        guideImage = (ImageView) view.findViewById(R.id.puzzle_guide);
        if (PreferenceUtils.getInt(getActivity(), "puzzle_guide_step") == 0) {
            showFirstGuide();
        } else {
            showSecondGuide();
        }

        return view;
    }

    private void showFirstGuide() {
        PreferenceUtils.putInt(getActivity(), "puzzle_guide_step", 1);
        guideImage.setImageResource(R.drawable.social_img_zoom_guide);
        // Tapping outside does not close the first step, though the back key still can, because
        // onResume makes the dialog cancelable.
        getDialog().setCanceledOnTouchOutside(false);
        guideImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSecondGuide();
            }
        });
    }

    private void showSecondGuide() {
        PreferenceUtils.putInt(getActivity(), "puzzle_guide_step", 2);
        guideImage.setImageResource(R.drawable.social_img_move_guide);
        getDialog().setCanceledOnTouchOutside(true);
        getDialog().setCancelable(true);
        guideImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The AllowingStateLoss variant lets the dismiss go through even if the activity's
                // state has already been saved.
                dismissAllowingStateLoss();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getDialog() != null) {
            Window window = getDialog().getWindow();
            WindowManager.LayoutParams attributes = window.getAttributes();
            // The window is stretched to the full screen size so the guide image covers the whole
            // puzzle screen.
            attributes.width = AndroidUtils.getScreenWidth(getActivity());
            attributes.height = AndroidUtils.getScreenHeight(getActivity());
            window.setAttributes(attributes);
            getDialog().setCancelable(true);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
