/*
 * Shows a paged content list for the uid passed as "key_uid", where the "position" argument picks
 * posts (1), experiences (2) or recipes (3). b reads both values, shows a toast when uid is empty
 * and registers with EventBus; y unregisters. The view strategy builds the request and adapter for
 * listType, keeps its RecyclerView in a field, turns off pull-to-refresh and whitens the empty
 * view. Post results tagged profile_post_list get a content type from their image field, and
 * nested-scroll events toggle nested scrolling on the kept list.
 */
package com.obterel.yuerbao.forum.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obterel.yuerbao.forum.ForumResource;
import com.obterel.yuerbao.forum.adapter.ForumUserExperienceAdapter;
import com.obterel.yuerbao.forum.adapter.ForumUserPostAdapter;
import com.obterel.yuerbao.forum.adapter.ForumUserRecipeAdapter;
import com.obterel.yuerbao.forum.model.ForumMyPostData;
import com.obterel.yuerbao.forum.model.ForumProfilePostsReqResult;
import com.obterel.yuerbao.forum.request.ForumUserExperienceRequest;
import com.obterel.yuerbao.forum.request.ForumUserPostRequest;
import com.obterel.yuerbao.forum.request.ForumUserRecipeRequest;
import com.obterel.yuerbao.forum.utils.ForumCollectionUtils;
import com.obterel.yuerbao.forum.views.ForumItemDecoration;
import com.valsaro.android.adapter.ListAdapter2;
import com.valsaro.android.frame.FrameFragment;
import com.valsaro.android.frame.PageRequest;
import com.valsaro.android.frame.annotation.RequestSuccess;
import com.valsaro.android.frame.viewstrategy.PageRecycleView;
import com.valsaro.android.frame.viewstrategy.ViewStrategy;
import com.valsaro.android.nuwa.Hack;
import com.valsaro.android.utils.ToastUtils;
import com.valsaro.android.yuerbaobase.event.NestedScrollEvent;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 论坛帖子列表
 */

public class PostListFragment extends FrameFragment {

    /**
     * Starts empty and is replaced in b; every request constructor receives it as is.
     */
    private String uid = "";
    /**
     * Overwritten in b by the "position" argument; values outside 1–3 leave both the request and
     * the adapter null.
     */
    private int listType = 1; // 1 帖子，2心得，3 菜谱
    /**
     * Assigned only in createLayoutManager from the strategy's mRecycler; onEventMainThread
     * toggles nested scrolling on it.
     */
    private RecyclerView recyclerView;

    public PostListFragment() {
        if (Boolean.FALSE) {
            System.out.println(Hack.class);
        }
    }

    @Override
    public void b(Bundle savedInstanceState) {
        super.b(savedInstanceState);
        uid = j().getString("key_uid");
        listType = j().getInt("position");

        if (TextUtils.isEmpty(uid)) {
            // Only warns; setup continues and the empty uid is still passed to every request.
            ToastUtils.showToast("数据有误");
        }

        // EventBus rejects a second registration of the same subscriber, so each registration here
        // must be matched by the unregister in y.
        EventBus.getDefault().register(this);
    }

    @Override
    public void y() {
        super.y();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void d(Bundle savedInstanceState) {
        super.d(savedInstanceState);
        setupViewStrategy();
    }

    @Override
    protected ViewStrategy createViewStrategy() {

        // Raw PageRecycleView, because the request and adapter types change with listType.
        return new PageRecycleView() {
            {
                if (Boolean.FALSE) {
                    System.out.println(Hack.class);
                }
            }

            @Override
            protected PageRequest createPageRequest(int page) {
                PageRequest request = null;
                switch (listType) {
                    case 1:
                        ForumUserPostRequest postRequest;
                        request = postRequest = new ForumUserPostRequest(uid);
                        postRequest.setPage(page);
                        // Only post requests get this source, which matches the tag on
                        // onReqSuccess; experience and recipe requests set no source.
                        postRequest.setSource("profile_post_list");
                        break;
                    case 2:
                        ForumUserExperienceRequest experienceRequest;
                        request = experienceRequest = new ForumUserExperienceRequest(uid);
                        experienceRequest.setPage(page);
                        break;
                    case 3:
                        ForumUserRecipeRequest recipeRequest;
                        request = recipeRequest = new ForumUserRecipeRequest(uid);
                        recipeRequest.setPage(page);
                        break;
                }
                return request;
            }

            @Override
            protected ListAdapter2 createRecyclerListAdapter() {
                ListAdapter2 adapter = null;
                switch (listType) {
                    case 1:
                        // All three adapters start from an empty list of ForumMyPostData, the same
                        // item type for every listType.
                        adapter = new ForumUserPostAdapter(PostListFragment.this.l(), new ArrayList<ForumMyPostData>());
                        break;
                    case 2:
                        adapter = new ForumUserExperienceAdapter(PostListFragment.this.l(), new ArrayList<ForumMyPostData>());
                        break;
                    case 3:
                        adapter = new ForumUserRecipeAdapter(PostListFragment.this.l(), new ArrayList<ForumMyPostData>());
                        break;
                }
                return adapter;
            }

            @Override
            protected RecyclerView.LayoutManager createLayoutManager() {
                // Keeps the strategy's RecyclerView for the nested-scroll handler; no other place
                // assigns this field.
                PostListFragment.this.recyclerView = mRecycler;
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(PostListFragment.this.l());
                linearLayoutManager.b(LinearLayoutManager.VERTICAL);
                mRecycler.a(new ForumItemDecoration());
                mPullRecycler.setPullToRefreshEnabled(false);
                return linearLayoutManager;
            }

            @Override
            public View createLayout(LayoutInflater inflater, ViewGroup container) {
                View view = super.createLayout(inflater, container);
                // Runs after super.createLayout has built the layout, then paints the empty view's
                // ll_empty container white.
                getEmptyView().findViewById(ForumResource.ForumIds.ll_empty).setBackgroundColor(Color.WHITE);
                return view;
            }
        };
    }

    @RequestSuccess(tag = "profile_post_list")
    public void onReqSuccess(ForumProfilePostsReqResult result) {
        // A null result or an empty post list is left unchanged.
        if (result != null) {
            if (ForumCollectionUtils.isNotEmpty(result.mPostList)) {
                for (ForumMyPostData data : result.mPostList) {
                    // A non-empty mImg sets content type 2; null or empty mImg sets 1, so an item
                    // with an image string gets 2 and one without gets 1.
                    if (!TextUtils.isEmpty(data.mImg)) {
                        data.mContentType = 2;
                    } else {
                        data.mContentType = 1;
                    }
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(NestedScrollEvent event) {
        // ThreadMode.MAIN delivers this on the main thread; only events whose matches check
        // accepts l() change the list, copying the event's flag to setNestedScrollingEnabled.
        if (event.matches(l()))
            recyclerView.setNestedScrollingEnabled(event.isNestedScrollingEnabled());
    }
}
