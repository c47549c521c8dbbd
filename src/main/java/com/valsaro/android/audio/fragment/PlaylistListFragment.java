/*
 * Shows one album's programs as a list under a header with the album's art, blurred background,
 * description, counts and listener avatars, and plays a tapped program through a bound
 * PlayService. The program list is loaded by the playlistLoader, built in onCreateView. The first
 * successful response fills the album field and binds the header once. The service is bound in
 * onResume and unbound in onPause, so playService is only set while the page is visible. Player
 * state events posted on EventBus, together with the service's current item, mark which row is
 * playing.
 */
package com.valsaro.android.audio.fragment;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.valsaro.android.analyse.Analytics;
import com.valsaro.android.analyse.ListExposure;
import com.valsaro.android.analyse.PageExposure;
import com.valsaro.android.analyse.annotations.PageName;
import com.valsaro.android.audio.R;
import com.valsaro.android.audio.activity.AudioPlayerActivity;
import com.valsaro.android.audio.adapter.PlaylistAdapter;
import com.valsaro.android.audio.model.Album;
import com.valsaro.android.audio.model.MediaItem;
import com.valsaro.android.audio.model.Playlist;
import com.valsaro.android.audio.request.GetPlaylistRequest;
import com.valsaro.android.audio.service.PlayService;
import com.valsaro.android.audio.service.PlayerStateEvent;
import com.valsaro.android.audio.widget.MicorAudioWidget;
import com.valsaro.android.base.adapter.PageRecyclerAdapter;
import com.valsaro.android.base.fragment.BaseFragment;
import com.valsaro.android.net.ApiRequestListener;
import com.valsaro.android.utils.CommonUtils;
import com.valsaro.android.utils.EventReporter;
import com.valsaro.android.utils.ListUtils;
import com.valsaro.android.utils.ToastUtils;
import com.valsaro.android.widget.HorizontalDivider;
import com.valsaro.minebex.imageloader.ImageLoader;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 播放列表
 */
@PageName(value = "专辑详情页")
public class PlaylistListFragment extends BaseFragment implements ServiceConnection {

    /**
     * Parsed from the "channel_id" argument in onCreate, then replaced by the server's album id on
     * the first successful load; onPlayerStateChange compares against this value.
     */
    private int albumId;

    /**
     * Stays null until the first successful response; that null check keeps later pages from
     * rebinding the header.
     */
    private Album album;

    /**
     * 播放服务 提供播放的相关服务
     */
    private PlayService playService;

    /**
     * Header views, looked up in onCreateView before loading starts, because the request callback
     * writes to them.
     */
    private ImageView albumBackground, albumArt;
    private TextView albumDescView;
    private TextView programCountView;
    private TextView updateCountView;
    private FrameLayout avatarContainer;
    private TextView playCountView;
    private View playlistHeader;

