/*
 * Shows a vertical list of forum videos and plays one at a time in a single shared player that is
 * laid over the list row being played. onCreate builds the views, requests the first page and
 * listens for network changes. The response fills the adapter and starts the first item. Scrolling
 * moves the player with its row, and when scrolling stops on Wi-Fi the player switches to the row
 * that is mostly on screen, saving the stopped video's position so that it resumes there later.
 * Playback state lives in playingPosition and playPositions, and off Wi-Fi a dialog must be
 * confirmed once before anything plays.
 */
package com.valsaro.minebex.forum.video;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.minebex.android.hbrouter.annotations.Router;
import com.valsaro.android.analyse.annotations.PageName;
import com.valsaro.android.base.activity.BaseActivity;
import com.valsaro.android.base.adapter.BaseListAdapter;
import com.valsaro.android.hbvideoplayer.media.MinebexMediaControllerView;
import com.valsaro.android.hbvideoplayer.media.IjkVideoView;
import com.valsaro.android.hbvideoplayer.media.OnBufferingStatusListener;
import com.valsaro.android.hbvideoplayer.utils.OrientationUtils;
import com.valsaro.android.materialdialogs.DialogAction;
import com.valsaro.android.materialdialogs.MaterialDialog;
import com.valsaro.android.net.NetCallback;
import com.valsaro.android.utils.NetworkUtils;
import com.valsaro.android.utils.ToastUtils;
import com.valsaro.android.utils.UiUtils;
import com.valsaro.android.widget.EmptyView;
import com.valsaro.minebex.forum.R;
import com.valsaro.minebex.forum.post.model.ForumPostPraiseReqResult;
import com.valsaro.minebex.forum.post.request.ForumPostPraiseRequest;
import com.valsaro.minebex.forum.utils.ForumIntentUtils;
import com.valsaro.minebex.forum.utils.ForumUtils;
import com.valsaro.minebex.forum.video.model.ForumVideoData;
import com.valsaro.minebex.forum.video.model.ForumVideoListResult;
import com.valsaro.minebex.forum.video.request.ForumVideoListRequest;
import com.valsaro.minebex.imageloader.ImageLoader;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tv.danmaku.ijk.media.player.IMediaPlayer;

