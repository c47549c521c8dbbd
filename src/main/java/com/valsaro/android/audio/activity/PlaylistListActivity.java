/*
 * Shows one album's track list and lets the user play a single track, play the whole list or
 * favourite the album. onCreate reads the ids from the intent, builds the views and starts loading
 * page 1. The request callback then binds the album header and fills MediaListAdapter. Once the
 * player's media controller connects, a controller callback and EventBus refresh events keep the
 * adapter's playing marker and status map in step with playback. Playing builds a queue from the
 * loaded playlist and hands a media id to the controller's transport controls, so it needs both a
 * loaded playlist and a connected controller.
 */
package com.valsaro.android.audio.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.minebex.android.hbrouter.annotations.Router;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshRecyclerView;
import com.valsaro.android.analyse.annotations.AnalysePage;
import com.valsaro.android.audio.R;
import com.valsaro.android.audio.adapter.MediaListAdapter;
import com.valsaro.android.audio.event.RefreshEvent;
import com.valsaro.android.audio.model.Album;
import com.valsaro.android.audio.model.MediaItem;
import com.valsaro.android.audio.model.Playlist;
import com.obterel.yuerbao.tool.knowledge.request.FavoriteRequest;
import com.valsaro.android.audio.request.PlaylistRequest;
import com.valsaro.android.audio.request.ZaojiaoPlaylistRequest;
import com.valsaro.android.audio.util.PlaybackUtil;
import com.valsaro.android.audio.widget.AudioBottomView;
import com.valsaro.android.audio.widget.MemberAvatarsView;
import com.valsaro.android.base.activity.StatusBarUtil;
import com.valsaro.android.base.adapter.BaseRecyclerAdapter;
import com.valsaro.android.base.adapter.LoadMoreRecyclerAdapter;
import com.valsaro.android.loader.PageRequest;
import com.valsaro.android.net.ResultCallback;
import com.valsaro.android.net.model.ApiError;
import com.valsaro.android.player.PlayerBaseActivity;
import com.valsaro.android.player.utils.PlayerUtils;
import com.valsaro.android.utils.AndroidUtils;
import com.valsaro.android.utils.BitmapUtils;
import com.valsaro.android.utils.CollectionUtils;
import com.valsaro.android.utils.VersionUtils;
import com.valsaro.android.utils.PreferenceUtils;
import com.valsaro.android.utils.ScreenUtils;
import com.valsaro.android.utils.ToastUtils;
import com.valsaro.android.widget.EmptyView;
import com.valsaro.minebex.imageloader.ImageLoader;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@Router(bundleName = "Tool_Audio", value = "bb/forum/music_album_detail")
@AnalysePage(pageName = "专辑详情页")
public class PlaylistListActivity extends PlayerBaseActivity implements View.OnClickListener {

    private ImageView topBgView;
    private ImageView albumImage;
    private TextView albumDescView;

    private MemberAvatarsView avatarsView;
    private TextView listeningCountView;
    private View toolbarLayout;
    private TextView playAllButton;
    private TextView toolbarTitle;
    private TextView collectButton;

    private PullToRefreshRecyclerView refreshView;
    private RecyclerView recyclerView;
    private MediaListAdapter adapter;

    /**
     * The running or last playlist request; loadPlaylist only starts a new one when this is null
     * or finished.
     */
    private PageRequest pageRequest;

    private AudioBottomView bottomView;
    /**
     * True until the user confirms the first-favourite hint dialog; it is read from and saved to
     * the "is_first_collect" preference, so later launches skip the hint once it is confirmed.
     */
    private boolean firstCollect;
    /**
     * Favourite state as currently shown on the button; toggleCollect sends its negation.
     */
    private boolean collected;
    private EmptyView emptyView;

    /**
     * Kept so toggleCollect can ignore taps while an earlier favourite request is unfinished.
     */
    private FavoriteRequest collectRequest;
    /**
     * channelId and sceneId are parsed from string extras. When both are zero the favourite button
     * is hidden at start, and a positive sceneId hides it once the album loads.
     */
    private int channelId;
    private int sceneId;
    /**
     * Last playlist the server reported as successful; playItem builds the queue from it and
     * checks it is not empty first.
     */
    private Playlist playlist;
    private Album album;
    /**
     * Page of the current request; 1 means a full reload that rebinds the header, while other
     * values only append rows.
     */
    private int currentPage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyStatusBar();
        setContentView(R.layout.audio_activity_playlist_list);

