/*
 * Loads question types from the server into a two-column grid and returns the tapped type's tag id
 * to the caller. onCreate builds the grid with a tip header and a spacer footer, then loadTypes
 * sends the request. requestCallback either fills the adapter or puts the empty view into an empty
 * or error state, and the error state's retry calls loadTypes again. Tapping an item that has a
 * tag id sets RESULT_OK with that id under key_tag_id and finishes.
 */
package com.valsaro.minebex.forum.sendpost.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.minebex.android.hbrouter.annotations.Router;
import com.valsaro.android.analyse.annotations.AnalysePage;
import com.valsaro.android.base.activity.SwipeBackActivity;
import com.valsaro.android.base.adapter.BaseRecyclerAdapter;
import com.valsaro.android.net.ResultCallback;
import com.valsaro.android.utils.AndroidUtils;
import com.valsaro.android.utils.ToastUtils;
import com.valsaro.android.widget.EmptyView;
import com.valsaro.minebex.forum.R;
import com.valsaro.minebex.forum.sendpost.adapter.QuestionTypesAdapter;
import com.valsaro.minebex.forum.sendpost.model.ForumQuestionTypesResult;
import com.valsaro.minebex.forum.sendpost.request.ForumQuestionTagListRequest;

import java.util.ArrayList;

/**
 * 选择问答类型页面
 */
@AnalysePage(pageName = "\u9009\u62e9\u95ee\u9898\u7c7b\u578b\u9875")
@Router(value = {"bb/forum/choose_question_type"}, bundleName = "Forum")
public class ForumSelectAskTypeActivity extends SwipeBackActivity {

    private RecyclerView questionList;
    private QuestionTypesAdapter typeAdapter;
    private EmptyView emptyView;
    // Current request; loadTypes starts a new one only when this is null or finished.
    private ForumQuestionTagListRequest typeRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forum_activity_select_ask_type);
        initViews();
        loadTypes();
    }

    private void initViews() {
        setCenterTitle(R.string.forum_select_ask_type_title);
        questionList = (RecyclerView) findViewById(R.id.ryc_question_list);
        int spanCount = 2;
        GridLayoutManager layoutManager = new GridLayoutManager(this, spanCount);
        questionList.setLayoutManager(layoutManager);
        emptyView = (EmptyView) findViewById(R.id.empty_view);

        typeAdapter = new QuestionTypesAdapter(this, new ArrayList<ForumQuestionTypesResult.TagItem>());
        // The tip text, centered with 20dp of top padding, becomes the adapter header.
        TextView title = new TextView(this);
        title.setPadding(0, AndroidUtils.dp2px(20), 0, 0);
        title.setTextColor(ContextCompat.getColor(this, R.color.text_main_66));
        title.setTextSize(16);
        title.setGravity(Gravity.CENTER);
        title.setText(R.string.forum_select_ask_type_tip);
        title.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        typeAdapter.setHeaderView(title);

        // A blank footer 16dp high adds space after the last row.
        View footer = new View(this);
        footer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AndroidUtils.dp2px(16)));
        typeAdapter.setFooterView(footer);

        typeAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position) {
                ForumQuestionTypesResult.TagItem item = typeAdapter.getItems().get(position);
                // Items with an empty tag id are ignored and the screen stays open.
                if(!TextUtils.isEmpty(item.tagId)){
                    Intent intent = new Intent();
                    intent.putExtra("key_tag_id", item.tagId);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });
        questionList.setAdapter(typeAdapter);
    }

    private void loadTypes() {
        // Loading is shown only when a new request actually starts, so a retry during a running
        // request changes nothing.
        if (typeRequest == null || typeRequest.isFinished()) {
            emptyView.showLoading();
            typeRequest = new ForumQuestionTagListRequest();
            typeRequest.setRequestListener(requestCallback);
            addRequestToQueue(typeRequest);
        }
    }

    private ResultCallback<ForumQuestionTypesResult> requestCallback = new ResultCallback<ForumQuestionTypesResult>() {
        @Override
        public void onSuccess(ForumQuestionTypesResult result) {
            // A null or failed result shows the error view with a retry. A failed result also
            // toasts the server message.
            if(result == null){
                // Passing null reuses the retry view, since onError does not read the exception.
                onError(null);
            } else {
                if (result.isSuccess()) {
                    // An empty tag list shows the no-data text instead of the retry error view.
                    if (result.mTags != null && !result.mTags.isEmpty()) {
                        // Clearing first keeps a repeated load from duplicating items.
                        typeAdapter.clearItems();
                        typeAdapter.addItems(result.mTags);
                        emptyView.setVisibility(View.GONE);
                    } else {
                        emptyView.showEmptyText(R.string.has_no_data, 0);
                    }
                } else {
                    ToastUtils.showShortToast(result.mMessage);
                    onError(null);
                }

            }
        }

        @Override
        public void onError(Exception e) {
            // Each error shows a retry that calls loadTypes, which shows the loading state again.
            emptyView.showError(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadTypes();
                }
            });
        }

        @Override
        public void onFinish() {

        }
    };
}
