package com.obterel.yuerbao.tool.tool.search.fragment;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obterel.yuerbao.tool.ToolResources;
import com.obterel.yuerbao.tool.tool.search.adapter.SearchRecipeAdapter;
import com.obterel.yuerbao.tool.tool.search.model.SearchRecipeItems;
import com.obterel.yuerbao.tool.tool.search.request.SearchRecipeRequest;
import com.valsaro.android.base.adapter.BaseListAdapter;
import com.valsaro.android.frame.BaseApiRequest;
import com.valsaro.android.frame.viewstrategy.RecyclerViewStrategy;
import com.valsaro.android.net.NetCallback;
import com.valsaro.android.utils.DensityUtils;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

/**
 * List strategy for the recipe tab. It writes the header views and the adapter back into the
 * fragment, where the callback, the decoration and the stage header use them.
 */
public class SearchResultRecipeFragment$1 extends RecyclerViewStrategy<Object, SearchRecipeItems> {
    public static ChangeQuickRedirect patchRedirect;
    final SearchResultRecipeFragment fragment;

    SearchResultRecipeFragment$1(SearchResultRecipeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public View createHeaderView(LayoutInflater inflater, ViewGroup parent) {
        if (patchRedirect != null && PatchProxy.isSupport(new Object[]{inflater, parent}, this, patchRedirect, false, 4188)) {
            return (View)PatchProxy.accessDispatch(new Object[]{inflater, parent}, this, patchRedirect, false, 4188);
        } else {
            // updateStageHeader assumes these three fields are set, so the header has to be
            // created before the first successful response.
            fragment.headerView = inflater.inflate(ToolResources.Layout.tool_search_result_recipe_header, parent, false);
            fragment.stageLabelView = (TextView)fragment.headerView.findViewById(ToolResources.Id.tv_recipe_stage_label);
            fragment.stageSwitchView = (TextView)fragment.headerView.findViewById(ToolResources.Id.tv_recipe_stage_switch);
            GradientDrawable attention = new GradientDrawable();
            attention.setColor(Color.parseColor("#d5d5d5"));
            // A 50dp radius is larger than the label's half height, so the ends come out fully
            // rounded.
            attention.setCornerRadius(DensityUtils.dp2px(50));
            fragment.stageSwitchView.setBackgroundDrawable(attention);
            return fragment.headerView;
        }
    }


    @Override
    protected BaseApiRequest<SearchRecipeItems> createRequest(int page) {
        // Keyword and stage are read when each page's request is built, not when the strategy is
        // created.
        return (BaseApiRequest<SearchRecipeItems>)(patchRedirect != null && PatchProxy.isSupport(new Object[]{new Integer(page)}, this, patchRedirect, false, 4189) ? (BaseApiRequest)PatchProxy.accessDispatch(new Object[]{new Integer(page)}, this, patchRedirect, false, 4189) : new SearchRecipeRequest(fragment.keyword, fragment.stage, page));
    }

    @Override
    protected BaseListAdapter<Object> createAdapter() {
        // The adapter is kept on the fragment because the callback and the item decoration reach
        // it from there.
        return (BaseListAdapter<Object>)(patchRedirect != null && PatchProxy.isSupport(new Object[0], this, patchRedirect, false, 4190) ? (BaseListAdapter)PatchProxy.accessDispatch(new Object[0], this, patchRedirect, false, 4190) : (fragment.adapter = new SearchRecipeAdapter(fragment.getActivity())));
    }

    @Override
    protected NetCallback<SearchRecipeItems> createCallback() {
        return (NetCallback)(patchRedirect != null && PatchProxy.isSupport(new Object[0], this, patchRedirect, false, 4191) ? (NetCallback)PatchProxy.accessDispatch(new Object[0], this, patchRedirect, false, 4191) : new SearchResultRecipeFragment$1$1(this));
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        // 1 is VERTICAL, and false means the list is not reversed.
        return (RecyclerView.LayoutManager)(patchRedirect != null && PatchProxy.isSupport(new Object[0], this, patchRedirect, false, 4192) ? (RecyclerView.LayoutManager)PatchProxy.accessDispatch(new Object[0], this, patchRedirect, false, 4192) : new LinearLayoutManager(fragment.getActivity(), 1, false));
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container) {
        if (patchRedirect != null && PatchProxy.isSupport(new Object[]{inflater, container}, this, patchRedirect, false, 4193)) {
            return (View)PatchProxy.accessDispatch(new Object[]{inflater, container}, this, patchRedirect, false, 4193);
        } else {
            View view = super.createView(inflater, container);
            RecyclerView recyclerView = this.getRefreshView().getRefreshableView();
            recyclerView.addItemDecoration(new SearchResultRecipeFragment$1$2(this));
            recyclerView.addOnScrollListener(new SearchResultRecipeFragment$1$3(this));
            // The loading state stays up until the callback hides it or replaces it with the empty
            // or error view.
            this.getEmptyView().showLoading();
            return view;
        }
    }


}
