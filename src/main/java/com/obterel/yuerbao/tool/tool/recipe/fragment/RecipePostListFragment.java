/*
 * Shows a paged vertical list of recipes, loaded from onCreate, with a RecipeListRequest built
 * with argument 1 for each page and the shared RecipeListAdapter. Unlike the favorites list, it
 * has no edit mode and no deletion. When the list is empty, the frame's empty view offers a button
 * that routes to the recipe publishing page.
 */
package com.obterel.yuerbao.tool.tool.recipe.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.minebex.android.hbrouter.HBRouter;
import com.obterel.yuerbao.tool.ToolResources;
import com.obterel.yuerbao.tool.tool.recipe.adapter.RecipeListAdapter;
import com.obterel.yuerbao.tool.tool.recipe.model.RecipeItem;
import com.obterel.yuerbao.tool.tool.recipe.model.RecipeItemList;
import com.obterel.yuerbao.tool.tool.recipe.request.RecipeListRequest;
import com.valsaro.android.adapter.ListAdapter2;
import com.valsaro.android.frame.FrameFragment;
import com.valsaro.android.frame.PageRequest;
import com.valsaro.android.frame.viewstrategy.PageRecycleView;
import com.valsaro.android.frame.viewstrategy.ViewStrategy;
import com.valsaro.android.nuwa.Hack;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.HashMap;
import java.util.Map;

public class RecipePostListFragment extends FrameFragment
{
    public RecipePostListFragment()
    {
        // never true; only keeps a reference to Hack
        if (Boolean.FALSE) {
            System.out.println(Hack.class);
        }
    }

    public static RecipePostListFragment newInstance()
    {
        return new RecipePostListFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Triggers the first load from onCreate rather than when the view is created.
        loadData();
    }

    @Override
    protected ViewStrategy createViewStrategy() {
        PageRecycleView strategy = new PageRecycleView<RecipeItem, RecipeItemList>()
        {
            {
                if (Boolean.FALSE) {
                    System.out.println(Hack.class);
                }
            }

            @Override
            protected PageRequest<RecipeItemList> createPageRequest(int page) {
                // The favorites list passes 0 here, and that argument is the only difference
                // between the two lists' requests; the page number comes from the strategy.
                RecipeListRequest request = new RecipeListRequest(1);
                request.setPage(page);
                return request;
            }

            @Override
            protected ListAdapter2<RecipeItem> createRecyclerListAdapter()
            {
                // The adapter is not kept in a field because this fragment has no selection or
                // deletion to drive.
                return new RecipeListAdapter(RecipePostListFragment.this);
            }
            @Override
            protected RecyclerView.LayoutManager createLayoutManager() {
                return new LinearLayoutManager(RecipePostListFragment.this.getActivity(), 1, false);
            }
        };
        return strategy;
    }

    @Override
    public Map<String, Object> getEmptyViewParams()
    {
        // Uses the same keys as the favorites list; text is a resolved string, while buttonText
        // stays a resource id.
        HashMap map = new HashMap();
        map.put("imageResource", Integer.valueOf(ToolResources.Drawable.img_message_empty));
        map.put("text", getString(ToolResources.StringRes.recipe_post_empty));
        map.put("buttonText", Integer.valueOf(ToolResources.StringRes.recipe_goto_post));
        map.put("onClickListener", new View.OnClickListener()
        {
            {
                if (Boolean.FALSE) {
                    System.out.println(Hack.class);
                }
            }

            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                // Opens the publish route through HBRouter, with the trace enter and exit calls
                // around the click.
                HBRouter.open(RecipePostListFragment.this.getActivity(), "yuerbao://bb/forum/recipe_publish");
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        return map;
    }
}
