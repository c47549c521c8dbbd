/*
 * Lists content the signed-in user has published, as one of three kinds chosen by an int stored in
 * the arguments under "post_type". onCreate reads the type, and the RecyclerPageLoader field uses
 * it to pick the adapter, the request and the empty-state config. onActivityCreated then triggers
 * the first refresh. It follows the same flow as ForumCommentsFragment but differs in the requests
 * it builds, the empty-state texts and where the empty-state button leads.
 */
package com.valsaro.minebex.forum.yuerbao.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.minebex.android.hbrouter.HBRouter;
import com.valsaro.android.base.adapter.LoadMoreRecyclerAdapter;
import com.valsaro.android.base.fragment.BaseFragment;
import com.valsaro.android.loader.PageRequest;
import com.valsaro.android.loader.RecyclerPageLoader;
import com.valsaro.minebex.forum.R;
import com.valsaro.minebex.forum.post.request.MyPostsRequest;
import com.valsaro.minebex.forum.utils.ForumNavigator;
import com.valsaro.minebex.forum.yuerbao.adapter.PostAdapter;
import com.valsaro.minebex.forum.yuerbao.adapter.PostExpAdapter;
import com.valsaro.minebex.forum.yuerbao.adapter.PostRecipeAdapter;
import com.valsaro.minebex.forum.yuerbao.request.ForumPostExpRequest;
import com.valsaro.minebex.forum.yuerbao.request.ForumPostRecipeRequest;

import java.util.HashMap;
import java.util.Map;

public class ForumPostsFragment extends BaseFragment {
    /**
     * 我发布的内容类型：
     * 1 话题
     * 2 精选经验
     * 3 宝宝食谱
     */
    private int postType;

    /**
     * Keeping the type in the arguments lets the framework restore it whenever it recreates the
     * fragment; onCreate reads it back from there.
     */
    public static ForumPostsFragment newInstance(int postType) {
        ForumPostsFragment forumPostsFragment = new ForumPostsFragment();

        Bundle args = new Bundle();
        args.putInt("post_type", postType);
        forumPostsFragment.setArguments(args);

        return forumPostsFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set in onCreate, which always runs before onCreateView, so every loader callback sees
        // the final type. A missing key reads as 0 and matches no branch.
        postType = getArguments().getInt("post_type");
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return listLoader.createFragmentView(this, inflater, container);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Starts loading the first page once the view from onCreateView exists and the activity is
        // attached.
        listLoader.refresh();
    }

    /**
     * Constructed with the fragment while postType is still 0. The callbacks read postType only
     * when the loader invokes them, after onCreate has set it.
     */
    private RecyclerPageLoader listLoader = new RecyclerPageLoader() {
        @Override
        public LoadMoreRecyclerAdapter createAdapter() {
            // The three values here must match the ones tested in createRequest, getEmptyConfig
            // and onEmptyButtonClick; any other value returns null.
            if (postType == 1) {
                return new PostAdapter(ForumPostsFragment.this);
            } else if (postType == 2) {
                return new PostExpAdapter(ForumPostsFragment.this);
            } else if (postType == 3) {
                return new PostRecipeAdapter(ForumPostsFragment.this);
            }

            return null;
        }

        @Override
        public RecyclerView.LayoutManager createLayoutManager() {
            return new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        }

        @Override
        public PageRequest createRequest() {
            PageRequest request = null;
            if (postType == 1) {
                // ForumCommentsFragment passes 1 to this constructor, so the argument 0 is the
                // only difference between the topic requests of the two fragments.
                request = new MyPostsRequest(0);
            } else if (postType == 2) {
                // Unlike in ForumCommentsFragment, the experience and recipe requests are sent
                // without calling setType.
                request = new ForumPostExpRequest();
            } else if (postType == 3) {
                request = new ForumPostRecipeRequest();
            }
            return request;
        }

        @Override
        protected Map<String, Object> getEmptyConfig() {
            // Uses the same keys as the comments empty state; only the title, subtitle and button
            // text resources differ.
            Map<String, Object> map = new HashMap<>();
            map.put("imageResource", R.drawable.img_publish);
            map.put("text", R.string.empty_post_title);

            if (postType == 1) {
                map.put("textSub", R.string.empty_post_post_subtitle);
            } else if (postType == 2) {
                map.put("textSub", R.string.empty_post_exp_subtitle);
            } else if (postType == 3) {
                map.put("textSub", R.string.empty_post_recipe_subtitle);
            }

            map.put("buttonText", R.string.recipe_goto_post);
            map.put("onClickListener", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onEmptyButtonClick();
                }
            });
            return map;
        }
    };

    /**
     * Type 1 opens the create-post screen, type 2 a hybrid web page, and type 3 the recipe publish
     * screen through an HBRouter route string. None of these calls finishes the host activity,
     * unlike type 1 in ForumCommentsFragment.
     */
    private void onEmptyButtonClick() {
        if (postType == 1) {
            ForumNavigator.openCreatePost(getActivity());
        } else if (postType == 2) {
            ForumNavigator.openHybridUrl(getActivity(), "http://m.parenting.example/wiki/manual.html");
        } else if (postType == 3) {
            HBRouter.open(getContext(), "yuerbao://bb/forum/recipe_publish");
        }
    }
}
