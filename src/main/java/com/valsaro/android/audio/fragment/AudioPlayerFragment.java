/*
 * Player screen that binds to PlayService while resumed and mirrors its state in the views.
 * onResume binds. onServiceConnected stores the service and runs initPlayer, which fills title,
 * progress, duration, icons, album art and the buffering and network tips, then attaches the click
 * and seek listeners. onPause unbinds. Button taps go to PlayService or AudioUtils and log
 * analytics events. onPlayerStateChange refreshes parts of the UI for each PlayEvent state. While
 * the user drags the seek bar, service progress is ignored, and the chosen position is sent on
 * release.
 */
package com.valsaro.android.audio.fragment;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.valsaro.android.analyse.annotations.PageTitle;
import com.valsaro.android.analyse.AnalyseAgent;
import com.valsaro.android.audio.R;
import com.valsaro.android.audio.activity.AudioPlayerActivity;
import com.valsaro.android.audio.model.Album;
import com.valsaro.android.audio.service.PlayEvent;
import com.valsaro.android.audio.service.PlayService;
import com.valsaro.android.audio.util.AudioUtils;
import com.valsaro.android.base.fragment.BaseFragment;
import com.valsaro.android.utils.AppContextHolder;
import com.valsaro.android.utils.BlurUtils;
import com.valsaro.android.utils.NetworkUtils;
import com.valsaro.minebex.imageloader.ImageLoaderManager;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