@PageName("视频列表页")
@Router(bundleName = "Forum", value = "bb/forum/video_list")
public class ForumVideoListActivity extends BaseActivity {
    /**
     * Static ChangeQuickRedirect checked at the top of nearly every method. When it is non-null
     * and PatchProxy.isSupport accepts the method's number, PatchProxy.accessDispatch or
     * accessDispatchVoid runs in place of the body below it, and the body is skipped.
     */
    public static ChangeQuickRedirect redirect;
    private RecyclerView listView;
    private VideoListAdapter adapter;
    private ForumVideoListRequest listRequest;
    private EmptyView emptyView;
    private MinebexMediaControllerView controllerView;
    private IjkVideoView videoView;
    private FrameLayout videoContainer;
    /**
     * Status bar color read in onCreate on Lollipop and later, before any window flag changes, so
     * that applyWindowFlags can put it back when the screen returns to portrait.
     */
    private int mStatusBarColor;
    private MyLinearLayoutManager layoutManager;
    private String videoId;
    /**
     * Adapter position of the row the shared player belongs to, or -1 when nothing is attached;
     * releaseVideo compares against it, and autoPlayVisibleItem skips the switch when the target
     * already equals it.
     */
    private int playingPosition = -1;
    private boolean isWifi;
    private BroadcastReceiver networkReceiver;
    /**
     * Last page appended to the list; loadMoreVideos asks for page + 1, and the counter only
     * advances when that request returns videos.
     */
    private int page = 1;
    /**
     * Read by the load-more listener's canLoadMore; set false by any response without videos, so
     * paging stops after an empty page.
     */
    private boolean hasMore = true;
    /**
     * Saved player positions keyed by post id; playVideo reads an entry as its seek target and
     * removes it, so each saved position is used once.
     */
    private Map<String, Integer> playPositions = new HashMap<>();
    private final String logTag = "video_list";
    /**
     * Set once the user accepts the mobile-data dialog and never reset, so later plays off Wi-Fi
     * skip the dialog for the life of this activity.
     */
    private boolean mobileDataAllowed;
    /**
     * Mirrors the last configuration orientation; releaseVideo reads it so that, in landscape,
     * leaving a row only pauses the player instead of detaching it.
     */
    private boolean isLandscape;
    /**
     * controllerY and controllerX hold the player overlay's position from before the switch to
     * landscape, and portrait mode restores them.
     */
    private float controllerY;
    private float controllerX;
    /**
     * Scroll offset of the video container saved on entering landscape, where the container is
     * reset to 0, and written back on returning to portrait.
     */
    private int savedScrollY;
    private ForumPostPraiseRequest praiseRequest;
    private NetCallback<ForumVideoListResult> listCallback;
    private NetCallback<ForumVideoListResult> loadMoreCallback;
    private NetCallback<ForumPostPraiseReqResult> praiseCallback;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (redirect != null && PatchProxy.isSupport(new Object[]{savedInstanceState}, this, redirect, false, 9107)) {
            PatchProxy.accessDispatchVoid(new Object[]{savedInstanceState}, this, redirect, false, 9107);
            return;
        }
        // The layout must be set before initViews, because initViews looks up every view by id
        // from it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forum_activity_video_list);
        // Initial Wi-Fi state; after this, networkReceiver keeps it current on each connectivity
        // broadcast.
        isWifi = VideoUtils.isWifiConnected(UiUtils.getAppContext());

        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mStatusBarColor = getWindow().getStatusBarColor();
        }
        videoId = getIntent().getStringExtra("video_id");
        // initViews must run before loadVideoList, because loadVideoList shows the empty view's
        // loading state and the response callback fills the adapter.
        initViews();
        loadVideoList(videoId);
        // networkReceiver is already non-null here, because the instance initializer at the end of
        // the class assigns it when the activity object is built.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(networkReceiver, intentFilter);
    }

    private void initViews() {
        if (redirect != null && PatchProxy.isSupport(new Object[0], this, redirect, false, 9108)) {
            PatchProxy.accessDispatchVoid(new Object[0], this, redirect, false, 9108);
            return;
        }
        setCenterTitle((CharSequence) "更多视频");
        emptyView = (EmptyView) findViewById(R.id.ev_empty);
        controllerView = (MinebexMediaControllerView) findViewById(R.id.media_controller_view);
        videoContainer = (FrameLayout) findViewById(R.id.fl_video);
        controllerView.setType(1);
        controllerView.setTypeText(null);
        videoView = (IjkVideoView) findViewById(R.id.video_view);
        // One controller view and one IjkVideoView serve every row; the list items only show
        // covers, and playVideo moves this pair over the chosen row.
        videoView.setMediaController(controllerView);
        videoView.setRatio(0);
        videoView.setAsync(true);
        videoView.requestFocus();
        controllerView.hide();
        // The loading indicator on the controller is turned on by buffering start and off by
        // preparation or buffering end.
        videoView.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer iMediaPlayer) {
                if (redirect != null && PatchProxy.isSupport(new Object[]{iMediaPlayer}, this, redirect, false, 9076)) {
                    PatchProxy.accessDispatchVoid(new Object[]{iMediaPlayer}, this, redirect, false, 9076);
                    return;
                }
                controllerView.showLoading(false);
            }
        });
        videoView.setOnBufferingStatusListener(new OnBufferingStatusListener() {
            @Override
            public void onBufferingStart() {
                if (redirect != null && PatchProxy.isSupport(new Object[0], this, redirect, false, 9080)) {
                    PatchProxy.accessDispatchVoid(new Object[0], this, redirect, false, 9080);
                    return;
                }
                controllerView.showLoading(true);
            }

            @Override
            public void onBufferingEnd() {
                if (redirect != null && PatchProxy.isSupport(new Object[0], this, redirect, false, 9081)) {
                    PatchProxy.accessDispatchVoid(new Object[0], this, redirect, false, 9081);
                    return;
                }
                controllerView.showLoading(false);
            }
        });
        // When a video ends, its row is flagged as completed so that its overlay shows, and the
        // player is detached; the check skips this when no row is attached.
        videoView.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer iMediaPlayer) {
                if (redirect != null && PatchProxy.isSupport(new Object[]{iMediaPlayer}, this, redirect, false, 9082)) {
                    PatchProxy.accessDispatchVoid(new Object[]{iMediaPlayer}, this, redirect, false, 9082);
                    return;
                }
                if (playingPosition != -1) {
                    adapter.markPlayCompleted(playingPosition);
                    releaseVideo(playingPosition);
                }
            }
        });

        listView = (RecyclerView) findViewById(R.id.ryc_list);
        // A custom layout manager so that vertical scrolling can be switched off while the player
        // fills the screen in landscape.
        layoutManager = new MyLinearLayoutManager(this);
        listView.setLayoutManager(layoutManager);

        // The adapter starts empty; listCallback fills it from the first response.
        adapter = new VideoListAdapter(this, new ArrayList<ForumVideoData>());
        adapter.bindRecyclerView(listView);
        // Paging is driven by the adapter: canLoadMore is read from hasMore, and onLoadMore asks
        // for the next page of the same video id.
        adapter.setOnLoadMoreListener(new BaseListAdapter.OnLoadMoreListener() {
            @Override
            public boolean canLoadMore() {
                if (redirect != null && PatchProxy.isSupport(new Object[0], this, redirect, false, 9083)) {
                    return (boolean) PatchProxy.accessDispatch(new Object[0], this, redirect, false, 9083);
                }
                return hasMore;
            }

            @Override
            public void onLoadMore() {
                if (redirect != null && PatchProxy.isSupport(new Object[0], this, redirect, false, 9084)) {
                    PatchProxy.accessDispatchVoid(new Object[0], this, redirect, false, 9084);
                    return;
                }
                loadMoreVideos(videoId);
            }
        });
        listView.setAdapter(adapter);
        // The player overlay lives in videoContainer, not in the list, so it must be scrolled by
        // hand to stay over its row.
        listView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (redirect != null && PatchProxy.isSupport(new Object[]{recyclerView, new Integer(dx), new Integer(dy)}, this, redirect, false, 9085)) {
                    PatchProxy.accessDispatchVoid(new Object[]{recyclerView, new Integer(dx), new Integer(dy)}, this, redirect, false, 9085);
                    return;
                }
                // The overlay is moved only while it is visible; playVideo resets the container
                // scroll to 0 when it places the overlay at the row's Y, so the offsets added here
                // track the list from that point.
                if (controllerView.getVisibility() == View.VISIBLE) {
                    videoContainer.scrollBy(dx, dy);
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (redirect != null && PatchProxy.isSupport(new Object[]{recyclerView, new Integer(newState)}, this, redirect, false, 9086)) {
                    PatchProxy.accessDispatchVoid(new Object[]{recyclerView, new Integer(newState)}, this, redirect, false, 9086);
                    return;
                }
                super.onScrollStateChanged(recyclerView, newState);
                // Auto switching happens only when the list stops and Wi-Fi is on; on mobile data
                // rows play only on a tap.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && isWifi) {
                    autoPlayVisibleItem();
                }
            }
        });
    }


    /**
     * Called after a first page with videos arrives. The player's current position is stored under
     * item 0's post id, and playVideo then reads it back and removes it as the seek target. The
     * overlay is placed at row 0's Y, or at 0 if that row's holder is not laid out yet.
     */
    private void playFirstItem() {
        if (redirect != null && PatchProxy.isSupport(new Object[0], this, redirect, false, 9109)) {
            PatchProxy.accessDispatchVoid(new Object[0], this, redirect, false, 9109);
            return;
        }
        if (adapter != null) {
            int position = 0;
            // getItem(0) is safe here only because listCallback calls this method after it has
            // added a non-empty list.
            String id = adapter.getItem(position).mPostId;
            if (!TextUtils.isEmpty(id)) {
                int currentPos = videoView.getCurrentPosition();
                playPositions.put(id, currentPos);
            }
            playVideo(position, adapter.getItem(position), adapter.getItemY(position));
        }
    }

    /**
     * Runs when scrolling goes idle on Wi-Fi. Picks the first visible row, or the row after it
     * when the first is more than half scrolled off, and moves playback there. The stopped video's
     * position is saved so that a later play resumes it.
     */
    private void autoPlayVisibleItem() {
        if (redirect != null && PatchProxy.isSupport(new Object[0], this, redirect, false, 9110)) {
            PatchProxy.accessDispatchVoid(new Object[0], this, redirect, false, 9110);
            return;
        }
        if (adapter != null) {
            // If no holder is found for the first visible position, nothing changes and the
            // current video keeps playing.
            int firstPosition = layoutManager.findFirstVisibleItemPosition();
            VideoItemHolder holder = adapter.getViewHolder(firstPosition);
            if (holder != null) {
                Log.d(logTag, "holder y: " + holder.itemView.getY() + " holder height: " + holder.itemView.getHeight());
                int position = firstPosition;
                // switch to the next item once more than half of the first one is scrolled out
                if (firstPosition < adapter.getItemCount() - 1 &&
                        holder.itemView.getY() < -holder.itemView.getHeight() / 2) {

                    // Example: a row 500 px tall at Y -300 gives -300 < -250 (500 / 2 in integer
                    // math), so the next row is chosen; at Y -200 the first row stays. The last
                    // row is never advanced past.
                    position = firstPosition + 1;
                }

                // The target row is already playing, so there is nothing to switch.
                if (position == playingPosition || position == -1) {
                    return;
                }

                // The position is saved only while the player is running, so a paused or finished
                // video leaves no entry and plays from the start next time.
                if (videoView.isPlaying()) {
                    String id = adapter.getItem(playingPosition).mPostId;
                    if (!TextUtils.isEmpty(id)) {
                        int playPos = videoView.getCurrentPosition();
                        playPositions.put(id, playPos);
                    }
                }
                // Detaches the old row (in portrait this hides the overlay and stops the player)
                // before playVideo sets up the new one.
                releaseVideo(playingPosition);

                playVideo(position, adapter.getItem(position), adapter.getItemY(position));
            }
        }
    }


    @Override
    protected void onDestroy() {
        if (redirect != null && PatchProxy.isSupport(new Object[0], this, redirect, false, 9111)) {
            PatchProxy.accessDispatchVoid(new Object[0], this, redirect, false, 9111);
            return;
        }
        // The player is stopped and released before the base class tears the activity down; the
        // network receiver is unregistered last, matching its registration in onCreate.
        videoView.stopPlayback();
        videoView.release(true);
        super.onDestroy();
        unregisterReceiver(networkReceiver);
    }

    @Override
    public void onResume() {
        if (redirect != null && PatchProxy.isSupport(new Object[0], this, redirect, false, 9112)) {
            PatchProxy.accessDispatchVoid(new Object[0], this, redirect, false, 9112);
            return;
        }
        super.onResume();
        // Playback resumes only if a video was showing, that is, if the overlay is visible. The
        // overlay's fitsSystemWindows is set from the orientation value, and a layout pass is
        // requested on the decor view.
        if (getWindow().getDecorView() != null && controllerView.getVisibility() == View.VISIBLE) {
            controllerView.setFitsSystemWindows(OrientationUtils.getScreenOrientation(this) == 1);
            videoView.start();
            getWindow().getDecorView().requestLayout();
        }
    }


    @Override
    public void onPause() {
        if (redirect != null && PatchProxy.isSupport(new Object[0], this, redirect, false, 9113)) {
            PatchProxy.accessDispatchVoid(new Object[0], this, redirect, false, 9113);
            return;
        }
        // Always pauses; onResume restarts only when the overlay is still visible.
        videoView.pause();
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        if (redirect != null && PatchProxy.isSupport(new Object[0], this, redirect, false, 9114)) {
            PatchProxy.accessDispatchVoid(new Object[0], this, redirect, false, 9114);
            return;
        }
        // When the orientation value is 0 or 8, back asks for portrait instead of leaving the
        // screen; any other value falls through to the normal back handling.
        int orientation = OrientationUtils.getScreenOrientation(this);
        if (orientation == 0 || orientation == 8) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * LinearLayoutManager whose vertical scrolling can be turned off; onConfigurationChanged
     * switches it off in landscape and back on in portrait.
     */
    private class MyLinearLayoutManager extends LinearLayoutManager {
        private boolean scrollEnabled = true;

        private MyLinearLayoutManager(Context context) {
            super(context);
        }

        public MyLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
            super(context, orientation, reverseLayout);
        }

        public MyLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
            super(context, attrs, defStyleAttr, defStyleRes);
        }

        @Override
        public boolean canScrollVertically() {
            if (redirect != null && PatchProxy.isSupport(new Object[0], this, redirect, false, 9092)) {
                return (boolean) PatchProxy.accessDispatch(new Object[0], this, redirect, false, 9092);
            }
            // Both the base layout manager and the flag must allow it, so setScrollEnabled(false)
            // blocks scrolling without changing anything else.
            return super.canScrollVertically() && scrollEnabled;
        }

        private void setScrollEnabled(boolean flag) {
            this.scrollEnabled = flag;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        if (redirect != null && PatchProxy.isSupport(new Object[]{config}, this, redirect, false, 9115)) {
            PatchProxy.accessDispatchVoid(new Object[]{config}, this, redirect, false, 9115);
            return;
        }
        super.onConfigurationChanged(config);
        // The activity handles rotation itself, so the player is resized here rather than rebuilt.
        isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE;
        // Landscape: the current overlay position and container scroll are saved, the overlay is
        // pinned to the top with no margin, the toolbar is hidden and list scrolling is frozen, so
        // the player covers the screen.
        if (isLandscape) {
            controllerY = controllerView.getY();
            controllerX = controllerView.getX();
            savedScrollY = videoContainer.getScrollY();
            // The container scroll is reset before setY(0), because the overlay's on-screen
            // position is its Y minus the container's scroll.
            videoContainer.scrollTo(0, 0);
            controllerView.setY(0f);
            mToolBar.setVisibility(View.GONE);
            // Without this, swipes in full-screen mode would scroll the list beneath the player.
            layoutManager.setScrollEnabled(false);
            if (videoContainer.getLayoutParams() instanceof FrameLayout.LayoutParams) {
                ((FrameLayout.LayoutParams) videoContainer.getLayoutParams()).topMargin = 0;
            }
        } else {
            // Portrait: everything saved on entering landscape is put back, and the top margin
            // goes back to the toolbar height so the overlay lines up with the list rows again.
            mToolBar.setVisibility(View.VISIBLE);
            // Restoring savedScrollY keeps the overlay on its row even if the list moved before
            // rotation; scrolling in landscape is blocked, so the offset is still valid.
            videoContainer.scrollTo(0, savedScrollY);
            layoutManager.setScrollEnabled(true);

            controllerView.setY(controllerY);
            controllerView.setX(controllerX);

            if (videoContainer.getLayoutParams() instanceof FrameLayout.LayoutParams) {
                ((FrameLayout.LayoutParams) videoContainer.getLayoutParams()).topMargin = mToolBar.getHeight();
            }
        }

        // Window flags are applied after the layout changes so the system bars match the new
        // orientation.
        Window window = getWindow();
        applyWindowFlags(isLandscape, window);
    }

    private void applyWindowFlags(boolean isLandscape, Window window) {
        if (redirect != null && PatchProxy.isSupport(new Object[]{new Boolean(isLandscape), window}, this, redirect, false, 9116)) {
            PatchProxy.accessDispatchVoid(new Object[]{new Boolean(isLandscape), window}, this, redirect, false, 9116);
            return;
        }
        // On Lollipop and later the bars stay opaque-capable: in landscape both turn transparent,
        // and in portrait the status bar gets the color saved in onCreate back and the navigation
        // bar turns black.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(isLandscape ? Color.TRANSPARENT : mStatusBarColor);
            window.setNavigationBarColor(isLandscape ? Color.TRANSPARENT : Color.BLACK);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (isLandscape) {
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            } else {
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            }
        }
    }

    /**
     * Adapter over ForumVideoData rows that also gives the activity access to the laid-out
     * holders, so row Y values and overlays can be read or changed without a rebind.
     */
    private class VideoListAdapter extends BaseListAdapter<ForumVideoData> {
        RecyclerView recyclerView;

        @Override
        public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
            if (redirect != null && PatchProxy.isSupport(new Object[]{parent, new Integer(viewType)}, this, redirect, false, 9098)) {
                return (RecyclerView.ViewHolder) PatchProxy.accessDispatch(new Object[]{parent, new Integer(viewType)}, this, redirect, false, 9098);
            }
            // Every row uses the same layout; getItemType always returns 0.
            return new VideoItemHolder(
                    LayoutInflater.from(mContext)
                            .inflate(R.layout.video_list_item, parent, false));
        }

        @Override
        public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (redirect != null && PatchProxy.isSupport(new Object[]{holder, new Integer(position)}, this, redirect, false, 9099)) {
                PatchProxy.accessDispatchVoid(new Object[]{holder, new Integer(position)}, this, redirect, false, 9099);
                return;
            }
            // Every view state below is set on both branches, or reset first, because holders are
            // recycled and would otherwise keep the previous row's listeners and overlays.
            final ForumVideoData video = mData.get(position);
            VideoItemHolder videoItemHolder = (VideoItemHolder) holder;
            // Tap-to-play uses this position read at bind time, while tracking uses the position
            // parameter.
            final int adapterPosition = videoItemHolder.getAdapterPosition();
            if (video != null) {
                videoItemHolder.titleView.setText(video.mSubject);
                // The cover keeps a 16:9 ratio of the screen width; for example, 1080 px wide
                // gives 1080 * 9 / 16 = 607 px with integer division.
                int height = holder.itemView.getContext().getResources().getDisplayMetrics().widthPixels * 9 / 16;
                videoItemHolder.coverView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
                if (video.mUser != null) {
                    videoItemHolder.userNameView.setText(video.mUser.mNickName);
                    ImageLoader.with((Context) mContext)
                            .asCircle()
                            .load(video.mUser.mAvatar)
                            .into(videoItemHolder.avatarView);
                }
                videoItemHolder.readCountView.setText(video.mReadCountStr);
                videoItemHolder.likeCountView.setText(video.mLikeCountStr);
                // The overlay is hidden first and shown again below only for a row whose video
                // already finished.
                videoItemHolder.shelterView.setVisibility(View.GONE);
                // A liked row gets the liked icons, and its like listeners are removed so a second
                // like cannot be sent. An unliked row gets listeners that send the like request
                // and log the tap.
                if (video.isLiked()) {
                    videoItemHolder.likeIcon.setImageResource(R.drawable.social_ic_funline_zan_big_red);
                    videoItemHolder.likeContainer.setOnClickListener(null);
                    videoItemHolder.shelterLikeIcon.setImageResource(R.drawable.social_ic_funline_yizan_play);
                    videoItemHolder.shelterLikeIcon.setOnClickListener(null);
                    videoItemHolder.shelterLikeText.setText("已赞");
                } else {
                    videoItemHolder.likeIcon.setImageResource(R.drawable.social_ic_funline_zan_big);
                    videoItemHolder.likeContainer.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (redirect != null && PatchProxy.isSupport(new Object[]{v}, this, redirect, false, 9093)) {
                                PatchProxy.accessDispatchVoid(new Object[]{v}, this, redirect, false, 9093);
                                return;
                            }
                            praisePost(video.mPostId);

                            Map<String, String> args = new HashMap<>();
                            args.put("post_id", video.mPostId);
                            // The UI is not updated here; only a successful response, through
                            // praiseCallback and markLiked, flips the row to liked.
                            trackEvent(position, "视频列表_点赞点击", args);
                        }
                    });
                    videoItemHolder.shelterLikeIcon.setImageResource(R.drawable.social_ic_funline_zan_play);
                    videoItemHolder.shelterLikeIcon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (redirect != null && PatchProxy.isSupport(new Object[]{v}, this, redirect, false, 9094)) {
                                PatchProxy.accessDispatchVoid(new Object[]{v}, this, redirect, false, 9094);
                                return;
                            }
                            praisePost(video.mPostId);

                            Map<String, String> args = new HashMap<>();
                            args.put("post_id", video.mPostId);
                            trackEvent(position, "视频列表_点赞点击", args);
                        }
                    });
                    videoItemHolder.shelterLikeText.setText("赞");
                }

                // Set by markPlayCompleted; the flag is kept on the data item so the overlay
                // survives recycling and rebinds.
                if (video.isPlayCompleted) {
                    videoItemHolder.shelterView.setVisibility(View.VISIBLE);
                }
                // The overlay's replay button plays the video again, using the row's current Y so
                // the player lands on it.
                videoItemHolder.replyShelterView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (redirect != null && PatchProxy.isSupport(new Object[]{v}, this, redirect, false, 9095)) {
                            PatchProxy.accessDispatchVoid(new Object[]{v}, this, redirect, false, 9095);
                            return;
                        }
                        playVideo(adapterPosition, video, videoItemHolder.itemView.getY());
                    }
                });

                // Only rows with video data can be tapped; the else branch clears both listeners
                // so recycled rows without video do nothing.
                if (video.mVideo != null) {
                    // The duration is multiplied by 1000 and passed as a string; for example, 75
                    // becomes "75000" for ForumUtils.formatDuration.
                    videoItemHolder.durationView.setText(ForumUtils.formatDuration(String.valueOf(video.mVideo.mDuration * 1000)));
                    ImageLoader.with((Context) mContext)
                            .load(video.mVideo.mImgUrl)
                            .placeholder(R.color.white)
                            .into(videoItemHolder.coverView);

                    videoItemHolder.coverView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (redirect != null && PatchProxy.isSupport(new Object[]{v}, this, redirect, false, 9096)) {
                                PatchProxy.accessDispatchVoid(new Object[]{v}, this, redirect, false, 9096);
                                return;
                            }
                            playVideo(adapterPosition, video, videoItemHolder.itemView.getY());

                            Map<String, String> args = new HashMap<>();
                            args.put("post_id", video.mPostId);
                            trackEvent(position, "视频列表_视频播放", args);
                        }
                    });

                    // Tapping anywhere else on the row opens the post's target URL instead of
                    // playing.
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (redirect != null && PatchProxy.isSupport(new Object[]{v}, this, redirect, false, 9097)) {
                                PatchProxy.accessDispatchVoid(new Object[]{v}, this, redirect, false, 9097);
                                return;
                            }
                            ForumIntentUtils.openUrl(mContext, video.mTargetUrl);

                            Map<String, String> args = new HashMap<>();
                            args.put("post_id", video.mPostId);
                            trackEvent(position, "视频列表_标题点击", args);
                        }
                    });
                } else {
                    videoItemHolder.coverView.setOnClickListener(null);
                    holder.itemView.setOnClickListener(null);
                }
            }
        }


        @Override
        public int getItemType(int viewType) {
            return 0;
        }

        @Override
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
            if (redirect != null && PatchProxy.isSupport(new Object[]{recyclerView}, this, redirect, false, 9100)) {
                PatchProxy.accessDispatchVoid(new Object[]{recyclerView}, this, redirect, false, 9100);
                return;
            }
            super.onAttachedToRecyclerView(recyclerView);
            // The RecyclerView is kept so getViewHolder can look up holders by adapter position.
            this.recyclerView = recyclerView;
        }

        private float getItemY(int position) {
            if (redirect != null && PatchProxy.isSupport(new Object[]{new Integer(position)}, this, redirect, false, 9101)) {
                return (float) PatchProxy.accessDispatch(new Object[]{new Integer(position)}, this, redirect, false, 9101);
            }
            // A position with no laid-out holder yields 0, so the overlay is then placed at the
            // top of the container.
            RecyclerView.ViewHolder holder = getViewHolder(position);
            return holder == null ? 0 : holder.itemView.getY();
        }

        private void markPlayCompleted(int position) {
            if (redirect != null && PatchProxy.isSupport(new Object[]{new Integer(position)}, this, redirect, false, 9102)) {
                PatchProxy.accessDispatchVoid(new Object[]{new Integer(position)}, this, redirect, false, 9102);
                return;
            }
            // The data flag is always set, while the overlay is only shown if the row is on
            // screen; an off-screen row shows it when rebound.
            VideoItemHolder holder = getViewHolder(position);

            ForumVideoData video = getItem(position);
            if (video != null) {
                video.isPlayCompleted = true;
            }
            if (holder != null) {
                holder.shelterView.setVisibility(View.VISIBLE);
            }
        }

        private VideoItemHolder getViewHolder(int position) {
            if (redirect != null && PatchProxy.isSupport(new Object[]{new Integer(position)}, this, redirect, false, 9103)) {
                return (VideoItemHolder) PatchProxy.accessDispatch(new Object[]{new Integer(position)}, this, redirect, false, 9103);
            }
            // Returns null before the adapter is attached, and for positions that currently have
            // no laid-out holder.
            return recyclerView != null ? ((VideoItemHolder) recyclerView.findViewHolderForAdapterPosition(position)) : null;
        }

        private ForumVideoData findVideoById(String postId) {
            if (redirect != null && PatchProxy.isSupport(new Object[]{postId}, this, redirect, false, 9104)) {
                return (ForumVideoData) PatchProxy.accessDispatch(new Object[]{postId}, this, redirect, false, 9104);
            }
            // Linear search returning the first item whose post id matches, or null when the list
            // is empty or has no match.
            if (ForumUtils.isNotEmpty(mData)) {
                for (ForumVideoData data : mData) {
                    if (TextUtils.equals(data.mPostId, postId)) {
                        return data;
                    }
                }
            }
            return null;
        }

        private void markLiked(String postId) {
            if (redirect != null && PatchProxy.isSupport(new Object[]{postId}, this, redirect, false, 9105)) {
                PatchProxy.accessDispatchVoid(new Object[]{postId}, this, redirect, false, 9105);
                return;
            }
            ForumVideoData targetVideo = findVideoById(postId);
            if (targetVideo != null) {
                // Because && binds tighter than ||, this reads (non-empty and all digits) or count
                // == 0. The text is rebuilt from the numeric count: mLikeCnt 12 gives "13". Text
                // such as a non-numeric abbreviation with a non-zero count is left unchanged.
                if (!TextUtils.isEmpty(targetVideo.mLikeCountStr) && TextUtils.isDigitsOnly(targetVideo.mLikeCountStr) ||
                        targetVideo.mLikeCnt == 0) {
                    targetVideo.mLikeCountStr = String.valueOf(++targetVideo.mLikeCnt);
                }
                targetVideo.isLike = ForumVideoData.TYPE_HAS_PRAISE;
                // A full rebind lets onBindItemViewHolder switch the icons to liked and remove the
                // like listeners.
                notifyDataSetChanged();
            }
        }

        @Override
        public int getDataCount() {
            if (redirect != null && PatchProxy.isSupport(new Object[0], this, redirect, false, 9106)) {
                return (int) PatchProxy.accessDispatch(new Object[0], this, redirect, false, 9106);
            }
            // The count is the size of the backing list, without any extra rows.
            return mData.size();
        }

        private VideoListAdapter(Context context, List<ForumVideoData> objects) {
            super(context, objects);
        }
    }

    private class VideoItemHolder extends RecyclerView.ViewHolder {
        ImageView coverView;
        TextView durationView;
        TextView titleView;
        ImageView avatarView;
        TextView userNameView;
        TextView readCountView;
        TextView likeCountView;
        ImageView likeIcon;
        View shelterView;
        View replyShelterView;
        View likeShelterView;
        TextView shelterLikeText;
        ImageView shelterLikeIcon;
        View likeContainer;

        /**
         * All child views are looked up once here, so binding does not search the view tree again.
         */
        private VideoItemHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.tv_title);
            coverView = (ImageView) itemView.findViewById(R.id.iv_video_cover);
            userNameView = (TextView) itemView.findViewById(R.id.tv_user_name);
            readCountView = (TextView) itemView.findViewById(R.id.tv_read_count);
            likeCountView = (TextView) itemView.findViewById(R.id.tv_like_count);
            avatarView = (ImageView) itemView.findViewById(R.id.iv_user_avatar);
            likeIcon = (ImageView) itemView.findViewById(R.id.iv_like);
            durationView = (TextView) itemView.findViewById(R.id.tv_duration);
            shelterView = itemView.findViewById(R.id.ll_shelter);
            replyShelterView = itemView.findViewById(R.id.ll_Shelter_reply);
            likeShelterView = itemView.findViewById(R.id.ll_shelter_like);
            shelterLikeText = (TextView) itemView.findViewById(R.id.tv_shelter_like);
            shelterLikeIcon = (ImageView) itemView.findViewById(R.id.iv_shelter_like);
            likeContainer = itemView.findViewById(R.id.ll_like_container);
        }

    }

    /**
     * Places the shared player over a row and starts its video. Rows without video data are
     * ignored, and off Wi-Fi, without prior consent, the call goes to the confirmation dialog,
     * which calls back here.
     */
    public void playVideo(final int position, final ForumVideoData video, float controllerY) {
        if (redirect != null && PatchProxy.isSupport(new Object[]{new Integer(position), video, new Float(controllerY)}, this, redirect, false, 9117)) {
            PatchProxy.accessDispatchVoid(new Object[]{new Integer(position), video, new Float(controllerY)}, this, redirect, false, 9117);
            return;
        }
        if (video.mVideo == null) {
            return;
        }
        if (!isWifi && !mobileDataAllowed) {
            confirmPlayOnMobile(position, video, controllerY);
            return;
        }
        // The new row is recorded before the player restarts, so completion and release apply to
        // it.
        playingPosition = position;
        controllerView.setVisibility(View.VISIBLE);
        // The scroll offset from earlier scrolling is cleared, so the controllerY argument, a
        // row's Y in the list, maps straight onto the container.
        videoContainer.scrollTo(0, 0);
        controllerView.setY(controllerY);
        controllerView.setType(1);
        controllerView.setFitsSystemWindows(true);
        int seekPos = 0;

        // A saved position for this post is used once and then removed; with no entry, playback
        // starts at 0.
        if (playPositions.containsKey(video.mPostId)) {
            seekPos = playPositions.get(video.mPostId);
            playPositions.remove(video.mPostId);
        }
        // The old stream is fully stopped, released and reset before the new path is set.
        videoView.stopPlayback();
        videoView.release(true);
        videoView.reset();
        final int finalSeekPos = seekPos;
        // The new path, start and seek are posted to run after the reset has been processed;
        // seekTo comes after start and uses the position captured above.
        videoView.post(new Runnable() {
            @Override
            public void run() {
                if (redirect != null && PatchProxy.isSupport(new Object[0], this, redirect, false, 9088)) {
                    PatchProxy.accessDispatchVoid(new Object[0], this, redirect, false, 9088);
                    return;
                }
                videoView.setVideoPath(video.mVideo.mVideoUrl);
                videoView.invalidate();
                videoView.start();
                videoView.seekTo((long) finalSeekPos);
            }
        });
    }

    /**
     * Does nothing unless the row is the attached one. In landscape the player only pauses and
     * stays attached; in portrait the overlay is hidden, the player stops and the row is cleared.
     */
    public void releaseVideo(int position) {
        if (redirect != null && PatchProxy.isSupport(new Object[]{new Integer(position)}, this, redirect, false, 9118)) {
            PatchProxy.accessDispatchVoid(new Object[]{new Integer(position)}, this, redirect, false, 9118);
            return;
        }
        if (position == playingPosition) {
            if (isLandscape) {
                videoView.pause();
            } else {
                playingPosition = -1;
                controllerView.setVisibility(View.INVISIBLE);
                videoView.stopPlayback();
            }
        }
    }

    /**
     * Shows a dialog before playing on a non-Wi-Fi connection. The callback attached to it records
     * consent and repeats the play call with the same arguments; the other button attaches no
     * callback here.
     */
    public void confirmPlayOnMobile(final int position, final ForumVideoData video, final float controllerY) {
        if (redirect != null && PatchProxy.isSupport(new Object[]{new Integer(position), video, new Float(controllerY)}, this, redirect, false, 9119)) {
            PatchProxy.accessDispatchVoid(new Object[]{new Integer(position), video, new Float(controllerY)}, this, redirect, false, 9119);
            return;
        }
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        builder.b("您当前处于非WIFI的环境下，继续播放将消耗您的流量").c("继续播放")
                .a(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        if(redirect != null && PatchProxy.isSupport(new Object[]{dialog, which}, this, redirect, false, 9089)){
                            PatchProxy.accessDispatchVoid(new Object[]{dialog, which}, this, redirect, false, 9089);
                            return;
                        }
                        // Consent is recorded before replaying, so playVideo passes the network
                        // check this time and does not open the dialog again.
                        mobileDataAllowed = true;
                        playVideo(position, video, controllerY);
                    }
                })
                .d("不播放");
        builder.c();
    }

    /**
     * Loads the first page for the given video id and shows the loading state. A call made while
     * listRequest is still running is ignored.
     */
    private void loadVideoList(String videoId) {
        if (redirect != null && PatchProxy.isSupport(new Object[]{videoId}, this, redirect, false, 9120)) {
            PatchProxy.accessDispatchVoid(new Object[]{videoId}, this, redirect, false, 9120);
            return;
        }
        // listRequest is shared with loadMoreVideos, so a first-page load and a next-page load
        // never run at once.
        if (listRequest == null || listRequest.isFinished()) {
            emptyView.showLoading();
            listRequest = new ForumVideoListRequest(videoId);
            addRequest(listRequest, listCallback);
        }
    }

    private void loadMoreVideos(String videoId) {
        if (redirect != null && PatchProxy.isSupport(new Object[]{videoId}, this, redirect, false, 9121)) {
            PatchProxy.accessDispatchVoid(new Object[]{videoId}, this, redirect, false, 9121);
            return;
        }
        if (listRequest == null || listRequest.isFinished()) {
            listRequest = new ForumVideoListRequest(videoId);
            // The page counter is not advanced until loadMoreCallback gets videos, so a failed
            // request retries the same page.
            listRequest.setPage(page + 1);
            addRequest(listRequest, loadMoreCallback);
        }
    }

    private void praisePost(String postId) {
        if (redirect != null && PatchProxy.isSupport(new Object[]{postId}, this, redirect, false, 9122)) {
            PatchProxy.accessDispatchVoid(new Object[]{postId}, this, redirect, false, 9122);
            return;
        }
        // Only one like request runs at a time; a tap on any row while one is pending is dropped.
        if (praiseRequest == null || praiseRequest.isFinished()) {
            praiseRequest = new ForumPostPraiseRequest(postId);
            addRequest(praiseRequest, praiseCallback);
        }
    }

    {
        // Created in the instance initializer so it exists before onCreate registers it; every
        // connectivity broadcast refreshes isWifi, which autoplay and playVideo read.
        networkReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (redirect != null && PatchProxy.isSupport(new Object[]{context, intent}, this, redirect, false, 9087)) {
                    PatchProxy.accessDispatchVoid(new Object[]{context, intent}, this, redirect, false, 9087);
                    return;
                }
                // A change from Wi-Fi to mobile data does not stop the current video; it only
                // affects the next play.
                isWifi = NetworkUtils.isWifiConnected(context);
            }
        };

        // Handles the first-page response: an error or an empty result shows a retry button on the
        // empty view, and a non-empty result replaces the list and starts the first video.
        listCallback = new NetCallback<ForumVideoListResult>() {
            @Override
            public void onError(Exception e) {
                emptyView.showError(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadVideoList(videoId);
                    }
                });
            }

            @Override
            public void onSuccess(ForumVideoListResult result) {
                if (redirect != null && PatchProxy.isSupport(new Object[]{result}, this, redirect, false, 9091)) {
                    PatchProxy.accessDispatchVoid(new Object[]{result}, this, redirect, false, 9091);
                    return;
                }
                // A null result leaves the loading state showing.
                if (result == null) {
                    return;
                }

                // A response for page 1 resets the counter, so load-more continues from page 2.
                if (result.mPage == 1) {
                    page = 1;
                }

                // clear followed by addAll replaces the list rather than appending, so a retry
                // does not duplicate rows.
                if (ForumUtils.isNotEmpty(result.mVideos)) {
                    adapter.clear();
                    adapter.addAll(result.mVideos);
                    adapter.notifyDataSetChanged();
                    hasMore = true;
                    emptyView.setVisibility(View.GONE);
                    // This starts the first row's video, or the mobile-data dialog, once the data
                    // is in place.
                    playFirstItem();
                } else {
                    // Empty results also stop paging, so canLoadMore returns false until a later
                    // load brings videos.
                    emptyView.showEmpty(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (redirect != null && PatchProxy.isSupport(new Object[]{v}, this, redirect, false, 9090)) {
                                PatchProxy.accessDispatchVoid(new Object[]{v}, this, redirect, false, 9090);
                                return;
                            }
                            loadVideoList(videoId);
                        }
                    });
                    hasMore = false;
                }
            }

            @Override
            public void onComplete() {

            }
        };

        // Handles next-page responses: videos are appended and the page counter advances, while an
        // empty page ends paging. Errors are ignored, so hasMore stays true and another attempt is
        // allowed.
        loadMoreCallback = new NetCallback<ForumVideoListResult>() {
            @Override
            public void onError(Exception e) {

            }

            @Override
            public void onComplete() {
                if (redirect != null && PatchProxy.isSupport(new Object[0], this, redirect, false, 9077)) {
                    PatchProxy.accessDispatchVoid(new Object[0], this, redirect, false, 9077);
                    return;
                }
                // Runs after each next-page request, so the adapter's load-more state is reset
                // even when the request fails.
                adapter.loadMoreCompleted();
            }

            @Override
            public void onSuccess(ForumVideoListResult result) {
                if (redirect != null && PatchProxy.isSupport(new Object[]{result}, this, redirect, false, 9078)) {
                    PatchProxy.accessDispatchVoid(new Object[]{result}, this, redirect, false, 9078);
                    return;
                }
                // Appending through getData changes the backing list directly, and
                // notifyDataSetChanged then rebinds all rows.
                if (result.mVideos != null && !result.mVideos.isEmpty()) {
                    page++;
                    adapter.getData().addAll(result.mVideos);
                    adapter.notifyDataSetChanged();
                    hasMore = true;
                } else {
                    hasMore = false;
                }
            }
        };

        // Handles the like response. On success the row is found by the post id returned in the
        // response, not the one tapped; on failure the server's message is shown as a toast.
        praiseCallback = new NetCallback<ForumPostPraiseReqResult>() {
            @Override
            public void onError(Exception e) {

            }

            @Override
            public void onSuccess(ForumPostPraiseReqResult result) {
                if (redirect != null && PatchProxy.isSupport(new Object[]{result}, this, redirect, false, 9079)) {
                    PatchProxy.accessDispatchVoid(new Object[]{result}, this, redirect, false, 9079);
                    return;
                }
                // A successful response without a post id changes nothing, because markLiked needs
                // the id to find the row.
                if (result.isSuccess()) {
                    if (!TextUtils.isEmpty(result.mPostId)) {
                        adapter.markLiked(result.mPostId);
                    }
                } else {
                    ToastUtils.showToast(result.mMessage);
                }
            }

            @Override
            public void onComplete() {

            }
        };
    }
}
