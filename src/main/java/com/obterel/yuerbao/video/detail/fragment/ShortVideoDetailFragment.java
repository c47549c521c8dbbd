/*
 * Shows one short video's detail page inside a vertical pager: the cover image, the author row,
 * the counters, a strip of recent comments that scrolls on its own, and the inputs and overlays
 * for commenting, sharing and moderation. If the detail passed in through the arguments bundle
 * already has a playable URL, it is bound straight away. Otherwise it is fetched and bound when
 * the response arrives, and that same bind step notifies the host through Callback. User actions
 * become network requests whose callbacks update the shared videoDetail object and its labels,
 * then post VideoPositionEvent so other screens can follow the new counts. EventBus delivery of
 * share and comment results is registered for the lifetime of the view, and the gesture detector
 * is handed to the activity's pager only once the view exists and the page is visible.
 */
package com.obterel.yuerbao.video.detail.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.minebex.android.hbrouter.HBRouter;
import com.obterel.yuerbao.account.AccountManager;
import com.obterel.yuerbao.follow.FollowRequest;
import com.obterel.yuerbao.follow.FollowResult;
import com.obterel.yuerbao.hybrid.UrlRouter;
import com.obterel.yuerbao.keyboard.util.KeyboardUtils;
import com.obterel.yuerbao.share.ShareHelper;
import com.obterel.yuerbao.utils.ShareActionApi;
import com.obterel.yuerbao.video.activity.activity.ShortVideoActivityDetailActivity;
import com.obterel.yuerbao.video.detail.event.CommentEvent;
import com.obterel.yuerbao.video.detail.event.EmptyEvent;
import com.obterel.yuerbao.video.detail.event.VideoPositionEvent;
import com.obterel.yuerbao.video.detail.model.Comment;
import com.obterel.yuerbao.video.detail.model.ShortVideoCommentListResult;
import com.obterel.yuerbao.video.detail.model.ShortVideoDetail;
import com.obterel.yuerbao.video.detail.model.ShortVideoDetailResult;
import com.obterel.yuerbao.video.detail.request.VideoBlackAddRequest;
import com.obterel.yuerbao.video.detail.request.VideoCommentListRequest;
import com.obterel.yuerbao.video.detail.request.VideoDeleteRequest;
import com.obterel.yuerbao.video.detail.request.VideoDetailRequest;
import com.obterel.yuerbao.video.detail.request.VideoEssenceAddRequest;
import com.obterel.yuerbao.video.detail.request.VideoLikeAddRequest;
import com.obterel.yuerbao.video.detail.request.VideoLikeDeleteRequest;
import com.obterel.yuerbao.video.detail.request.VideoReportAddRequest;
import com.obterel.yuerbao.video.detail.request.VideoSinkAddRequest;
import com.obterel.yuerbao.video.detail.request.VideoTopAddRequest;
import com.obterel.yuerbao.video.detail.widget.ShortVideoCommentView;
import com.obterel.yuerbao.video.detail.widget.VerticalViewPager;
import com.obterel.yuerbao.video.home.model.VideoUserInfo;
import com.obterel.yuerbao.video.utils.ShortVideoConst;
import com.valsaro.android.analyse.annotations.AnalyseSkip;
import com.valsaro.android.base.adapter.BaseRecyclerAdapter;
import com.valsaro.android.base.fragment.BaseFragment;
import com.valsaro.android.net.BaseApiRequest;
import com.valsaro.android.net.ResultCallback;
import com.valsaro.android.net.model.ApiError;
import com.valsaro.android.share.ShareParams;
import com.valsaro.android.share.event.ShareCancelEvent;
import com.valsaro.android.utils.AndroidUtils;
import com.valsaro.android.utils.PreferenceUtils;
import com.valsaro.android.utils.ScreenUtils;
import com.valsaro.android.utils.ToastUtils;
import com.valsaro.minebex.forum.R;
import com.valsaro.minebex.imageloader.ImageLoadListener;
import com.valsaro.minebex.imageloader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@AnalyseSkip
public class ShortVideoDetailFragment extends BaseFragment implements View.OnClickListener {
    private ImageView coverView;
    private ImageView menuView;//右上角的弹出菜单

    private View topLayout, bottomLayout;
    private ImageView avatarView, authIcon;
    private TextView userNameView, hotScoreView, rankTagView, followView;

    private View topAndActivityLayout;
    private View topTagView;// 置顶标签
    private TextView activityNameView;
    private TextView heatCountView, descView, commentView, commentCountView, likeCountView, shareCountView;
    private ProgressBar progressBar;
    private ViewStub commentInputStub, replyInputStub;
    private ShortVideoCommentView commentInputView, replyInputView;

    private ViewTreeObserver.OnGlobalLayoutListener keyboardListener;

    /**
     * Minimum horizontal travel, in touch pixels, that onFling needs before a swipe counts as a
     * left or right gesture.
     */
    private int scrollThreshold = 20;//横滑阈值
    /**
     * Minimum fling speed; at 0, any nonzero horizontal velocity passes the check in onFling.
     */
    private int velocityThreshold = 0;//滑动速率阈值

    /**
     * Child fragment found or added by showComments; kept so isCommentsShowing, hideComments and
     * showReplyInput can reach it.
     */
    private ShortVideoCommentListFragment commentListFragment;

    private RecyclerView loopCommentsView;//轮播评论

    /**
     * Set through setCallback or setCallbackSilently and cleared in onDestroyView; bindVideoDetail
     * notifies it on every bind.
     */
    private Callback callback;

    // model数据
    private ShortVideoDetail videoDetail;
    //requests
    private VideoSinkAddRequest sinkRequest;
    /**
     * Each request field is kept so its action can tell whether its previous request is still
     * running before sending another; see isRequestIdle.
     */
    private VideoReportAddRequest reportRequest;
    private VideoDeleteRequest deleteRequest;
    private VideoTopAddRequest topRequest;
    private VideoEssenceAddRequest recommendRequest;
    private VideoBlackAddRequest blackUserRequest;
    private VideoDetailRequest videoDetailRequest;// 视频详情
    private VideoLikeAddRequest likeRequest;//点赞
    private VideoLikeDeleteRequest unlikeRequest;//取消点赞
    private FollowRequest followRequest;//关注

    /**
     * Replaced only once the previous one has finished, so requestComments never has two strip
     * requests in flight.
     */
    private VideoCommentListRequest commentLoopRequest;

