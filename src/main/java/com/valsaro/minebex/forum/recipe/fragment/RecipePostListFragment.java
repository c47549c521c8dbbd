/*
 * Shows the user's own posted recipes as a paged vertical list with no selection or delete. A
 * RecyclerPageLoader builds the view, a RecipeListAdapter and a RecipeListRequest of type 1, and
 * onActivityCreated starts the first load with refresh. When the list is empty, the empty view's
 * button opens ForumRecipeEditPostActivity so the user can post a recipe, but only if
 * ForumNavigator.checkLogin allows it. No layout resource or result callback is overridden, so the
 * loader's own versions apply.
 */
package com.valsaro.minebex.forum.recipe.fragment;

import android.content.Intent;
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
import com.valsaro.minebex.forum.recipe.adapter.RecipeListAdapter;
import com.valsaro.minebex.forum.recipe.model.RecipeItem;
import com.valsaro.minebex.forum.recipe.model.RecipeItemList;
import com.valsaro.minebex.forum.recipe.request.RecipeListRequest;
import com.valsaro.minebex.forum.sendpost.activity.ForumRecipeEditPostActivity;
import com.valsaro.minebex.forum.utils.ForumNavigator;

import java.util.HashMap;
import java.util.Map;

/**
 * 查看我发布的食谱
 */
public class RecipePostListFragment extends BaseFragment {

    public static RecipePostListFragment newInstance() {
        return new RecipePostListFragment();
    }

    /**
     * Loader that owns the view, empty state, adapter and paging; RecyclerPageLoader calls these
     * factory methods itself.
     */
    private RecyclerPageLoader<RecipeItemList, RecipeItem> mLoader = new RecyclerPageLoader<RecipeItemList, RecipeItem>() {

        @Override
        protected Map<String, Object> getEmptyConfig() {
            Map<String, Object> params = new HashMap<>();
            params.put("imageResource", R.drawable.img_favorite);
            params.put("text", RecipePostListFragment.this.getString(R.string.recipe_post_empty));
            params.put("buttonText", R.string.recipe_goto_post);
            params.put("onClickListener", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The edit screen is started only when checkLogin returns true; otherwise this
                    // listener does nothing further.
                    if (ForumNavigator.checkLogin(RecipePostListFragment.this.getActivity())) {
                        Intent intent = new Intent(RecipePostListFragment.this.getActivity(), ForumRecipeEditPostActivity.class);
                        // group_id is sent as an empty string rather than being left out.
                        intent.putExtra("group_id", "");
                        ForumNavigator.startActivity(RecipePostListFragment.this.getActivity(), intent);
                    }
                }
            });
            return params;
        }

        @Override
        public LoadMoreRecyclerAdapter<RecipeItem> createAdapter() {
            // The adapter is not kept in a field because this list has no selection or delete
            // handling.
            return new RecipeListAdapter(RecipePostListFragment.this, null);
        }

        @Override
        public RecyclerView.LayoutManager createLayoutManager() {
            return new LinearLayoutManager(RecipePostListFragment.this.getActivity(), LinearLayoutManager.VERTICAL, false);
        }

        @Override
        public PageRequest<RecipeItemList> createRequest() {
            return new RecipeListRequest(1);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return mLoader.createFragmentView(this, inflater, container);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView has built the loader's view, so the first page loads into an
        // existing list.
        mLoader.refresh();
    }
}
