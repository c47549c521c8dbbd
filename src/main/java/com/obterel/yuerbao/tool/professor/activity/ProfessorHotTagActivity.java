/*
 * Screen, reached by router path, listing expert questions for a tag passed as the `tag_name`
 * intent extra. A paging loader builds a search request from that tag and renders results with
 * `ProfessorQuestionAdapter`. When the loader inflates its view, it adds 8dp dividers and attaches
 * a visible back-to-top button to the list. An empty or missing tag shows a toast and closes the
 * screen without loading.
 */
package com.obterel.yuerbao.tool.professor.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.minebex.android.hbrouter.annotations.Router;
import com.obterel.yuerbao.tool.ToolResources;
import com.obterel.yuerbao.tool.professor.adapter.ProfessorQuestionAdapter;
import com.obterel.yuerbao.tool.professor.model.ProfessorQuestionList;
import com.obterel.yuerbao.tool.professor.request.ProfessorQuestionSearchRequest;
import com.valsaro.android.analyse.annotations.AnalysePage;
import com.valsaro.android.base.activity.BaseActivity;
import com.valsaro.android.base.adapter.LoadMoreRecyclerAdapter;
import com.valsaro.android.loader.PageRequest;
import com.valsaro.android.loader.RecyclerPageLoader;
import com.valsaro.android.utils.ScreenUtils;
import com.valsaro.android.utils.ToastUtils;
import com.valsaro.android.widget.AdapterDividerItemDecoration;

@Router(value = "bb/forum/professor_hot_tag",
        bundleName = "Tool")
@AnalysePage(pageName = "专家问答热门标签页")
public class ProfessorHotTagActivity extends BaseActivity{

    /**
     * Set in `onCreate` from the intent. `createRequest` reads it, so it must be assigned before
     * the first refresh.
     */
    private String tagName;

    private RecyclerPageLoader<ProfessorQuestionList, Object> listLoader = new RecyclerPageLoader<ProfessorQuestionList, Object>() {
        @Override
        public LoadMoreRecyclerAdapter<Object> createAdapter() {
            return new ProfessorQuestionAdapter(ProfessorHotTagActivity.this);
        }

        @Override
        public RecyclerView.LayoutManager createLayoutManager() {
            return new LinearLayoutManager(ProfessorHotTagActivity.this);
        }

        @Override
        public PageRequest<ProfessorQuestionList> createRequest() {
            return new ProfessorQuestionSearchRequest(tagName);
        }

        @Override
        protected View inflateView(LayoutInflater inflater, ViewGroup container, boolean attachToRoot) {
            View view = super.inflateView(inflater, container, attachToRoot);
            recyclerView.addItemDecoration(new AdapterDividerItemDecoration(ProfessorHotTagActivity.this, ProfessorHotTagActivity.this.getResources().getColor(ToolResources.color.color_14000000), ScreenUtils.dpToPx(8)));
            listLoader.getBackToTopButton().setVisibility(View.VISIBLE);
            listLoader.getBackToTopButton().attach(recyclerView, 10);
            return view;
        }

    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Attaching happens before the tag is read, but the first request is only built on
        // `refresh`. That order ensures `tagName` is already set when `createRequest` runs.
        listLoader.attachToActivity(this);
        tagName = getIntent().getStringExtra("tag_name");
        // `TextUtils.isEmpty` covers both a missing extra (null) and an empty string. Either one
        // ends the screen with a toast and no request.
        if (TextUtils.isEmpty(tagName)) {
            ToastUtils.showShortToast("关键字不能为空");
            finish();
        } else {
            setCenterTitle(tagName);
            listLoader.refresh();
        }


    }
}
