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

/**
 * Recipe tab of the search results. It loads by keyword and an optional stage, and shows a header
 * that lets the user switch to the next stage.
 */
public class SearchResultRecipeFragment extends FrameFragment implements SearchResultFragment.KeywordSetter, SearchResultFragment.KeywordChangeListener {
    public static ChangeQuickRedirect patchRedirect;
    SearchRecipeAdapter adapter;
    String keyword;
    String stage;
    InputMethodManager inputMethodManager;
    View headerView;
    TextView stageLabelView;
    TextView stageSwitchView;

    // Lets the load callback in SearchResultRecipeFragment$1$1 reach the private header update.
    static void accessUpdateStageHeader(SearchResultRecipeFragment fragment, String stage) {
        fragment.updateStageHeader(stage);
    }

    public static SearchResultRecipeFragment newInstance(String fromSource, String data) {
        // When a patch redirect is installed and claims this call, the patch's result is returned
        // and the body below is skipped. The same guard opens every method in these classes.
        if (patchRedirect != null && PatchProxy.isSupport(new Object[]{fromSource, data}, null, patchRedirect, true, 4195)) {
            return (SearchResultRecipeFragment)PatchProxy.accessDispatch(new Object[]{fromSource, data}, null, patchRedirect, true, 4195);
        } else {
            SearchResultRecipeFragment fragment = new SearchResultRecipeFragment();
            Bundle bundle = new Bundle();
            // The "from_source" and "keyword" argument keys must match what onActivityCreated
            // reads back.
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
            // Arguments are read without a null check, so the fragment must be created through
            // newInstance.
            Bundle b = this.getArguments();
            // Only the "recipe" source loads at once. Any other source waits for setKeyword or
            // onKeywordChanged to supply a keyword.
            if ("recipe".equals(b.getString("from_source"))) {
                this.keyword = b.getString("keyword");
                this.retryLoad();
            }

            // This is assigned after the first load has started. The scroll listener dereferences
            // it, so it must be set before the user can scroll.
            this.inputMethodManager = (InputMethodManager)this.getActivity().getSystemService("input_method");
        }
    }

    @Override
    protected ViewStrategy createViewStrategy() {
        return (ViewStrategy)(patchRedirect != null && PatchProxy.isSupport(new Object[0], this, patchRedirect, false, 4197) ? (ViewStrategy)PatchProxy.accessDispatch(new Object[0], this, patchRedirect, false, 4197) : new SearchResultRecipeFragment$1(this));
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
            // Unlike onKeywordChanged, this always reloads, even for the same keyword.
            this.keyword = keyword;
            this.retryLoad();
        }
    }

    private void updateStageHeader(String s) {
        if (patchRedirect != null && PatchProxy.isSupport(new Object[]{s}, this, patchRedirect, false, 4200)) {
            PatchProxy.accessDispatchVoid(new Object[]{s}, this, patchRedirect, false, 4200);
        } else {
            // The stage in the response decides the header. With no next stage, the header is
            // hidden (8 is GONE) and no switch is offered.
            final String nextStage = SearchConfig2.getNextStage(s);
            if (TextUtils.isEmpty(nextStage)) {
                this.headerView.setVisibility(8);
            } else {
                this.headerView.setVisibility(0);
                this.stageLabelView.setText(this.getString(ToolResources.Strings.stage_label_recipe, new Object[]{SearchConfig2.getStageLabel(s)}));
                // Both labels use the same format string, so they read alike, with one naming the
                // current stage and one the next.
                this.stageSwitchView.setText(this.getString(ToolResources.Strings.stage_label_recipe, new Object[]{SearchConfig2.getStageLabel(nextStage)}));
                this.stageSwitchView.setOnClickListener(new View.OnClickListener() {
                    public static ChangeQuickRedirect patchRedirect;

                    @Override
                    public void onClick(View v) {
                        if (patchRedirect != null && PatchProxy.isSupport(new Object[]{v}, this, patchRedirect, false, 4194)) {
                            PatchProxy.accessDispatchVoid(new Object[]{v}, this, patchRedirect, false, 4194);
                        } else {
                            // The stage is read by createRequest when the request is built, so it
                            // must be set before retryLoad.
                            SearchResultRecipeFragment.this.stage = nextStage;
                            SearchResultRecipeFragment.this.retryLoad();
                            HashMap<String, String> stringHashMap = new HashMap();
                            stringHashMap.put("router", "bb/forum/search");
                            SearchResultRecipeFragment.this.trackEvent("搜索结果页_阶段切换_点击", stringHashMap);
                        }
                    }
                });
            }
        }
    }
}