        // Extras arrive as strings; AndroidUtils.parseInt turns them into the ints used by the
        // requests and by the favourite button rules.
        String id = getIntent().getStringExtra("channel_id");
        channelId = AndroidUtils.parseInt(id);
        sceneId = AndroidUtils.parseInt(getIntent().getStringExtra("scene_id"));

        firstCollect = PreferenceUtils.getBooleanOrDefault(this, "is_first_collect", true);

        // initViews must run after the ids are read, because it hides the favourite button when
        // both are zero.
        initViews();
        emptyView.showLoading();
        loadPlaylist(1);
        // Registered here and unregistered in onDestroy, so RefreshEvents reach the screen for its
        // whole life.
        EventBus.getDefault().register(this);
    }

    private void applyStatusBar() {
        // Color.argb with alpha 0 gives a fully transparent colour in both branches; the branch
        // only changes the RGB part passed to StatusBarUtil.
        if (VersionUtils.canTintStatusBar()) {
            int statusBarColor;
            if (VersionUtils.isLightStatusBarSupported()) {
                statusBarColor = Color.argb(0, 242, 242, 242);
            } else {
                statusBarColor = Color.argb(0, 117, 117, 117);
            }
            StatusBarUtil.setStatusBarColorWithMode(this, statusBarColor, false);
        }
    }

    private void initViews() {
        toolbarLayout = findViewById(R.id.rl_toolbar);
        emptyView = (EmptyView) findViewById(R.id.empty_view);
        if (VersionUtils.canTintStatusBar()) {
            // Shift the toolbar, the top content and the empty view below the status bar
            toolbarLayout = findViewById(R.id.rl_toolbar);
            // The toolbar's top margin is replaced by the status bar height. The top content and
            // the empty view add that same height to their own existing margins, so their offsets
            // below the toolbar are kept.
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) toolbarLayout.getLayoutParams();
            layoutParams.topMargin = ScreenUtils.getStatusBarHeight();
            toolbarLayout.setLayoutParams(layoutParams);

            View flTopContent = findViewById(R.id.fl_top_content);
            FrameLayout.LayoutParams frameLayoutParams = (FrameLayout.LayoutParams) flTopContent.getLayoutParams();
            frameLayoutParams.topMargin += layoutParams.topMargin;
            flTopContent.setLayoutParams(frameLayoutParams);

            RelativeLayout.LayoutParams emptyViewLayoutParams = (RelativeLayout.LayoutParams) emptyView.getLayoutParams();
            emptyViewLayoutParams.topMargin += layoutParams.topMargin;
            emptyView.setLayoutParams(emptyViewLayoutParams);
        }
        toolbarTitle = (TextView) findViewById(R.id.tv_toolbar_title);
        collectButton = (TextView) findViewById(R.id.tv_toolbar_collect);
        // With neither id set, the favourite button is hidden before any data loads.
        if (channelId == 0 && sceneId == 0) {
            collectButton.setVisibility(View.GONE);
        }
        topBgView = (ImageView) findViewById(R.id.iv_top_bg);
        albumImage = (ImageView) findViewById(R.id.fl_top_content).findViewById(R.id.iv_album_img);
        albumDescView = (TextView) findViewById(R.id.tv_album_desc);

        playAllButton = (TextView) findViewById(R.id.tv_play_all);
        avatarsView = (MemberAvatarsView) findViewById(R.id.mom_avatars);
        listeningCountView = (TextView) findViewById(R.id.tv_album_like_mom_hint);

        refreshView = (PullToRefreshRecyclerView) findViewById(R.id.ptr_recycler_view);
        bottomView = (AudioBottomView) findViewById(R.id.audio_bottom_view);
        recyclerView = refreshView.getRefreshableView();
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // Pull-to-refresh always reloads page 1, which clears and rebinds the whole screen on
        // success.
        refreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<RecyclerView>() {
            @Override
            public void onRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                loadPlaylist(1);
            }
        });

        adapter = new MediaListAdapter(this);
        // hasMore always returns false, so the adapter never asks for another page. The list
        // therefore holds only what page 1 returns, up to the page size of 100 set in
        // loadPlaylist.
        adapter.setLoadMoreListener(new LoadMoreRecyclerAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
            }

            @Override
            public boolean hasMore() {
                return false;
            }
        });
        recyclerView.setAdapter(adapter);
        // Rows play through playItem, which does nothing until a non-empty playlist has loaded.
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                analyse("育儿圈_儿歌_儿歌详情页_儿歌列表点击");
                playItem(position);
            }
        });

        findViewById(R.id.iv_go_back).setOnClickListener(this);
        collectButton.setOnClickListener(this);
        playAllButton.setOnClickListener(this);
        toolbarTitle.setText("专辑详情页");
    }

    /**
     * The whole loaded playlist becomes the player queue, and playback starts at the tapped row's
     * program_id. For example, position 3 plays the fourth adapter item with the rest of the album
     * queued. The queue is set before the controller check, so without a controller only a toast
     * is shown.
     */
    private void playItem(int position) {
        if (playlist != null && !CollectionUtils.isEmpty(playlist.getList())) {
            PlayerUtils.setQueue(PlayerUtils.toPlayerQueue(playlist));
            PlayerUtils.openRoute("yuerbao://bb/forum/audio_player", 0);
            if (getMediaControllerCompat() != null) {
                getMediaControllerCompat().getTransportControls().playFromMediaId(String.valueOf(adapter.getItemAt(position).program_id), null);
                startActivity(new Intent(this, NowPlayingActivity.class));
            } else {
                ToastUtils.showShortToast("播放器初始化失败，请退出重拾");
            }
        }
    }

    @Override
    public void onMediaControllerConnected() {
        super.onMediaControllerConnected();
        bottomView.setMediaController(getMediaControllerCompat());
        MediaControllerCompat controllerCompat = getMediaControllerCompat();
        // Registered here and unregistered in onDestroy; mediaCallback is a field so the same
        // instance can be removed.
        controllerCompat.registerCallback(mediaCallback);

        MediaMetadataCompat metadata = controllerCompat.getMetadata();
        if (metadata != null) {
            // The media id string is parsed into the int program id that the adapter is given as
            // the playing item.
            adapter.setPlayingProgramId(AndroidUtils.parseInt(metadata.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID)));
        }
        updatePlaybackState(controllerCompat.getPlaybackState());
    }

    private final MediaControllerCompat.Callback mediaCallback = new MediaControllerCompat.Callback() {
        @Override
        public void onPlaybackStateChanged(PlaybackStateCompat state) {
            updatePlaybackState(state);
        }

        @Override
        public void onMetadataChanged(MediaMetadataCompat metadata) {
            if (metadata != null) {
                adapter.setPlayingProgramId(AndroidUtils.parseInt(metadata.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID)));
            }
        }
    };

    /**
     * Only the PAUSED and PLAYING states change the adapter's flag; a null state or any other
     * state, such as buffering, leaves the flag as it was.
     */
    private void updatePlaybackState(PlaybackStateCompat state) {
        if (state != null) {
            if (state.getState() == PlaybackStateCompat.STATE_PAUSED) {
                adapter.setPlaying(true);
            } else if (state.getState() == PlaybackStateCompat.STATE_PLAYING) {
                adapter.setPlaying(false);
            }
        }
    }

    private void loadPlaylist(final int page) {
        // A request already in flight makes a second pull only end the refresh spinner, so
        // requests never stack.
        if (pageRequest == null || pageRequest.isFinished()) {
            currentPage = page;
            // A zaojiao_source extra equal to 1 selects ZaojiaoPlaylistRequest, which takes no
            // ids; any other or missing value uses channelId and sceneId.
            if (AndroidUtils.parseInt(getIntent().getStringExtra("zaojiao_source")) == 1) {
                pageRequest = new ZaojiaoPlaylistRequest();
            } else {
                pageRequest = new PlaylistRequest(channelId, sceneId);
            }
            pageRequest.setPage(currentPage);
            pageRequest.setPageSize(100);
            pageRequest.setCallback(new ResultCallback<Playlist>() {
                @Override
                public void onSuccess(Playlist playlist) {
                    if (playlist.isSuccess()) {
                        // The playlist is stored before the empty check; playItem rechecks
                        // emptiness before using it.
                        PlaylistListActivity.this.playlist = playlist;
                        List<MediaItem> list = playlist.getList();
                        boolean hasData = !CollectionUtils.isEmpty(list);
                        // On page 1, an empty list or a missing album shows the empty text with
                        // the toolbar background and returns early. Any rows from an earlier load
                        // stay in the adapter.
                        if (currentPage == 1) {
                            if (!hasData || playlist.album == null) {
                                toolbarLayout.setBackgroundResource(R.drawable.audio_play_list_toolbar_bg);
                                emptyView.showEmptyText(R.string.no_data, 0);
                                return;
                            }

                            // Clearing before adding makes a refresh replace rows rather than
                            // append them; the status map is re-read from PlaybackUtil at the same
                            // point.
                            adapter.clearItems();
                            adapter.setStatusMap(PlaybackUtil.getStatusMap());
                            bindPlaylist(playlist);
                            emptyView.setVisibility(View.GONE);
                        }
                        if (hasData) {
                            // Removes the toolbar background that the empty and retry states set,
                            // once there is content to show.
                            toolbarLayout.setBackgroundResource(0);
                            adapter.addItems(list);
                        }
                    } else {
                        // Failures on later pages are silent; only page 1 replaces the screen with
                        // the retry view.
                        if (currentPage == 1) {
                            showLoadError();
                        }
                    }
                }

                @Override
                public void onError(Exception e) {
                    if (currentPage == 1) {
                        showLoadError();
                    }
                }

                @Override
                public void onFinish() {
                    // Page 1 ends the pull-to-refresh spinner; other pages tell the adapter its
                    // load-more has finished.
                    if (currentPage == 1) {
                        refreshView.onRefreshComplete();
                    } else {
                        adapter.onLoadSuccess();
                    }
                }
            });
            addRequestToQueue(pageRequest);
        } else {
            refreshView.onRefreshComplete();
        }
    }

    private void bindPlaylist(Playlist playlist) {
        album = playlist.album;
        // A positive sceneId hides the favourite button; otherwise its state comes from
        // album.is_favorite, where 1 means favourited.
        if (sceneId > 0) {
            collectButton.setVisibility(View.GONE);
        } else {
            setCollected(album.is_favorite == 1);
        }
        toolbarTitle.setText(album.title);
        // The same album image URL is shown as-is here and, blurred, as the header background by
        // loadAlbumArt.
        ImageLoader.with(this).load(album.albumImg).centerCrop()
                .skipMemoryCache().into(albumImage);
        loadAlbumArt(album.albumImg);
        albumDescView.setText(album.description);
        avatarsView.configure(album.listening_avatars, 4,
                AndroidUtils.dp2px(15.0F),
                AndroidUtils.dp2px(20.0F));
        listeningCountView.setText(album.listening_count);

        // The label is 播放全部 in #3d3d3d followed by the track count. The span is
        // INCLUSIVE_EXCLUSIVE, so text appended at its end stays outside it. For example, 12 items
        // give 播放全部（共12首）, with only the first four characters coloured.
        SpannableStringBuilder ssb = new SpannableStringBuilder("播放全部");
        ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#3d3d3d")),
                0, ssb.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        ssb.append("（共");
        ssb.append(String.valueOf(playlist.mediaItems.size()));
        ssb.append("首）");
        playAllButton.setText(ssb);
    }

    private void loadAlbumArt(final String iconUrl) {
        // The image is fetched synchronously and blurred with radius 25 on the task's background
        // thread. A drawable that is not a BitmapDrawable yields null, so the header background is
        // left unchanged.
        new AsyncTask<Object, Object, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Object[] params) {
                Bitmap bitmap = null;
                Object image = ImageLoader.with(PlaylistListActivity.this).load(iconUrl)
                        .asDrawable().getSync();
                if (image instanceof BitmapDrawable) {
                    bitmap = BitmapUtils.blurBitmap(PlaylistListActivity.this, ((BitmapDrawable) image).getBitmap(), 25);
                }
                return bitmap;
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                // Skips the update when the activity is finishing, since the blur may end after
                // the user has left.
                if (bitmap != null && !isFinishing()) {
                    topBgView.setImageBitmap(bitmap);
                }
            }
        }.execute();
    }

    private void showLoadError() {
        // Retry restores the toolbar background, shows the loading state and reloads page 1.
        emptyView.showError(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toolbarLayout.setBackgroundResource(R.drawable.audio_play_list_toolbar_bg);
                emptyView.showLoading();
                loadPlaylist(1);
            }
        });
    }

    /**
     * Updates only the stored flag and the button's text and top icon; it sends nothing to the
     * server.
     */
    private void setCollected(boolean collected) {
        this.collected = collected;
        if (collected) {
            collectButton.setText(R.string.collected);
            collectButton.setCompoundDrawablesWithIntrinsicBounds(null,
                    ContextCompat.getDrawable(this, R.drawable.social_ic_nav_collection_small_sel),
                    null, null);
        } else {
            collectButton.setText(R.string.collect);
            collectButton.setCompoundDrawablesWithIntrinsicBounds(null,
                    ContextCompat.getDrawable(this, R.drawable.social_ic_nav_collection_small),
                    null, null);
        }
    }

    private void toggleCollect() {
        // Taps are ignored while a favourite request is running. The request asks for the opposite
        // of the current state and passes channelId as a string.
        if (collectRequest == null || collectRequest.isFinished()) {
            collectRequest = new FavoriteRequest(!collected, String.valueOf(channelId), 6);
            collectRequest.setCallback(new ResultCallback<ApiError>() {
                @Override
                public void onFinish() {

                }

                @Override
                public void onSuccess(ApiError apiError) {
                    // The local state flips only when the server reports success. Any server
                    // message is toasted in both cases, and network errors leave the state
                    // unchanged without feedback.
                    if (apiError.isSuccess()) {
                        collected = !collected;
                        setCollected(collected);
                        if (!TextUtils.isEmpty(apiError.mMessage)) {
                            ToastUtils.showShortToast(apiError.mMessage);
                        }
                    } else {
                        if (!TextUtils.isEmpty(apiError.mMessage)) {
                            ToastUtils.showShortToast(apiError.mMessage);
                        }
                    }
                }

                @Override
                public void onError(Exception e) {

                }
            });
            addRequestToQueue(collectRequest);
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.tv_toolbar_collect) {
            // The hint dialog appears only when favouriting, not unfavouriting, while the
            // first-time flag is set. It does not block the request, which is sent at once, and
            // the flag is cleared only if the user confirms.
            if (firstCollect && !collected) {
                MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
                builder.title(R.string.how_to_find_favorite);
                builder.content(R.string.favorite_path);
                builder.positiveText(R.string.confirm).onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction dialogAction) {
                        firstCollect = false;
                        PreferenceUtils.putBoolean(PlaylistListActivity.this, "is_first_collect", false);
                    }
                }).show();
            }
            toggleCollect();
            analyse("儿歌_收藏");
        } else if (viewId == R.id.iv_go_back) {
            onBackPressed();
        } else if (viewId == R.id.tv_play_all) {
            analyse("育儿圈_儿歌_儿歌详情页_播放全部点击");
            // Play-all starts from row 0 with the whole album queued.
            playItem(0);
        }
    }

    /**
     * Each posted RefreshEvent re-reads the status map on the main thread, keeping row states
     * current while the screen is open.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(RefreshEvent event) {
        // 更新播放状态
        adapter.setStatusMap(PlaybackUtil.getStatusMap());
    }

    @Override
    protected void onDestroy() {
        // Undoes the registrations made in onCreate and onMediaControllerConnected; the controller
        // can be null if it never connected.
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (getMediaControllerCompat() != null) {
            getMediaControllerCompat().unregisterCallback(mediaCallback);
        }
        bottomView.release();
    }
}
