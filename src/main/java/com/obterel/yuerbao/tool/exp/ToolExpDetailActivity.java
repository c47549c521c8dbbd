/*
 * Shows experience details in a swipeable pager, one ExpDetailFragment per experience id, with a
 * header that links to the related knowledge item, a reply box, and favorite and share actions.
 * The first load fetches the starting experience by the comment id from the intent or saved state.
 * It fills the id list, the pager position, the header and a guide overlay. Later page changes
 * switch commentId and bind from an LRU cache or a new request. commentId is shared state: it is
 * the cache key, the request id and the target for sharing and favorites. initViews must run
 * before any load, because every callback writes to the views.
 */
package com.obterel.yuerbao.tool.exp;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.util.ArrayMap;
import android.support.v4.util.LruCache;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.minebex.android.hbrouter.annotations.Router;
import com.obterel.yuerbao.account.AccountManager;
import com.obterel.yuerbao.badge.BadgeManager;
import com.obterel.yuerbao.dialog.menudrop.DropMenu;
import com.obterel.yuerbao.dialog.menudrop.DropMenuItem;
import com.obterel.yuerbao.hybrid.UrlRouter;
import com.obterel.yuerbao.keyboard.util.KeyboardUtils;
import com.obterel.yuerbao.share.ShareHelper;
import com.obterel.yuerbao.tool.ToolResources;
import com.obterel.yuerbao.tool.exp.request.ExpDetailRequest;
import com.obterel.yuerbao.tool.exp.model.ToolExpDetailResult;
import com.obterel.yuerbao.tool.exp.widget.PullToRefreshLinearView;
import com.obterel.yuerbao.tool.knowledge.model.ToolAddKnowledgeCommentResult;
import com.obterel.yuerbao.tool.knowledge.model.ToolKnowledgeCommentBean;
import com.obterel.yuerbao.tool.knowledge.request.CommentAddRequest;
import com.obterel.yuerbao.tool.knowledge.request.CommentShareRequest;
import com.obterel.yuerbao.tool.knowledge.request.FavoriteRequest;
import com.obterel.yuerbao.tool.utils.ToolUtils;
import com.obterel.yuerbao.tool.utils.YuerbaoRouter;
import com.obterel.yuerbao.utils.ViewHelper;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.valsaro.android.analyse.AnalysePagerAdapter;
import com.valsaro.android.analyse.ViewPagerAnalyzer;
import com.valsaro.android.analyse.annotations.AnalyseField;
import com.valsaro.android.analyse.annotations.AnalysePage;
import com.valsaro.android.base.activity.BaseActivity;
import com.valsaro.android.net.ResultCallback;
import com.valsaro.android.net.model.ApiError;
import com.valsaro.android.share.ShareParams;
import com.valsaro.android.utils.AndroidUtils;
import com.valsaro.android.utils.CollectionUtils;
import com.valsaro.android.utils.PreferenceUtils;
import com.valsaro.android.utils.ScreenUtils;
import com.valsaro.android.utils.ToastUtils;
import com.valsaro.android.widget.EmptyView;
import com.valsaro.android.widget.VerticallyCenteredImageSpan;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 经验详情页
 */

