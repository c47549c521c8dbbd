/*
 * Shows one knowledge article, found by its wiki id, as a web page in an embedded WebViewFragment,
 * with a native header above and a list of hot, newest and recommended items below it. onCreate
 * reads the id and calls loadDetail. A successful load runs bindWiki, which picks the header form,
 * and fillAdapter, which rebuilds the list. onFirstPageLoaded then hides the loading view and
 * inflates the audio header, which starts or syncs media-session playback. A plain article gets
 * useful/useless voting, a topic card and a read check-in button; an audio article gets a play
 * header and next-period links instead. Each request field lets a repeat call be dropped while
 * that request is still active.
 */
package com.obterel.yuerbao.tool.knowledge;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.support.v4.view.MotionEventCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.minebex.android.hbrouter.annotations.Router;
import com.obterel.yuerbao.account.AccountManager;
import com.obterel.yuerbao.badge.BadgeManager;
import com.obterel.yuerbao.dialog.menudrop.DropMenu;
import com.obterel.yuerbao.dialog.menudrop.DropMenuItem;
import com.obterel.yuerbao.hybrid.UrlRouter;
import com.obterel.yuerbao.hybrid.WebViewFragment;
import com.obterel.yuerbao.share.ShareHelper;
import com.obterel.yuerbao.time.home.widget.MemberAvatarView;
import com.obterel.yuerbao.tool.ToolResources;
import com.obterel.yuerbao.tool.exp.ToolExpEditActivity;
import com.obterel.yuerbao.tool.knowledge.adapter.KnowledgeAdapter;
import com.obterel.yuerbao.tool.knowledge.dialog.KnowGudieDialogFragment;
import com.obterel.yuerbao.tool.knowledge.dialog.PosterDialogFragment;
import com.obterel.yuerbao.tool.knowledge.event.PositionedLabel;
import com.obterel.yuerbao.tool.knowledge.model.CountItem;
import com.obterel.yuerbao.tool.knowledge.model.DividerItem;
import com.obterel.yuerbao.tool.knowledge.model.FeedAudio;
import com.obterel.yuerbao.tool.knowledge.model.MarkWikiReadModel;
import com.obterel.yuerbao.tool.knowledge.model.StatItem;
import com.obterel.yuerbao.tool.knowledge.model.TitleItem;
import com.obterel.yuerbao.tool.knowledge.model.ToolKnowledgeCommentBean;
import com.obterel.yuerbao.tool.knowledge.model.ToolKnowledgeDetailResult;
import com.obterel.yuerbao.tool.knowledge.model.UpdateKnowledgeOpinionResult;
import com.obterel.yuerbao.tool.knowledge.request.FavoriteRequest;
import com.obterel.yuerbao.tool.knowledge.request.OpinionRequest;
import com.obterel.yuerbao.tool.knowledge.request.WikiDetailRequest;
import com.obterel.yuerbao.tool.knowledge.request.WikiReadAddRequest;
import com.obterel.yuerbao.tool.knowledge.request.WikiShareRequest;
import com.obterel.yuerbao.tool.knowledge.widget.KnowledgeAllExpActivity;
import com.obterel.yuerbao.tool.utils.ToolUtils;
import com.obterel.yuerbao.tool.utils.YuerbaoRouter;
import com.obterel.yuerbao.utils.AudioPlaybackController;
import com.obterel.yuerbao.utils.ViewHelper;
import com.obterel.yuerbao.widget.FixedScrollerLinearLayoutManager;
import com.obterel.yuerbao.widget.KnowledgeAudioFloatView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshRecyclerView;
import com.valsaro.android.analyse.annotations.AnalyseField;
import com.valsaro.android.analyse.annotations.AnalysePage;
import com.valsaro.android.net.ResultCallback;
import com.valsaro.android.net.model.ApiError;
import com.valsaro.android.player.PlayerBaseActivity;
import com.valsaro.android.player.model.MusicItem;
import com.valsaro.android.player.utils.PlaylistHelper;
import com.valsaro.android.share.ShareParams;
import com.valsaro.android.utils.AndroidUtils;
import com.valsaro.android.utils.CollectionUtils;
import com.valsaro.android.utils.PreferenceUtils;
import com.valsaro.android.utils.ScreenUtils;
import com.valsaro.android.utils.ToastUtils;
import com.valsaro.android.widget.EmptyView;
import com.valsaro.android.widget.VerticallyCenteredImageSpan;
import com.valsaro.minebex.imageloader.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@AnalysePage(pageName = "知识详情页", autoTrack = true)
@Router(bundleName = "Tool", value = "bb/forum/wiki_detail")
public class ToolKnowledgeDetailActivity extends PlayerBaseActivity implements View.OnClickListener,
        WebViewFragment.FirstPageListener {

    /**
     * Set true in onPostResume and false in onSaveInstanceState; showPosterGuide only shows its
     * dialog while this is true, so no dialog fragment is shown after state has been saved.
     */
    private boolean resumed;
    /**
     * Favorite state, first taken from the loaded article and flipped only when a favorite request
     * succeeds; it picks the menu icon and the analytics flag.
     */
    private boolean collected;
    WebViewFragment webViewFragment;
    /**
     * Looked up only in bindWiki for articles without audio, so it stays null on audio articles.
     */
    private TextView posterView;
    @AnalyseField(name = "wiki_id")
    private String wikiId;
    private TextView editExperienceView;
    private MenuItem favMenuItem;
    /**
     * Null until the first successful load; onCreateOptionsMenu and updateOpinion check for that.
     */
    private ToolKnowledgeDetailResult.WikiDetail wiki;
    /**
     * Kept so that ViewHelper.isRequestActive can make toggleFavorite ignore taps while the
     * previous request is still active; the other request fields below are used the same way.
     */
    private FavoriteRequest favoriteRequest;
    private KnowledgeAdapter knowledgeAdapter;
    private WikiDetailRequest detailRequest;
    private PullToRefreshRecyclerView refreshView;
    private EmptyView emptyView;
    /**
     * Adapter header; both header forms are inflated from ViewStubs inside it.
     */
    private View headerView;
    /**
     * These four views are found in bindWiki only for articles without audio, and
     * updateSupportState and resetSupportState depend on them.
     */
    private TextView supportText;
    private TextView unSupportText;
    private LottieAnimationView supportAnim;
    private ImageView supportIcon;
    private OpinionRequest opinionRequest;
    /**
     * Set by an opinion response just before updateSupportState, which plays the Lottie animation
     * once and clears the flag.
     */
    private boolean pendingSupportAnim;
    /**
     * Audio part of the loaded article; null means a plain article, and it decides which header is
     * built, whether the check-in guide shows and whether playback is synced.
     */
    private FeedAudio audio;
    private WikiReadAddRequest markReadRequest;
    /**
     * Replaced on every media controller connection and released on reconnect and in onDestroy.
     */
    private AudioPlaybackController playbackHelper;
    private KnowledgeAudioFloatView audioFloatView;

    /**
     * Both views exist only after inflateAudioHeader; updatePlayIcon returns early while playIcon
     * is null.
     */
    private ImageView playIcon;
    private LottieAnimationView audioLottieView;
    private int fromSource; // 为 1 时点击“听更多”直接返回上一页

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        setContentView(ToolResources.LayoutRes.tool_activity_parental_knowledge);
        setCenterTitle("知识经验");

        Intent intent = getIntent();
        // A saved id takes precedence over the intent, so a recreated activity reloads the same
        // article.
        if (savedInstanceState != null) {
            wikiId = savedInstanceState.getString("wiki_id");
        } else {
            wikiId = intent.getStringExtra("wiki_id");
        }
        // The source may come as an int extra or as a string extra; -1 means no int extra was
        // found, so the string form is parsed instead.
        fromSource = intent.getIntExtra("wiki_from_source", -1);
        if (fromSource == -1 ) {
            fromSource = AndroidUtils.parseInt(intent.getStringExtra("wiki_from_source"));
        }
        // With no id nothing can be loaded, so the screen closes before any view is set up;
        // EventBus is already registered at this point and onDestroy unregisters it.
        if (TextUtils.isEmpty(wikiId)) {
            ToastUtils.showShortToast("数据异常");
            finish();
            return;
        }

        initViews();
        // The loading state is not cleared when the request returns; onFirstPageLoaded hides
        // emptyView once the web page has loaded.
        emptyView.showLoading();
        loadDetail();
        setupListeners();
    }

    /**
     * Pull-to-refresh, the error retry button and a successful return from the experience editor
     * all go through here; a call while the previous detail request is still active is ignored.
     */
    private void loadDetail() {
        if (ViewHelper.isRequestActive(detailRequest)) {
            return;
        }

        detailRequest = new WikiDetailRequest(wikiId);
        ResultCallback<ToolKnowledgeDetailResult> callback = new ResultCallback<ToolKnowledgeDetailResult>() {

            @Override
            public void onFinish() {
                // Stops the pull-to-refresh spinner from onFinish, not from onSuccess or onError.
                refreshView.onRefreshComplete();
            }

            @Override
            public void onSuccess(final ToolKnowledgeDetailResult result) {
                if (result == null || !result.isSuccess()) {
                    showLoadError();
                    return;
                }
                // With no article or no h5Url there is nothing to load into the web view, so the
                // empty text is shown, along with the server message if one came back.
                if (result.mWiki == null || TextUtils.isEmpty(result.mWiki.h5Url)) {
                    emptyView.showEmptyText(ToolResources.StringRes.load_empty, -1);
                    if (!TextUtils.isEmpty(result.mMessage)) {
                        ToastUtils.showShortToast(result.mMessage);
                    }
                    return;
                }


                // bindWiki sets wiki and audio, which later click handlers and the audio header
                // read; fillAdapter works from the result directly.
                bindWiki(result);
                fillAdapter(result);
            }

            @Override
            public void onError(Exception e) {
                showLoadError();
            }
        };
        detailRequest.setCallback(callback);
        addRequestToQueue(detailRequest);
    }

    private void initViews() {
        editExperienceView = (TextView) findViewById(ToolResources.IdRes.tv_edit_experience);
        refreshView = (PullToRefreshRecyclerView) findViewById(ToolResources.IdRes.prt_recycler);
        emptyView = (EmptyView) findViewById(ToolResources.IdRes.ev_empty);
        audioFloatView = (KnowledgeAudioFloatView) findViewById(ToolResources.IdRes.know_detail_audio_float_view);

        final RecyclerView refreshableView = refreshView.getRefreshableView();
        // The list scrolls vertically, with the web view fragment's content and the adapter items
        // stacked inside it.
        refreshableView.setLayoutManager(new FixedScrollerLinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        knowledgeAdapter = new KnowledgeAdapter(mContext);
        refreshableView.setAdapter(knowledgeAdapter);

        // Inflated with the RecyclerView as parent but not attached, so the header gets list
        // layout params while the adapter decides where it goes.
        headerView = LayoutInflater.from(this).inflate(ToolResources.LayoutRes.tool_layout_knowledge_head, refreshableView, false);
        knowledgeAdapter.setHeaderView(headerView);
        webViewFragment = (WebViewFragment) getSupportFragmentManager().findFragmentById(ToolResources.IdRes.webview_fragment);
        // The touch listener is attached after 200 ms and only if getWebView returns non-null at
        // that moment; if it is still null then, no listener is attached.
        refreshableView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (webViewFragment.getWebView() != null) {
                    // 横向滑动明显时，禁止外层列表拦截触摸事件
                    webViewFragment.getWebView().setOnTouchListener(new View.OnTouchListener() {
                        float downX, downY;
                        final float touchSlop = ViewConfiguration.get(mContext).getScaledTouchSlop();

                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            int action = MotionEventCompat.getActionMasked(event);
                            float x = event.getX();
                            float y = event.getY();
                            switch(action) {
                                // Each gesture starts with the outer list allowed to intercept
                                // again.
                                case MotionEvent.ACTION_DOWN:
                                    downX = event.getX();
                                    downY = event.getY();
                                    refreshableView.requestDisallowInterceptTouchEvent(false);
                                    break;
                                case MotionEvent.ACTION_MOVE:
                                    // A move counts as horizontal when |dx| > |dy| and dx² − dy²
                                    // exceeds touchSlop². For example, with touchSlop 8, dx 12 and
                                    // dy 3, 144 − 9 = 135 > 64, so the list is told not to
                                    // intercept and the web content can scroll sideways.
                                    if ((Math.abs(x - downX) > Math.abs(y - downY)) && ((Math.pow(x - downX, 2) - Math.pow(y - downY, 2)) > Math.pow(touchSlop, 2))) {
                                        refreshableView.requestDisallowInterceptTouchEvent(true);
                                    } else {
                                        refreshableView.requestDisallowInterceptTouchEvent(false);
                                    }
                                    // The reference point moves with every MOVE event, so each
                                    // check compares two consecutive events, not the distance from
                                    // the first touch.
                                    downX = event.getX();
                                    downY = event.getY();
                                    break;
                                case MotionEvent.ACTION_UP:
                                case MotionEvent.ACTION_CANCEL:
                                    refreshableView.requestDisallowInterceptTouchEvent(false);
                                    break;
                                default:
                                    break;
                            }
                            // Returning false leaves the event to the WebView itself; this
                            // listener only changes whether the parent list may intercept.
                            return false;
                        }
                    });
                }
            }
        }, 200);

        refreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<RecyclerView>() {
            @Override
            public void onRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                loadDetail();
            }
        });

        refreshableView.setFocusable(false);
    }

    /**
     * Called from onFirstPageLoaded. The first call inflates the ViewStub, which removes the stub
     * from the hierarchy; later calls find the inflated container by its own id and refill it, so
     * a reload rebinds the same views.
     */
    private void inflateAudioHeader() {
        if (audio == null) {
            return;
        }

        View headerContainer = null;
        ViewStub stub = (ViewStub) headerView.findViewById(ToolResources.IdRes.vs_audio_header);
        if (stub != null) {
            headerContainer = stub.inflate();
        } else {
            headerContainer = headerView.findViewById(ToolResources.IdRes.fl_audio_wiki_header_container);
        }
        if (headerContainer != null) {
            ((TextView) headerContainer.findViewById(ToolResources.IdRes.tv_top_periods)).setText(audio.mAudioPeriods);
            ((TextView) headerContainer.findViewById(ToolResources.IdRes.tv_top_title)).setText(audio.mAudioContent);
            ((MemberAvatarView) headerContainer.findViewById(ToolResources.IdRes.know_audio_iv_avatars)).setAvatars(audio.mAvatars);
            ((TextView) headerContainer.findViewById(ToolResources.IdRes.tv_mom_hint)).setText(audio.mListenerCountDesc);
            playIcon = (ImageView) headerContainer.findViewById(ToolResources.IdRes.know_iv_play_icon);
            audioLottieView = (LottieAnimationView) headerContainer.findViewById(ToolResources.IdRes.iv_lottie_anim_view);
            // Taps go to onClick, which toggles play and pause through the media controller.
            playIcon.setOnClickListener(this);

            // Runs after playIcon and audioLottieView are set, so updatePlayIcon can show the
            // current playback state.
            syncAudioPlayback();
        }
    }


    private void showLoadError() {
        // The error view's retry button starts the same guarded load again.
        emptyView.showError(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadDetail();
            }
        });
    }

    /**
     * Clears the list and rebuilds it on every load. If there are no comments, only a
     * newest-experience title and a DividerItem are added. Otherwise comments are split into hot
     * and new, keeping server order in each. The hot section is followed by a spacer when new
     * items exist, or by a divider and count row when none do. The new section ends with the count
     * row. Recommendations come last.
     */
    private void fillAdapter(ToolKnowledgeDetailResult result) {
        knowledgeAdapter.clearItems();
        // This one StatItem instance is added at every divider position, so the adapter holds the
        // same object many times.
        StatItem dividerItem = new StatItem(1, Color.parseColor("#14000000"), AndroidUtils.dp2px(12));
        if (CollectionUtils.isEmpty(result.mWiki.comments)) { // 没有说说

            // 最新经验title
            TitleItem emptyTitleItem = new TitleItem("最新经验", ToolResources.Drawable2.forum_knowledge_ic_new);
            knowledgeAdapter.addItem(emptyTitleItem);

            DividerItem midDividerItem = new DividerItem();
            knowledgeAdapter.addItem(midDividerItem);
        } else { // 有说说

            List<ToolKnowledgeCommentBean> commentBeans = result.mWiki.comments;
            List<ToolKnowledgeCommentBean> hotList = new ArrayList<>();
            List<ToolKnowledgeCommentBean> newList = new ArrayList<>();
            for (ToolKnowledgeCommentBean bean : commentBeans) {
                if (bean.isHot()) {
                    hotList.add(bean);
                } else {
                    newList.add(bean);
                }
            }

            int hotSize = hotList.size();
            if (hotSize > 0) { // 有热门经验
                TitleItem titleItem = new TitleItem("热门经验", ToolResources.Drawable2.forum_konwledge_ic_hot_experience);
                knowledgeAdapter.addItem(titleItem);

                // Dividers go only between hot items: with hotSize 3 the result is item, divider,
                // item, divider, item.
                for (int i = 0; i < hotSize; i++) {
                    knowledgeAdapter.addItem(hotList.get(i));
                    if (i < hotSize - 1) {
                        knowledgeAdapter.addItem(dividerItem);
                    }
                }
            }

            int newSize = newList.size();
            if (hotSize > 0 && newSize > 0) { // 既有热门经验，又有最新, 热门和最新中间的间距
                StatItem midStatItem = new StatItem(AndroidUtils.dp2px(8), Color.parseColor("#f2f4f6"));
                knowledgeAdapter.addItem(midStatItem);
            } else if (hotSize > 0 && newSize == 0) { // 有热门，没有最新
                knowledgeAdapter.addItem(dividerItem);
                CountItem countItem = new CountItem(result.mWiki.commentCount);
                knowledgeAdapter.addItem(countItem);
            }

            if (newSize > 0) {
                TitleItem titleItem = new TitleItem("最新经验", ToolResources.Drawable2.forum_knowledge_ic_new);
                knowledgeAdapter.addItem(titleItem);
                for (int i = 0; i < newSize; i++) {
                    knowledgeAdapter.addItem(newList.get(i));
                    // Unlike the hot section, every new item is followed by a divider, including
                    // the last one before the count row.
                    knowledgeAdapter.addItem(dividerItem);
                }
                CountItem countItem = new CountItem(result.mWiki.commentCount);
                knowledgeAdapter.addItem(countItem);
            }
        }


        // Recommendations are added after the comment sections whenever the list is non-empty,
        // whether or not comments exist.
        if (!CollectionUtils.isEmpty(result.mRecommendWiki)) {
            // 猜你喜欢
            StatItem statItem = new StatItem(AndroidUtils.dp2px(8), Color.parseColor("#f2f4f6"));
            knowledgeAdapter.addItem(statItem);
            TitleItem titleItem = new TitleItem("猜你喜欢", ToolResources.Drawable2.forum_knowledge_ic_guess_like);
            knowledgeAdapter.addItem(titleItem);
            int likeSize = result.mRecommendWiki.size();
            for (int i = 0; i < likeSize; i++) {
                knowledgeAdapter.addItem(result.mRecommendWiki.get(i));
                if (i < likeSize - 1) {
                    knowledgeAdapter.addItem(dividerItem);
                }
            }
        }
    }

    private void setupListeners() {
        editExperienceView.setOnClickListener(this);
        // The adapter's empty action opens the same editor as the bottom button. "Look more" opens
        // the full experience list and adds the hint and button texts only when they are
        // non-empty.
        knowledgeAdapter.setListener(new KnowledgeAdapter.ExpActionListener() {
            @Override
            public void onEmptyClick() {
                openExpEdit();
            }

            @Override
            public void onLookMoreClick() {
                Intent intent = new Intent(ToolKnowledgeDetailActivity.this, KnowledgeAllExpActivity.class);
                intent.putExtra("wiki_id", wikiId);
                if (!TextUtils.isEmpty(wiki.commentInputDefault)) {
                    intent.putExtra("key_default_hint", wiki.commentInputDefault);
                }
                if (!TextUtils.isEmpty(wiki.commentButtonText)) {
                    intent.putExtra("add_exp_button_hint", wiki.commentButtonText);
                }
                intent.putExtra("key_wiki_title", wiki.subject);
                startActivity(intent);
            }
        });
    }


    /**
     * The "img" placeholder text is covered by an image span, then the label is appended. The
     * checked state removes the click listener so a finished check-in can't be sent again; the
     * unchecked state routes taps through onClick to markWikiRead.
     */
    private void updateCheckinView(boolean checked) {
        SpannableStringBuilder builder = new SpannableStringBuilder("img");
        if (checked) {
            builder.setSpan(new VerticallyCenteredImageSpan(this, ToolResources.Drawable2.forum_know_ic_nav_had_checkin),
                    0, builder.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            builder.append(" 已打卡");
            posterView.setTextColor(Color.parseColor("#80ff546e"));
            posterView.setOnClickListener(null);
        } else {
            builder.setSpan(new VerticallyCenteredImageSpan(this, ToolResources.Drawable2.forum_know_ic_nav_checkin),
                    0, builder.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            builder.append(" 阅读打卡");
            posterView.setOnClickListener(this);
        }
        posterView.setText(builder);
    }

    /**
     * Request code 1 is what onActivityResult checks before reloading the article after a
     * RESULT_OK return.
     */
    private void openExpEdit() {
        Intent intent = new Intent(mContext, ToolExpEditActivity.class);
        intent.putExtra("wiki_id", wikiId);
        intent.putExtra("key_default_hint", wiki.commentInputDefault);
        intent.putExtra("key_wiki_title", wiki.subject);
        if (!TextUtils.isEmpty(wiki.topContent)) {
            intent.putExtra("key_wiki_digest", wiki.topContent);
        }
        startActivityForResult(intent, 1);
    }

    /**
     * Runs on every successful load. It stores the article and its audio, loads the page into the
     * web view, refreshes the favorite menu, then builds either the plain-article header (voting,
     * top image, counts, topic card, check-in) or the audio footer through showNextPeriod.
     */
    private void bindWiki(ToolKnowledgeDetailResult result) {
        wiki = result.mWiki;
        audio = wiki.wikiAudio;

        // 绑定wiki, 加载h5
        webViewFragment.loadUrlOrContent(wiki.h5Url);

        collected = wiki.isFavorited();
        // Rebuilds the options menu, which onCreateOptionsMenu only fills once wiki is set, so the
        // favorite and more items appear now.
        invalidateOptionsMenu();

        setEditExperienceText(wiki.commentButtonText, wiki.commentButtonTextChildren);
        if (audio == null) {
            // 有用、没用容器
            headerView.findViewById(ToolResources.IdRes.ll_know_action_container).setVisibility(View.VISIBLE);

            supportText = (TextView) headerView.findViewById(ToolResources.IdRes.tv_support);
            unSupportText = (TextView) headerView.findViewById(ToolResources.IdRes.tv_un_support);
            supportAnim = (LottieAnimationView) headerView.findViewById(ToolResources.IdRes.support_anim);
            supportIcon = (ImageView) headerView.findViewById(ToolResources.IdRes.iv_support_icon);
            supportText.setText(wiki.usefulRate);
            unSupportText.setText(wiki.uselessRate);

            supportText.setOnClickListener(this);
            unSupportText.setOnClickListener(this);
            // Shows the server's stored choice; no animation plays here unless an opinion response
            // has set pendingSupportAnim.
            updateSupportState(wiki.opinionType);
            headerView.findViewById(ToolResources.IdRes.fl_support_container).setOnClickListener(this);
            ToolUtils.setClickArea(2, headerView.findViewById(ToolResources.IdRes.ll_support_container), 1, 1);
            ToolUtils.setClickArea(2, headerView.findViewById(ToolResources.IdRes.ll_un_support_container), 1, 1);


            View topContainer = null;

            // Same stub-or-inflated lookup as inflateAudioHeader, so refreshing rebinds the
            // already inflated header.
            ViewStub normalViewStub = (ViewStub) headerView.findViewById(ToolResources.IdRes.vs_normal_wiki_header);
            if (normalViewStub != null) {
                topContainer = normalViewStub.inflate();
            } else {
                topContainer = headerView.findViewById(ToolResources.IdRes.fl_know_normal_header_container);
            }

            if (topContainer != null) {
                // The height is 320/750 of the screen width, multiplied before dividing to keep
                // integer precision: a 1080 px wide screen gives 345600 / 750 = 460 px.
                int topImgHeight = AndroidUtils.getScreenWidth(this) * 320 / 750;
                View topLLContainer = topContainer.findViewById(ToolResources.IdRes.ll_know_top_container);
                ViewGroup.LayoutParams layoutParams = topLLContainer.getLayoutParams();
                layoutParams.height = topImgHeight;
                topLLContainer.setLayoutParams(layoutParams);

                // top img
                ImageView topImgView = (ImageView) topContainer.findViewById(ToolResources.IdRes.iv_know_top_img);
                ViewGroup.LayoutParams layoutParams2 = topImgView.getLayoutParams();
                layoutParams2.height = topImgHeight;
                topImgView.setLayoutParams(layoutParams2);
                ImageLoader.with(this).load(wiki.shareImg).applyDefaultStyle().into(topImgView);

                // title
                ViewHelper.setTextOrHide((TextView) topContainer.findViewById(ToolResources.IdRes.tv_title), wiki.subject);

                TextView readCountView = (TextView) topContainer.findViewById(ToolResources.IdRes.tv_read_count);
                TextView expCountView = (TextView) topContainer.findViewById(ToolResources.IdRes.tv_exp_count);

                // The read and experience count row is shown only when both texts are present; its
                // parent is toggled so both counts show or hide together.
                if (!TextUtils.isEmpty(wiki.viewCountText) && !TextUtils.isEmpty(wiki.commentCountText)) {
                    View viewExp = (View) readCountView.getParent();
                    viewExp.setVisibility(View.VISIBLE);
                    readCountView.setText(wiki.viewCountText);
                    expCountView.setText(wiki.commentCountText);
                } else {
                    View viewExp = (View) readCountView.getParent();
                    viewExp.setVisibility(View.GONE);
                }

                bindTopicCard();
            }

            // The check-in button is in the activity layout, not in the list header.
            posterView = (TextView) findViewById(ToolResources.IdRes.tv_get_poster);
            posterView.setVisibility(View.VISIBLE);
            // Only isRead == 1 counts as checked in; any other value shows the check-in action.
            updateCheckinView(wiki.isRead == 1);
        } else {
            // Audio articles get no voting and no check-in; the next-period footer is shown
            // instead.
            showNextPeriod();
        }
    }

    /**
     * The "listen to more" target is stored as a view tag here and read back from the view in
     * onClick.
     */
    private void showNextPeriod() {
        View bottomContainer = findViewById(ToolResources.IdRes.rl_next_peridos_container);
        bottomContainer.setVisibility(View.VISIBLE);
        TextView nextPeridos = (TextView) findViewById(ToolResources.IdRes.tv_next_peridos);
        nextPeridos.setText(audio.mNextPeriod);
        nextPeridos.setOnClickListener(this);

        View listenerMore = findViewById(ToolResources.IdRes.tv_all_course);
        listenerMore.setOnClickListener(this);
        listenerMore.setTag(ToolResources.IdRes.view_target_url_id, audio.mTarget);
    }

    /**
     * Hides the topic card when topContent is empty. Otherwise it fills the title, digest and
     * description, then sets the underline's width to the measured width of the description.
     */
    private void bindTopicCard() {
        View topicContainer = headerView.findViewById(ToolResources.IdRes.ll_topic_container);
        if (TextUtils.isEmpty(wiki.topContent)) {
            topicContainer.setVisibility(View.GONE);
        } else {
            topicContainer.setVisibility(View.VISIBLE);
            topicContainer.setOnClickListener(this);
            TextView topTitleView = (TextView) topicContainer.findViewById(ToolResources.IdRes.tv_topic_title);
            topTitleView.setText(wiki.topTitle);
            ((TextView) topicContainer.findViewById(ToolResources.IdRes.tv_digest_content)).setText(wiki.topContent);
            TextView digsetDescView = (TextView) topicContainer.findViewById(ToolResources.IdRes.tv_digset_desc);
            digsetDescView.setText(wiki.topDesc);

            int maxWidth = ScreenUtils.getScreenWidth() - ScreenUtils.dpToPx(48);
            // An AT_MOST width gives the text's natural width, capped at the screen width minus 48
            // dp.
            digsetDescView.measure(View.MeasureSpec.makeMeasureSpec(maxWidth, View.MeasureSpec.AT_MOST),
                    View.MeasureSpec.makeMeasureSpec(ViewGroup.LayoutParams.WRAP_CONTENT, View.MeasureSpec.EXACTLY));
            ViewGroup.LayoutParams params = topicContainer.findViewById(ToolResources.IdRes.iv_under_line).getLayoutParams();
            params.width = digsetDescView.getMeasuredWidth();
        }
    }

    /**
     * Writes the type back to wiki so updateOpinion can spot a repeat tap on the current choice.
     * On type 1 the animation plays only when pendingSupportAnim is set; otherwise the static
     * selected icon is shown.
     */
    private void updateSupportState(int opinionType) {
        wiki.opinionType = opinionType;
        if (opinionType == 1) { // 有用
            supportText.setTextColor(Color.parseColor("#ff6a82"));
            if (pendingSupportAnim) {
                supportAnim.setVisibility(View.VISIBLE);
                supportIcon.setVisibility(View.GONE);
                supportAnim.playAnimation();
                pendingSupportAnim = false;
            } else {
                supportAnim.setVisibility(View.GONE);
                supportIcon.setVisibility(View.VISIBLE);
                supportIcon.setImageResource(ToolResources.Drawable2.forum_ic_support_sel);
            }
            unSupportText.setCompoundDrawablesWithIntrinsicBounds(ToolResources.Drawable2.forum_ic_un_support, 0, 0, 0);
        } else if (opinionType == 2) { // 没用
            resetSupportState();
            unSupportText.setCompoundDrawablesWithIntrinsicBounds(ToolResources.Drawable2.forum_ic_un_support_sel, 0, 0, 0);
        } else { // 没有操作
            resetSupportState();
            unSupportText.setCompoundDrawablesWithIntrinsicBounds(ToolResources.Drawable2.forum_ic_un_support, 0, 0, 0);
        }
    }

    /**
     * Shared by the useless and no-choice states: the support side goes back to its unselected
     * look.
     */
    private void resetSupportState() {
        supportText.setTextColor(Color.parseColor("#3d3d3d"));
        supportAnim.setVisibility(View.GONE);
        supportIcon.setVisibility(View.VISIBLE);
        supportIcon.setImageResource(ToolResources.Drawable2.forum_ic_support);
    }

    @Override
    public void onFirstPageLoaded() {
        emptyView.setVisibility(View.GONE);
        showPosterGuide();
        findViewById(ToolResources.IdRes.ll_edit_experience).setVisibility(View.VISIBLE);
        inflateAudioHeader();
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        resumed = true;
    }

    /**
     * Shows the check-in guide once per user on plain articles, and only while the activity is
     * resumed. The preference key includes the user id, and the flag is written right after the
     * dialog is shown.
     */
    private void showPosterGuide() {
        if (!resumed) {
            return;
        }
        // 音频不需要显示打卡引导
        if (audio != null) {
            return;
        }
        String key = "forum_know_poster_guide" + AccountManager.getInstance().getUserInfo().mUId;
        if (PreferenceUtils.getBooleanOrDefault(this, key, false)) {
            return;
        }
        KnowGudieDialogFragment.newInstance().show(getSupportFragmentManager(), "KnowGudieDialogFragment");
        PreferenceUtils.putBoolean(this, key, true);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Cleared before super saves state, so a later guide call is skipped until the next
        // onPostResume.
        resumed = false;
        super.onSaveInstanceState(outState);
        outState.putString("wiki_id", wikiId);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Cleared first so a rebuild after invalidateOptionsMenu doesn't stack items; before the
        // article loads the toolbar gets no favorite or more items.
        menu.clear();
        if (wiki != null) {
            getMenuInflater().inflate(ToolResources.MenuRes.tool_menu_knowledge, menu);
            favMenuItem = menu.findItem(ToolResources.IdRes.menu_fav);
            updateFavIcon();
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = true;
        final int id = item.getItemId();
        if (id == ToolResources.IdRes.menu_fav) {
            toggleFavorite();
            Map args = new HashMap<>();
            // toggleFavorite has only queued the request here, and collected flips only in that
            // request's success callback.
            args.put("next_flag", collected ? 0 : 1);
            analyse("知识详情页_收藏", args);
            ret = super.onOptionsItemSelected(item);
        } else if (id == ToolResources.IdRes.menu_more) {
            showMoreMenu();
            analyse("知识详情页_导航栏菜单按钮");
        } else {
            ret = super.onOptionsItemSelected(item);
        }

        return ret;
    }

    /**
     * The click positions 0 and 1 match the order the two items are added.
     */
    private void showMoreMenu() {
        List<DropMenuItem> items = new ArrayList<>();
        DropMenuItem item = new DropMenuItem(ToolResources.Drawable2.tool_ic_more_xq_message, "消息");
        // The badge count is read each time the menu opens.
        item.badgeCount = BadgeManager.getTotalCount();
        items.add(item);
        items.add(new DropMenuItem(ToolResources.Drawable2.shequ_ic_more_xq_share, "分享"));
        new DropMenu().setStyleType(1)
                .setItems(items)
                .setListener(new DropMenu.OnItemClickListener() {
                    @Override
                    public void onItemClick(int position, DropMenuItem item) {
                        switch (position) {
                            case 0:
                                YuerbaoRouter.openMessage(mContext);
                                analyse("知识详情页_导航栏菜单_消息中心");
                                break;
                            case 1:
                                analyse("育儿宝_知识详情页_分享点击");
                                requestShare();
                                break;
                            default:
                                break;
                        }
                    }
                }).show(this, mToolBar);
    }

    /**
     * Opens the share dialog and separately reports the share to the server through the default
     * request listener.
     */
    private void requestShare() {
        showShareDialog(this, "timeline_weixin_qzone_qq");
        WikiShareRequest request = new WikiShareRequest(wikiId);
        request.setCallback(ToolUtils.getDefaultRequestListener());
        addRequestToQueue(request);
    }

    /**
     * Builds share parameters from the loaded article and hands the chosen target on to
     * ShareHelper; with no article loaded nothing is shared, but super is still called.
     */
    @Override
    public void onShareDialogClick(int which) {
        if (wiki != null) {
            ShareParams shareParams = new ShareParams();
            shareParams.title = wiki.subject;
            shareParams.desc = wiki.shareSummary;
            shareParams.imageUrl = wiki.shareImg;
            shareParams.link = wiki.shareUrl;

            ShareHelper.share(mContext, shareParams, which);
        }
        super.onShareDialogClick(which);
    }

    private void updateFavIcon() {
        if (favMenuItem != null) {
            favMenuItem.setIcon(collected ? ToolResources.Drawable2.shequ_ic_navbar_collected : ToolResources.Drawable2.shequ_ic_navbar_collect);
        }
    }

    /**
     * Asks for the opposite of the current state and flips collected only on success. The server
     * message is toasted whether or not the request succeeded.
     */
    private void toggleFavorite() {
        if (ViewHelper.isRequestActive(favoriteRequest)) {
            return;
        }

        favoriteRequest = new FavoriteRequest(!collected, wikiId, 2);
        favoriteRequest.setCallback(new ResultCallback<ApiError>() {
            @Override
            public void onFinish() {

            }

            @Override
            public void onSuccess(ApiError result) {
                if (result.isSuccess()) {
                    collected = !collected;
                    updateFavIcon();
                }

                if (!TextUtils.isEmpty(result.mMessage)) {
                    ToastUtils.showShortToast(result.mMessage);
                }
            }

            @Override
            public void onError(Exception e) {

            }
        });
        addRequestToQueue(favoriteRequest);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Matches the request code from openExpEdit; a new experience is shown by reloading the
        // whole detail.
        if (resultCode == RESULT_OK && requestCode == 1) { // 写完经验返回刷新页面
            loadDetail();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(PositionedLabel event) {
        if (knowledgeAdapter == null) {
            return;
        }
        final int position = event.getPosition();
        switch (position) {
            case 4:
                if (!TextUtils.isEmpty(event.getLabel())) {
                    knowledgeAdapter.likeComment(event.getLabel());
                }
                break;
            case 5:
                if (!TextUtils.isEmpty(event.getLabel())) {
                    knowledgeAdapter.unlikeComment(event.getLabel());
                }
                break;
            default:
                break;
        }
    }

    /**
     * Falls back to a default label. If there is a children text, say "abc", the result is label +
     * " abc" + " " + "[img]". The colored span starts before the first space, covering " abc", and
     * the image span covers "[img]".
     */
    private void setEditExperienceText(String commentButtonText, String commentButtonTextChildren) {
        if (TextUtils.isEmpty(commentButtonText)) {
            commentButtonText = "添加我的经验";
        }

        SpannableStringBuilder builder = new SpannableStringBuilder(commentButtonText);
        if (!TextUtils.isEmpty(commentButtonTextChildren)) {
            int start = builder.length();
            builder.append(" ");
            builder.append(commentButtonTextChildren);
            builder.setSpan(new ForegroundColorSpan(Color.parseColor("#feff02")), start, builder.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

            builder.append(" ");
            start = builder.length();
            builder.append("[img]");
            builder.setSpan(new VerticallyCenteredImageSpan(this, ToolResources.Drawable2.forum_knowledge_img_beike2),
                    start, builder.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        editExperienceView.setText(builder);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // A tap on the whole support container counts the same as a tap on the support text.
        if (id == ToolResources.IdRes.tv_support || id == ToolResources.IdRes.fl_support_container) {
            Map args = new HashMap<>();
            args.put("title", "有用");
            analyse("育儿宝_知识详情页_有用/没用点击", args);
            updateOpinion(1);
        } else if (id == ToolResources.IdRes.tv_un_support) {
            Map args = new HashMap<>();
            args.put("title", "没用");
            analyse("育儿宝_知识详情页_有用/没用点击", args);
            updateOpinion(2);
        } else if (id == ToolResources.IdRes.know_iv_play_icon) {
            if (audio != null) {
                analyse("育儿宝_知识详情页_音频点击");
                MediaControllerCompat mediaController = getMediaControllerCompat();
                PlaybackStateCompat pbs = mediaController.getPlaybackState();
                if (playbackHelper != null) {
                    playbackHelper.setSuppressState(true);
                }
                // Play is sent only when a state exists and is not playing; when playing, or when
                // getPlaybackState returns null, pause is sent.
                if (pbs != null && pbs.getState() != PlaybackStateCompat.STATE_PLAYING) {
                    mediaController.getTransportControls().play();
                } else {
                    mediaController.getTransportControls().pause();
                }
            }
        }  else if (id == ToolResources.IdRes.tv_edit_experience) {
            analyse("育儿宝_知识详情页_发布经验点击");
            // 编辑经验
            openExpEdit();
        } else if (id == ToolResources.IdRes.tv_next_peridos) {
            analyse("育儿_音频详情_下一期点击");
            UrlRouter.openUrl(audio.mNextTarget, this);
        } else if (id == ToolResources.IdRes.tv_all_course) {
            analyse("育儿宝_知识详情页_音频_听更多点击");
            // With source 1 the "listen to more" button goes back to the previous screen instead
            // of opening the stored target.
            if (fromSource == 1) {
                onBackPressed();
            } else {
                UrlRouter.openUrl((String) v.getTag(ToolResources.IdRes.view_target_url_id), this);
            }
        } else if (id == ToolResources.IdRes.tv_get_poster) {
            // 打卡
            markWikiRead();
        }
    }

    /**
     * Guarded against repeat taps. After the destroyed check, a failure toasts the server message.
     * A success switches the button to its checked state and shows the poster dialog when the
     * response includes a poster model.
     */
    private void markWikiRead() {
        if (ViewHelper.isRequestActive(markReadRequest)) {
            return;
        }

        markReadRequest = new WikiReadAddRequest(wikiId);
        final ResultCallback<MarkWikiReadModel> callback = new ResultCallback<MarkWikiReadModel>() {
            @Override
            public void onFinish() {

            }

            @Override
            public void onSuccess(MarkWikiReadModel result) {
                if (AndroidUtils.isActivityDestroyed(ToolKnowledgeDetailActivity.this)) {
                    return;
                }

                if (!result.isSuccess()) {
                    ToastUtils.showShortToast(result.mMessage);
                    return;
                }

                updateCheckinView(true);
                if (result.mPosterShareModel != null) {
                    PosterDialogFragment.newInstance(result.mPosterShareModel, 2, wikiId)
                            .show(getSupportFragmentManager(), "PosterDialogFragment");
                }
            }

            @Override
            public void onError(Exception e) {

            }
        };
        markReadRequest.setCallback(callback);
        addRequestToQueue(markReadRequest);

    }

    /**
     * Decides what playback to start when the audio header appears. If another audio is current,
     * it builds this article's playlist and plays it. For the same audio, playing only updates the
     * icon, a queue size that differs from the URL count rebuilds the playlist, and otherwise it
     * resumes. So opening an audio article starts playback.
     */
    private void syncAudioPlayback() {
        if (audio == null) {
            return;
        }

        MediaControllerCompat mediaController = getMediaControllerCompat();
        if (mediaController != null) {
            audioFloatView.setPageAudioId(audio.mAudioId);
            // Compared with the article's audio id; the playlist's media ids are packed from that
            // id and a part index by AudioPlaybackController.packBits.
            long packIds = AudioPlaybackController.getCurrentMediaKey(mediaController);
            if (packIds != audio.mAudioId) { // 当前不是该音频在播放, 开始播放
                playAudioList(mediaController);
            } else {
                PlaybackStateCompat pbs = mediaController.getPlaybackState();
                List<MediaSessionCompat.QueueItem> queueItems = mediaController.getQueue();
                int size = CollectionUtils.isEmpty(queueItems) ? 0 : queueItems.size();
                if (pbs != null && pbs.getState() == PlaybackStateCompat.STATE_PLAYING) {
                    updatePlayIcon(pbs);
                } else if (size != audio.mAudioUrls.size()) { // 播放列表与音频数量不一致, 重新设置播放列表
                    playAudioList(mediaController);
                } else { // 播放列表已经有播放数据
                    mediaController.getTransportControls().play();
                }
            }


        }
    }

    /**
     * Builds one MusicItem per audio URL, all sharing the article's audio id as album id and its
     * title, with index i packed into each media id. The source URL points back to this page with
     * its wiki id. Playback starts at index 0.
     */
    private void playAudioList(MediaControllerCompat mediaController) {
        List<MusicItem> items = new ArrayList<>();
        MusicItem item;
        for (int i = 0; i < audio.mAudioUrls.size(); i++) {
            item = new MusicItem();
            item.mediaId = AudioPlaybackController.packBits(audio.mAudioId, i);
            item.source = "音频知识详情页";
            item.albumId = audio.mAudioId;
            item.duration = 0L;
            item.url = audio.mAudioUrls.get(i);
            item.artist = "";
            item.title = audio.mTitle;
            items.add(item);
        }
        PlaylistHelper.setPlaylist(items);
        PlaylistHelper.setSourceUrl(String.format(Locale.getDefault(), "yuerbao://bb/forum/wiki_detail?%1s=%2s", "wiki_id", wikiId), 1);
        mediaController.getTransportControls().playFromMediaId(String.valueOf(AudioPlaybackController.packBits(audio.mAudioId, 0)), null);
    }

    /**
     * Updates the icon from the current state, then replaces any previous playback controller with
     * a new one bound to the float view and mediaCallback.
     */
    @Override
    public void onMediaControllerConnected() {
        super.onMediaControllerConnected();
        updatePlayIcon(getMediaControllerCompat().getPlaybackState());
        try {
            if (playbackHelper != null) {
                playbackHelper.release();
            }
            playbackHelper = new AudioPlaybackController(this);
            playbackHelper.setFloatView(audioFloatView);
            playbackHelper.setExternalCallback(mediaCallback);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Skipped while a request is active or before the article loads. Tapping the current choice
     * sends need 2, any other tap sends need 1: with opinionType 1, tapping useful sends need 2,
     * while from 0 it sends need 1. The display then follows the server's mSupportType, animating
     * only when need is 1 and the result is 1.
     */
    private void updateOpinion(int opinionType) {
        if (ViewHelper.isRequestActive(opinionRequest) || wiki == null) {
            return;
        }

        // 再次点击已选中的观点时取消
        final int need = wiki.opinionType == opinionType ? 2 : 1;
        opinionRequest = new OpinionRequest(wikiId, opinionType, need);
        final ResultCallback<UpdateKnowledgeOpinionResult> callback = new ResultCallback<UpdateKnowledgeOpinionResult>() {
            @Override
            public void onFinish() {

            }

            @Override
            public void onSuccess(UpdateKnowledgeOpinionResult result) {

                if (result.isSuccess() && !isFinishing()) {

                    pendingSupportAnim = need == 1 && result.mSupportType == 1;
                    updateSupportState(result.mSupportType);
                }
            }

            @Override
            public void onError(Exception e) {

            }
        };
        opinionRequest.setCallback(callback);
        addRequestToQueue(opinionRequest);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registration at the start of onCreate, which happens even when the screen
        // closes for a missing id.
        EventBus.getDefault().unregister(this);
        if (playbackHelper != null) {
            playbackHelper.release();
        }
    }

    /**
     * Changes the icon only on a state change, using the Lottie animation's running state as the
     * record of what is shown, so repeated callbacks with the same state do nothing.
     */
    private void updatePlayIcon(PlaybackStateCompat pbs) {
        if (pbs == null || playIcon == null) {
            return;
        }
        if (pbs.getState() == PlaybackStateCompat.STATE_PLAYING) {
            if (!audioLottieView.isAnimating()) {
                playIcon.setImageResource(ToolResources.Drawable2.know_wiki_audio_ic_stop);
                audioLottieView.playAnimation();
            }
        } else {
            if (audioLottieView.isAnimating()) {
                playIcon.setImageResource(ToolResources.Drawable2.know_wiki_audio_ic_play);
                audioLottieView.cancelAnimation();
            }
        }
    }

    /**
     * Handed to the playback controller in onMediaControllerConnected so playback state changes
     * reach the play icon.
     */
    private final MediaControllerCompat.Callback mediaCallback = new MediaControllerCompat.Callback() {
        @Override
        public void onPlaybackStateChanged(PlaybackStateCompat pbs) {
            updatePlayIcon(pbs);
        }
    };
}
