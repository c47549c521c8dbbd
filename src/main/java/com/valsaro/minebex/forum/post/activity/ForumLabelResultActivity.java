/*
 * Shows the wiki entries and posts found for one tag as a paged, pull-to-refresh list. The tag id,
 * name and source come from the launch extras and feed both the adapter and every
 * TagSearchRequest. Page 1 is requested from pull-to-refresh and from the empty view's fetch
 * callback, and later pages from the adapter's load-more listener. All of these go through
 * requestPage, which keeps at most one request in flight. The shared resultListener then uses
 * requestPage to tell a refresh, which rebuilds the list, from a next page, which appends posts.
 */
package com.valsaro.minebex.forum.post.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.minebex.android.hbrouter.HBRouter;
import com.minebex.android.hbrouter.annotations.Router;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshRecyclerView;
import com.valsaro.android.analyse.annotations.AnalysePage;
import com.valsaro.android.base.activity.SwipeBackActivity;
import com.valsaro.android.base.adapter.LoadMoreRecyclerAdapter;
import com.valsaro.android.net.ResultCallback;
import com.valsaro.android.utils.AndroidUtils;
import com.valsaro.android.utils.ScreenUtils;
import com.valsaro.android.utils.ToastUtils;
import com.valsaro.android.widget.EmptyView;
import com.valsaro.minebex.forum.R;
import com.valsaro.minebex.forum.post.adapter.LabelResultAdapter;
import com.valsaro.minebex.forum.post.model.ForumLabelKnowledgeItem;
import com.valsaro.minebex.forum.post.model.ForumLabelResult;
import com.valsaro.minebex.forum.post.model.ForumPostData;
import com.valsaro.minebex.forum.post.request.TagSearchRequest;

import java.util.List;

/**
 * @Description 标签搜索结果
 */
@Router(bundleName = "Forum", value = {"bb/forum/post_tag_result"})
@AnalysePage(pageName = "标签结果页")
public class ForumLabelResultActivity extends SwipeBackActivity {
    private PullToRefreshRecyclerView refreshView;
    private EmptyView emptyView;
    private LabelResultAdapter adapter;
    private Paint paint;
    private String tagId;
    private String tagName;
    // Passed both to the adapter and to each request; it is 0 when the extra is absent.
    private int fromSource = 0; // 标签来源类型

    // currentPage is the last page that loaded successfully, and requestPage is the page of the
    // most recently queued request; the callbacks compare the two to decide how to apply a reply.
    private int currentPage = 1;
    private int requestPage = currentPage;
    // Read by the adapter's load-more listener; it turns false after a successful page that holds
    // neither wikis nor posts.
    private boolean hasMore = true;
    private TagSearchRequest request;

    // The bundle keys must match the ones readArguments reads back.
    public static void start(Context context, String tagId, String tagName, int fromSource) {
        Intent intent = new Intent(context, ForumLabelResultActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("tag_id", tagId);
        bundle.putString("tag_name", tagName);
        bundle.putInt("from_source", fromSource);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forum_activity_label_result);
        readArguments();
        setupViews();
    }

    private void readArguments() {
        // Missing extras fall back to empty strings and 0, and an empty tagName leaves the title
        // unset.
        tagId = HBRouter.getString(getIntent().getExtras(), "tag_id", "");
        tagName = HBRouter.getString(getIntent().getExtras(), "tag_name", "");
        fromSource = HBRouter.getInt(getIntent().getExtras(), "from_source", 0);
    }

    private void setupViews() {
        if (!TextUtils.isEmpty(tagName)) {
            setCenterTitle(tagName);
        }
        refreshView = initRefreshView();
        initRecyclerView();
        initEmptyView(refreshView);
    }

