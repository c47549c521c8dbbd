/*
 * Shows a given list of recommended users in a three-column grid inside a dialog fragment.
 * newInstance stores the followers as a parcelable list in the arguments, and initViews reads them
 * back into a follow-button style adapter. Each time it resumes, the window is stretched to full
 * width, pinned to the bottom above a 49dp strip, and left undimmed. Tapping the root view
 * dismisses it.
 */
package com.valsaro.minebex.forum.follow.fragment;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.valsaro.android.base.fragment.BaseDialogFragment;
import com.valsaro.android.utils.AndroidUtils;
import com.valsaro.android.utils.ScreenUtils;
import com.valsaro.minebex.forum.R;
import com.valsaro.minebex.forum.follow.adapter.RecommendFollowingAdapter;
import com.valsaro.minebex.forum.follow.model.Follower;

import java.util.ArrayList;
import java.util.List;

/**
 * 推荐关注列表（全屏+透明遮罩）
 */
public class RecommendFollowingDialog extends BaseDialogFragment {
    private RecommendFollowingAdapter adapter;

    /**
     * The list is cast to ArrayList for the Bundle, so callers must pass an ArrayList or the cast
     * throws ClassCastException.
     */
    public static RecommendFollowingDialog newInstance(List<Follower> followers) {
        RecommendFollowingDialog fragment = new RecommendFollowingDialog();
        fragment.setStyle(STYLE_NO_TITLE, R.style.AppTheme_NoActionBar_Dialog);
        Bundle b = new Bundle();
        b.putParcelableArrayList("rec_followers", (ArrayList<Follower>) followers);
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.forum_dialog_recommend_following, container,
                false);
        initViews(view);
        return view;
    }

    private void initViews(View view) {
        // Clicks that reach the root view, rather than being taken by a card, close the dialog.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id
                .rv_recommend_followings);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3));

        List<Follower> recommendFollowers = getArguments()
                .getParcelableArrayList("rec_followers");

        // uiType 0 selects the follow-button style rather than checkboxes.
        adapter = new RecommendFollowingAdapter(getActivity(), 0);
        adapter.addItems(recommendFollowers);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Without a dialog there is no window to size, so the layout step is skipped.
        if (getDialog() != null) {
            WindowManager.LayoutParams p = getDialog().getWindow().getAttributes();
            p.width = ScreenUtils.getScreenWidth();
            // The height leaves room for the status bar and the 49dp strip, so with a 1920px
            // screen, a 72px status bar and 49dp at 147px, the height is 1920-147-72=1701.
            p.height = ScreenUtils.getScreenHeight() - AndroidUtils.dp2px(49.0f) -
                    ScreenUtils
                            .getStatusBarHeight(getActivity());
            p.gravity = Gravity.BOTTOM;
            // Raising the bottom-anchored window by the same 49dp keeps that bottom strip
            // uncovered.
            p.y = AndroidUtils.dp2px(49.0f);
            // A dim amount of zero keeps the content behind visible without darkening.
            p.dimAmount = 0;
            getDialog().getWindow().setAttributes(p);
            getDialog().setCanceledOnTouchOutside(true);
            getDialog().setCancelable(true);
        }
    }
}
