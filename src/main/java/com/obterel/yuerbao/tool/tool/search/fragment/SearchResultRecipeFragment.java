/*
 * Shows recipe search results for a keyword as a paged vertical list, with a header that lets the
 * user switch the search to another stage. The fragment holds the query state (keyword and stage)
 * and the header views. RecipeListStrategy builds the list, header, adapter and one
 * SearchRecipeRequest per page from that state, and RecipePageCallback fills the adapter and
 * header from each response. A new keyword or stage is applied by storing it and calling
 * retryLoad. Most methods first offer the call to the Robust PatchProxy when patchRedirect is set,
 * and run their own body only when no patch takes it.
 */
package com.obterel.yuerbao.tool.tool.search.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.obterel.yuerbao.tool.ToolResources;
import com.obterel.yuerbao.tool.tool.search.SearchConfig2;
import com.obterel.yuerbao.tool.tool.search.adapter.SearchRecipeAdapter;
import com.valsaro.android.frame.FrameFragment;
import com.valsaro.android.frame.viewstrategy.ViewStrategy;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

import java.util.HashMap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import com.obterel.yuerbao.tool.tool.search.model.SearchRecipeItems;
import com.obterel.yuerbao.tool.tool.search.request.SearchRecipeRequest;
import com.valsaro.android.base.adapter.BaseListAdapter;
import com.valsaro.android.frame.BaseApiRequest;
import com.valsaro.android.frame.viewstrategy.RecyclerViewStrategy;
import com.valsaro.android.net.NetCallback;
import com.valsaro.android.utils.DensityUtils;
import com.obterel.yuerbao.tool.tool.search.model.FitLabelModel;
import com.obterel.yuerbao.tool.tool.search.model.Recipe;
import com.valsaro.android.utils.CollectionUtils;
import java.util.List;
import android.graphics.Rect;

public class SearchResultRecipeFragment extends FrameFragment implements SearchResultFragment.KeywordSetter, SearchResultFragment.KeywordChangeListener {
    /**
     * While this is null, every PatchProxy check in this class is skipped and the method's own
     * body runs.
     */
    public static ChangeQuickRedirect patchRedirect;
    /**
     * Assigned in RecipeListStrategy.createAdapter. The page callback and the row gap decoration
     * both read it, so they rely on the adapter already having been created.
     */
    SearchRecipeAdapter adapter;
    String keyword;
    /**
     * Null until the header's switch is clicked. It is not reset when the keyword changes, so a
     * new keyword is searched in the last chosen stage.
     */
    String stage;
    /**
     * Set in onActivityCreated and read only by KeyboardHidingScrollListener when the list
     * scrolls.
     */
    InputMethodManager inputMethodManager;
    /**
     * These three are assigned in RecipeListStrategy.createHeaderView, and updateStageHeader
     * dereferences them on each successful load.
     */
    View headerView;
    TextView stageLabelView;
    TextView stageSwitchView;

    // Lets the load callback in RecipePageCallback reach the private header update.
    static void accessUpdateStageHeader(SearchResultRecipeFragment fragment, String stage) {
        fragment.updateStageHeader(stage);
    }

    /**
     * The keyword travels in the arguments bundle, so it is still there when the system recreates
     * the fragment.
     */
    public static SearchResultRecipeFragment newInstance(String fromSource, String data) {
        if (patchRedirect != null && PatchProxy.isSupport(new Object[]{fromSource, data}, null, patchRedirect, true, 4195)) {
            return (SearchResultRecipeFragment)PatchProxy.accessDispatch(new Object[]{fromSource, data}, null, patchRedirect, true, 4195);
        } else {
            SearchResultRecipeFragment fragment = new SearchResultRecipeFragment();
            Bundle bundle = new Bundle();
            bundle.putString("from_source", fromSource);
            bundle.putString("keyword", data);
            fragment.setArguments(bundle);
            return fragment;
        }
    }

    public SearchResultRecipeFragment() {
    }

