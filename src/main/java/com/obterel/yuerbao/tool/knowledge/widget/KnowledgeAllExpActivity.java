/*
 * Screen that lists every experience comment on one wiki entry and lets the user add one. A
 * RecyclerPageLoader owns the layout, list and paging, creating a CommentListRequest for the wiki
 * id and a KnowledgeAdapter that the activity keeps. onCreate reads the wiki id, starts the first
 * load and wires the add button to ToolExpEditActivity; a successful return from that editor
 * reloads the list. Like and unlike events that comment views post on EventBus are forwarded to
 * the adapter so its counts stay in step.
 */
package com.obterel.yuerbao.tool.knowledge.widget;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.minebex.android.hbrouter.annotations.Router;
import com.obterel.yuerbao.tool.ToolResources;
import com.obterel.yuerbao.tool.exp.ToolExpEditActivity;
import com.obterel.yuerbao.tool.knowledge.adapter.KnowledgeAdapter;
import com.obterel.yuerbao.tool.knowledge.event.PositionedLabel;
import com.obterel.yuerbao.tool.knowledge.model.ToolKnowledgeCommentReqResult;
import com.obterel.yuerbao.tool.knowledge.model.UiTyped;
import com.obterel.yuerbao.tool.knowledge.request.CommentListRequest;
import com.obterel.yuerbao.widget.FixedScrollerLinearLayoutManager;
import com.valsaro.android.analyse.annotations.AnalyseField;
import com.valsaro.android.analyse.annotations.AnalysePage;
import com.valsaro.android.base.activity.SwipeBackActivity;
import com.valsaro.android.base.adapter.LoadMoreRecyclerAdapter;
import com.valsaro.android.loader.PageRequest;
import com.valsaro.android.loader.RecyclerPageLoader;
import com.valsaro.android.utils.AndroidUtils;
import com.valsaro.android.utils.ToastUtils;
import com.valsaro.android.widget.DividerItemDecoration;
import com.valsaro.android.widget.VerticallyCenteredImageSpan;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@Router(value = {"bb/forum/all_experience"}, bundleName = "Tool")
@AnalysePage(autoTrack = true, pageName = "所有经验")
public class KnowledgeAllExpActivity extends SwipeBackActivity {

    // Key of the entry whose comments are listed. It is tagged for page analytics and saved across
    // recreation under "wiki_id".
    @AnalyseField(name = "wiki_id")
    private String wikiId;

    // wikiTitle and defaultHint are only forwarded to the editor screen, and only when non-empty.
    private String wikiTitle;

    private String defaultHint;

    private RecyclerPageLoader<ToolKnowledgeCommentReqResult, UiTyped> expLoader = new RecyclerPageLoader<ToolKnowledgeCommentReqResult, UiTyped>() {

        @Override
        protected int getLayoutResId() {
            return ToolResources.LayoutRes.knowledge_all_exp_activity;
        }

        @Override
        public RecyclerView.LayoutManager createLayoutManager() {
            // Adds a divider of thickness 1 in translucent black, inset 12dp at both ends.
            DividerItemDecoration decor = new DividerItemDecoration(mContext,
                    Color.parseColor("#14000000"), 1);
            decor.setInsetEnd(AndroidUtils.dp2px(12.0F));
            decor.setInsetStart(AndroidUtils.dp2px(12.0F));
            recyclerView.addItemDecoration(decor);

            return new FixedScrollerLinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        }

        @Override
        public LoadMoreRecyclerAdapter<UiTyped> createAdapter() {
            // The adapter is kept in a field so onEventMainThread can reach it. Until the loader
            // calls this, the field stays null and events are dropped.
            adapter = new KnowledgeAdapter(mContext);
            return adapter;
        }

        @Override
        public PageRequest<ToolKnowledgeCommentReqResult> createRequest() {
            // Reads the wikiId field at call time, so wikiId must be set before refresh() runs.
            return new CommentListRequest(wikiId);
        }
    };