    private PullToRefreshRecyclerView initRefreshView() {
        PullToRefreshRecyclerView refreshView = (PullToRefreshRecyclerView) findViewById(R.id.ptr_forum_label);
        refreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<RecyclerView>() {
            @Override
            public void onRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                loadFirstPage();
            }
        });
        return refreshView;
    }

    private void initRecyclerView() {
        RecyclerView recyclerView = refreshView.getRefreshableView();
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Only rows of view type 2 get separators: getItemOffsets reserves the space and onDraw
        // paints into it.
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                applyItemRect(parent, view, outRect);
            }

            @Override
            public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
                super.onDraw(c, parent, state);
                int childCount = parent.getChildCount();
                // Stops one short of the attached child count, so nothing is drawn below the last
                // attached child.
                for (int i = 0; i < childCount - 1; i++) {
                    View view = parent.getChildAt(i);
                    int position = parent.getChildAdapterPosition(view);
                    // A type 2 row followed by another type gets a light block under it, closing
                    // the group; a type 2 row followed by another type 2 row gets a 1px line that
                    // is gray from 12dp inward and white over the first 12dp, which looks like an
                    // indented divider.
                    if (adapter.getItemViewType(position) == 2) {
                        Paint p = getDividerPaint();
                        if (adapter.getItemViewType(position + 1) != 2) {
                            p.setColor(getResources().getColor(R.color.color_f2f2f2));
                            c.drawRect(view.getLeft(), view.getBottom(), view.getRight(), view.getBottom() + ScreenUtils.dpToPx(9), p);
                        } else {
                            p.setColor(getResources().getColor(R.color.color_e4e4e4));
                            c.drawLine(view.getLeft() + ScreenUtils.dpToPx(12), view.getBottom(), view.getRight(), view.getBottom(), p);
                            p.setColor(Color.WHITE);
                            c.drawLine(view.getLeft(), view.getBottom(), view.getLeft() + ScreenUtils.dpToPx(12), view.getBottom(), p);
                        }
                    }
                }
            }
        });
        adapter = new LabelResultAdapter(this, tagName, fromSource);
        adapter.setLoadMoreListener(new LoadMoreRecyclerAdapter.OnLoadMoreListener() {
            @Override
            public boolean hasMore() {
                return hasMore;
            }

            @Override
            public void onLoadMore() {
                loadNextPage();
            }
        });
        recyclerView.setAdapter(adapter);
    }

    // For example, type 2 at position 4 and type 0 at position 5 give an 8dp bottom gap; type 2 at
    // both 4 and 5 give a 1px gap; any other row gets none.
    private void applyItemRect(RecyclerView parent, View view, Rect outRect) {
        int position = parent.getChildAdapterPosition(view);
        if (adapter.getItemViewType(position) == 2
                && adapter.getItemViewType(position + 1) != 2) {
            outRect.set(0, 0, 0, ScreenUtils.dpToPx(8));
        } else if (adapter.getItemViewType(position) == 2) {
            outRect.set(0, 0, 0, 1);
        } else {
            outRect.set(0, 0, 0, 0);
        }
    }

    // Created once and reused for every divider; onDraw sets the color before each draw call, so
    // no color carries over between rows.
    private Paint getDividerPaint() {
        if (paint == null) {
            paint = new Paint();
            paint.setStrokeWidth(1);
            paint.setStyle(Paint.Style.FILL);
        }
        return paint;
    }

    private void initEmptyView(PullToRefreshRecyclerView listView) {
        emptyView = (EmptyView) findViewById(R.id.ev_forum_label);
        emptyView.setFetchingListener(new EmptyView.FetchingListener() {
            @Override
            public void onFetchStart() {
                loadFirstPage();
            }

            @Override
            public void onFetchEnd() {
            }
        });
        emptyView.showLoading();
    }

    private void loadFirstPage() {
        requestPage(1);
    }

    // Because currentPage moves only on success, a failed load-more asks for the same page again
    // next time.
    private void loadNextPage() {
        requestPage(currentPage + 1);
    }

    // Drops the call while an earlier request is unfinished, so a refresh during a load-more is
    // ignored and its header is closed. requestPage is recorded only for requests actually queued.
    private void requestPage(int page) {
        if (isRequesting()) {
            if (page == 1) {
                refreshView.onRefreshComplete();
            }
            return;
        }
        request = new TagSearchRequest();
        request.setTagId(tagId);
        request.setFromSource(fromSource);
        request.setPage(page);
        request.setCallback(resultListener);
        addRequestToQueue(request);
        // Set only after queuing, so a dropped call never changes which page the pending reply is
        // matched against.
        requestPage = page;
    }

    // One listener serves every request, and each callback returns early once the activity is
    // destroyed.
    private ResultCallback<ForumLabelResult> resultListener = new ResultCallback<ForumLabelResult>() {
        @Override
        public void onSuccess(ForumLabelResult result) {
            if (AndroidUtils.isActivityDestroyed(ForumLabelResultActivity.this))
                return;

            // For pages after the first, this tells the adapter whether its load-more attempt
            // ended in success or failure.
            if (requestPage != 1) {
                if (result.isSuccess()) {
                    adapter.onLoadSuccess();
                } else {
                    adapter.onLoadFailed();
                }
            }

            if (result.isSuccess()) {
                currentPage = requestPage;
                List<ForumLabelKnowledgeItem> knowledgeItems = result.getWikis();
                List<ForumPostData> posts = result.getPosts();
                // The reply counts as empty only when both the wiki list and the post list have no
                // items.
                boolean isEmpty = knowledgeItems.size() + posts.size() == 0;

                // A refresh clears the adapter and rebuilds it: a wiki title row and the wikis,
                // then a post title row if there are posts. On later pages wikis are not added and
                // only posts are appended below.
                if (currentPage == 1) { // 刷新
                    if (isEmpty) {
                        emptyView.showEmptyText(R.string.search_empty, -1);
                    } else {
                        emptyView.setVisibility(View.GONE);
                    }
                    adapter.clearItems();

                    if (knowledgeItems.size() > 0) {
                        adapter.addItem(new LabelResultAdapter.WikiTitleItem());
                        adapter.addItems(knowledgeItems);
                    }
                    if (posts.size() > 0) {
                        adapter.addItem(new LabelResultAdapter.PostTitleItem());
                    }
                }

                if (posts.size() > 0) {
                    adapter.addItems(posts);
                }
                // For example, if page 3 returns 0 wikis and 0 posts, hasMore becomes false and
                // load-more stops.
                hasMore = !isEmpty;
            } else {
                // While currentPage is still 1, the empty view shows an error whose retry requests
                // currentPage. A toast with the server message appears in every failure case.
                if (currentPage == 1) {
                    emptyView.showError(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            requestPage(currentPage);
                        }
                    });
                }
                ToastUtils.showShortToast(result.mMessage);
            }
        }

        @Override
        public void onError(Exception e) {
            if (AndroidUtils.isActivityDestroyed(ForumLabelResultActivity.this))
                return;

            // A network error on page 1 offers a retry while the empty view is showing.
            if (requestPage != 1) {
                adapter.onLoadFailed();
            } else if (emptyView.getVisibility() == View.VISIBLE) {
                emptyView.showError(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadFirstPage();
                    }
                });
            }
        }

        @Override
        public void onFinish() {
            if (AndroidUtils.isActivityDestroyed(ForumLabelResultActivity.this))
                return;

            // Only page-1 requests close the pull-to-refresh header here.
            if (requestPage == 1) {
                refreshView.onRefreshComplete();
            }
        }
    };

    // True from the moment a request is queued until that request reports it has finished.
    private boolean isRequesting() {
        return request != null && !request.isFinished();
    }
}
