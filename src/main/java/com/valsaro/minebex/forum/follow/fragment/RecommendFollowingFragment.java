/*
 * Hosts a RecommendFollowingView, either filled with followers passed in its arguments or made to
 * load recommendations itself. Listeners given before the view exists are kept in fields and
 * attached in onCreateView, while later ones go straight to the view. The fragment's tag is passed
 * to the view and is the key canShowView checks.
 */
package com.valsaro.minebex.forum.follow.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valsaro.android.base.fragment.BaseFragment;
import com.valsaro.android.utils.CollectionUtils;
import com.valsaro.minebex.forum.R;
import com.valsaro.minebex.forum.follow.model.Follower;
import com.valsaro.minebex.forum.follow.widget.RecommendFollowingView;

import java.util.ArrayList;

/**
 * 推荐关注列表
 */
public class RecommendFollowingFragment extends BaseFragment {
    private RecommendFollowingView followingView;
    private RecommendFollowingView.OnCloseListener closeListener;
    private RecommendFollowingView.OnHeightChangedListener heightListener;

    /**
     * With no followers given, the view loads its own recommendations when created.
     */
    public static RecommendFollowingFragment newInstance(final int uiType) {
        return newInstanceWithFollowers(uiType, null);
    }

    public static RecommendFollowingFragment newInstanceWithFollowers(final int uiType, ArrayList<Follower> followers) {
        RecommendFollowingFragment fragment = new RecommendFollowingFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("ui_type", uiType);
        // An empty list is not stored, so it leads to the same self-loading path as null.
        if(!CollectionUtils.isEmpty(followers)) {
            bundle.putParcelableArrayList("followers", followers);
        }
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Returns the view's isDismissed result for the given tag, unchanged.
     */
    public static boolean canShowView(String tag) {
        return RecommendFollowingView.isDismissed(tag);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {
        followingView = (RecommendFollowingView) inflater.inflate(R.layout
                .forum_fragment_recommend_following, container, false);
        followingView.setOnCloseListener(closeListener);
        followingView.setOnHeightChangedListener(heightListener);
        // The view gets the same tag that callers pass to canShowView.
        followingView.setTag(getTag());
        ArrayList<Follower> followers = null;
        Bundle bundle = getArguments();
        if (bundle != null) {
            // A missing "ui_type" reads as 0.
            int uiType = bundle.getInt("ui_type");
            followingView.setUiType(uiType);
            followers = bundle.getParcelableArrayList("followers");
        }
        if(CollectionUtils.isEmpty(followers)) {
            followingView.loadRecommendations();
        } else {
            // Supplied followers are shown directly with no extra data, skipping the load.
            followingView.setFollowers(followers, null, null);
        }
        return followingView;
    }

    /**
     * followingView is set only in onCreateView, so this must be called after the view has been
     * created.
     */
    public void loadRecommendations() {
        followingView.loadRecommendations();
    }

    public void setOnCloseListener(RecommendFollowingView.OnCloseListener closeListener) {
        if (followingView != null) {
            followingView.setOnCloseListener(closeListener);
        }
        // Stored as well, so the listener still applies if the view is created or recreated later.
        this.closeListener = closeListener;
    }

    public void setOnHeightChangedListener(RecommendFollowingView.OnHeightChangedListener heightListener) {
        if (followingView != null) {
            followingView.setOnHeightChangedListener(heightListener);
        }
        this.heightListener = heightListener;
    }
}
