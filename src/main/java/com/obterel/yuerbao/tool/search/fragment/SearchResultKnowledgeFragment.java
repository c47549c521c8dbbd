/*
 * Shows knowledge search results in a vertical list, with a header row that flips the results
 * between the "yunqi" and "yuer" stages. The loader's hooks read the shared fields mKeyword and
 * mStage when they build a request, so each reload path sets those fields first and then calls
 * refresh. These paths are the first load in onActivityCreated, setKeyword, setKeywordIfChanged
 * and the header click. A successful response writes its own stage back into mStage and relabels
 * the header, so the returned stage decides what the next click asks for.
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
import android.widget.TextView;

import com.obterel.yuerbao.tool.R;
import com.obterel.yuerbao.tool.search.SearchConfig;
import com.obterel.yuerbao.tool.search.adapter.KnowledgeAdapter;
import com.obterel.yuerbao.tool.search.model.SearchKnowledgeItem;
import com.obterel.yuerbao.tool.search.model.SearchKnowledgeList;
import com.obterel.yuerbao.tool.search.request.KnowledgeRequest;
import com.valsaro.android.base.adapter.BaseRecyclerAdapter;
import com.valsaro.android.base.fragment.BaseFragment;
import com.valsaro.android.loader.ListLoader;
import com.valsaro.android.loader.PageRequest;
import com.valsaro.android.net.RequestListener;

import java.util.HashMap;
import java.util.Map;

/**
 * Description : 搜索结果知识页
 *
 */
public class SearchResultKnowledgeFragment extends BaseFragment implements SearchResultFragment.KeywordListener,
        SearchResultFragment.KeywordChangeListener {

    /**
     * The adapter and the header views are built in these hooks and stored in this fragment's
     * fields, where the response listener uses them.
     */
    private ListLoader<SearchKnowledgeList, SearchKnowledgeItem> loader =
            new ListLoader<SearchKnowledgeList, SearchKnowledgeItem>() {
                @Override
                public RecyclerView.LayoutManager createLayoutManager() {
                    LinearLayoutManager layout = new LinearLayoutManager(getActivity());
                    layout.setOrientation(LinearLayoutManager.VERTICAL);
                    return layout;
                }

                @Override
                public BaseRecyclerAdapter<SearchKnowledgeItem> createAdapter() {
                    mAdapter = new KnowledgeAdapter(getActivity());
                    return mAdapter;
                }

                @Override
                public PageRequest<SearchKnowledgeList> createRequest() {
                    KnowledgeRequest request = new KnowledgeRequest();
                    // Both values are read when the request is built, so a new keyword or stage
                    // takes effect only on the refresh that follows it. mStage starts as the empty
                    // string, so the first request names no stage.
                    request.setKeyword(mKeyword).setStage(mStage);
                    return request;
                }

                @Override
                public View createHeaderView(LayoutInflater inflater, ViewGroup container) {
                    // The header and its two text views are kept in fields because onStageLoaded
                    // shows, hides and relabels them after each response.
                    mSwitchView = inflater.inflate(R.layout.tool_search_result_switch_item, container, false);
                    mTitleView = (TextView)mSwitchView.findViewById(R.id.tv_title);
                    mSwitchTitleView = (TextView)mSwitchView.findViewById(R.id.tv_switch_title);
                    mSwitchTitleView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // 在孕期和育儿知识之间切换后重新加载
                            if ("yunqi".equals(mStage)) {
                                mStage = "yuer";
                            } else {
                                mStage = "yunqi";
                            }
                            // The reload uses the flipped mStage, but the header labels stay as
                            // they are until it succeeds. Any stage other than "yunqi", including
                            // the initial empty string, flips to "yunqi".
                            loader.refresh();
                            Map<String, String> params = new HashMap<>();
                            params.put("router", "bb/forum/search");
                            // Records the click as an analytics event through the base fragment,
                            // with the router path as its only parameter.
                            analyse("搜索结果页_阶段切换_点击", params);
                        }
                    });

                    return mSwitchView;
                }

                @Override
                public RequestListener<SearchKnowledgeList> createListener() {
                    return new RequestListener<SearchKnowledgeList>() {
                        @Override
                        public void onRequestSuccess(SearchKnowledgeList data) {
                            // onRequestComplete and onRequestFailed are empty, so only a
                            // successful response updates the adapter keyword and the header.
                            onStageLoaded(data);
                        }

                        @Override
                        public void onRequestComplete() {

                        }

                        @Override
                        public void onRequestFailed(Exception exception) {

                        }

                        private void onStageLoaded(SearchKnowledgeList data) {
                            mAdapter.setKeyword(mKeyword);
                            // Worked case: a response with mStage "yuer" shows the header titled
                            // 育儿知识, and the switch reads 孕期知识, so the switch always names the
                            // other stage. Any other value, null included, hides the header.
                            if ("yunqi".equals(data.mStage)) {
                                mSwitchView.setVisibility(View.VISIBLE);
                                mTitleView.setText("孕期知识");
                                mSwitchTitleView.setText("育儿知识");
                            } else if ("yuer".equals(data.mStage)) {
                                mSwitchView.setVisibility(View.VISIBLE);
                                mTitleView.setText("育儿知识");
                                mSwitchTitleView.setText("孕期知识");
                            } else {
                                mSwitchView.setVisibility(View.GONE);
                            }
                            // Replaces the value the click set, so the next flip starts from the
                            // stage the response reports.
                            mStage = data.mStage;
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
    private String mStage = "";
    private KnowledgeAdapter mAdapter;
    private InputMethodManager imm;
    private View mSwitchView;
    private TextView mTitleView;
    private TextView mSwitchTitleView;

    public SearchResultKnowledgeFragment() {
    }

    /**
     * onActivityCreated reads the source and keyword from these arguments. The bare constructor
     * leaves getArguments null, so instances should come from here.
     */
    public static SearchResultKnowledgeFragment newInstance(String fromSource, String keyword) {
        SearchResultKnowledgeFragment fragment = new SearchResultKnowledgeFragment();
        Bundle args = new Bundle();
        args.putString("from_source", fromSource);
        args.putString("keyword", keyword);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = loader.createView(this, inflater, container);
        // Fires only when a single callback's dy is above
        // SearchConfig.HIDE_KEYBOARD_SCROLL_DISTANCE. Distance is not summed across callbacks, and
        // upward scrolls have a negative dy.
        loader.getRecyclerView().addOnScrollListener(new RecyclerView.OnScrollListener() {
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
        // Only the "wiki" and "yeb" sources load at once with the bundled keyword. Any other
        // source leaves mKeyword null and the list empty until setKeyword or setKeywordIfChanged
        // supplies a keyword.
        if ("wiki".equals(form) || "yeb".equals(form)) {
            mKeyword = args.getString("keyword");
            loader.refresh();
        }
        imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    @Override
    public void setKeyword(String keyword) {
        // Reloads even when the keyword is unchanged; setKeywordIfChanged is the variant that
        // skips repeats.
        mKeyword = keyword;
        loader.refresh();
    }

    @Override
    public void setKeywordIfChanged(String keyword) {
        // keyword must not be null because equals is called on it. While mKeyword is still null,
        // any keyword counts as changed and starts the first load.
        if (!keyword.equals(mKeyword)) {
            mKeyword = keyword;
            loader.refresh();
        }
    }
}
