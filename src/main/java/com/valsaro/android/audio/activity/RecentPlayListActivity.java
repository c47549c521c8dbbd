/*
 * Lists the user's recently played tracks from RecentPlayUtil. When that history is empty, it
 * shows a three-column grid of albums from RecentAlbumsRequest instead. A LoginEvent switches the
 * grid to the history list, or redraws the list if it is already shown. Tapping a history row
 * fetches that album's playlist, makes it the player queue and starts playback at the row's media
 * id before opening NowPlayingActivity.
 */
package com.valsaro.android.audio.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import com.minebex.android.hbrouter.annotations.Router;
import com.valsaro.android.analyse.annotations.AnalysePage;
import com.valsaro.android.audio.R;
import com.valsaro.android.audio.adapter.AlbumAdapter;
import com.valsaro.android.audio.adapter.RecentPlayAdapter;
import com.valsaro.android.audio.event.LoginEvent;
import com.valsaro.android.audio.model.Albums;
import com.valsaro.android.audio.model.MediaItem;
import com.valsaro.android.audio.model.Playlist;
import com.valsaro.android.audio.model.RecentPlayItem;
import com.valsaro.android.audio.request.PlaylistRequest;
import com.valsaro.android.audio.request.RecentAlbumsRequest;
import com.valsaro.android.audio.util.RecentPlayUtil;
import com.valsaro.android.base.adapter.BaseRecyclerAdapter;
import com.valsaro.android.net.ResultCallback;
import com.valsaro.android.player.PlayerBaseActivity;
import com.valsaro.android.player.utils.PlayerUtils;
import com.valsaro.android.utils.AndroidUtils;
import com.valsaro.android.utils.CollectionUtils;
import com.valsaro.android.utils.StatUtils;
import com.valsaro.android.utils.ToastUtils;
import com.valsaro.android.widget.AdapterDividerItemDecoration;
import com.valsaro.android.widget.GridSpacingItemDecoration;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@Router(bundleName = "Tool_Audio", value = "bb/forum/audio_recent")
@AnalysePage(pageName = "最近播放")
public class RecentPlayListActivity extends PlayerBaseActivity {