    /**
     * Set true at the end of onCreateView; setupGestureDetector checks it because
     * setUserVisibleHint can arrive before the view exists.
     */
    private boolean viewCreated = false;

    /**
     * Copied from the bound detail's user; it stays 0 until a detail with a user is bound, and
     * requestFollow does nothing while it is 0.
     */
    private long authorId;// 作者的id
    /**
     * Built once and reused; it is handed to the activity's pager again each time this page
     * becomes visible.
     */
    private GestureDetector gestureDetector;

    // 用户刚发表的评论，临时显示在轮播区
    private String pendingComment;

    /**
     * Packs the detail into the arguments under "video_detail", which onCreate reads back; the
     * rest of the class dereferences videoDetail, so the fragment needs these arguments.
     */
    public static ShortVideoDetailFragment newInstance(ShortVideoDetail video) {
        ShortVideoDetailFragment fragment = new ShortVideoDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("video_detail", video);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments bundle is kept by the framework when the fragment is re-created, so this
        // value comes back without any saved-state handling here.
        videoDetail = getArguments().getParcelable("video_detail");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Registered here and unregistered in onDestroyView, so share and comment events reach
        // this page only while it has a view.
        EventBus.getDefault().register(this);
        View v = inflater.inflate(R.layout.video_fragment_video_detail, container, false);
        initViews(v);

        // Binds at once when the passed detail can already play; otherwise fetches the full
        // detail, which shows the progress bar and binds on success.
        registerKeyboardListener();
        if (hasVideoUrl()) {
            bindVideoDetail(videoDetail);
        } else {
            loadVideoDetail();
        }
        // Only after this does setupGestureDetector act; onActivityCreated, which follows
        // onCreateView, then attaches the detector if the page is visible.
        viewCreated = true;
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // First point where the view exists and getActivity() can find the pager, so the detector
        // can be attached.
        setupGestureDetector();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Runs whenever the visible-page hint changes; when the hint is true and the view exists,
        // this page's detector replaces the one the pager holds.
        setupGestureDetector();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    /**
     * Looks up the views and routes their clicks to onClick; the cover loads from the passed
     * detail right away, so it shows before a fetched detail arrives.
     */
    private void initViews(View v) {
        coverView = (ImageView) v.findViewById(R.id.iv_video_cover);
        coverView.setOnClickListener(this);
        loadCover(videoDetail.coverImg);
        menuView = (ImageView) v.findViewById(R.id.iv_menu);

        topLayout = v.findViewById(R.id.ll_short_video_detail_top);
        avatarView = (ImageView) v.findViewById(R.id.iv_avatar);
        authIcon = (ImageView) v.findViewById(R.id.iv_auth);
        v.findViewById(R.id.ll_avatar_container).setOnClickListener(this);
        userNameView = (TextView) v.findViewById(R.id.tv_user_name);
        hotScoreView = (TextView) v.findViewById(R.id.tv_short_video_hot_score);
        rankTagView = (TextView) v.findViewById(R.id.tv_short_video_rank_tag);
        rankTagView.setOnClickListener(this);
        followView = (TextView) v.findViewById(R.id.tv_follow);
        followView.setOnClickListener(this);
        v.findViewById(R.id.iv_back).setOnClickListener(this);

        bottomLayout = v.findViewById(R.id.ll_short_video_detail_bottom);
        LinearLayout bottomBottomFix = (LinearLayout) v.findViewById(R.id.ll_bottom_bottom_fix);

        topAndActivityLayout = v.findViewById(R.id.ll_top_and_activity);
        topTagView = v.findViewById(R.id.tv_top_tag);
        activityNameView = (TextView) v.findViewById(R.id.tv_activity_name);
        activityNameView.setOnClickListener(this);
        heatCountView = (TextView) v.findViewById(R.id.tv_video_heat_count);
        descView = (TextView) v.findViewById(R.id.tv_video_desc);
        commentView = (TextView) v.findViewById(R.id.tv_video_comment);
        commentView.setOnClickListener(this);
        commentCountView = (TextView) v.findViewById(R.id.tv_video_comment_count);
        commentCountView.setOnClickListener(this);
        likeCountView = (TextView) v.findViewById(R.id.tv_video_like_count);
        likeCountView.setOnClickListener(this);
        shareCountView = (TextView) v.findViewById(R.id.tv_video_share_count);
        shareCountView.setOnClickListener(this);

        progressBar = (ProgressBar) v.findViewById(R.id.pb_short_video_detail);

        // Both inputs stay as stubs until first needed; showCommentInput and showReplyInput
        // inflate them.
        commentInputStub = (ViewStub) v.findViewById(R.id.viewstub_input_comment);
        replyInputStub = (ViewStub) v.findViewById(R.id.viewstub_input_reply);

        // Sets up the comment strip, which also sends the first comment request.
        initLoopComments(v);
    }

    /**
     * Pixel height of one strip row, measured once; the strip height and each scroll step are
     * multiples of it.
     */
    private int itemHeight;// 评论条目的高度
    /**
     * Number of rows shown at once; the strip only moves when it holds more items than this.
     */
    private int visibleCount = 3;       // 显示评论的总行数
    private CommentAdapter commentAdapter;
    /**
     * Index of the top visible row, counted in scroll steps from row 0.
     */
    private int loopPosition;// 轮播评论的当前位置

    private void initLoopComments(View view) {
        loopCommentsView = (RecyclerView) view.findViewById(R.id.rv_loop_comments);
        loopCommentsView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        commentAdapter = new CommentAdapter(getActivity(), null);
        loopCommentsView.setAdapter(commentAdapter);
        // Fixing the height to exactly visibleCount rows means each smoothScrollBy of itemHeight
        // moves the window by one row. Example: a 60 px row gives a 180 px strip.
        itemHeight = measureItemHeight();
        ViewGroup.LayoutParams lp = loopCommentsView.getLayoutParams();
        lp.height = itemHeight * visibleCount;
        loopCommentsView.setLayoutParams(lp);
        // The request uses videoDetail.videoId, which onCreate has already set.
        requestComments();
    }

    // 测量评论条目高度
    private int measureItemHeight() {
        // Inflates a throwaway row with one line of sample text; only its measured height is kept.
        TextView itemView = (TextView) View.inflate(getActivity(), R.layout.video_item_loop_comments, null);
        itemView.setText("测量");
        // Both dimensions use AT_MOST screen width, so the row wraps at screen width and its
        // height reflects one line of the sample.
        itemView.measure(View.MeasureSpec.makeMeasureSpec(ScreenUtils.getScreenWidth(), View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(ScreenUtils.getScreenWidth(), View.MeasureSpec.AT_MOST));
        int height = itemView.getMeasuredHeight();
        // A zero measurement falls back to 24 dp, so the strip height is never 0.
        if (height == 0) {
            height = ScreenUtils.dpToPx(24);
        }
        return height;
    }

    // 请求一页评论用于轮播
    private void requestComments() {
        // Skips while a strip request is still pending; a finished or absent one is replaced by a
        // fresh request.
        if (commentLoopRequest == null || commentLoopRequest.isFinished()) {
            commentLoopRequest = new VideoCommentListRequest(videoDetail.videoId);
            // Only page 1 is ever requested, so the strip cycles through that first page and never
            // loads more.
            commentLoopRequest.setPage(1);    // 固定只取一页
            commentLoopRequest.setCallback(commentListCallback);
            addRequest(commentLoopRequest);
        }
    }

    /**
     * Callback for the strip: it replaces all rows with the comments' non-empty danmu text and
     * decides whether the strip shows and moves.
     */
    private ResultCallback<ShortVideoCommentListResult> commentListCallback = new ResultCallback<ShortVideoCommentListResult>() {
        @Override
        public void onSuccess(ShortVideoCommentListResult result) {
            // Guards against a response that arrives after the activity is gone, when the views
            // can no longer be used.
            if (AndroidUtils.isActivityDestroyed(getActivity())) {
                return;
            }
            if (result.isSuccess()) {
                // Clearing first keeps repeated responses from stacking duplicate rows.
                commentAdapter.clearItems();
                List<String> arrays = new ArrayList<>();
                for (Comment comment : result.getList()) {
                    if (!TextUtils.isEmpty(comment.mDanmuContent)) {
                        arrays.add(comment.mDanmuContent);
                    }

                }
                // The show-or-hide test below counts every returned comment, including those
                // skipped for empty text. Example: 4 comments with one empty give 3 rows, but the
                // list size of 4 still shows and starts the strip. The handler then stops on its
                // first tick, because 3 rows do not exceed visibleCount.
                commentAdapter.addItems(arrays);

                // 评论超过3条，则继续轮播
                if (result.getList().size() <= visibleCount) {
                    loopCommentsView.setVisibility(View.GONE);
                } else {
                    loopCommentsView.setVisibility(View.VISIBLE);
                    startLoop();
                }
            } else {
                // A server-side failure shows the server message; network errors are ignored
                // below.
                ToastUtils.showShortToast(result.mMessage);
            }
        }

        @Override
        public void onError(Exception e) {

        }

        @Override
        public void onFinish() {

        }
    };

    /**
     * Created on the first startLoop call, on the thread that calls it, and kept for the
     * fragment's life; stopLoop clears its queue.
     */
    private Handler loopHandler;// 轮播评论Handler
    /**
     * Delay in milliseconds between strip steps.
     */
    private int scrollIntervel = 3000;

    /**
     * Each call queues another first tick after scrollIntervel, and each tick queues the next. The
     * strip keeps moving until stopLoop runs or the adapter drops to visibleCount rows or fewer.
     */
    private void startLoop() {
        if (loopHandler == null) {
            loopHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    // Stops the chain without rescheduling once the activity is gone.
                    if (isActivityGone()) {
                        return;
                    }
                    // Only message code 1 drives the strip; with visibleCount rows or fewer, the
                    // tick does nothing and does not reschedule.
                    if (msg.what == 1 && commentAdapter.getItemCount() > visibleCount) {
                        loopPosition++;
                        // The position wraps over count - visibleCount + 1 windows. Example: 5
                        // rows give 3 windows, so loopPosition goes 1, 2, then 3 % 3 = 0.
                        loopPosition = loopPosition
                                % (commentAdapter.getItemCount() - visibleCount + 1);
                        // On wrap, the list jumps back to the top without animation; every other
                        // tick scrolls down by exactly one row height.
                        if (loopPosition == 0) {
                            loopCommentsView.scrollToPosition(0);
                        } else {
                            loopCommentsView.smoothScrollBy(0, itemHeight);
                        }
                        sendEmptyMessageDelayed(1, scrollIntervel);
                    }
                }
            };
        }
        loopHandler.sendEmptyMessageDelayed(1, scrollIntervel);
    }

