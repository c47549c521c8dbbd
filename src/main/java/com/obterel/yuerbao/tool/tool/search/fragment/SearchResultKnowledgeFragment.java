package com.obterel.yuerbao.tool.tool.search.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.obterel.yuerbao.tool.R;
import com.obterel.yuerbao.tool.tool.search.adapter.SearchKnowledgeAdapter;
import com.valsaro.android.frame.FrameFragment;
import com.valsaro.android.frame.viewstrategy.BaseViewStrategy;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

import java.util.HashMap;
import java.util.Map;

/**
 * Knowledge results for the current keyword, with a header that switches between the "yunqi" and
 * "yuer" stages. stage starts empty, so the first request goes out with an empty stage and the
 * stage in the response is adopted afterwards.
 */
public class SearchResultKnowledgeFragment extends FrameFragment implements SearchResultFragment.KeywordSetter , SearchResultFragment.KeywordChangeListener {
    public static ChangeQuickRedirect changeQuickRedirect;

    String keyword;
    String stage = "";
    TextView titleView;
    TextView switchTitleView;
    View switchView;
    SearchKnowledgeAdapter adapter;
    InputMethodManager inputMethodManager;

    /**
     * fromSource decides in onActivityCreated whether the first load starts at once.
     */
    public static SearchResultKnowledgeFragment newInstance(String fromSource, String keyword) {
        if (changeQuickRedirect != null && PatchProxy.isSupport(new Object[]{fromSource, keyword}, null, changeQuickRedirect, true, 4164)) {
            return (SearchResultKnowledgeFragment) PatchProxy.accessDispatch(new Object[]{fromSource, keyword}, null, changeQuickRedirect, true, 4164);
        }

        SearchResultKnowledgeFragment fragment = new SearchResultKnowledgeFragment();
        Bundle args = new Bundle();
        args.putString("from_source", fromSource);
        args.putString("keyword", keyword);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        if (changeQuickRedirect != null && PatchProxy.isSupport(new Object[]{savedInstanceState}, this, changeQuickRedirect, false, 4165)) {
            PatchProxy.accessDispatchVoid(new Object[]{savedInstanceState}, this, changeQuickRedirect, false, 4165);
            return;
        }

        super.onActivityCreated(savedInstanceState);
        Bundle bundle = getArguments();
        String source = bundle.getString("from_source");
        // Only for these two sources does the initial keyword load immediately. Otherwise keyword
        // stays null until setKeyword or onKeywordChanged supplies one.
        if ("wiki".equals(source) || "yeb".equals(source)) {
            keyword = bundle.getString("keyword");
            retryLoad();
        }
        // Used by the scroll listener to hide the keyboard. It is set after the optional first
        // load starts.
        inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    @Override
    protected BaseViewStrategy createViewStrategy() {
        if (changeQuickRedirect != null && PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 4166)) {
            return (BaseViewStrategy) PatchProxy.accessDispatch(new Object[0], this, changeQuickRedirect, false, 4166);
        }

        // The strategy keeps this fragment and writes the adapter and header views into its
        // fields.
        return new SearchResultKnowledgeFragment$1(this);
    }

    @Override
    public Map<String, Object> getEmptyViewData() {
        if (changeQuickRedirect != null && PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 4167)) {
            return (Map<String, Object>) PatchProxy.accessDispatch(new Object[0], this, changeQuickRedirect, false, 4167);
        }

        Map<String, Object> map = new HashMap<>();
        map.put("imageResource", R.drawable.img_message_empty);
        map.put("text", getString(R.string.search_empty));
        return map;
    }

    @Override
    public void setKeyword(String keyword) {
        if (changeQuickRedirect != null && PatchProxy.isSupport(new Object[]{keyword}, this, changeQuickRedirect, false, 4168)) {
            PatchProxy.accessDispatchVoid(new Object[]{keyword}, this, changeQuickRedirect, false, 4168);
            return;
        }

        // Reloads even for the same keyword, because a new search was sent.
        this.keyword = keyword;
        retryLoad();
    }

    @Override
    public void onKeywordChanged(String newKeyword) {
        if (changeQuickRedirect != null && PatchProxy.isSupport(new Object[]{newKeyword}, this, changeQuickRedirect, false, 4169)) {
            PatchProxy.accessDispatchVoid(new Object[]{newKeyword}, this, changeQuickRedirect, false, 4169);
            return;
        }

        // Reloads only on a different keyword, so reselecting a tab with an unchanged keyword
        // keeps its list. newKeyword must be non-null here.
        if (!newKeyword.equals(keyword)) {
            keyword = newKeyword;
            retryLoad();
        }
    }
}
