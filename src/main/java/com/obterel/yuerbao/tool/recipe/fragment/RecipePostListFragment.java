/*
 * Lists the recipes the user has published, using the same RecyclerViewStrategy pattern as the
 * favorites list. It passes request argument 1 and offers no edit or delete. Loading starts in
 * d(). When the list is empty, the empty view's button routes to the recipe publish page.
 */
package com.obterel.yuerbao.tool.recipe.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.minebex.android.hbrouter.HBRouter;
import com.obterel.yuerbao.tool.R;
import com.obterel.yuerbao.tool.recipe.adapter.RecipeListAdapter;
import com.obterel.yuerbao.tool.recipe.model.RecipeItem;
import com.obterel.yuerbao.tool.recipe.model.RecipeItemList;
import com.obterel.yuerbao.tool.recipe.request.RecipeListRequest;
import com.valsaro.android.adapter.BaseRecyclerAdapter;
import com.valsaro.android.frame.FrameFragment;
import com.valsaro.android.frame.FrameRequest;
import com.valsaro.android.frame.viewstrategy.RecyclerViewStrategy;
import com.valsaro.android.frame.viewstrategy.ViewStrategy;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;

import java.util.HashMap;
import java.util.Map;

/**
 * 我的发布
 */
public class RecipePostListFragment extends FrameFragment {

    public static RecipePostListFragment newInstance() {
        return new RecipePostListFragment();
    }

    @Override
    public void d(Bundle savedInstanceState) {
        super.d(savedInstanceState);
        // No event-bus registration here, because this list has no edit mode.
        loadData();
    }

    @Override
    protected ViewStrategy createViewStrategy() {
        return new RecyclerViewStrategy<RecipeItem, RecipeItemList>() {

            @Override
            protected FrameRequest<RecipeItemList> createRequest(int currentPage) {
                // Same request class as the favorites list; argument 1 selects this variant, and
                // the strategy supplies the page number.
                RecipeListRequest request = new RecipeListRequest(1);
                request.setPage(currentPage);
                return request;
            }

            @Override
            protected BaseRecyclerAdapter<RecipeItem> createAdapter() {
                // The adapter is not kept in a field because nothing outside the strategy needs to
                // reach it.
                return new RecipeListAdapter(RecipePostListFragment.this);
            }

            @Override
            protected RecyclerView.LayoutManager createLayoutManager() {
                return new LinearLayoutManager(l(), LinearLayoutManager.VERTICAL, false);
            }
        };
    }

    @Override
    public Map<String, Object> getEmptyViewParams() {
        Map<String, Object> emptyInfo = new HashMap<>();
        // Same keys as the favorites empty view; "buttonText" is a resource id, while "text" is
        // resolved to a string with a().
        emptyInfo.put("imageResource", R.drawable.img_message_empty);
        emptyInfo.put("text", a(R.string.recipe_post_empty));
        emptyInfo.put("buttonText", R.string.recipe_goto_post);
        emptyInfo.put("onClickListener", new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                NBSEventTrace.onClickEvent(v);
                // The button routes to a fixed publish page instead of a URL taken from the
                // response.
                HBRouter.open(l(), "yuerbao://bb/forum/recipe_publish");
            }
        });
        return emptyInfo;
    }
}