    private RecyclerView recyclerView;
    private RecentPlayAdapter recentPlayAdapter;
    private AlbumAdapter albumAdapter;
    /**
     * Grid header, inflated once and reused; it is dropped whenever the history list replaces the
     * grid.
     */
    private View headerView;
    private View titleView;
    /**
     * The decorations are cached so setupList removes the exact grid instance that setupAlbums
     * added.
     */
    private GridSpacingItemDecoration gridDecoration;
    private AdapterDividerItemDecoration dividerDecoration;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_activity_recent_playlist);
        setCenterTitle(R.string.recent_play);

        EventBus.getDefault().register(this);

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);

        setupAlbums();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    public void setupAlbums() {
        // Nothing played yet: show a grid of albums instead of the history list
        if (CollectionUtils.isEmpty(RecentPlayUtil.getRecentItems())) {
            recyclerView.setLayoutManager(new GridLayoutManager(mContext, 3, GridLayoutManager.VERTICAL, false));
            recyclerView.addItemDecoration(getGridDecoration());

            // The header is inflated only on the first call. Its title stays hidden until
            // loadAlbums receives albums.
            if (headerView == null) {
                headerView = LayoutInflater.from(mContext).inflate(R.layout.audio_layout_recent_playlist_header, recyclerView, false);
                titleView = headerView.findViewById(R.id.iv_album_title);
                titleView.setVisibility(View.GONE);
            }

            // The adapter starts with no items; loadAlbums adds them when the request succeeds.
            albumAdapter = new AlbumAdapter(mContext, null);
            albumAdapter.setHeaderView(headerView);
            recyclerView.setAdapter(albumAdapter);

            loadAlbums();
        } else {
            setupList();
            headerView = null;
        }
    }

    /**
     * Built lazily once; returning the same instance lets addItemDecoration and
     * removeItemDecoration act on one object.
     */
    private GridSpacingItemDecoration getGridDecoration() {
        if (gridDecoration == null) {
            gridDecoration = new GridSpacingItemDecoration(AndroidUtils.dp2px(9.0F),
                    AndroidUtils.dp2px(20.0F), true);
            gridDecoration.setHasHeader(true);
            gridDecoration.setOffsets(AndroidUtils.dp2px(12.0F), 0, AndroidUtils.dp2px(12.0F), 0);
        }
        return gridDecoration;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRecentPlayListChanged(LoginEvent event) {
        // A null recentPlayAdapter means setupAlbums took the grid branch and set albumAdapter.
        // The screen then switches to the list and drops the albums; otherwise the existing list
        // just redraws.
        if (recentPlayAdapter == null) {
            setupList();
            albumAdapter.clearItems();
            headerView = null;
        } else {
            recentPlayAdapter.notifyDataSetChanged();
        }
    }

    private void setupList() {
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        // Removing the grid decoration and zeroing the padding undoes the grid layout before the
        // divider list is shown.
        recyclerView.removeItemDecoration(getGridDecoration());
        recyclerView.addItemDecoration(getDividerDecoration());

        recyclerView.setPadding(0, 0, 0, 0);
        recentPlayAdapter = new RecentPlayAdapter(mContext, RecentPlayUtil.getRecentItems());
        recentPlayAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                RecentPlayItem item = recentPlayAdapter.getItemAt(position);
                playAlbum(item.albumId, item.mediaId);
            }
        });
        recyclerView.setAdapter(recentPlayAdapter);
    }

    private RecyclerView.ItemDecoration getDividerDecoration() {
        if (dividerDecoration == null) {
            dividerDecoration = new AdapterDividerItemDecoration(mContext, Color.parseColor("#e4e4e4"), 1);
            // Dividers start 74dp from the left edge of each row.
            dividerDecoration.setLeftPadding(AndroidUtils.dp2px(74.0F));
        }
        return dividerDecoration;
    }

    private void loadAlbums() {
        RecentAlbumsRequest request = new RecentAlbumsRequest();
        request.setCallback(new ResultCallback<Albums>() {
            @Override
            public void onFinish() {

            }

            @Override
            public void onSuccess(Albums albums) {
                // Albums are added only for a successful, non-empty response while the grid
                // adapter exists, and only then is the header title revealed.
                if (albums.isSuccess() && !CollectionUtils.isEmpty(albums.getList())
                        && albumAdapter != null) {
                    titleView.setVisibility(View.VISIBLE);
                    albumAdapter.addItems(albums.getList());
                }
            }

            @Override
            public void onError(Exception e) {

            }
        });
        addRequestToQueue(request);
    }

    private void playAlbum(int albumId, final int programId) {
        // albumId is passed as the channel id with a scene of 0, and one page of up to 150 items
        // is fetched.
        PlaylistRequest request = new PlaylistRequest(albumId, 0);
        request.setPage(1);
        request.setPageSize(150);

        showLoadingDialog();
        request.setCallback(new ResultCallback<Playlist>() {
            @Override
            public void onFinish() {

            }

            @Override
            public void onSuccess(Playlist playlist) {
                if (playlist.isSuccess()) {
                    List<MediaItem> list = playlist.getList();
                    // An empty list dismisses the dialog, records a stat event and toasts; every
                    // other outcome also dismisses the loading dialog.
                    if (list == null || list.isEmpty()) {
                        dismissLoadingDialog();
                        StatUtils.trackEventWithLabel("kPlayListEmpty", "RecentPlayListActivity");
                        ToastUtils.showShortToast("音乐列表获取失败，请重新再试！");
                        return;
                    }

                    // The fetched album becomes the player queue before playback starts at
                    // programId, so the rest of the album follows it.
                    PlayerUtils.setQueue(PlayerUtils.toPlayerQueue(playlist));
                    PlayerUtils.openRoute("yuerbao://bb/forum/audio_player", 0);

                    getMediaControllerCompat().getTransportControls().playFromMediaId(String.valueOf(programId), null);
                    dismissLoadingDialog();
                    startActivity(new Intent(RecentPlayListActivity.this, NowPlayingActivity.class));
                } else {
                    dismissLoadingDialog();
                    ToastUtils.showShortToast(playlist.mMessage);
                }
            }

            @Override
            public void onError(Exception e) {
                dismissLoadingDialog();
            }
        });

        addRequestToQueue(request);
    }


}