    @Override
    public void onActivityCreated(Bundle saveInstance) {
        if (patchRedirect != null && PatchProxy.isSupport(new Object[]{saveInstance}, this, patchRedirect, false, 4196)) {
            PatchProxy.accessDispatchVoid(new Object[]{saveInstance}, this, patchRedirect, false, 4196);
        } else {
            super.onActivityCreated(saveInstance);
            Bundle b = this.getArguments();
            // The search starts by itself only when the source is "recipe". For any other source
            // it waits until setKeyword or onKeywordChanged supplies a keyword.
            if ("recipe".equals(b.getString("from_source"))) {
                this.keyword = b.getString("keyword");
                this.retryLoad();
            }

            this.inputMethodManager = (InputMethodManager)this.getActivity().getSystemService("input_method");
        }
    }

    @Override
    protected ViewStrategy createViewStrategy() {
        // The strategy keeps a reference to this fragment. It reads keyword and stage from it and
        // writes the header views and the adapter back into it.
        return (ViewStrategy)(patchRedirect != null && PatchProxy.isSupport(new Object[0], this, patchRedirect, false, 4197) ? (ViewStrategy)PatchProxy.accessDispatch(new Object[0], this, patchRedirect, false, 4197) : new RecipeListStrategy(this));
    }

    @Override
    public void onKeywordChanged(String keyword) {
        if (patchRedirect != null && PatchProxy.isSupport(new Object[]{keyword}, this, patchRedirect, false, 4198)) {
            PatchProxy.accessDispatchVoid(new Object[]{keyword}, this, patchRedirect, false, 4198);
        } else if (!keyword.equals(this.keyword)) {
            this.keyword = keyword;
            this.retryLoad();
        }
    }

    @Override
    public void setKeyword(String keyword) {
        if (patchRedirect != null && PatchProxy.isSupport(new Object[]{keyword}, this, patchRedirect, false, 4199)) {
            PatchProxy.accessDispatchVoid(new Object[]{keyword}, this, patchRedirect, false, 4199);
        } else {
            this.keyword = keyword;
            this.retryLoad();
        }
    }

    /**
     * Called with the stage reported by each successful response. When SearchConfig2 gives no next
     * stage (null or empty), the header is hidden (8 is View.GONE). Otherwise the header is shown
     * (0 is View.VISIBLE) with the current stage's label and an offer of the next stage. Both
     * texts use the same format string, each with a different label.
     */
    private void updateStageHeader(String s) {
        if (patchRedirect != null && PatchProxy.isSupport(new Object[]{s}, this, patchRedirect, false, 4200)) {
            PatchProxy.accessDispatchVoid(new Object[]{s}, this, patchRedirect, false, 4200);
        } else {
            final String nextStage = SearchConfig2.getNextStage(s);
            if (TextUtils.isEmpty(nextStage)) {
                this.headerView.setVisibility(8);
            } else {
                this.headerView.setVisibility(0);
                this.stageLabelView.setText(this.getString(ToolResources.Strings.stage_label_recipe, new Object[]{SearchConfig2.getStageLabel(s)}));
                this.stageSwitchView.setText(this.getString(ToolResources.Strings.stage_label_recipe, new Object[]{SearchConfig2.getStageLabel(nextStage)}));
                // A fresh listener replaces the earlier one on each successful load, so a click
                // always moves to the stage after the one most recently reported.
                this.stageSwitchView.setOnClickListener(new View.OnClickListener() {
                    public static ChangeQuickRedirect patchRedirect;

                    @Override
                    public void onClick(View v) {
                        if (patchRedirect != null && PatchProxy.isSupport(new Object[]{v}, this, patchRedirect, false, 4194)) {
                            PatchProxy.accessDispatchVoid(new Object[]{v}, this, patchRedirect, false, 4194);
                        } else {
                            // The stage is stored before retryLoad so that the request built by
                            // createRequest carries it.
                            SearchResultRecipeFragment.this.stage = nextStage;
                            SearchResultRecipeFragment.this.retryLoad();
                            // The tracking event is tagged with a router value in its parameter
                            // map.
                            HashMap<String, String> stringHashMap = new HashMap();
                            stringHashMap.put("router", "bb/forum/search");
                            SearchResultRecipeFragment.this.trackEvent("搜索结果页_阶段切换_点击", stringHashMap);
                        }
                    }
                });
            }
        }
    }

/**
 * Supplies the pieces that the RecyclerViewStrategy base assembles: header, adapter, per-page
 * request, callback and layout manager.
 */
static class RecipeListStrategy extends RecyclerViewStrategy<Object, SearchRecipeItems> {
    public static ChangeQuickRedirect patchRedirect;
    final SearchResultRecipeFragment fragment;

