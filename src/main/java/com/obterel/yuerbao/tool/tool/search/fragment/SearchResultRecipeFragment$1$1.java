package com.obterel.yuerbao.tool.tool.search.fragment;

import android.view.View;

import com.obterel.yuerbao.tool.ToolResources;
import com.obterel.yuerbao.tool.tool.search.model.SearchRecipeItems;
import com.obterel.yuerbao.tool.tool.search.model.FitLabelModel;
import com.obterel.yuerbao.tool.tool.search.model.Recipe;
import com.valsaro.android.net.NetCallback;
import com.valsaro.android.utils.CollectionUtils;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

import java.util.List;

/**
 * Fills the list from each response. Ingredients come first, and only on page 1; recipes from
 * every page are appended after them.
 */
public class SearchResultRecipeFragment$1$1 implements NetCallback<SearchRecipeItems> {
    public static ChangeQuickRedirect patchRedirect;
    final SearchResultRecipeFragment$1 strategy;

    SearchResultRecipeFragment$1$1(SearchResultRecipeFragment$1 strategy) {
        this.strategy = strategy;
    }

    @Override
    public void onSuccess(SearchRecipeItems data) {
        if (patchRedirect != null && PatchProxy.isSupport(new Object[]{data}, this, patchRedirect, false, 4184)) {
            PatchProxy.accessDispatchVoid(new Object[]{data}, this, patchRedirect, false, 4184);
        } else {
            strategy.getEmptyView().setVisibility(View.GONE);
            SearchResultRecipeFragment.accessUpdateStageHeader(strategy.fragment, data.mStage);
            strategy.fragment.adapter.setKeyword(strategy.fragment.keyword);
            List<FitLabelModel> ingredients;
            if (strategy.page == 1) {
                // A first page replaces everything, so retries and stage switches start from an
                // empty list.
                strategy.listAdapter.clear();
                ingredients = data.getIngredients();
                // Ingredients must not be null here. Their count tells the adapter where the
                // recipes start.
                strategy.fragment.adapter.setIngredientCount(ingredients.size());
                strategy.listAdapter.addAll(ingredients);
                List<Recipe> recipes = data.getRecipes();
                // The empty view is shown only when a first page has neither ingredients nor
                // recipes.
                if (ingredients.size() + recipes.size() == 0) {
                    strategy.getEmptyView().showEmpty(ToolResources.Strings.search_empty, -1, null);
                } else {
                    strategy.getEmptyView().setVisibility(View.GONE);
                }
            }

            if (!CollectionUtils.isEmpty(data.getRecipes())) {
                SearchResultRecipeFragment$1 outerStrategy = strategy;
                // The page number advances only when recipes arrived. A page with no recipes sets
                // hasMore to false, and loading stops.
                ++outerStrategy.page;
                this.strategy.listAdapter.addAll(data.getRecipes());
                this.strategy.onDataLoaded(data);
                this.strategy.hasMore = true;
            } else {
                this.strategy.hasMore = false;
            }

        }
    }

    @Override
    public void onError(Exception e) {
        if (patchRedirect != null && PatchProxy.isSupport(new Object[]{e}, this, patchRedirect, false, 4185)) {
            PatchProxy.accessDispatchVoid(new Object[]{e}, this, patchRedirect, false, 4185);
        } else {
            // Errors on later pages are dropped, so the rows already shown stay. Only a failed
            // first page shows the error view with a retry.
            if (strategy.page == 1) {
                strategy.getEmptyView().showError(new SearchResultRecipeFragment$1$1$1(this));
            }

        }
    }

    @Override
    public void onComplete() {
    }

}
