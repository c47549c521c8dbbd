/*
 * Shows post search results for a keyword in a vertical list, built by a loader whose hooks read
 * the shared mKeyword field when they create a request. Each reload path first assigns mKeyword
 * and then calls refresh. These paths are the first load in onActivityCreated, setKeyword and
 * setKeywordIfChanged. After a successful load, the adapter gets whatever keyword is current at
 * that moment. A scroll listener hides the soft keyboard on large downward scroll steps.
 */
package com.obterel.yuerbao.tool.search.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.obterel.yuerbao.tool.R;
import com.obterel.yuerbao.tool.search.SearchConfig;
import com.obterel.yuerbao.tool.search.adapter.PostAdapter;
import com.obterel.yuerbao.tool.search.model.SearchPostItem;
import com.obterel.yuerbao.tool.search.model.SearchPostList;
import com.obterel.yuerbao.tool.search.request.PostRequest;
import com.valsaro.android.base.adapter.BaseRecyclerAdapter;
import com.valsaro.android.base.fragment.BaseFragment;
import com.valsaro.android.loader.ListLoader;
import com.valsaro.android.loader.PageRequest;
import com.valsaro.android.net.RequestListener;

import java.util.HashMap;
import java.util.Map;

/**
 * Description : 搜索结果帖子Fragment
 */
public class SearchResultPostFragment extends BaseFragment implements SearchResultFragment.KeywordListener,
        SearchResultFragment.KeywordChangeListener {

    private ListLoader<SearchPostList, SearchPostItem> mLoader =
            new ListLoader<SearchPostList, SearchPostItem>() {
                @Override
                public RecyclerView.LayoutManager createLayoutManager() {
                    LinearLayoutManager layout = new LinearLayoutManager(getActivity());
                    layout.setOrientation(LinearLayoutManager.VERTICAL);
                    return layout;
                }

                @Override
                public BaseRecyclerAdapter<SearchPostItem> createAdapter() {
                    // Kept in mAdapter so onPostsLoaded can hand it the keyword after each
                    // successful load.
                    mAdapter = new PostAdapter(getActivity());
                    return mAdapter;
                }

                @Override
                public PageRequest<SearchPostList> createRequest() {
                    PostRequest request = new PostRequest();
                    // Only the keyword is sent, with no stage. It is read when the request is
                    // built, so it has to be set before refresh.
                    request.setKeyword(mKeyword);
                    return request;
                }

                @Override
                public RequestListener<SearchPostList> createListener() {
                    return new RequestListener<SearchPostList>() {
                        @Override
                        public void onRequestSuccess(SearchPostList data) {
                            // The completion and failure callbacks are empty, so a failed load
                            // leaves the adapter with the keyword from the last success.
                            onPostsLoaded(data);
                        }

                        @Override
                        public void onRequestComplete() {

                        }

                        @Override
                        public void onRequestFailed(Exception exception) {

                        }


                        private void onPostsLoaded(SearchPostList data) {
                            // Passes the field's value at callback time. If setKeyword ran while
                            // the request was in flight, this can differ from the keyword the
                            // request used.
                            mAdapter.setKeyword(mKeyword);
                        }
                    };
                }

                @Override
                public Map<String, Object> createEmptyParams() {
                    Map<String, Object> params = new HashMap<>();
                    params.put("imageResource", R.drawable.img_common);
                    params.put("text", getString(R.string.search_empty));
                    return params;
                }
            };
    private String mKeyword;
    private PostAdapter mAdapter;
    private InputMethodManager imm;

    public SearchResultPostFragment() {
    }

    /**
     * onActivityCreated reads the source and keyword from these arguments. The bare constructor
     * leaves getArguments null, so instances should come from here.
     */
    public static SearchResultPostFragment newInstance(String fromSource, String keyword) {
        SearchResultPostFragment fragment = new SearchResultPostFragment();
        Bundle args = new Bundle();
        args.putString("from_source", fromSource);
        args.putString("keyword", keyword);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = mLoader.createView(this, inflater, container);
        // Fires only when a single callback's dy is above
        // SearchConfig.HIDE_KEYBOARD_SCROLL_DISTANCE; upward scrolls have a negative dy and never
        // trigger it.
        mLoader.getRecyclerView().addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // 列表滑动超过阈值时收起软键盘
                if (dy > SearchConfig.HIDE_KEYBOARD_SCROLL_DISTANCE) {
                    View currentFocusView = getActivity().getCurrentFocus();
                    if(currentFocusView != null) {
                        imm.hideSoftInputFromWindow(currentFocusView.getWindowToken(),0);
                    }
                }
            }
        });
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle args = getArguments();
        String form = args.getString("from_source");
        // Only the "sq" source loads at once with the bundled keyword. Other sources leave
        // mKeyword null and wait for setKeyword or setKeywordIfChanged.
        if ("sq".equals(form)) {
            mKeyword = args.getString("keyword");
            mLoader.refresh();
        }
        // The scroll listener needs imm to hide the keyboard; it is assigned after the first
        // refresh.
        imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    @Override
    public void setKeyword(String keyword) {
        mKeyword = keyword;
        mLoader.refresh();
    }

    @Override
    public void setKeywordIfChanged(String keyword) {
        // keyword must not be null because equals is called on it. While mKeyword is still null,
        // any keyword counts as new and starts the first load.
        if (!keyword.equals(mKeyword)) {
            mKeyword = keyword;
            mLoader.refresh();
        }
    }
}
