/*
 * Shows one tab of doctor question-and-answer content as a paged RecyclerView. The tab id arrives
 * in the arguments set by newInstance and is read in onCreateView. The loader uses it to build a
 * ProfessorQuestionTabRequest for each page, creates a ProfessorQuestionAdapter, a linear layout
 * and the view, and then loads the first page immediately. Whether the first page succeeded is
 * posted on the default EventBus as a BooleanHolder, and later pages post nothing.
 */
package com.obterel.yuerbao.tool.professor.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obterel.yuerbao.tool.ToolResources;
import com.obterel.yuerbao.tool.professor.ProfessorListView;
import com.obterel.yuerbao.tool.professor.adapter.ProfessorQuestionAdapter;
import com.obterel.yuerbao.tool.professor.model.BooleanHolder;
import com.obterel.yuerbao.tool.professor.model.ProfessorQuestionList;
import com.obterel.yuerbao.tool.professor.request.ProfessorQuestionTabRequest;
import com.valsaro.android.analyse.annotations.AnalyseSkip;
import com.valsaro.android.base.adapter.LoadMoreRecyclerAdapter;
import com.valsaro.android.base.fragment.BaseFragment;
import com.valsaro.android.loader.PageRequest;
import com.valsaro.android.loader.RecyclerPageLoader;
import com.valsaro.android.net.ResultCallback;
import com.valsaro.android.utils.ScreenUtils;
import com.valsaro.android.widget.AdapterDividerItemDecoration;

import org.greenrobot.eventbus.EventBus;

@AnalyseSkip
public class ProfessorFragment extends BaseFragment implements ProfessorListView {

    private int tabId;
    private RecyclerView recyclerView;

    /**
     * This is where the "tab_id" argument is set, and onCreateView reads it from getArguments(),
     * so the fragment must be created through this method.
     */
    public static ProfessorFragment newInstance(int tabId) {
        Bundle args = new Bundle();
        args.putInt("tab_id", tabId);
        ProfessorFragment fragment = new ProfessorFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private RecyclerPageLoader<ProfessorQuestionList, Object> listLoader = new RecyclerPageLoader<ProfessorQuestionList, Object>() {
        @Override
        public LoadMoreRecyclerAdapter<Object> createAdapter() {
            return new ProfessorQuestionAdapter(ProfessorFragment.this.getActivity());
        }

        @Override
        public RecyclerView.LayoutManager createLayoutManager() {
            return new LinearLayoutManager(ProfessorFragment.this.getActivity());
        }

        @Override
        public PageRequest<ProfessorQuestionList> createRequest() {
            return new ProfessorQuestionTabRequest(ProfessorFragment.this.tabId);
        }

        @Override
        protected View inflateView(LayoutInflater inflater, ViewGroup container, boolean attachToRoot) {
            // After the base view is built, an 8dp divider is added, nested scrolling is turned
            // off, and the list is stored in the fragment field that getRecyclerView returns. That
            // getter returns null until this runs.
            View view = super.inflateView(inflater, container, attachToRoot);
            AdapterDividerItemDecoration decor = new AdapterDividerItemDecoration(ProfessorFragment.this.getActivity(),
                    ProfessorFragment.this.getResources().getColor(ToolResources.color.color_14000000), ScreenUtils.dpToPx(8));
            recyclerView.addItemDecoration(decor);
            recyclerView.setNestedScrollingEnabled(false);
            ProfessorFragment.this.recyclerView = recyclerView;
            return view;
        }

        @Override
        public ResultCallback<ProfessorQuestionList> createCallback() {
            return new ResultCallback<ProfessorQuestionList>() {

                @Override
                public void onSuccess(ProfessorQuestionList result) {
                    // Only a first-page result is reported, using the result's own success flag. A
                    // load-more page posts no event.
                    if (getRequestedPage() == 1) {
                        EventBus.getDefault().post(new BooleanHolder(result.isSuccess()));
                    }
                }

                @Override
                public void onError(Exception e) {
                    // A first-page error is reported as false.
                    if (getRequestedPage() == 1) {
                        EventBus.getDefault().post(new BooleanHolder(false));
                    }
                }

                @Override
                public void onFinish() {
                }
            };
        }
    };


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // tabId is set before refresh() so that createRequest builds the request for this tab.
        tabId = getArguments().getInt("tab_id");
        View view = listLoader.createFragmentView(this, inflater, container);
        // User pull-to-refresh is turned off, and refreshList reloads the list from code.
        listLoader.setPullToRefreshEnabled(false);
        listLoader.refresh();
        return view;
    }

    @Override
    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    @Override
    public void refresh() {

    }

    public void refreshList() {
        listLoader.refresh();
    }
}
