/*
 * Shows the signed-in user's replies as one of three lists, chosen by an int type stored in the
 * fragment arguments. newInstance writes the type into the arguments, and onCreate reads it back
 * into commentType. The anonymous RecyclerPageLoader checks that field whenever it builds the
 * adapter, the request or the empty-state config. onCreateView lets the loader build the whole
 * view, and onActivityCreated starts the first load with refresh. The same type decides where the
 * empty-state button leads in onEmptyButtonClick.
 */
package com.valsaro.minebex.forum.yuerbao.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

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

public class ForumCommentsFragment extends BaseFragment {
    /**
     * 我的回复类型：
     * 1 我的话题
     * 2 精选经验
     * 3 宝宝食谱
     */
    private int commentType;

    /**
     * Puts the type into the argument bundle under "comment_type" instead of a constructor
     * parameter, so the framework restores it with the arguments when it recreates the fragment.
     */
    public static ForumCommentsFragment newInstance(int commentType) {
        ForumCommentsFragment forumCommentsFragment = new ForumCommentsFragment();

        Bundle args = new Bundle();
        args.putInt("comment_type", commentType);
        forumCommentsFragment.setArguments(args);

        return forumCommentsFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Every loader callback branches on commentType, and onCreate always runs before
        // onCreateView calls createFragmentView, so the field is set before any callback can read
        // it. A missing key reads as 0, which matches none of the branches.
        commentType = getArguments().getInt("comment_type");
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The returned view comes entirely from the loader's createFragmentView, which is given
        // this fragment and the inflater.
        return listLoader.createFragmentView(this, inflater, container);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The first page is requested only once the view exists and the fragment is attached to
        // its activity, which the callbacks reach through getActivity.
        listLoader.refresh();
    }

    /**
     * Built by the field initializer while commentType is still 0. This works because each
     * callback reads commentType when the loader calls it, not when the loader is constructed.
     */
    private RecyclerPageLoader listLoader = new RecyclerPageLoader() {
        @Override
        public LoadMoreRecyclerAdapter createAdapter() {
            // Each adapter receives the fragment itself. These branches must stay in step with
            // createRequest and getEmptyConfig, which test the same three values; any other value
            // returns null.
            if (commentType == 1) {
                return new PostAdapter(ForumCommentsFragment.this);
            } else if (commentType == 2) {
                return new PostExpAdapter(ForumCommentsFragment.this);
            } else if (commentType == 3) {
                return new PostRecipeAdapter(ForumCommentsFragment.this);
            }

            return null;
        }

        @Override
        public RecyclerView.LayoutManager createLayoutManager() {
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            return layoutManager;
        }

        @Override
        public PageRequest createRequest() {
            PageRequest request = null;
            if (commentType == 1) {
                // ForumPostsFragment builds the same request with 0, so this argument is the only
                // difference between the two topic requests.
                request = new MyPostsRequest(1);
            } else if (commentType == 2) {
                // Calling setType(1) on the experience and recipe requests is what separates them
                // from the ones ForumPostsFragment sends, which never call setType.
                ForumPostExpRequest request1 = new ForumPostExpRequest();
                request1.setType(1);
                request = request1;
            } else if (commentType == 3) {
                ForumPostRecipeRequest request1 = new ForumPostRecipeRequest();
                request1.setType(1);
                request = request1;
            }
            return request;
        }

        @Override
        protected Map<String, Object> getEmptyConfig() {
            // Values are resource ids, not loaded strings or drawables. "textSub" is the only
            // entry that depends on the type, and it is left out for values other than 1 to 3.
            Map<String, Object> map = new HashMap<>();
            map.put("imageResource", R.drawable.img_publish);
            map.put("text", R.string.empty_comment_title);

            if (commentType == 1) {
                map.put("textSub", R.string.empty_comment_post_subtitle);
            } else if (commentType == 2) {
                map.put("textSub", R.string.empty_comment_exp_subtitle);
            } else if (commentType == 3) {
                map.put("textSub", R.string.empty_comment_recipe_subtitle);
            }

            map.put("buttonText", R.string.go_discuss);
            // The listener only forwards to onEmptyButtonClick, so the destination is decided from
            // commentType at click time.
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
     * Type 1 opens the forum home and then finishes the host activity, which removes it from the
     * back stack so back does not return to this empty list. Types 2 and 3 open a hybrid web page
     * and leave the current activity open.
     */
    private void onEmptyButtonClick() {
        if (commentType == 1) {
            ForumNavigator.openForumHome((Context) getActivity());
            getActivity().finish();
        } else if (commentType == 2) {
            ForumNavigator.openHybridUrl(getActivity(), "http://m.parenting.example/wiki/manual.html");
        } else if (commentType == 3) {
            ForumNavigator.openHybridUrl(getActivity(), "http://m.parenting.example/recipe/index.html");
        }
    }
}