    RecipeListStrategy(SearchResultRecipeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public View createHeaderView(LayoutInflater inflater, ViewGroup parent) {
        if (patchRedirect != null && PatchProxy.isSupport(new Object[]{inflater, parent}, this, patchRedirect, false, 4188)) {
            return (View)PatchProxy.accessDispatch(new Object[]{inflater, parent}, this, patchRedirect, false, 4188);
        } else {
            // The header is inflated with attachToRoot false because it is returned to the caller
            // to place, not added to parent here.
            fragment.headerView = inflater.inflate(ToolResources.Layout.tool_search_result_recipe_header, parent, false);
            fragment.stageLabelView = (TextView)fragment.headerView.findViewById(ToolResources.Id.tv_recipe_stage_label);
            fragment.stageSwitchView = (TextView)fragment.headerView.findViewById(ToolResources.Id.tv_recipe_stage_switch);
            // Background for the switch label: a solid fill with a 50 dp corner radius, converted
            // to pixels so the rounding looks the same at any screen density.
            GradientDrawable attention = new GradientDrawable();
            attention.setColor(Color.parseColor("#d5d5d5"));
            attention.setCornerRadius(DensityUtils.dp2px(50));
            fragment.stageSwitchView.setBackgroundDrawable(attention);
            return fragment.headerView;
        }
    }


    @Override
    protected BaseApiRequest<SearchRecipeItems> createRequest(int page) {
        // Each page request copies the fragment's keyword and stage at the moment it is created,
        // so a change to either only affects requests made afterwards.
        return (BaseApiRequest<SearchRecipeItems>)(patchRedirect != null && PatchProxy.isSupport(new Object[]{new Integer(page)}, this, patchRedirect, false, 4189) ? (BaseApiRequest)PatchProxy.accessDispatch(new Object[]{new Integer(page)}, this, patchRedirect, false, 4189) : new SearchRecipeRequest(fragment.keyword, fragment.stage, page));
    }

    @Override
    protected BaseListAdapter<Object> createAdapter() {
        // The assignment keeps the new adapter in the fragment, where the callback sets its
        // keyword and ingredient count.
        return (BaseListAdapter<Object>)(patchRedirect != null && PatchProxy.isSupport(new Object[0], this, patchRedirect, false, 4190) ? (BaseListAdapter)PatchProxy.accessDispatch(new Object[0], this, patchRedirect, false, 4190) : (fragment.adapter = new SearchRecipeAdapter(fragment.getActivity())));
    }

    @Override
    protected NetCallback<SearchRecipeItems> createCallback() {
        return (NetCallback)(patchRedirect != null && PatchProxy.isSupport(new Object[0], this, patchRedirect, false, 4191) ? (NetCallback)PatchProxy.accessDispatch(new Object[0], this, patchRedirect, false, 4191) : new RecipePageCallback(this));
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        // 1 is LinearLayoutManager.VERTICAL, and false keeps the items in normal top-to-bottom
        // order.
        return (RecyclerView.LayoutManager)(patchRedirect != null && PatchProxy.isSupport(new Object[0], this, patchRedirect, false, 4192) ? (RecyclerView.LayoutManager)PatchProxy.accessDispatch(new Object[0], this, patchRedirect, false, 4192) : new LinearLayoutManager(fragment.getActivity(), 1, false));
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container) {
        if (patchRedirect != null && PatchProxy.isSupport(new Object[]{inflater, container}, this, patchRedirect, false, 4193)) {
            return (View)PatchProxy.accessDispatch(new Object[]{inflater, container}, this, patchRedirect, false, 4193);
        } else {
            // The base builds the refresh view first, so the decoration and scroll listener can
            // only be attached after this call.
            View view = super.createView(inflater, container);
            RecyclerView recyclerView = this.getRefreshView().getRefreshableView();
            recyclerView.addItemDecoration(new RowGapDecoration(this));
            recyclerView.addOnScrollListener(new KeyboardHidingScrollListener(this));
            // The empty view shows its loading state until onSuccess hides it or onError replaces
            // it with the retry state.
            this.getEmptyView().showLoading();
            return view;
        }
    }


}

/**
 * Turns each page response into list rows: it refreshes the stage header and the adapter's
 * keyword, then appends results and advances the strategy's page counter and hasMore flag.
 */
static class RecipePageCallback implements NetCallback<SearchRecipeItems> {
    public static ChangeQuickRedirect patchRedirect;
    final RecipeListStrategy strategy;