@AnalysePage(pageName = "经验详情页", autoTrack = true)
@Router(bundleName = "Tool", value = {"bb/forum/experience_detail"})
public class ToolExpDetailActivity extends BaseActivity implements View.OnClickListener,
        ExpDetailFragment.ExpDetailCallback {


    // Smallest horizontal movement in pixels between two MOVE events that counts as a push past
    // the first or last page.
    private final static int SWIPE_THRESHOLD = ScreenUtils.dpToPx(20); // 滑动的阈值

    // Raw position of the previous MOVE event; 0 means there is no baseline yet, and UP or CANCEL
    // resets both to 0.
    private float downX, downY;
    // Pager index of the page on screen; -1 until bindExpIds sets it.
    private int currentPosition = -1;
    // Index that bindExpIds jumps to programmatically, so onPageSelected can skip a second load
    // for it; reset to -1 after every selection.
    private int pendingPosition = -1;
    private ExpDetailPagerAdapter pagerAdapter; // 轮播适配器
    // Index of the last id after the first load; the touch listener compares currentPosition with
    // it to detect the last page.
    private int lastIndex;
    private FragmentManager fragmentManager;
    private MenuItem favMenuItem; // 收藏菜单

    private EmptyView emptyView; // 空view
    private PullToRefreshLinearView refreshView; // 刷新控件
    // Page order: the adapter's count and getItem read this list, and only bindExpIds replaces its
    // contents.
    private ArrayList<String> expIds = new ArrayList<String>(); // 每一页的经验id

    private ViewPagerAnalyzer viewPager; // 轮播控件
    private TextView wikiTitleView; // 知识title
    private TextView commentCountView; // 评论数量
    private TextView expCountView; // 经验数量

    private EditText commentEditText; // 评论输入框
    private InputMethodManager inputMethodManager; // 输入法管理器
    private SpannableStringBuilder hintText; // 用于评论输入框的显示
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener; // 键盘显示隐藏监听

    // Keyed by experience id; onDetailLoaded and onResult fill it.
    private LruCache<String, ToolExpDetailResult> detailCache; // 详情的缓存
    private ExpDetailRequest expRequest; // 获取经验的请求

    private boolean isFromWiki; // 是否从Wiki进入的经验详情页
    // Last known favorite state; updateFavIcon writes it and toggleFavorite asks the server for
    // the opposite.
    private boolean isFavorited; // 收藏的状态

    // Id of the experience on the current page; it is the request id, the cache key, the share id
    // and the favorite id, and it changes in onPageSelected.
    @AnalyseField(name = "id")
    private String commentId; // 当前评论id
    // Target of the next reply: commentId by default, or another id passed to showReplyHint.
    private String replyToId; // 回复的id
    private String wikiId; // 知识ID
    // Read from the intent; showCommentInputIfNeeded consumes it once.
    private boolean needShowComment; // 是否立即显示评论框

    // Share fields are filled by saveShareInfo from the most recently bound detail and read in
    // onShareDialogClick.
    private String shareUrl;
    private String shareImg;
    private String shareSummary;
    private String shareTitle;

    private CommentAddRequest commentRequest; // 评论请求
    private FavoriteRequest favRequest; // 收藏请求


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ToolResources.LayoutRes.forum_activity_exp_detail);
        setCenterTitle("经验详情");
        // Holds up to 30 details; the default LruCache counts each entry as one.
        detailCache = new LruCache<String, ToolExpDetailResult>(30);

        // Saved state wins over the intent for the id and the from-wiki flag; needShowComment is
        // always read from the intent.
        if (savedInstanceState != null) {
            commentId = savedInstanceState.getString("comment_id");
            isFromWiki = savedInstanceState.getBoolean("key_is_come_from_wiki", false);
        } else {
            commentId = getIntent().getStringExtra("comment_id");
            isFromWiki = getIntent().getBooleanExtra("key_is_come_from_wiki", false);
        }
        // A new reply goes to the main experience until showReplyHint picks another target.
        replyToId = commentId;
        // Without an id the method returns before views, listeners and loading are set up, so only
        // the bare layout is shown.
        if (TextUtils.isEmpty(commentId)) {
            ToastUtils.showShortToast("数据有误");
            return;
        }
        needShowComment = getIntent().getBooleanExtra("need_show_comment_view", false);
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // The span covers the first character, "#", and draws the pen icon in its place.
        hintText = new SpannableStringBuilder("#乐于助人的宝宝更可爱哦");
        hintText.setSpan(new VerticallyCenteredImageSpan(this, ToolResources.Drawable2.shequ_ic_release_pen), 0, 1,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        // The loading state stays until the first response calls bindExpIds, showEmptyRetry or the
        // failure branch.
        initViews();
        emptyView.showLoading();
        loadExpDetail(true);
        // The returned listener is kept so that onDestroy can unregister it.
        registerKeyboardListener();
    }

    private void registerKeyboardListener() {
        layoutListener = KeyboardUtils.registerListener(this, new KeyboardUtils.KeyboardListener() {

            @Override
            public void onKeyboardShown(int height) {
                // Layout changes are only acted on while this activity's window has focus.
                if (hasWindowFocus()) {
                    ArrayMap<String, Object> params = new ArrayMap<String, Object>();
                    params.put("id", commentId);
                    params.put("wiki_id", wikiId);
                    analyse("育儿_经验详情_回复点击", params);
                    // The reply count hides while typing; onKeyboardHidden shows it again only if
                    // the box is empty.
                    commentCountView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onKeyboardHidden() {
                // A draft left in the box keeps the count hidden after the keyboard closes.
                if (hasWindowFocus() && TextUtils.isEmpty(commentEditText.getText().toString())) {
                    commentCountView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    // Called after a page change and after a successful submit: it clears the text, restores the
    // default hint and points replies back at the current experience.
    public void resetCommentInput() {
        commentEditText.setText(null);
        commentEditText.setHint(hintText);
        replyToId = commentId;
        commentCountView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onDestroy() {
        KeyboardUtils.unregisterListener(this, layoutListener);
        super.onDestroy();
    }

    /**
     * 初始化所有view
     */
    private void initViews() {
        this.refreshView = (PullToRefreshLinearView) findViewById(ToolResources.IdRes.ptr_refresh_view);
        this.commentEditText = (EditText) findViewById(ToolResources.IdRes.edt_comment);
        this.emptyView = (EmptyView) findViewById(ToolResources.IdRes.empty_view);
        this.wikiTitleView = (TextView) findViewById(ToolResources.IdRes.tv_wiki_title);
        this.expCountView = (TextView) findViewById(ToolResources.IdRes.tv_exp_count);
        this.commentCountView = (TextView) findViewById(ToolResources.IdRes.tv_comment_cnt);
        this.viewPager = (ViewPagerAnalyzer) findViewById(ToolResources.IdRes.view_pager);
        // Kept so that getCurrentFragment can look up pager fragments by tag.
        this.fragmentManager = getSupportFragmentManager();
        pagerAdapter = new ExpDetailPagerAdapter(fragmentManager);
        viewPager.setAdapter(pagerAdapter);
        findViewById(ToolResources.IdRes.btn_send).setOnClickListener(this);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // commentId must change before loadExpDetail runs, because the load reads it.
                // Example: bindExpIds jumps to index 3, so pendingPosition is 3 and no load
                // starts. A later swipe to 4 finds pendingPosition -1, and loadExpDetail(false)
                // serves the cache or the network.
                commentId = expIds.get(position);
                KeyboardUtils.hideKeyboard(commentEditText);
                if (ToolExpDetailActivity.this.pendingPosition != position) {
                    loadExpDetail(false);
                }
                resetCommentInput();
                ToolExpDetailActivity.this.pendingPosition = -1;
                ToolExpDetailActivity.this.currentPosition = position;
            }

            @Override
            public void onPageScrolled(int position, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });
        // The listener only watches the gesture and returns false, so the pager still handles the
        // swipe.
        viewPager.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:

                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        downX = 0;
                        downY = 0;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // The first MOVE after a release only records a baseline. Later checks
                        // compare consecutive MOVE events, so the threshold applies to each step
                        // and not to the whole drag.
                        if (downX == 0) {
                            downX = event.getRawX();
                            downY = event.getRawY();
                            break;
                        }
                        // On the first page a rightward step counts when it is larger than both
                        // the threshold and the vertical change. For example, dx 50px and dy 10px
                        // against a 40px threshold shows the toast.
                        if (currentPosition == 0) {
                            float moveX = event.getRawX() - downX;
                            if (moveX > SWIPE_THRESHOLD && moveX > Math.abs(downY - event.getRawY())) {
                                ToastUtils.showShortToast("已经是第一个了");
                            }
                        } else if (currentPosition == lastIndex) {
                            float newMoveX = event.getRawX();
                            float moveX = downX - newMoveX;
                            if (moveX > SWIPE_THRESHOLD && moveX > Math.abs(downY - event.getRawY())) {
                                ToastUtils.showShortToast("已经到底了");
                            }
                        }
                        // The baseline moves with every checked event.
                        downX = event.getRawX();
                        downY = event.getRawY();
                        break;
                }
                return false;
            }
        });
        // A pull refresh goes to the current fragment; the refresh stops when the fragment calls
        // back onFinish.
        refreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<LinearLayout>() {

            @Override
            public void onRefresh(PullToRefreshBase<LinearLayout> refreshView) {
                ExpDetailFragment expDetailFragment = getCurrentFragment();
                if (expDetailFragment != null) {
                    expDetailFragment.refresh();
                }
            }
        });
        wikiTitleView.setOnClickListener(this);
    }

    /**
     * 从缓存中获取
     *
     * @param isFirst
     */
    private void loadExpDetail(final boolean isFirst) {
        // Only one detail request runs at a time. A later call cancels the one in flight, whose
        // answer is for a page no longer shown.
        if (ViewHelper.isRequestActive(expRequest)) {
            expRequest.cancel();
        }
        // The first load skips the cache because only its response is used to set the id list and
        // the header; later loads use a cached detail when there is one.
        if (!isFirst) {
            ToolExpDetailResult data = detailCache.get(commentId);
            if (data != null) {
                onDetailLoaded(data);
                return;
            }
        }

        // The id is captured at send time so that the answer can be matched against the page shown
        // later.
        final String requestedId = commentId;
        expRequest = new ExpDetailRequest(commentId, isFirst);
        expRequest.setCallback(new ResultCallback<ToolExpDetailResult>() {

            @Override
            public void onFinish() {
                // The pull-to-refresh indicator stops when the request finishes.
                refreshView.onRefreshComplete();
            }

            @Override
            public void onSuccess(ToolExpDetailResult data) {
                if (data.isSuccess()) {
                    // Only the first response sets up the pager ids, the header, the full-screen
                    // empty view and the guide.
                    if (isFirst) {
                        bindExpIds(data);
                        bindWikiInfo(data);
                        emptyView.setVisibility(View.GONE);
                        showGuideOverlay();
                    }
                    // The pager makes the page's fragment when it lays out, which a fast answer can come
                    // before: the page is bound once the pager has laid out.
                    viewPager.post(new Runnable() {

                        @Override
                        public void run() {
                            // An answer that comes after the user swiped on is not bound to the new page.
                            if (requestedId.equals(commentId)) {
                                onDetailLoaded(data);
                            }
                        }
                    });
                } else {
                    // A failed first load offers a full-screen retry that repeats the first load;
                    // a failed page load puts a retry inside the current fragment.
                    if (isFirst) {
                        ToastUtils.showShortToast(data.mMessage);
                        showEmptyRetry();
                    } else {
                        setFragmentRetry();
                    }
                }
            }

            @Override
            public void onError(Exception e) {
                // Network errors follow the same split as unsuccessful answers.
                if (isFirst) {
                    showEmptyRetry();
                } else {
                    setFragmentRetry();
                }
            }
        });
        addRequestToQueue(expRequest);
    }

    /**
     * 显示评论输入框
     */
    private void showCommentInputIfNeeded() {
        // showReplyHint with a null nickname keeps the current hint and targets the current
        // experience.
        if (needShowComment) {
            showReplyHint(null, commentId);
            needShowComment = false;
        }
    }

    private void bindExpIds(ToolExpDetailResult result) {
        // An empty id list leaves no page to show, so the error view is shown instead.
        if (CollectionUtils.isEmpty(result.mMainComment.mAllExpIdList)) {
            showEmptyRetry();
        } else {
            expIds.clear();
            expIds.addAll(result.mMainComment.mAllExpIdList);
            // The adapter is notified before setCurrentItem so that the pager knows the new count.
            pagerAdapter.notifyDataSetChanged();

            // pendingPosition makes the onPageSelected fired by this jump skip its own load,
            // because the first response is bound through the post below.
            pendingPosition = expIds.indexOf(commentId);
            currentPosition = pendingPosition;
            viewPager.setCurrentItem(pendingPosition, false);
            lastIndex = expIds.size() - 1;
        }
    }

    /**
     * 设置当前fragment的重试view
     */
    private void setFragmentRetry() {
        // Retry reloads the current commentId and tries the cache first.
        ExpDetailFragment expDetailFragment = getCurrentFragment();
        if (expDetailFragment != null) {
            expDetailFragment.getEmptyView().showError(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    loadExpDetail(false);
                }
            });
        }
    }

    /**
     * 缓存并绑定详情数据
     *
     * @param data
     *
     */
    public void onDetailLoaded(ToolExpDetailResult data) {
        // Caching under commentId matches the data, because the posted bind only runs when the ids
        // still agree. When the fragment is not created yet, only activity-level state is updated.
        this.detailCache.put(commentId, data);
        ToolKnowledgeCommentBean mainComment = data.mMainComment;
        ExpDetailFragment expDetailFragment = getCurrentFragment();
        if (expDetailFragment != null) {
            expDetailFragment.bindData(data);
        }
        updateFavIcon(mainComment.isFavorited());
        saveShareInfo(mainComment);
        if (!CollectionUtils.isEmpty(data.mChildCommentList)) {
            // The count comes from the child list size; five children gives "5人已回复", and an empty
            // or missing list clears the text.
            this.commentCountView.setText(data.mChildCommentList.size() + "人已回复");
        } else {
            this.commentCountView.setText("");
        }
        // Runs after every bind, so the pull-to-refresh control follows the list of the current
        // page.
        this.refreshView.setScroolView(this.getCurrentRecyclerView());
    }

    /**
     * 绑定wiki相关信息
     *
     * @param data
     */
    private void bindWikiInfo(ToolExpDetailResult data) {
        ToolKnowledgeCommentBean mainComment = data.mMainComment;
        this.wikiId = mainComment.mWikiId;
        // "#" is drawn as a topic icon. "知识" is then colored over indices 1 to 3. The exclusive
        // end keeps the appended subject uncolored.
        SpannableStringBuilder ssb = new SpannableStringBuilder("#");
        ssb.setSpan(new VerticallyCenteredImageSpan(this, ToolResources.Drawable2.forum_edit_exp_ic_topic), 0,
                ssb.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        ssb.append("知识");
        ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#ff6a82")), 1, ssb.length(),
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        ssb.append(mainComment.mWiki.subject);
        wikiTitleView.setText(ssb);
        // The target URL is stored as a tag and read back when the title is clicked.
        wikiTitleView.setTag(ToolResources.IdRes.view_target_url_id, mainComment.mWiki.targetUrl);
        expCountView.setText(mainComment.mWiki.commentCountDesc);
        commentEditText.setHint(hintText);
    }

    /**
     * 显示引导
     */
    private void showGuideOverlay() {
        // The key is per user id. The guide shows at most twice in total and at most once per week
        // of the year. Example: total 0 and week 0 shows it and writes total 1. A second visit
        // that week finds week count 1 and skips it. The next week shows it again and writes total
        // 2, after which it never shows.
        StringBuilder builder = new StringBuilder("exp_detail_guide_time_");
        builder.append(AccountManager.getInstance().getUserInfo().mUId);
        String key = builder.toString();
        int guideTime = PreferenceUtils.getIntOrDefault(this, key, Integer.valueOf(0));
        if (guideTime >= 2) {
            // The comment box only opens on paths where no guide is shown; when the guide appears,
            // needShowComment stays set.
            showCommentInputIfNeeded();
        } else {
            Calendar calendar = Calendar.getInstance();
            //获得这一年的第几周
            String weekKey = builder.append("_week_of_").append(calendar.get(Calendar.WEEK_OF_YEAR)).toString();
            int weekOfGuide = PreferenceUtils.getIntOrDefault(this, weekKey, Integer.valueOf(0));
            if (weekOfGuide > 0) {
                showCommentInputIfNeeded();
            } else {
                guideTime++;
                PreferenceUtils.putInt(this, key, guideTime);
                PreferenceUtils.putInt(this, weekKey, weekOfGuide + 1);

                FrameLayout container = (FrameLayout) findViewById(ToolResources.IdRes.fl_root_container);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT);
                // A dimmed full-screen image is added over the root container; clicking it sets it
                // to GONE in onClick rather than removing it.
                ImageView guideView = new ImageView(mContext);
                guideView.setScaleType(ImageView.ScaleType.CENTER);
                guideView.setBackgroundColor(getResources().getColor(ToolResources.color.color_80_000000));
                guideView.setImageResource(ToolResources.Drawable2.exp_look_img_guide);
                guideView.setLayoutParams(params);
                guideView.setId(ToolResources.IdRes.iv_exp_guide_img);
                guideView.setOnClickListener(this);
                container.addView(guideView);
            }
        }
    }

    /**
     * 显示空view,并提供重试
     */
    private void showEmptyRetry() {
        // Retry repeats the full first load, including the id list and the header.
        emptyView.showError(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                loadExpDetail(true);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(ToolResources.MenuRes.tool_menu_exp_detail_menu, menu);
        // favMenuItem stays null until the menu is created, which is why updateFavIcon checks it.
        favMenuItem = menu.findItem(ToolResources.IdRes.menu_fav);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        int itemId = item.getItemId();
        if (itemId == ToolResources.IdRes.menu_fav) {
            toggleFavorite();
            Map<String, Object> params = new HashMap<>();
            // isFavorited only flips when the response arrives, so here it still holds the old
            // state: 1 means the user is adding a favorite, 0 means removing one.
            int analyseType = (!isFavorited) ? 1 : 0;
            params.put("next_flag", analyseType);
            analyse("经验详情页_收藏", params);
        } else if (itemId == ToolResources.IdRes.menu_more) {
            // The more item returns true directly; the favorite item falls through to super.
            showMoreMenu();
            analyse("经验详情页_导航栏菜单按钮");
            return true;
        }
        result = super.onOptionsItemSelected(item);
        return result;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // onCreate restores comment_id and the from-wiki flag from these keys.
        outState.putString("comment_id", commentId);
        outState.putString("wiki_id", wikiId);
        outState.putBoolean("key_is_come_from_wiki", isFromWiki);
    }

    private void showMoreMenu() {
        List<DropMenuItem> menuItemList = new ArrayList<>();
        // Item order matters: onItemClick treats position 0 as messages and position 1 as share.
        DropMenuItem menuItem2 = new DropMenuItem(ToolResources.Drawable2.tool_ic_more_xq_message, "消息");
        menuItem2.badgeCount = BadgeManager.getTotalCount();
        menuItemList.add(menuItem2);
        menuItemList.add(new DropMenuItem(ToolResources.Drawable2.shequ_ic_more_xq_share, "分享"));

        DropMenu dropMenu = new DropMenu();

        dropMenu.setStyleType(1).setItems(menuItemList).setListener(new DropMenu.OnItemClickListener() {
            @Override
            public void onItemClick(int position, DropMenuItem item) {
                switch (position) {
                    case 0:
                        analyse("经验详情页_导航栏菜单_消息中心");
                        YuerbaoRouter.openMessage(mContext);
                        break;
                    case 1:
                        shareExp();
                        analyse("经验详情页_导航栏菜单_分享");
                        break;
                }
            }
        }).show(this, mToolBar);
    }

    private void shareExp() {
        // The dialog opens first, and a share request for commentId is queued alongside it; the
        // actual share happens in onShareDialogClick.
        showShareDialog(this, null);
        CommentShareRequest request = new CommentShareRequest(commentId);
        request.setCallback(ToolUtils.getDefaultRequestListener());
        addRequestToQueue(request);
    }

    @Override
    public void onShareDialogClick(int type) {
        // These values come from the last bound detail; before any bind they are null.
        ShareParams sp = new ShareParams();
        sp.title = shareTitle;
        sp.desc = shareSummary;
        sp.imageUrl = shareImg;
        sp.link = shareUrl;
        ShareHelper.share(mContext, sp, type);
        super.onShareDialogClick(type);
    }

    private void toggleFavorite() {
        // Taps while a favorite request is pending are ignored. The local state only flips on a
        // successful answer.
        if (ViewHelper.isRequestActive(favRequest)) {
            return;
        }
        favRequest = new FavoriteRequest(!isFavorited, commentId, 3);
        favRequest.setCallback(new ResultCallback<ApiError>() {

            @Override
            public void onFinish() {

            }

            @Override
            public void onSuccess(ApiError data) {
                if (data.isSuccess()) {
                    isFavorited = !isFavorited;
                    updateFavIcon(isFavorited);
                }
                // The server message is shown whether or not the request succeeded.
                if (!TextUtils.isEmpty(data.mMessage)) {
                    ToastUtils.showShortToast(data.mMessage);
                }
            }

            @Override
            public void onError(Exception e) {

            }
        });
        addRequestToQueue(favRequest);
    }

    /**
     * 显示回复提醒
     *
     * @param nickName
     */
    public void showReplyHint(String nickName, String replyToId) {
        // The text is cleared and the reply target is set. A null or empty nickname keeps the
        // current hint. The keyboard is shown on the focused box.
        commentEditText.setText(null);
        commentEditText.requestFocus();
        this.replyToId = replyToId;
        if (!TextUtils.isEmpty(nickName)) {
            commentEditText.setHint("回复 " + nickName + ":");
        }
        inputMethodManager.showSoftInput(commentEditText, 0);
    }

    private void submitComment(final String comment) {
        // Only one submission runs at a time, and extra taps are dropped. The text is sent trimmed
        // with wikiId and the current replyToId.
        if (!ViewHelper.isRequestActive(commentRequest)) {
            this.showLoadingDialog("正在评论");
            commentRequest = new CommentAddRequest(wikiId, comment.trim(), replyToId);

            commentRequest.setCallback(new ResultCallback<ToolAddKnowledgeCommentResult>() {

                @Override
                public void onFinish() {
                    dismissLoadingDialog();
                }

                @Override
                public void onSuccess(ToolAddKnowledgeCommentResult data) {
                    ExpDetailFragment expDetailFragment = getCurrentFragment();
                    // Success also needs a current fragment, which is refreshed to show the new
                    // reply; in every other case the server message is shown.
                    if (data.isSuccess() && expDetailFragment != null) {
                        ToastUtils.showShortToast("评论成功");
                        expDetailFragment.refresh();
                        resetCommentInput();
                    } else {
                        ToastUtils.showShortToast(data.mMessage);
                    }

                }

                @Override
                public void onError(Exception e) {

                }
            });
            addRequestToQueue(commentRequest);
        }
    }

    private boolean checkCommentInput() {
        boolean checkResult = false;
        String commentContent = commentEditText.getText().toString();
        // Text made only of whitespace is rejected like empty text.
        if (TextUtils.isEmpty(commentContent) || TextUtils.isEmpty(commentContent.trim())) {
            ToastUtils.showShortToast("内容不能为空");
        } else {
            checkResult = true;
        }
        return checkResult;
    }

    @Override
    public void onClick(View v) {
        // A single handler serves the send button, the guide overlay and the knowledge title.
        int id = v.getId();
        if (id == ToolResources.IdRes.btn_send) {
            if (checkCommentInput()) {
                submitComment(commentEditText.getText().toString());
            }
        } else if (id == ToolResources.IdRes.iv_exp_guide_img) {
            v.setVisibility(View.GONE);
        } else if (id == ToolResources.IdRes.tv_wiki_title) {
            // When the page was opened from the knowledge item, the title goes back instead of
            // opening that item again.
            if (isFromWiki) {
                onBackPressed();
            } else {
                UrlRouter.openUrl((String) v.getTag(ToolResources.IdRes.view_target_url_id),
                        ToolExpDetailActivity.this);
            }
            analyse("育儿_经验详情_知识点击");
        }
    }

    @Override
    public void onResult(ToolExpDetailResult data) {
        this.detailCache.put(commentId, data);
        if (!CollectionUtils.isEmpty(data.mChildCommentList)) {
            this.commentCountView.setText(data.mChildCommentList.size() + "人已回复");
        } else {
            this.commentCountView.setText("");
        }
    }

    @Override
    public void onFinish() {
        refreshView.onRefreshComplete();
    }

    private RecyclerView getCurrentRecyclerView() {
        ExpDetailFragment expDetailFragment = getCurrentFragment();
        if (expDetailFragment != null) {
            return expDetailFragment.getRecyclerView();
        }
        return null;
    }

    private ExpDetailFragment getCurrentFragment() {
        // The tag comes from the pager id plus the current index; the result is null if that
        // page's fragment does not exist yet.
        return (ExpDetailFragment) fragmentManager.findFragmentByTag(AndroidUtils.getSwitcherTag(
                ToolResources.IdRes.view_pager, viewPager.getCurrentItem()));
    }

    /**
     * 更新收藏图标
     *
     * @param isFavorited
     */
    private void updateFavIcon(boolean isFavorited) {
        // The state is stored even when the menu is not created yet.
        this.isFavorited = isFavorited;
        if (favMenuItem != null) {
            if (this.isFavorited) {
                favMenuItem.setIcon(ToolResources.Drawable2.shequ_ic_navbar_collected);
            } else {
                favMenuItem.setIcon(ToolResources.Drawable2.shequ_ic_navbar_collect);
            }
        }
    }

    /**
     * 保存分享信息
     *
     * @param mainComment
     */
    private void saveShareInfo(ToolKnowledgeCommentBean mainComment) {
        shareImg = mainComment.mShareImg;
        shareSummary = mainComment.mShareSummary;
        shareUrl = mainComment.mShareUrl;
        // The share title comes from the related knowledge subject, not from the experience.
        shareTitle = mainComment.mWiki.subject;
    }

    // Makes one ExpDetailFragment per id in expIds.
    private class ExpDetailPagerAdapter extends AnalysePagerAdapter {

        public ExpDetailPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // The count is 0 until bindExpIds fills expIds.
            return expIds.size();
        }

        @Override
        public Fragment getItem(int position) {
            String expId = expIds.get(position);
            return ExpDetailFragment.newInstance(expId);
        }
    }
}