    private PlaylistAdapter playlistAdapter;
    private MicorAudioWidget microAudioWidget;
    /**
     * Set only when the host activity implements FavoriteListener; otherwise it stays null and
     * favorite state is not passed on.
     */
    private FavoriteListener favoriteListener;
    /**
     * The id travels as a string under "channel_id" and is parsed back to an int in onCreate.
     */
    public static PlaylistListFragment newInstance(String albumId) {
        PlaylistListFragment fragment = new PlaylistListFragment();
        Bundle args = new Bundle();
        args.putString("channel_id", albumId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // The host activity is checked rather than the context argument, and is kept only if it
        // implements FavoriteListener.
        if (getActivity() != null && getActivity() instanceof FavoriteListener) {
            favoriteListener = (FavoriteListener) getActivity();
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        albumId = CommonUtils.parseInt(getArguments().getString("channel_id"));
        // Registered here for onPlayerStateChange.
        org.greenrobot.eventbus.EventBus.getDefault().register(PlaylistListFragment.this);
    }

    /**
     * Builds the list's layout, adapter, layout manager and paged request; onCreateView calls
     * createView and then load.
     */
    private final com.valsaro.android.loader.RecyclerLoader<Playlist, MediaItem> playlistLoader = new com.valsaro.android.loader.RecyclerLoader<Playlist, MediaItem>() {
        @Override
        protected int getLayoutId() {
            return R.layout.audio_fragment_playlist_list;
        }

        @Override
        public PageRecyclerAdapter<MediaItem> createAdapter() {
            // The adapter is also kept in a field, so onServiceConnected and onPlayerStateChange
            // can mark the playing row.
            playlistAdapter = new PlaylistAdapter(PlaylistListFragment.this, null);
            playlistAdapter.setOnItemClickListener(new com.valsaro.android.base.adapter.BaseRecyclerAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    // Logs the tap with the program id and page router before any playback work.
                    Map<String, String> maps = new HashMap<>();
                    maps.put("program_id", playlistAdapter.getItem(position).program_id);
                    maps.put("router", "bb/forum/music_album_detail");
                    Analytics.getInstance().onEvent(getActivity(), "专辑详情页_节目", maps);

                    // Without a bound service nothing is played here, but the player screen still
                    // opens.
                    if (playService != null) {
                        playService.setAlbum(album);
                        // 同步播放器的缓存列表，使其内容与显示内容一致
                        List<MediaItem> items = playlistAdapter.getData();
                        // An empty adapter is reported and shown as a toast, and the method
                        // returns without opening the player.
                        if (items == null || items.isEmpty()) {
                            EventReporter.report("kPlayListEmpty", "PlaylistListFragment");
                            ToastUtils.showToast("音乐列表获取失败，请重新再试！");
                            return;
                        }
                        // The service gets exactly the rows on screen, so the clicked position
                        // points to the same item there.
                        playService.setPlaylist(items);
                        playService.play(position);
                    }
                    // Opens the player screen with a fade in place of the default transition.
                    Intent playIntent = new Intent(getActivity(), AudioPlayerActivity.class);
                    getActivity().startActivity(playIntent);
                    getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                }
            });
            return playlistAdapter;
        }

        @Override
        public RecyclerView.LayoutManager createLayoutManager() {
            return new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        }

        @Override
        public com.valsaro.android.loader.PageRequest<Playlist> createRequest() {
            GetPlaylistRequest playlistRequest = new GetPlaylistRequest();
            playlistRequest.setAlbumId(albumId);
            // Asks for up to 100 programs per page.
            playlistRequest.setPageSize(100);
            return playlistRequest;
        }

        @Override
        public ApiRequestListener<Playlist> createRequestListener() {
            return new ApiRequestListener<Playlist>() {
                @Override
                public void onComplete() {

                }

                @Override
                public void onError(Exception e) {

                }

                @Override
                public void onSuccess(Playlist playlist) {
                    // A response with a null item list leaves the header hidden and unchanged.
                    if (playlist.mediaItems != null) {
                        playlistHeader.setVisibility(View.VISIBLE);
                        //头布局
                        if (album == null) {
                            album = playlist.album;
                            if (favoriteListener != null) {
                                // The activity's favorite state is true only when is_favorite
                                // equals 1.
                                favoriteListener.setFavorite(album.is_favorite == 1);
                            }
                            // From here on, albumId holds the id the server returned, not the one
                            // from the arguments.
                            albumId = album.id;
                            programCountView.setText(getActivity().getString(R.string.program_count, album.program_count));
                            playCountView.setText(album.play_count);
                            bindAlbumInfo();
                            showAvatars(album.avatarUrls);
                            loadAlbumBackground();

                            // The badge appears 50 ms after this call and is hidden 500 ms after
                            // appearing. Its text is set right away, since both steps run later.
                            if (album.update_count > 0) {
                                updateCountView.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        updateCountView.setVisibility(View.VISIBLE);
                                        updateCountView.postDelayed(hideUpdateCountTask, 500);
                                    }
                                }, 50);
                                updateCountView.setText(getActivity().getString(R.string.program_count, album.update_count));
                            }
                        }
                    }
                }
            };
        }
    };
    /**
     * Hides the update badge; it is posted by the show step and removed in onDestroyView.
     */
    private Runnable hideUpdateCountTask = new Runnable() {
        @Override
        public void run() {
            updateCountView.setVisibility(View.GONE);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view returned by the loader is the whole page, so every header view is looked up
        // inside it.
        View header = playlistLoader.createView(this, inflater, container);
        albumBackground = (ImageView) header.findViewById(R.id.album_background);
        playlistHeader = header.findViewById(R.id.playlist_header);
        albumArt = (ImageView) header.findViewById(R.id.album_art);
        albumDescView = (TextView) header.findViewById(R.id.album_des);
        programCountView = (TextView) header.findViewById(R.id.playlist_count);
        updateCountView = (TextView) header.findViewById(R.id.album_update_count);
        avatarContainer = (FrameLayout) header.findViewById(R.id.fl_avatar_container);
        playCountView = (TextView) header.findViewById(R.id.tv_play_count);
        playlistLoader.getPullToRefreshView().setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.white));
        HorizontalDivider divider = new HorizontalDivider(getActivity(), R.drawable.divider_horizontal);
        divider.setInset(CommonUtils.dp2px(12f));
        // Dividers are inset by 12 dp.
        playlistLoader.getPullToRefreshView().getRefreshableView().addItemDecoration(divider);
        microAudioWidget = (MicorAudioWidget) header.findViewById(R.id.micro_audio_widget);
        // Loading starts only after every header view is assigned, because onSuccess writes to
        // them.
        playlistLoader.load();
        return header;
    }

    @Override
    public void onResume() {
        super.onResume();
        Intent intent = new Intent(getActivity(), PlayService.class);
        // Binding in onResume and unbinding in onPause keep the service link to the visible
        // period.
        getActivity().bindService(intent, this, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (playService != null) {
            // Detaches the mini player widget before unbinding, so the service does not keep
            // updating it once the page is paused.
            playService.attachWidget(null, null);
        }
        getActivity().unbindService(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops a pending hide of the update badge so it cannot run once the view is gone.
        updateCountView.removeCallbacks(hideUpdateCountTask);
        org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
    }

    private void showAvatars(List<String> avatars) {
        // A null or empty list hides the avatar strip.
        if (ListUtils.isEmpty(avatars)) {
            avatarContainer.setVisibility(View.GONE);
            return;
        }
        avatarContainer.setVisibility(View.VISIBLE);
        avatarContainer.removeAllViews();
        int count = avatars.size();
        // At most 10 avatars are shown; for 14 URLs, only the first 10 are kept.
        if (count > 10) {
            avatars = avatars.subList(0, 10);
            count = 10;
        }
        // Reversing in place puts the first URL last. The last view added to a FrameLayout is
        // drawn on top and placed furthest left, so the first avatar ends up leftmost and on top.
        Collections.reverse(avatars);
        for (int i = 0; i < count; i++) {
            RoundedImageView img = new RoundedImageView(getContext());
            FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(CommonUtils.dp2px(20f), CommonUtils.dp2px(20f));
            img.setBorderColor(ContextCompat.getColor(getContext(), R.color.white));
            img.setBorderWidth(2f);
            img.setOval(true);
            flp.gravity = Gravity.RIGHT;
            // Each avatar shifts left by 15 dp (20 dp width minus 5 dp), so neighbours overlap by
            // 5 dp. For example, i = 3 gives a 45 dp right margin.
            flp.rightMargin = CommonUtils.dp2px(20f) * i - CommonUtils.dp2px(5f) * i;
            avatarContainer.addView(img, flp);
            ImageLoader.with(this).load(avatars.get(i)).centerCrop().into(img);
        }
    }

    /**
     * Fetches and blurs the album thumbnail off the main thread, then sets it as the header
     * background.
     */
    private void loadAlbumBackground() {
        CommonUtils.executeTask(new AsyncTask<Object, Object, Bitmap>() {

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                showBackground(bitmap);
            }

            @Override
            protected Bitmap doInBackground(Object... params) {
                return loadBlurredBitmap(params);
            }

            protected Bitmap loadBlurredBitmap(Object... params) {
                // A synchronous load is allowed here because it runs in doInBackground; the image
                // is scaled to 100 × 100 before blurring.
                Bitmap originBitmap = (Bitmap) ImageLoader.with(PlaylistListFragment.this)
                        .load(album.albumImg.thumb_400)
                        .resize(100, 100)
                        .getSync();
                if (originBitmap != null) {
                    // Blurs with radius 20; a failed load returns null instead.
                    return com.valsaro.android.utils.BlurUtils.blur(getActivity(), originBitmap, 20);
                }
                return null;
            }

            protected void showBackground(Bitmap blurredBitmap) {
                // A null bitmap leaves the current background unchanged.
                if (blurredBitmap != null) {
                    albumBackground.setImageBitmap(blurredBitmap);
                }
            }
        }, new Object[]{});
    }
    /**
     * Needs album to be set; the cast requires the host activity to be a BaseActivity, whose
     * toolbar then shows the album title.
     */
    private void bindAlbumInfo() {
        ImageLoader.with(this).load(album.albumImg.thumb_400).fitCenter().into(albumArt);
        albumDescView.setText(album.description);
        ((com.valsaro.android.base.activity.BaseActivity) getActivity()).setToolbarTitle(album.title);
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // The binder is expected to be PlayService.PlayBinder, which exposes the running service.
        playService = ((PlayService.PlayBinder) service).getService();
        // Gives the service this page's mini player widget; onPause detaches it again.
        playService.attachWidget(getActivity(), microAudioWidget);
        if (playService.getCurrentItem() != null) {
            // When something is already playing on connect, its row is marked at once instead of
            // waiting for the next state event.
            playlistAdapter.setPlayingId(playService.getCurrentItem().program_id);
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        playService = null;
    }

    @org.greenrobot.eventbus.Subscribe()
    public void onPlayerStateChange(PlayerStateEvent event) {
        // Only events whose state is 3 update the highlight.
        if (event.state == 3) {
            // The row is marked only when the service's current album matches this page's albumId
            // and it has a current item.
            if (playService != null
                    && playService.getCurrentAlbum() != null
                    && playService.getCurrentAlbum().id == PlaylistListFragment.this.albumId
                    && playService.getCurrentItem() != null) {
                playlistAdapter.setPlayingId(playService.getCurrentItem().program_id);
            }
        }
    }

    /**
     * Gives the analytics layer one list exposure, tagged with the exposure event name and the
     * same router as the click event.
     */
    @Override
    public List<PageExposure> getPageExposures() {
        List<PageExposure> exposures = new ArrayList<PageExposure>();
        ListExposure exposure = new ListExposure(null);
        Map<String, String> maps = new HashMap<>();
        maps.put("e_name", "专辑详情页_节目曝光");
        maps.put("router", "bb/forum/music_album_detail");
        exposure.setExtras(maps);
        exposures.add(exposure);
        return exposures;
    }

    /**
     * 收藏状态发生改变时尝试通知activity
     */
    public interface FavoriteListener {
        /**
         * Receives true when the loaded album's is_favorite equals 1, and false otherwise.
         */
        void setFavorite(boolean isFavorite);
    }
}