    RecipePageCallback(RecipeListStrategy strategy) {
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
            // Page 1 marks a fresh search. Old rows are dropped and the ingredients go first, with
            // their count passed to the adapter, so the recipes follow them. For example, 3
            // ingredients and 10 recipes give 13 rows, with rows 0 to 2 being ingredients.
            if (strategy.page == 1) {
                strategy.listAdapter.clear();
                ingredients = data.getIngredients();
                strategy.fragment.adapter.setIngredientCount(ingredients.size());
                strategy.listAdapter.addAll(ingredients);
                List<Recipe> recipes = data.getRecipes();
                // Only a first page with neither ingredients nor recipes shows the empty message.
                if (ingredients.size() + recipes.size() == 0) {
                    strategy.getEmptyView().showEmpty(ToolResources.Strings.search_empty, -1, null);
                } else {
                    strategy.getEmptyView().setVisibility(View.GONE);
                }
            }

            // Recipes are appended on every page. A non-empty batch advances page and sets hasMore
            // true, so the next load asks for the following page. An empty batch sets hasMore
            // false and leaves page unchanged; for example, if page 3 returns nothing, paging
            // stops at 3.
            if (!CollectionUtils.isEmpty(data.getRecipes())) {
                RecipeListStrategy outerStrategy = strategy;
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
            // A failure on a later page leaves the rows already shown in place. Only a failed
            // first page swaps the list for the error view with a retry action.
            if (strategy.page == 1) {
                strategy.getEmptyView().showError(new RetryClickListener(this));
            }

        }
    }

    @Override
    public void onComplete() {
    }

}

static class RetryClickListener implements View.OnClickListener {
    public static ChangeQuickRedirect patchRedirect;
    final RecipePageCallback outer;

    RetryClickListener(RecipePageCallback outer) {
        this.outer = outer;
    }

    @Override
    public void onClick(View v) {
        if (patchRedirect != null && PatchProxy.isSupport(new Object[]{v}, this, patchRedirect, false, 4183)) {
            PatchProxy.accessDispatchVoid(new Object[]{v}, this, patchRedirect, false, 4183);
        } else {
            // The retry goes through the strategy, so the new request uses the fragment's current
            // keyword and stage.
            this.outer.strategy.reload();
        }
    }
}

/**
 * Gives each row whose adapter view type is 0 a 1 pixel bottom offset; all other rows get no extra
 * space.
 */
static class RowGapDecoration extends RecyclerView.ItemDecoration {
    public static ChangeQuickRedirect patchRedirect;
    final RecipeListStrategy strategy;

    RowGapDecoration(RecipeListStrategy strategy) {
        this.strategy = strategy;
    }

    @Override
    public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {
        if (patchRedirect != null && PatchProxy.isSupport(new Object[]{outRect, new Integer(itemPosition), parent}, this, patchRedirect, false, 4186)) {
            PatchProxy.accessDispatchVoid(new Object[]{outRect, new Integer(itemPosition), parent}, this, patchRedirect, false, 4186);
        } else if (this.strategy.fragment.adapter.getItemViewType(itemPosition) == 0) {
            outRect.bottom = 1;
        }
    }
}

/**
 * Hides the soft keyboard once the list is scrolled far enough in a single step, so the keyboard
 * opened for typing the search does not cover the results.
 */
static class KeyboardHidingScrollListener extends RecyclerView.OnScrollListener {
    public static ChangeQuickRedirect patchRedirect;
    final RecipeListStrategy strategy;

    KeyboardHidingScrollListener(RecipeListStrategy strategy) {
        this.strategy = strategy;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        if (patchRedirect != null && PatchProxy.isSupport(new Object[]{recyclerView, new Integer(dx), new Integer(dy)}, this, patchRedirect, false, 4187)) {
            PatchProxy.accessDispatchVoid(new Object[]{recyclerView, new Integer(dx), new Integer(dy)}, this, patchRedirect, false, 4187);
        } else if (dy > SearchConfig2.SCROLL_THRESHOLD) {
            View view = this.strategy.fragment.getActivity().getCurrentFocus();
            // With no focused view there is no window token to pass, so nothing is hidden.
            if (view != null) {
                this.strategy.fragment.inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }

    }
}
}