@PageTitle(value = "播放详情页")
public class AudioPlayerFragment extends BaseFragment implements ServiceConnection, View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    /**
     * Most methods check PatchProxy.isSupport with their own numeric id. On a match they return
     * through accessDispatch instead of running their body.
     */
    public static ChangeQuickRedirect patchRedirect;

    private ImageView albumBackground;
    private ImageView albumArt;
    private SeekBar seekBar;
    private TextView currentTimeView;
    private TextView totalTimeView;
    /**
     * Set in onServiceConnected and cleared in onServiceDisconnected. Click and seek handlers use
     * it directly; they can only fire after initPlayer has attached the listeners, which happens
     * once the service is connected.
     */
    private PlayService playService;
    private ImageView playModeButton;
    private ImageView previewButton;
    private ImageView playButton;
    private ImageView nextButton;
    private ImageView playlistButton;
    /**
     * True from onStartTrackingTouch until onStopTrackingTouch. While it is set, state-2 progress
     * events leave the seek bar and time label alone.
     */
    private boolean userSeeking = false;
    private View bufferingView;
    private TextView networkTipView;

    public static AudioPlayerFragment newInstance() {
        if (PatchProxy.isSupport(new Object[0], null, patchRedirect, true, 2856, new Class[0], AudioPlayerFragment.class)) {
            return (AudioPlayerFragment) PatchProxy.accessDispatch(new Object[0], null, patchRedirect, true, 2856, new Class[0], AudioPlayerFragment.class);
        }
        return new AudioPlayerFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (PatchProxy.isSupport(new Object[]{inflater, container, savedInstanceState}, this, patchRedirect, false, 2857, new Class[]{LayoutInflater.class, ViewGroup.class, Bundle.class}, View.class)) {
            return (View) PatchProxy.accessDispatch(new Object[]{inflater, container, savedInstanceState}, this, patchRedirect, false, 2857, new Class[]{LayoutInflater.class, ViewGroup.class, Bundle.class}, View.class);
        }
        // 注释：这里是fragment根布局文件，里面有播放按钮、上一首以及下一首、播放进度集合设置
        View view = inflater.inflate(R.layout.audio_fragment_audio_player, container, false);
        albumBackground = (ImageView) view.findViewById(R.id.album_background);
        albumArt = (ImageView) view.findViewById(R.id.player_album_art);
        seekBar = (SeekBar) view.findViewById(R.id.player_seekbar);
        currentTimeView = (TextView) view.findViewById(R.id.player_curr_pos);
        totalTimeView = (TextView) view.findViewById(R.id.player_total_pos);
        playModeButton = (ImageView) view.findViewById(R.id.player_play_mode);
        previewButton = (ImageView) view.findViewById(R.id.player_play_preview);
        playButton = (ImageView) view.findViewById(R.id.player_play_play);
        nextButton = (ImageView) view.findViewById(R.id.player_play_next);
        playlistButton = (ImageView) view.findViewById(R.id.player_play_list);
        bufferingView = view.findViewById(R.id.buffering_view);
        networkTipView = (TextView) view.findViewById(R.id.network_tip);

        // Matched by EventBus.a().b(this) in onDestroyView.
        EventBus.a().a(this);
        return view;
    }

    @Override
    public void onResume() {
        if (PatchProxy.isSupport(new Object[0], this, patchRedirect, false, 2858, new Class[0], Void.TYPE)) {
            PatchProxy.accessDispatch(new Object[0], this, patchRedirect, false, 2858, new Class[0], Void.TYPE);
            return;
        }
        super.onResume();
        // 注释：绑定后台播放服务，后续播放音频的操作都在这个service里面实现
        Intent intent = new Intent(getActivity(), PlayService.class);
        // Because binding happens in onResume and unbinding in onPause, the connection and
        // initPlayer run again each time the screen returns to the foreground.
        getActivity().bindService(intent, this, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onPause() {
        if (PatchProxy.isSupport(new Object[0], this, patchRedirect, false, 2859, new Class[0], Void.TYPE)) {
            PatchProxy.accessDispatch(new Object[0], this, patchRedirect, false, 2859, new Class[0], Void.TYPE);
            return;
        }
        super.onPause();
        if (playService != null) {
        }
        // Balances the bind in onResume. An explicit unbind does not trigger
        // onServiceDisconnected, so playService keeps its last reference.
        getActivity().unbindService(this);
    }

    @Override
    public void onDestroyView() {
        // Inverted patch check: if isSupport is false for id 2860, the normal teardown runs and
        // returns.
        if (!PatchProxy.isSupport(new Object[0], this, patchRedirect, false, 2860, new Class[0], Void.TYPE)) {
            super.onDestroyView();
            EventBus.a().b(this);
            return;
        }
        PatchProxy.accessDispatch(new Object[0], this, patchRedirect, false, 2860, new Class[0], Void.TYPE);
    }

    @Override
    public void onClick(View v) {
        if (PatchProxy.isSupport(new Object[]{v}, this, patchRedirect, false, 2861, new Class[]{View.class}, Void.TYPE)) {
            PatchProxy.accessDispatch(new Object[]{v}, this, patchRedirect, false, 2861, new Class[]{View.class}, Void.TYPE);
            return;
        }
        int viewId = v.getId();
        // The mode is toggled before the icon refresh and the analytics call, so both show the new
        // mode value.
        if (viewId == R.id.player_play_mode) {
            AudioUtils.togglePlayMode();
            updatePlayModeIcon();
            Map<String, Object> data = new HashMap();
            data.put("type", AudioUtils.getPlayMode());
            AnalyseAgent.getInstance().onEvent(getActivity(), "播放详情页_播放模式", data);
        } else if (viewId == R.id.player_play_preview) {
            // 注释：切换到上一首音频
            AnalyseAgent.getInstance().onEvent(getActivity(), "播放详情页_上一首", null);
            playService.playPrevious();
        } else if (viewId == R.id.player_play_play) {
            // 注释：点击播放键将要播放和暂停音频
            if (playService.isPlaying()) {
                AnalyseAgent.getInstance().onEvent(getActivity(), "播放详情页_暂停按钮", null);
            } else {
                AnalyseAgent.getInstance().onEvent(getActivity(), "播放详情页_播放按钮", null);
            }
            playService.togglePlayPause();
            // The icon is refreshed right away from isPlaying. State 4 and 5 events refresh it
            // again later.
            updatePlayIcon();
        } else if (viewId == R.id.player_play_next) {
            // 注释：切换到下一个音频
            AnalyseAgent.getInstance().onEvent(getActivity(), "播放详情页_下一首", null);
            playService.playNext();
        } else if (viewId == R.id.player_play_list) {
            AnalyseAgent.getInstance().onEvent(getActivity(), "播放详情页_节目列表", null);
            PlaylistListDialogFragment.newInstance().show(getActivity().getSupportFragmentManager(), "PlaylistListDialogFragment");
        }
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        if (PatchProxy.isSupport(new Object[]{name, service}, this, patchRedirect, false, 2862, new Class[]{ComponentName.class, IBinder.class}, Void.TYPE)) {
            PatchProxy.accessDispatch(new Object[]{name, service}, this, patchRedirect, false, 2862, new Class[]{ComponentName.class, IBinder.class}, Void.TYPE);
            return;
        }
        // The binder is cast to PlayService.PlayBinder, so the service must run in this process
        // and return that binder type.
        playService = ((PlayService.PlayBinder) service).getService();
        initPlayer();
    }

    /**
     * Fills every view from the connected service before attaching listeners. It is called from
     * onServiceConnected, where playService is already set.
     */
    public void initPlayer() {
        if (PatchProxy.isSupport(new Object[0], this, patchRedirect, false, 2863, new Class[0], Void.TYPE)) {
            PatchProxy.accessDispatch(new Object[0], this, patchRedirect, false, 2863, new Class[0], Void.TYPE);
            return;
        }
        updateTitle();
        updateProgress(playService.getCurrentIndex());
        updateDuration();
        seekBar.setOnSeekBarChangeListener(this);
        playModeButton.setOnClickListener(this);
        updatePlayModeIcon();
        previewButton.setOnClickListener(this);
        playButton.setOnClickListener(this);
        updatePlayIcon();
        nextButton.setOnClickListener(this);
        playlistButton.setOnClickListener(this);
        loadAlbumArt();
        // The buffering view is shown only while the service is loading and the network is
        // available. Loading while offline hides it.
        if (playService.isLoading()) {
            if (NetworkUtils.isNetworkAvailable(AppContextHolder.get())) {
                bufferingView.setVisibility(View.VISIBLE);
            } else {
                bufferingView.setVisibility(View.GONE);
            }
        } else {
            bufferingView.setVisibility(View.GONE);
        }
        // The network tip follows shouldShowError, the same check the state-7 event uses.
        if (playService.shouldShowError()) {
            networkTipView.setVisibility(View.VISIBLE);
        } else {
            networkTipView.setVisibility(View.GONE);
        }
    }

    /**
     * Does nothing when there is no album or no album image. Otherwise it decodes and blurs the
     * image in the AsyncTask's doInBackground, then sets the blurred background and loads the
     * album art in onPostExecute.
     */
    private void loadAlbumArt() {
        if (PatchProxy.isSupport(new Object[0], this, patchRedirect, false, 2864, new Class[0], Void.TYPE)) {
            PatchProxy.accessDispatch(new Object[0], this, patchRedirect, false, 2864, new Class[0], Void.TYPE);
            return;
        }
        final Album album = playService.getAlbum();
        if (album != null && album.albumImg != null) {
            // 注释：在后台线程里面进行背景图片模糊化，然后在主线程里面进行渲染
            AppContextHolder.executeTask(new AsyncTask() {

                public static ChangeQuickRedirect patchRedirect;

                @Override
                public Object doInBackground(Object[] params) {
                    return decodeAlbumArt(params);
                }

                @Override
                public void onPostExecute(Object result) {
                    showAlbumArt((Bitmap) result);
                }

                public Bitmap decodeAlbumArt(Object[] params) {
                    if (PatchProxy.isSupport(new Object[]{params}, this, patchRedirect, false, 2854, new Class[]{Object[].class}, Bitmap.class)) {
                        return (Bitmap) PatchProxy.accessDispatch(new Object[]{params}, this, patchRedirect, false, 2854, new Class[]{Object[].class}, Bitmap.class);
                    }
                    Bitmap bitmap = null;
                    // Runs inside doInBackground, so this load and the blur happen off the main
                    // thread. The image is center-cropped and sized to 100 by 100 before blurring.
                    Object drawable = ImageLoaderManager.with(AudioPlayerFragment.this).loadImage(album.albumImg).centerCrop().override(100, 100).loadSync();
                    // A result that is not a BitmapDrawable, including null, leaves bitmap null,
                    // and the background is then left unchanged.
                    if (drawable instanceof BitmapDrawable) {
                        bitmap = BlurUtils.blur(getActivity(), ((BitmapDrawable) drawable).getBitmap(), 10);
                    }
                    return bitmap;
                }

                public void showAlbumArt(Bitmap bitmap) {
                    if (PatchProxy.isSupport(new Object[]{bitmap}, this, patchRedirect, false, 2855, new Class[]{Bitmap.class}, Void.TYPE)) {
                        PatchProxy.accessDispatch(new Object[]{bitmap}, this, patchRedirect, false, 2855, new Class[]{Bitmap.class}, Void.TYPE);
                        return;
                    }
                    // The fragment may have lost its activity by the time the task finishes. A
                    // null activity skips every view update.
                    if (getActivity() != null) {
                        // If the blur produced nothing, the old background stays, but the album
                        // art below is still loaded.
                        if (bitmap != null) {
                            albumBackground.setImageBitmap(bitmap);
                        }
                        ImageLoaderManager.with(AudioPlayerFragment.this).loadImage(album.albumImg).centerCrop().dontAnimate().into(albumArt);
                    }
                }
            }, new Object[0]);
        }
    }

    public void updatePlayModeIcon() {
        if (PatchProxy.isSupport(new Object[0], this, patchRedirect, false, 2865, new Class[0], Void.TYPE)) {
            PatchProxy.accessDispatch(new Object[0], this, patchRedirect, false, 2865, new Class[0], Void.TYPE);
            return;
        }
        int playMode = AudioUtils.getPlayMode();
        // 注释：0 列表循环，1 随机播放，2 单曲循环
        if (playMode == 0) {
            playModeButton.setImageResource(R.drawable.sheuq_ic_play_xunhuan);
        } else if (playMode == 1) {
            playModeButton.setImageResource(R.drawable.sheuq_ic_play_random);
        } else if (playMode == 2) {
            playModeButton.setImageResource(R.drawable.sheuq_ic_play_danqu);
        }
    }

    public void updatePlayIcon() {
        if (!PatchProxy.isSupport(new Object[0], this, patchRedirect, false, 2866, new Class[0], Void.TYPE)) {
            // The icon reflects isPlaying at the time of the call: the stop icon while playing,
            // the play icon otherwise.
            if (playService.isPlaying()) {
                playButton.setImageResource(R.drawable.shequ_ic_play_stop);
            } else {
                playButton.setImageResource(R.drawable.shequ_ic_play_play);
            }
        } else {
            PatchProxy.accessDispatch(new Object[0], this, patchRedirect, false, 2866, new Class[0], Void.TYPE);
        }
    }

    /**
     * Skips when there is no service or no current item. Otherwise it resets the label and bar to
     * the start of the current item.
     */
    private void updateDuration() {
        if (PatchProxy.isSupport(new Object[0], this, patchRedirect, false, 2867, new Class[0], Void.TYPE)) {
            PatchProxy.accessDispatch(new Object[0], this, patchRedirect, false, 2867, new Class[0], Void.TYPE);
            return;
        } else if (playService != null && playService.getCurrentItem() != null) {
            // Duration is in seconds for the label, and the seek bar max is in milliseconds. For
            // example, a 245 s item shows formatTime(245) and gets a max of 245000.
            totalTimeView.setText(AudioUtils.formatTime(playService.getCurrentItem().mediainfo.duration));
            currentTimeView.setText(AudioUtils.formatTime(0));
            seekBar.setMax(playService.getCurrentItem().mediainfo.duration * 1000);
            seekBar.setProgress(0);
        }
    }

    /**
     * position is in milliseconds. The bar uses it directly, and the label shows whole seconds:
     * 65500 shows formatTime(65).
     */
    public void updateProgress(int position) {
        if (PatchProxy.isSupport(new Object[]{new Integer(position)}, this, patchRedirect, false, 2868, new Class[]{Integer.TYPE}, Void.TYPE)) {
            PatchProxy.accessDispatch(new Object[]{new Integer(position)}, this, patchRedirect, false, 2868, new Class[]{Integer.TYPE}, Void.TYPE);
            return;
        }
        currentTimeView.setText(AudioUtils.formatTime(position / 1000));
        seekBar.setProgress(position);
    }

    public void updateTitle() {
        if (!PatchProxy.isSupport(new Object[0], this, patchRedirect, false, 2869, new Class[0], Void.TYPE)) {
            // Casts the host to AudioPlayerActivity, so this fragment needs that activity. The
            // title comes from the current item and the subtitle from the album, each only when
            // present.
            if (getActivity() != null && playService != null) {
                if (playService.getCurrentItem() != null) {
                    ((AudioPlayerActivity) getActivity()).setCenterTitle(playService.getCurrentItem().title);
                }
                if (playService.getAlbum() != null) {
                    ((AudioPlayerActivity) getActivity()).setCenterSubTitle(playService.getAlbum().title);
                }
            }
        } else {
            PatchProxy.accessDispatch(new Object[0], this, patchRedirect, false, 2869, new Class[0], Void.TYPE);
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // After this, state 4 and 5 events skip their updates, since those branches test
        // playService.
        playService = null;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (PatchProxy.isSupport(new Object[]{seekBar, new Integer(progress), new Byte(fromUser ? (byte) 1 : (byte) 0)}, this, patchRedirect, false, 2870, new Class[]{SeekBar.class, Integer.TYPE, Boolean.TYPE}, Void.TYPE)) {
            PatchProxy.accessDispatch(new Object[]{seekBar, new Integer(progress), new Byte(fromUser ? (byte) 1 : (byte) 0)}, this, patchRedirect, false, 2870, new Class[]{SeekBar.class, Integer.TYPE, Boolean.TYPE}, Void.TYPE);
            return;
        }
        // updateProgress calls setProgress, which fires this callback with fromUser false. The
        // check therefore blocks re-entry, and a drag moves only the label until release.
        if (fromUser) {
            updateProgress(seekBar.getProgress());
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        userSeeking = true;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (PatchProxy.isSupport(new Object[]{seekBar}, this, patchRedirect, false, 2871, new Class[]{SeekBar.class}, Void.TYPE)) {
            PatchProxy.accessDispatch(new Object[]{seekBar}, this, patchRedirect, false, 2871, new Class[]{SeekBar.class}, Void.TYPE);
            return;
        }
        // Progress is in milliseconds, because the max is duration times 1000. The value goes to
        // seekTo as is, and userSeeking is cleared afterwards so state-2 events move the bar
        // again.
        int position = seekBar.getProgress();
        playService.seekTo(position);
        userSeeking = false;
    }

    // 注释：根据播放器状态刷新界面
    @Subscribe
    public void onPlayerStateChange(PlayEvent event) {
        // Each state value refreshes a different part of the UI. A state that none of the branches
        // handle changes nothing.
        if (PatchProxy.isSupport(new Object[]{event}, this, patchRedirect, false, 2872, new Class[]{PlayEvent.class}, Void.TYPE)) {
            PatchProxy.accessDispatch(new Object[]{event}, this, patchRedirect, false, 2872, new Class[]{PlayEvent.class}, Void.TYPE);
            return;
        }
        // State 3 reloads title and duration, which resets progress to 0, and shows the buffering
        // view.
        if (event.state == 3) {
            updateTitle();
            updateDuration();
            bufferingView.setVisibility(View.VISIBLE);
        } else if (event.state == 2) {
            // 注释：拖动进度条时不刷新播放进度
            if (!userSeeking) {
                updateProgress(event.value);
            }
        } else if (event.state == 4 && playService != null) {
            updatePlayIcon();
        } else if (event.state == 5 && playService != null) {
            // The icon and buffering view are refreshed together from the service's current
            // isPlaying and isLoading.
            updatePlayIcon();
            if (playService.isLoading()) {
                bufferingView.setVisibility(View.VISIBLE);
            } else {
                bufferingView.setVisibility(View.GONE);
            }
        } else if (event.state == 6) {
            // The value is a percentage of the bar's max. For example, 40 with a max of 245000
            // gives 40 * 245000 / 100 = 98000. Multiplying before dividing keeps integer
            // precision.
            seekBar.setSecondaryProgress(event.value * seekBar.getMax() / 100);
        } else if (event.state == 7) {
            // The tip follows shouldShowError at the time the event arrives.
            if (playService.shouldShowError()) {
                networkTipView.setVisibility(View.VISIBLE);
            } else {
                networkTipView.setVisibility(View.GONE);
            }
        }
    }
}
