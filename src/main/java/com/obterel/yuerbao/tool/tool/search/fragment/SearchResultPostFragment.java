package com.obterel.yuerbao.tool.tool.search.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.inputmethod.InputMethodManager;

import com.obterel.yuerbao.tool.ToolResources;
import com.obterel.yuerbao.tool.tool.search.adapter.SearchPostAdapter;
import com.valsaro.android.frame.FrameFragment;
import com.valsaro.android.frame.viewstrategy.ViewStrategy;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

import java.util.HashMap;
import java.util.Map;

/**
 * 帖子搜索结果页
 */
public class SearchResultPostFragment extends FrameFragment implements SearchResultFragment.KeywordSetter, SearchResultFragment.KeywordChangeListener {

    /**
     * Patch hook: when set and it supports a method, each method below forwards its call and
     * arguments to it and skips its own body.
     */
    public static ChangeQuickRedirect changeQuickRedirect;

    /**
     * Arguments must be set, as newInstance does, because getArguments() is used without a null
     * check. Only from_source "sq" starts a load here; other sources wait for setKeyword or
     * onKeywordChanged to supply a keyword.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        if (changeQuickRedirect != null && PatchProxy.isSupport(new Object[]{savedInstanceState}, this, changeQuickRedirect, false, 4178)) {
            PatchProxy.accessDispatchVoid(new Object[]{savedInstanceState}, this, changeQuickRedirect, false, 4178);
        } else {
            super.onActivityCreated(savedInstanceState);
            Bundle args = getArguments();
            if ("sq".equals(args.getString("from_source"))) {
                keyword = args.getString("keyword");
                retryLoad();
            }
            // The scroll listener hides the keyboard through this field, so it must be set before
            // the list can scroll.
            inputMethodManager = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        }
    }

    /**
     * Packs the source and keyword into arguments that onActivityCreated reads back.
     */
    public static SearchResultPostFragment newInstance(String fromSrouce, String keyword) {
        if (changeQuickRedirect != null && PatchProxy.isSupport(new Object[]{fromSrouce, keyword}, null, changeQuickRedirect, true, 4177)) {
            return (SearchResultPostFragment) PatchProxy.accessDispatch(new Object[]{fromSrouce, keyword}, null, changeQuickRedirect, true, 4177);
        } else {
            SearchResultPostFragment fragment = new SearchResultPostFragment();
            Bundle args = new Bundle();
            args.putString("from_source", fromSrouce);
            args.putString("keyword", keyword);
            fragment.setArguments(args);
            return fragment;
        }
    }

    SearchPostAdapter adapter;
    String keyword;
    InputMethodManager inputMethodManager;

    @Override
    protected ViewStrategy createViewStrategy() {
        return changeQuickRedirect != null && PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 4179) ? (ViewStrategy) PatchProxy.accessDispatch(new Object[0], this, changeQuickRedirect, false, 4179) : new SearchResultPostFragment$1(this);
    }

    /**
     * Image and text shown when the search returns no posts.
     */
    @Override
    public Map<String, Object> getEmptyParams() {
        if (changeQuickRedirect != null && PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 4180)) {
            return (Map<String, Object>) PatchProxy.accessDispatch(new Object[0], this, changeQuickRedirect, false, 4180);
        } else {
            Map<String, Object> map = new HashMap<>();
            map.put("imageResource", ToolResources.Drawable2.img_message_empty);
            map.put("text", getString(ToolResources.Strings.search_empty));
            return map;
        }
    }

    /**
     * Always reloads, even when the keyword is unchanged.
     */
    @Override
    public void setKeyword(String keyword) {
        if (changeQuickRedirect != null && PatchProxy.isSupport(new Object[]{keyword}, this, changeQuickRedirect, false, 4181)) {
            PatchProxy.accessDispatchVoid(new Object[]{keyword}, this, changeQuickRedirect, false, 4181);
        } else {
            this.keyword = keyword;
            retryLoad();
        }
    }

    /**
     * The keyword must not be null. Repeating the current keyword is ignored, so no duplicate
     * request is sent; a different keyword replaces it and reloads.
     */
    @Override
    public void onKeywordChanged(String keyword) {
        if (changeQuickRedirect != null && PatchProxy.isSupport(new Object[]{keyword}, this, changeQuickRedirect, false, 4182)) {
            PatchProxy.accessDispatchVoid(new Object[]{keyword}, this, changeQuickRedirect, false, 4182);
        } else if (!keyword.equals(this.keyword)) {
            this.keyword = keyword;
            retryLoad();
        }
    }
}