    /**
     * removeCallbacksAndMessages(null) drops every queued tick, ending all pending chains at once.
     */
    private void stopLoop() {
        if (loopHandler != null) {
            loopHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Strip adapter over HTML strings; each row is the single TextView from the row layout, as
     * measureItemHeight also assumes.
     */
    private class CommentAdapter extends BaseRecyclerAdapter<String> {

        public CommentAdapter(Context context, List<String> items) {
            super(context, items);
        }

        @Override
        public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.video_item_loop_comments,
                    parent, false);
            // An empty anonymous holder is enough, since binding only uses itemView.
            return new RecyclerView.ViewHolder(v) {
            };
        }

        @Override
        public void bindItemViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            String content = items.get(position);
            TextView text = (TextView) viewHolder.itemView;
            // Rows are parsed as HTML, so both the server's danmu text and the coloured markup
            // built in the CommentEvent handler render styled.
            text.setText(Html.fromHtml(content));
        }

        @Override
        public int getViewType(int position) {
            // All rows share one layout, so there is a single view type.
            return 0;
        }

        @Override
        public int getDataCount() {
            return items.size();
        }
    }

    /**
     * Loads the cover at original size and adjusts the view height for landscape images; an empty
     * URL is skipped and leaves any current image in place.
     */
    private void loadCover(String imgUrl) {
        if (TextUtils.isEmpty(imgUrl)) {
            return;
        }

        ImageLoader.with(this).asBitmap().load(imgUrl).originalSize().listener(new ImageLoadListener() {
            @Override
            public void onLoadStarted() {

            }

            @Override
            public void onLoadFailed() {

            }

            @Override
            public void onLoadSuccessed(Bitmap resource, Object model) {
                // Load results can arrive after the activity is gone.
                if (isActivityGone()) {
                    return;
                }
                if (resource instanceof Bitmap) {
                    ViewGroup.LayoutParams lp = coverView.getLayoutParams();
                    Bitmap bm = resource;

                    // A landscape image gets a height that matches the screen width at its aspect
                    // ratio; portrait and square images keep the layout height. Example: 1280×720
                    // on a 1080 px wide screen gives 1080 * 720 / 1280 = 607.5, cast to 607.
                    if (bm.getWidth() > bm.getHeight()) {
                        lp.height = (int) (ScreenUtils.getScreenWidth() * bm.getHeight() / (float) bm.getWidth());
                    }
                    coverView.setImageBitmap(resource);
                }
            }
        }).submit();
    }

    /**
     * Keeps the listener returned by KeyboardUtils so onDestroyView can remove the same instance.
     */
    private void registerKeyboardListener() {
        keyboardListener = KeyboardUtils.addKeyboardListener(getActivity(), new KeyboardUtils.KeyboardListener() {
            @Override
            public void onKeyboardShown(int keyboardHeight) {

            }

            @Override
            public void onKeyboardHidden() {
                // Closing the keyboard closes whichever input is open; either may still be null if
                // it was never inflated.
                if (commentInputView != null) {
                    commentInputView.hide();
                }

                if (replyInputView != null) {
                    replyInputView.hide();
                }
                // Re-applies the full-screen immersive flags so the page returns to immersive mode
                // after typing.
                getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            }
        });
    }

    /**
     * Host hook called each time a detail is bound, including with null when bindVideoDetail
     * receives null.
     */
    public interface Callback {
        void onVideoDetailLoaded(ShortVideoDetail videoDetail);
    }

    /**
     * Notifies at once when the current detail can already play, so a host that attaches late
     * still receives it; otherwise the notice comes from the later bind.
     */
    public void setCallback(Callback callback) {
        this.callback = callback;
        if (hasVideoUrl() && callback != null) {
            callback.onVideoDetailLoaded(videoDetail);
        }
    }

    /**
     * 设置回调，不立即通知
     *
     * @param callback Callback
     */
    public void setCallbackSilently(Callback callback) {
        this.callback = callback;
    }


    /**
     * The null checks let the host call these before onCreateView has run; INVISIBLE keeps the
     * cover's space in the layout, unlike GONE.
     */
    public void hideCover() {
        if (coverView != null) {
            coverView.setVisibility(View.INVISIBLE);
        }
    }

    public void showCover() {
        if (coverView != null) {
            coverView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Lets the host show or hide the progress bar around playback, with the same guard for a
     * missing view.
     */
    public void showProgress() {
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    public void hideProgress() {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Skips while a detail request is pending and shows progress until the response. A server-side
     * failure closes the activity; a network error only hides the progress, so a cover tap can
     * retry.
     */
    private void loadVideoDetail() {
        if (videoDetailRequest == null || videoDetailRequest.isFinished()) {
            progressBar.setVisibility(View.VISIBLE);
            // Only the videoId of the current detail is sent; the detail in the response replaces
            // the current one in bindVideoDetail.
            videoDetailRequest = new VideoDetailRequest(videoDetail.videoId);
            videoDetailRequest.setCallback(new ResultCallback<ShortVideoDetailResult>() {
                @Override
                public void onSuccess(ShortVideoDetailResult result) {
                    if (!isActivityGone()) {
                        progressBar.setVisibility(View.GONE);
                        if (result.isSuccess()) {
                            bindVideoDetail(result.mVideoDetail);
                        } else {
                            ToastUtils.showShortToast(result.mMessage);
                            getActivity().finish();
                        }
                    }
                }


                @Override
                public void onError(Exception e) {
                    if (!isActivityGone()) {
                        progressBar.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onFinish() {

                }
            });
            addRequest(videoDetailRequest);
        }
    }

    /**
     * Replaces the held detail, notifies the host, then fills the views; with a null detail only
     * the notice happens and the views keep their current state.
     */
    private void bindVideoDetail(ShortVideoDetail videoDetail) {
        this.videoDetail = videoDetail;
        if (callback != null) {
            callback.onVideoDetailLoaded(videoDetail);
        }
        if (videoDetail == null) {
            return;
        }
        // The top row, bottom row and menu are made visible here, so they only appear once a
        // detail has been bound.
        if (topLayout.getVisibility() != View.VISIBLE) {
            topLayout.setVisibility(View.VISIBLE);
        }
        if (bottomLayout.getVisibility() != View.VISIBLE) {
            bottomLayout.setVisibility(View.VISIBLE);
        }

        if (menuView.getVisibility() != View.VISIBLE) {
            menuView.setVisibility(View.VISIBLE);
        }

        loadCover(videoDetail.coverImg);
        heatCountView.setText(videoDetail.heatValue);
        descView.setText(videoDetail.describe);
        // Counts under 10000 are printed as plain integers; from 10000 on, the server's
        // preformatted text is shown. Example: 9999 shows "9999", while 12000 shows
        // commentCountText.
        if (this.videoDetail.commentCount < 10000) {
            commentCountView.setText(String.format("%d", this.videoDetail.commentCount));
        } else {
            commentCountView.setText(videoDetail.commentCountText);
        }

        if (this.videoDetail.likeCount < 10000) {
            likeCountView.setText(String.format("%d", this.videoDetail.likeCount));
        } else {
            likeCountView.setText(videoDetail.likeCountText);
        }

        if (this.videoDetail.shareCount < 10000) {
            shareCountView.setText(String.format("%d", this.videoDetail.shareCount));
        } else {
            shareCountView.setText(videoDetail.shareCountText);
        }

        // The top tag and the activity name each toggle on their own, and the row they share hides
        // only when both are absent.
        topTagView.setVisibility(this.videoDetail.isTop ? View.VISIBLE : View.GONE);
        if (this.videoDetail.activityInfo != null) {
            activityNameView.setVisibility(View.VISIBLE);
            activityNameView.setText(this.videoDetail.activityInfo.activityName);
        } else {
            activityNameView.setVisibility(View.GONE);
        }
        topAndActivityLayout.setVisibility(!this.videoDetail.isTop && this.videoDetail.activityInfo == null
                ? View.GONE : View.VISIBLE);


        // The heart icon reflects the liked flag; requestLike and requestUnlike swap it later
        // without re-binding.
        likeCountView.setCompoundDrawablesWithIntrinsicBounds(videoDetail.isLiked ? R.drawable.social_ic_funfalt_heart_sel :
                R.drawable.social_ic_funfalt_heart_nor, 0, 0, 0);

        // Rewires the menu click on every bind, so the owner check uses the latest detail.
        setupMoreButton(videoDetail.isOwner);

        VideoUserInfo user = videoDetail.user;
        if (user != null) {
            // Kept for requestFollow from the last bound detail that had a user.
            authorId = user.uid;
            if (!TextUtils.isEmpty(user.avatar)) {
                ImageLoader.with(this).asCircle().placeholder(R.drawable.shequ_img_avatar).load(user.avatar).into(avatarView);
            }

            userNameView.setText(user.nick);

            // The follow label is hidden when canFollow() is true and shown otherwise; a
            // successful follow also hides it.
            followView.setVisibility(user.canFollow() ? View.GONE : View.VISIBLE);

            authIcon.setVisibility(user.isTalent ? View.VISIBLE : View.GONE);

            // A billboard entry shows the rank tag in place of the score; otherwise the score
            // shows only when totalScore is non-empty.
            if (user.inBillboard) {// 在热门榜中
                rankTagView.setVisibility(View.VISIBLE);
                hotScoreView.setVisibility(View.GONE);
            } else {
                rankTagView.setVisibility(View.GONE);
                if (TextUtils.isEmpty(user.totalScore)) {
                    hotScoreView.setVisibility(View.GONE);
                } else {
                    hotScoreView.setVisibility(View.VISIBLE);
                    hotScoreView.setText(getString(R.string.short_video_score, user.totalScore));
                }
            }
        }
    }

    /**
     * Acts only when the view exists and this page is the visible one. The detector is built once
     * and then passed to the activity's VerticalViewPager, so the host activity must contain that
     * pager.
     */
    private void setupGestureDetector() {
        if (viewCreated && getUserVisibleHint()) {
            if (gestureDetector == null) {
                gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onDown(MotionEvent e) {
                        // Returning true from onDown lets the detector go on to report taps,
                        // double taps and flings for the same touch.
                        return true;
                    }

                    @Override
                    public boolean onSingleTapUp(MotionEvent e) {
                        // A single tap restores immersive full-screen mode.
                        getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
                        return super.onSingleTapUp(e);
                    }

                    @Override
                    public boolean onDoubleTap(MotionEvent e) {
                        ShortVideoDetailFragment.this.analyse(getActivity(), "小视频详情页-点击点赞", null);
                        // A double tap only ever likes: when the video is already liked, it posts
                        // EmptyEvent without a request, so it never unlikes.
                        if (videoDetail.isLiked) {
                            EventBus.getDefault().post(new EmptyEvent());
                        } else {
                            requestLike();
                        }
                        return true;
                    }

                    @Override
                    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                        // A null start or end event, or a gone activity, ends the gesture with no
                        // action.
                        if (isActivityGone() || e1 == null || e2 == null) {
                            return true;
                        }
                        // 左滑进个人主页
                        if (e1.getX() - e2.getX() > scrollThreshold && Math.abs(velocityX) > velocityThreshold && Math.abs(e2.getX() - e1.getX()) > 2 * Math.abs(e2.getY() - e1.getY())) {
                            // The left-swipe test above needs more than scrollThreshold pixels of
                            // leftward travel, a speed above velocityThreshold, and horizontal
                            // travel over twice the vertical. Example: dx 100 with dy 40 passes,
                            // but dx 100 with dy 60 does not. The profile then opens only for an
                            // author with a non-zero uid.
                            if (videoDetail != null && videoDetail.user != null && videoDetail.user.uid != 0) {
                                Bundle bd = new Bundle();
                                bd.putString("user_id", String.valueOf(videoDetail.user.uid));
                                bd.putString("tab", "3");
                                HBRouter.open(getActivity(), "yuerbao://yb/user/main", bd);
                                getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.hold);
                            }
                        } else if (e2.getX() - e1.getX() > scrollThreshold && Math.abs(velocityX) > velocityThreshold && (Math.pow(e2.getX() - e1.getX(), 2) > Math.pow(e2.getY() - e1.getY(), 2))) {// 右滑返回
                            if (getActivity() != null) {
                                getActivity().finish();
                            }
                        }
                        // Every fling is consumed, whether or not it matched a direction.
                        return true;
                    }
                });
            }
            // Each visible page installs its own detector on the shared pager, so touches go to
            // the page currently on screen.
            VerticalViewPager pager = (VerticalViewPager) getActivity().findViewById(R.id.viewpager);
            pager.setGestureDetector(gestureDetector);
        }
    }

    /**
     * The menu is built at click time, not bind time, so the permissions read from preferences are
     * current when it opens.
     */
    private void setupMoreButton(boolean isOwner) {
        menuView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //更多操作弹出
                ShortVideoDetailFragment.this.analyse(getActivity(), "小视频详情页-更多", null);

                // Both flags are per-user preferences keyed by the signed-in user's uid.
                boolean isWorker = PreferenceUtils.getBoolean(AndroidUtils.getAppContext(), "is_worker_" + AccountManager.getInstance().getUserInfo().mUId);
                boolean isWhiteSeed = PreferenceUtils.getBoolean(AndroidUtils.getAppContext(), "is_white_seed_" + AccountManager.getInstance().getUserInfo().mUId);
                // The list order sets the menu order: recommend first, then black, top and sink,
                // then delete, with report and cancel always last.
                final ArrayList<ShortVideoConst.Permission> list = new ArrayList<>(0);
                if (isWhiteSeed) {
                    list.add(ShortVideoConst.Permission.RECOMMEND);
                }
                if (isWorker) {
                    list.add(ShortVideoConst.Permission.BLACK);
                    list.add(ShortVideoConst.Permission.TOP);
                    list.add(ShortVideoConst.Permission.SINK);
                }
                if (isOwner) {
                    list.add(ShortVideoConst.Permission.DELETE);
                }
                list.add(ShortVideoConst.Permission.REPORT);
                list.add(ShortVideoConst.Permission.CANCEL);

                // Labels come from each permission's name in list order, so the dialog's row index
                // maps straight back into list.
                CharSequence[] menuItems = new CharSequence[list.size()];
                for (int i = 0; i < menuItems.length; i++) {
                    menuItems[i] = list.get(i).name;
                }

                new MaterialDialog.Builder(getActivity())
                        .items(menuItems)
                        .itemsCallback(new MaterialDialog.ListCallback() {
                            @Override
                            public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                                // which is the tapped row index, in the same order as list; CANCEL
                                // falls to default and sends nothing.
                                ShortVideoConst.Permission permission = list.get(which);
                                switch (permission) {
                                    case BLACK:
                                        requestBlackUser();
                                        break;
                                    case TOP:
                                        requestTop();
                                        break;
                                    case SINK:
                                        requestSink();
                                        break;
                                    case RECOMMEND:
                                        requestRecommend();
                                        break;
                                    case REPORT:
                                        requestReport();
                                        break;
                                    case DELETE:
                                        // Delete alone asks for confirmation before its request is
                                        // sent.
                                        new MaterialDialog.Builder(getActivity()).title("提示")
                                                .content("删除小视频，会减少你的人气值奖励哦！确认要删除吗？")
                                                .positiveText("确定").onPositive(new MaterialDialog.SingleButtonCallback() {
                                            @Override
                                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                                requestDelete();
                                            }
                                        }).negativeText("取消").build().show();
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }).build().show();
            }
        });
    }

    /**
     * isRequestIdle is true while this action's previous request exists and is unfinished, so a
     * pending request makes this return early; otherwise a new one is sent with the toast callback
     * from executeRequest.
     */
    private void requestBlackUser() {
        if (isRequestIdle(blackUserRequest)) {
            return;
        }
        blackUserRequest = new VideoBlackAddRequest(videoDetail.videoId);
        executeRequest(blackUserRequest);
    }

    private void requestRecommend() {
        if (isRequestIdle(recommendRequest)) {
            return;
        }
        recommendRequest = new VideoEssenceAddRequest(videoDetail.videoId);
        executeRequest(recommendRequest);
    }

    private void requestSink() {
        if (isRequestIdle(sinkRequest)) {
            return;
        }
        sinkRequest = new VideoSinkAddRequest(videoDetail.videoId);
        executeRequest(sinkRequest);
    }

    private void requestTop() {
        if (isRequestIdle(topRequest)) {
            return;
        }
        topRequest = new VideoTopAddRequest(videoDetail.videoId);
        executeRequest(topRequest);
    }

    /**
     * Used by black, recommend, sink and top: success shows a generic toast and failure shows the
     * server message. No views are touched, so no activity check is made.
     */
    private void executeRequest(BaseApiRequest<ApiError> request) {
        request.setCallback(new ResultCallback<ApiError>() {
            @Override
            public void onSuccess(ApiError result) {
                if (result.isSuccess()) {
                    ToastUtils.showToastById(R.string.operate_success);
                } else {
                    ToastUtils.showShortToast(result.mMessage);
                }
            }

            @Override
            public void onError(Exception e) {

            }

            @Override
            public void onFinish() {

            }
        });
        addRequest(request);
    }

    /**
     * Same pending check as the other actions, with its own callback so success shows a
     * report-specific toast.
     */
    private void requestReport() {
        if (isRequestIdle(reportRequest)) {
            return;
        }

        reportRequest = new VideoReportAddRequest(videoDetail.videoId);
        reportRequest.setCallback(new ResultCallback<ApiError>() {
            @Override
            public void onSuccess(ApiError result) {
                if (result.isSuccess()) {
                    ToastUtils.showToastById(R.string.report_success);
                } else {
                    ToastUtils.showShortToast(result.mMessage);
                }
            }

            @Override
            public void onError(Exception e) {

            }

            @Override
            public void onFinish() {

            }
        });
        addRequest(reportRequest);
    }

    /**
     * On success, posts VideoPositionEvent with code 3 for listeners and closes the page; the
     * activity check comes first because both steps use the activity.
     */
    private void requestDelete() {
        if (isRequestIdle(deleteRequest)) {
            return;
        }

        deleteRequest = new VideoDeleteRequest(videoDetail.videoId);
        deleteRequest.setCallback(new ResultCallback<ApiError>() {
            @Override
            public void onSuccess(ApiError result) {
                if (isActivityGone()) {
                    return;
                }
                if (result.isSuccess()) {
                    ToastUtils.showShortToast(getString(R.string.short_video_delete_success));
                    EventBus.getDefault().post(new VideoPositionEvent(videoDetail.videoId, 3));
                    getActivity().finish();
                } else {
                    ToastUtils.showShortToast(result.mMessage);
                }
            }

            @Override
            public void onError(Exception e) {

            }

            @Override
            public void onFinish() {

            }
        });
        addRequest(deleteRequest);
    }

    /**
     * Needs a known author and no pending follow request; the long authorId is cast to int for the
     * request.
     */
    private void requestFollow() {
        if (authorId == 0 || isRequestIdle(followRequest)) {
            return;
        }

        followRequest = new FollowRequest();
        followRequest.setFollowType(0);
        followRequest.setFollowedUid((int) (authorId));
        followRequest.setCallback(new ResultCallback<FollowResult>() {
            @Override
            public void onSuccess(FollowResult result) {
                if (isActivityGone()) {
                    return;
                }

                // Hides the follow label on success; nothing shown here sets it visible again
                // except a later bind.
                if (result.isSuccess()) {
                    followView.setVisibility(View.GONE);
                    ToastUtils.showToastById(R.string.follow_success);
                } else {
                    ToastUtils.showShortToast(result.mMessage);
                }
            }

            @Override
            public void onError(Exception e) {

            }

            @Override
            public void onFinish() {

            }
        });
        addRequest(followRequest);
    }

    /**
     * Skips while a like is pending; on success it marks the video liked, posts EmptyEvent and
     * switches to the selected heart.
     */
    private void requestLike() {
        if (isRequestIdle(likeRequest)) {
            return;
        }

        likeRequest = new VideoLikeAddRequest(videoDetail.videoId);
        likeRequest.setCallback(new ResultCallback<ApiError>() {
            @Override
            public void onSuccess(ApiError result) {
                if (isActivityGone()) {
                    return;
                }
                if (result.isSuccess()) {
                    videoDetail.isLiked = true;
                    EventBus.getDefault().post(new EmptyEvent());
                    // The local count moves only below 10000, matching bindVideoDetail, which
                    // shows server text from 10000 on. At 10000 or more, the label and count stay
                    // as they were and no VideoPositionEvent is posted.
                    if (videoDetail.likeCount < 10000) {
                        videoDetail.likeCount++;
                        likeCountView.setText("" + videoDetail.likeCount);
                        EventBus.getDefault().post(new VideoPositionEvent(videoDetail.videoId,
                                0, videoDetail.likeCount));
                    }
                    likeCountView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.social_ic_funfalt_heart_sel, 0, 0, 0);
                } else {
                    ToastUtils.showShortToast(result.mMessage);
                }
            }

            @Override
            public void onError(Exception e) {

            }

            @Override
            public void onFinish() {

            }
        });
        addRequest(likeRequest);
    }

    /**
     * Mirrors requestLike: clears the liked flag, lowers the count and switches to the plain heart
     * on success.
     */
    private void requestUnlike() {
        if (isRequestIdle(unlikeRequest)) {
            return;
        }

        unlikeRequest = new VideoLikeDeleteRequest(videoDetail.videoId);
        unlikeRequest.setCallback(new ResultCallback<ApiError>() {
            @Override
            public void onSuccess(ApiError result) {
                if (isActivityGone()) {
                    return;
                }


                if (result.isSuccess()) {
                    videoDetail.isLiked = false;
                    // The same 10000 limit applies, so a label that shows server text is never
                    // replaced by a local number.
                    if (videoDetail.likeCount < 10000) {
                        videoDetail.likeCount--;
                        likeCountView.setText("" + videoDetail.likeCount);
                        EventBus.getDefault().post(new VideoPositionEvent(videoDetail.videoId,
                                0, videoDetail.likeCount));
                    }
                    likeCountView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.social_ic_funfalt_heart_nor, 0, 0, 0);
                } else {
                    ToastUtils.showShortToast(result.mMessage);
                }
            }

            @Override
            public void onError(Exception e) {
            }

            @Override
            public void onFinish() {

            }
        });
        addRequest(unlikeRequest);
    }

    /**
     * True while a request exists and has not finished; every caller returns early in that case,
     * keeping at most one request per action in flight.
     */
    private boolean isRequestIdle(BaseApiRequest request) {
        return request != null && !request.isFinished();
    }

    private boolean isActivityGone() {
        return AndroidUtils.isActivityDestroyed(getActivity());
    }

    /**
     * Either URL is enough; this decides between binding the detail as passed and fetching it, and
     * it needs videoDetail to be non-null.
     */
    private boolean hasVideoUrl() {
        return !TextUtils.isEmpty(videoDetail.videoUrlLow) || !TextUtils.isEmpty(videoDetail.videoUrlOrigin);
    }

    /**
     * Routes every click registered in initViews; the menu button has its own listener from
     * setupMoreButton.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.iv_back) {
            getActivity().finish();

        } else if (id == R.id.iv_video_cover) {
            // Tapping the cover retries loading the detail, but only while no video URL is known.
            if (!hasVideoUrl()) {
                loadVideoDetail();
            }

        } else if (id == R.id.tv_follow) {
            this.analyse(getActivity(), "小视频详情页-关注", null);
            requestFollow();

        } else if (id == R.id.tv_video_comment) {
            this.analyse(getActivity(), "小视频详情页-评论框", null);
            showCommentInput();

        } else if (id == R.id.tv_video_comment_count) {
            this.analyse(getActivity(), "小视频详情页-评论", null);
            showComments();

        } else if (id == R.id.tv_video_like_count) {
            this.analyse(getActivity(), "小视频详情页-点赞", null);
            // The like button toggles, unlike the double tap, which only likes.
            if (videoDetail.isLiked) {
                requestUnlike();
            } else {
                requestLike();
            }

        } else if (id == R.id.tv_video_share_count) {
            this.analyse(getActivity(), "小视频详情页-分享", null);
            // The outcome comes back through onShareDialogClick, onShareDialogDismiss and the
            // ShareCancelEvent handler below.
            showShareDialog(getActivity(), "timeline_weixin_qzone_qq");

        } else if (id == R.id.ll_avatar_container) {
            // Unlike the left swipe, this opens the profile even when the uid is 0.
            if (videoDetail != null && videoDetail.user != null) {
                Bundle bd = new Bundle();
                bd.putString("user_id", String.valueOf(videoDetail.user.uid));
                bd.putString("tab", "3");
                HBRouter.open(getActivity(), "yuerbao://yb/user/main", bd);
            }

        } else if (R.id.tv_activity_name == id) {

            if (videoDetail.activityInfo != null) {
                Intent intent = new Intent(getActivity(), ShortVideoActivityDetailActivity.class);
                intent.putExtra("video_activity_id", videoDetail.activityInfo.activityId);
                startActivity(intent);
            }
            // Logged whether or not the video belongs to an activity.
            analyse("小视频详情页-活动名称点击");

        } else if (R.id.tv_short_video_rank_tag == id) {
            // Opens the billboard URL only when a user and a non-empty URL are present.
            if (videoDetail.user != null && !TextUtils.isEmpty(videoDetail.user.billboardTargetUrl)) {
                UrlRouter.openUrl(videoDetail.user.billboardTargetUrl, getActivity());
            }
        }
    }

    /**
     * Reuses the child fragment found by tag, so repeated taps do not add a second list.
     */
    private void showComments() {
        commentListFragment = (ShortVideoCommentListFragment) getChildFragmentManager()
                .findFragmentByTag("ShortVideoCommentListFragment");
        if (commentListFragment == null) {
            commentListFragment = ShortVideoCommentListFragment.newInstance(videoDetail.videoId);
            getChildFragmentManager().beginTransaction().add(R.id.fl_comment_list_container, commentListFragment,
                    "ShortVideoCommentListFragment").commit();
        }
        commentListFragment.showCommentList();
    }

    /**
     * False until showComments has created the list.
     */
    public boolean isCommentsShowing() {
        return commentListFragment != null && commentListFragment.isCommentListShowing();
    }

    public void hideComments() {
        if (commentListFragment != null) {
            commentListFragment.hideCommentList();
        }
    }

    /**
     * 点击评论框，唤起键盘输入框，发表评论
     */
    public void showCommentInput() {
        // A ViewStub can be inflated only once, so the inflated view is kept and reused;
        // bindHintView ties it to the comment hint label.
        if (commentInputView == null && getView() != null) {
            commentInputView = (ShortVideoCommentView) commentInputStub.inflate();
            commentInputView.bindHintView(commentView);
        }
        // The video id is set on every show, so it follows changes made through setVideoDetail.
        commentInputView.setVideoId(videoDetail.videoId);
        commentInputView.show();
    }

    /**
     * 点击评论列表中的回复框，唤起键盘输入框，发表回复
     */
    public void showReplyInput(long videoId, long replyId, String replyName) {
        // The reply input is inflated once, takes its video id from the detail current at that
        // moment, and is tied to the list's input only if the list already exists.
        if (replyInputView == null && getView() != null) {
            replyInputView = (ShortVideoCommentView) replyInputStub.inflate();
            replyInputView.setVideoId(videoDetail.videoId);
            if (commentListFragment != null) {
                replyInputView.bindHintView(commentListFragment.getCommentInputView());
            }
        }
        // The reply target comes from the arguments and is refreshed on every call.
        replyInputView.setReplyTarget(videoId, replyId, replyName);
        replyInputView.show();
    }

    @Override
    public void onDestroyView() {
        // Unregistered first, so no event handler runs against views being torn down.
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
        // Stops the strip ticks that would otherwise keep firing against this view.
        stopLoop();

        if (commentInputView != null) {
            commentInputView.unbind();
            // Cleared so the next onCreateView inflates and binds a fresh input from the new stub.
            commentInputView = null;
        }
        // Drops the view's reference to the cover bitmap.
        coverView.setImageBitmap(null);
        // The host must call setCallback again after the view is re-created.
        callback = null;
        // Removes the same listener that registerKeyboardListener added.
        KeyboardUtils.removeKeyboardListener(getActivity(), keyboardListener);
    }

    /**
     * Shares only when the detail carries share info with a non-empty link; position is passed on
     * to choose the target.
     */
    @Override
    public void onShareDialogClick(int position) {
        super.onShareDialogClick(position);
        if (videoDetail.shareInfo != null && !TextUtils.isEmpty(videoDetail.shareInfo.link)) {
            ShareParams params = new ShareParams();
            params.image = videoDetail.shareInfo.img;
            params.title = videoDetail.shareInfo.title;
            params.content = videoDetail.shareInfo.desc;
            params.url = videoDetail.shareInfo.link;
            ShareHelper.share(getActivity(), params, position);
        }
    }

    @Override
    public void onShareDialogDismiss() {
        super.onShareDialogDismiss();
        // Restores immersive full-screen mode once the share dialog closes.
        getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    /**
     * 分享结果，分享成功时更新分享数
     */
    @Subscribe(threadMode = ThreadMode.POSTING, priority = 3)
    public void onEventMainThread(ShareCancelEvent event) {
        // Subscribed with priority 3 and run on the posting thread. The event is handed back to
        // EventBus here before it is handled. Only the page on screen handles it.
        if (!getUserVisibleHint()) {
            // Pages that are not visible leave the event for other subscribers.
            return;
        }
        EventBus.getDefault().cancelEventDelivery(event);
        // Status 0 is the case counted as a finished share: it reports the action and raises the
        // share count, under the same 10000 limit as the other counters.
        if (event.status == 0) {
            ShareActionApi.sendShareAction(8, videoDetail.videoId);
            if (videoDetail.shareCount < 10000) {
                videoDetail.shareCount++;
                shareCountView.setText("" + videoDetail.shareCount);
                EventBus.getDefault().post(new VideoPositionEvent(videoDetail.videoId,
                        2, videoDetail.shareCount));
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onEventMainThread(CommentEvent event) {
        // Only comments on this video are handled; other pages ignore the event.
        if (event.comment.mVid == videoDetail.videoId) {

            // Empty content adds no strip row, but the comment count below still goes up.
            String nick = "";
            String rePrefix = "";
            // 发表评论，需要添加显示到轮播区
            if (!TextUtils.isEmpty(event.comment.mContent)) {
                if (!TextUtils.isEmpty(event.targetUserName)) {
                    // The reply name is HTML-encoded before it goes into the markup, as the nick
                    // and content are below, so user text cannot break the font tags.
                    rePrefix = "@" + TextUtils.htmlEncode(event.targetUserName) + " ";
                }
                String spanText = "<font color=\"#FFE34B\">%s（我） ：</font>";
                String commentTextFmt = "<font color=\"#FFFFFF\">%s%s</font>";
                nick = AccountManager.getInstance().getUserInfo().mNick;

                // String.valueOf turns a null nick into the text "null".
                pendingComment = String.format(spanText, TextUtils.htmlEncode(String.valueOf(nick)))
                        + String.format(commentTextFmt, rePrefix, TextUtils.htmlEncode(event.comment.mContent));
                // 不在轮播，显示一条评论时，最新评论显示上去
                if (commentAdapter.getItemCount() <= visibleCount) {
                    // With visibleCount rows or fewer the strip does not move, so the new row goes
                    // on top.
                    commentAdapter.insertItem(0, pendingComment);
                } else {// 轮播中，显示当前可见的最后一条位置
                    // Re-wraps loopPosition to a valid window for the current count, then inserts
                    // at the last visible row. Example: with 6 rows and loopPosition 2, rows 2 to
                    // 4 show, so the comment goes in at index 4.
                    loopPosition = loopPosition % (commentAdapter.getItemCount() - visibleCount + 1);
                    if (loopPosition + visibleCount - 1 < commentAdapter.getItemCount()) {
                        commentAdapter.insertItem(loopPosition + visibleCount - 1, pendingComment);
                    } else {
                        commentAdapter.insertItem(0, pendingComment);
                    }
                }

                // An insert can push the count above visibleCount; a hidden strip is then shown
                // and started.
                if (commentAdapter.getItemCount() > visibleCount && loopCommentsView.getVisibility() == View.GONE) {
                    loopCommentsView.setVisibility(View.VISIBLE);
                    startLoop();
                }
            }

            // Same 10000 limit as the other counters; this path posts code 1 with the new count.
            if (videoDetail.commentCount < 10_000) {
                videoDetail.commentCount++;
                commentCountView.setText(String.valueOf(videoDetail.commentCount));
                EventBus.getDefault().post(new VideoPositionEvent(videoDetail.videoId,
                        1, videoDetail.commentCount));
            }
        }
    }

    /**
     * Ignores null and any detail with the same videoId, so setting the current video again
     * neither re-binds nor re-fetches. Otherwise it makes the same bind-or-fetch choice as
     * onCreateView, which touches the views, so the view must exist.
     */
    public void setVideoDetail(ShortVideoDetail video) {
        if (video == null || videoDetail.videoId == video.videoId) {
            return;
        }
        videoDetail = video;
        if (hasVideoUrl()) {
            bindVideoDetail(videoDetail);
        } else {
            loadVideoDetail();
        }
    }
}