    private KnowledgeAdapter adapter;

    private TextView editExpView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        expLoader.attachToActivity(this);

        setCenterTitle("所有经验");

        Intent intent = getIntent();

        // Registered before the wiki id check, so if the activity finishes early, onDestroy still
        // unregisters it.
        EventBus.getDefault().register(this);

        // 初始化数据
        defaultHint = intent.getStringExtra("key_default_hint");
        wikiTitle = intent.getStringExtra("key_wiki_title");
        // A saved id wins over the intent extra, so a recreated screen keeps the entry it showed.
        if (savedInstanceState != null) {
            wikiId = savedInstanceState.getString("wiki_id");
        } else {
            wikiId = intent.getStringExtra("wiki_id");
        }
        // Without a wiki id no list can be requested, so the screen shows an error toast and
        // closes.
        if (TextUtils.isEmpty(wikiId)) {
            ToastUtils.showShortToast("数据异常");
            finish();
            return;
        }

        // Shows the loading state first, then fetches the first page.
        expLoader.getEmptyView().showLoading();
        expLoader.refresh();

        // Must run before setAddExpHint, which writes to the view found here; in the reverse order
        // editExpView would still be null.
        initViews();

        String addExpHint = intent.getStringExtra("add_exp_button_hint");
        setAddExpHint(addExpHint);
    }

    /**
     * 初始化views
     */
    private void initViews() {
        editExpView = (TextView) findViewById(ToolResources.IdRes.tv_edit_experience);

        editExpView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openExpEditor();
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("wiki_id", wikiId);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    // Position 4 means a comment was liked and 5 that it was unliked, as posted by
    // KnowledgeCommentView when it has no like listener; the label is the comment id. Other
    // positions are ignored.
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(PositionedLabel positionLabel) {
        if (adapter == null) {
            return;
        }
        switch (positionLabel.getPosition()) {
            case 4:
                if (!TextUtils.isEmpty(positionLabel.getLabel())) {
                    adapter.likeComment(positionLabel.getLabel());
                }
                break;
            case 5:
                if (!TextUtils.isEmpty(positionLabel.getLabel())) {
                    adapter.unlikeComment(positionLabel.getLabel());
                }
                break;
        }
    }

    private void openExpEditor() {
        Intent intent = new Intent(mContext, ToolExpEditActivity.class);

        intent.putExtra("wiki_id", wikiId);
        if (!TextUtils.isEmpty(defaultHint)) {
            intent.putExtra("key_default_hint", defaultHint);
        }
        if (!TextUtils.isEmpty(wikiTitle)) {
            intent.putExtra("key_wiki_title", wikiTitle);
        }

        // Request code 1 is matched in onActivityResult to reload the list after a post.
        startActivityForResult(intent, 1);

        analyse("知识详情页_分享实战经验");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled or failed edit leaves the list as it is.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == 1) {
            expLoader.refresh();
        }
    }

    // Builds the button text as "pen " plus the hint, or a default label when the hint is empty,
    // then puts a pen icon over the first three characters. Example: a null hint gives "pen
    // 添加我的经验"; "pen" becomes the image, and the space separates it from the label.
    private void setAddExpHint(String addHint) {
        String text;
        if (TextUtils.isEmpty(addHint)) {
            text = "pen " + "添加我的经验";
        } else {
            text = "pen " + addHint;
        }
        SpannableString spanString = new SpannableString(text);
        VerticallyCenteredImageSpan verticalImageSpan = new VerticallyCenteredImageSpan(this, ToolResources.Drawable2.forum_know_ic_publish_pen);
        // The span covers indexes 0 to 3 exclusive, which is exactly the "pen" prefix, so changing
        // that prefix needs the end index changed too.
        spanString.setSpan(verticalImageSpan, 0, 3, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        editExpView.setText(spanString);
    }


}
