/*
 * Screen, reached by router path and requiring login, that lists the user's expert questions
 * through a paging loader. The loader builds the adapter, layout manager and request, and keeps
 * the page state. The loader's success callback stores the "ask an expert" URL from each response
 * in `askUrl`. The empty-state button reads that field when tapped. `onCreate` attaches the loader
 * to the activity before asking it to refresh.
 */
package com.obterel.yuerbao.tool.professor.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.minebex.android.hbrouter.annotations.Router;
import com.obterel.yuerbao.hybrid.UrlRouter;
import com.obterel.yuerbao.tool.ToolResources;
import com.obterel.yuerbao.tool.professor.adapter.MyProfessorQuestionAdapter;
import com.obterel.yuerbao.tool.professor.model.MyProfessorQuestionList;
import com.valsaro.android.analyse.annotations.AnalysePage;
import com.valsaro.android.base.activity.BaseActivity;
import com.valsaro.android.base.adapter.LoadMoreRecyclerAdapter;
import com.valsaro.android.loader.PageRequest;
import com.valsaro.android.loader.RecyclerPageLoader;
import com.valsaro.android.net.ResultCallback;

import java.util.HashMap;
import java.util.Map;

@Router(value = "bb/forum/my_professor_question",
        bundleName = "Tool", login = true)
@AnalysePage(pageName = "我的专家问答")
public class MyProfessorQuestionActivity extends BaseActivity {

    /**
     * Filled from the latest successful response. It stays null until the first load succeeds, so
     * a tap before then passes null to `UrlRouter.openUrl`.
     */
    private String askUrl;

    /**
     * Kept as a field so the same listener instance can be handed to the empty-state config.
     */
    private View.OnClickListener askClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            UrlRouter.openUrl(askUrl, MyProfessorQuestionActivity.this);
        }
    };

    private RecyclerPageLoader<MyProfessorQuestionList, MyProfessorQuestionList.MyProfessorQuestionItem> listLoader =
            new RecyclerPageLoader<MyProfessorQuestionList, MyProfessorQuestionList.MyProfessorQuestionItem>() {
                @Override
                public LoadMoreRecyclerAdapter<MyProfessorQuestionList.MyProfessorQuestionItem> createAdapter() {
                    return new MyProfessorQuestionAdapter(MyProfessorQuestionActivity.this);
                }

                @Override
                public RecyclerView.LayoutManager createLayoutManager() {
                    return new LinearLayoutManager(MyProfessorQuestionActivity.this.mContext);
                }

                @Override
                public PageRequest<MyProfessorQuestionList> createRequest() {
                    return new com.obterel.yuerbao.tool.professor.request.MyProfessorQuestionRequest();
                }

                @Override
                public ResultCallback createCallback() {
                    // Only the success path does work here. It overwrites `askUrl` with the URL in
                    // that response. Errors and completion do nothing, which leaves any earlier
                    // URL in place.
                    return new ResultCallback<MyProfessorQuestionList>() {
                        @Override
                        public void onSuccess(MyProfessorQuestionList myProfessorQuestionList) {
                            askUrl = myProfessorQuestionList.mAskProfessorURL;
                        }

                        @Override
                        public void onError(Exception e) {

                        }

                        @Override
                        public void onFinish() {

                        }
                    };
                }

                @Override
                protected Map<String, Object> getEmptyConfig() {
                    Map<String, Object> config = new HashMap<>();
                    config.put("text", ToolResources.StringRes.you_professor_no_data);
                    config.put("textSub", ToolResources.StringRes.you_professor_hint);
                    config.put("buttonText", ToolResources.StringRes.i_want_ask_professor);
                    config.put("onClickListener", askClickListener);
                    return config;
                }

            };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The loader must be attached to the activity before `refresh`, which loads the first
        // page.
        listLoader.attachToActivity(this);
        setCenterTitle("我的专家问答");
        listLoader.refresh();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
