/*
 * Bound Android service that plays a list of audio URLs in turn through one MediaPlayer, routed
 * via a media cache proxy. A client binds through PlayBinder, sets a PlayListener and calls play
 * with a list and a source id. A new id starts the list, and the same id toggles between pause and
 * resume. playUrl starts prepareAsync, onPrepared calls startPlayback, and onCompletion moves on
 * to the next URL. Audio focus and the noisy receiver are taken on start and given up on pause.
 */
package com.obterel.yuerbao.tool.knowledge;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;
import android.text.TextUtils;

import com.valsaro.android.media.cache.MediaCacheProxy;
import com.valsaro.android.utils.NetworkUtils;
import com.valsaro.android.utils.CollectionUtils;
import com.valsaro.android.utils.ToastUtils;

import java.io.IOException;
import java.util.ArrayList;

/**
 * 单工具的音频播放器
 */
public class SingelAudioPlayService extends Service implements
        MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, AudioManager.OnAudioFocusChangeListener {
    private MediaPlayer mediaPlayer;
    /**
     * Starts at 0, so a first play call with sourceId 0 takes the same-source branch and begins at
     * index 0, not startIndex.
     */
    private int sourceId;
    private int playIndex;
    private int startPosition;
    private PlayBinder binder = new PlayBinder();
    private boolean paused = false;
    /**
     * Registered by startPlayback and unregistered by pause() while playing, or by onDestroy.
     */
    private BroadcastReceiver noisyReceiver;
    private boolean receiverRegistered = false;
    private AudioManager audioManager;
    private PlayListener listener;
    private IntentFilter noisyFilter = new IntentFilter(
            AudioManager.ACTION_AUDIO_BECOMING_NOISY);
    private ArrayList<String> playList = new ArrayList<String>();

    @Override
    public void onCreate() {
        super.onCreate();
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        noisyReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                pause();
            }
        };
        ensurePlayer();
    }

    private void ensurePlayer() {
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

            // Returning true marks the error handled, so MediaPlayer does not go on to call
            // onCompletion. The toast and onPause happen only when a listener is set.
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    if (listener != null) {
                        ToastUtils.showShortToast("播放器加载失败");
                        listener.onPause();
                    }
                    return true;
                }
            });
        }
    }

    public class PlayBinder extends Binder {
        public SingelAudioPlayService getService() {
            return SingelAudioPlayService.this;
        }
    }

    @Override
    public IBinder onBind(Intent arg0) {
        return binder;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Example: with three URLs and playIndex 2, the increment gives 3, which is not below the
        // size, so onFinish fires instead of another playUrl.
        playIndex++;
        if (playIndex < playList.size()) {
            playUrl(playList.get(playIndex));
        } else {
            if (listener != null) {
                listener.onFinish();
            }
        }
    }

    public boolean isPlaying() {
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    public void play(ArrayList<String> list, int sourceId, int startIndex) {
        if (!CollectionUtils.isEmpty(list)) {
            // Order of checks: a different source restarts from startIndex. The same source
            // resumes if paused, pauses if playing, and otherwise replays the list from index 0.
            if (this.sourceId != sourceId) {
                this.sourceId = sourceId;
                this.startPosition = startIndex;
                startPlaylist(list);

            } else if (paused) {
                startPlayback();
            } else { // 检查是否为点击暂停，如果是则暂停更新按钮状态，否则播放
                if (isPlaying()) {
                    pause();
                } else {
                    startPlaylist(list);
                }
            }
        }
    }

    /**
     * The list must hold at least one entry, because get throws on an empty one.
     */
    public void startPlaylist(ArrayList<String> list) {
        playList.clear();
        playList.addAll(list);
        // startIndex must be below list.size(), or get throws IndexOutOfBoundsException; clearing
        // startPosition makes later restarts begin at the first URL.
        playIndex = startPosition;
        startPosition = 0;
        playUrl(list.get(playIndex));
    }

    private void playUrl(String url) {
        // An empty URL starts nothing and calls no listener; reached from onCompletion, this ends
        // the playlist without onFinish.
        if (!TextUtils.isEmpty(url)) {
            // No network only shows a toast; playback is still attempted.
            if (!NetworkUtils.isNetworkAvailable(this)) {
                ToastUtils.showShortToast("网络不可用");
            }

            try {
                ensurePlayer();
                // reset returns the player to idle so a new data source can be set, whether or not
                // one was loaded before.
                mediaPlayer.reset();

                // 获取缓存的媒体
                String rewriteUrl = MediaCacheProxy.getProxyUrl(url);
                mediaPlayer.setDataSource(rewriteUrl);
                // onPrepared later calls startPlayback, so the listener gets onStart once here and
                // again when audio actually starts.
                mediaPlayer.prepareAsync();

                if (listener != null) {
                    listener.onStart();
                }
            } catch (IOException e) {
                e.printStackTrace();
                if (listener != null) {
                    listener.onFinish();
                }
            }
        }
    }

    private void startPlayback() {
        mediaPlayer.start();
        audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN);

        // Registered on every start so the becoming-noisy broadcast triggers pause, which
        // unregisters it again.
        registerReceiver(noisyReceiver, noisyFilter);
        receiverRegistered = true;
        paused = false;
        if (listener != null) {
            listener.onStart();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mediaPlayer != null) {
            // Pausing first releases focus and the receiver through the usual path while playing;
            // the checks after it cover the paused or idle case.
            pause();
            audioManager.abandonAudioFocus(this);
            if (receiverRegistered) {
                unregisterReceiver(noisyReceiver);
                receiverRegistered = false;
            }
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public void onAudioFocusChange(int focusChange) {

        switch (focusChange) {
            // Regaining focus does not resume playback; a new play call is needed.
            case AudioManager.AUDIOFOCUS_GAIN:
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                // 临时性丢失焦点
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                pause();
                break;
        }
    }

    public void pause() {
        if (isPlaying()) {
            mediaPlayer.pause();
            audioManager.abandonAudioFocus(this);
            paused = true;
            if (listener != null) {
                listener.onPause();
            }
            // This relies on startPlayback having registered the receiver, since start is only
            // ever called there.
            unregisterReceiver(noisyReceiver);
            receiverRegistered = false;
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        startPlayback();
    }

    public boolean isPaused() {
        return paused;
    }

    public int getSourceId() {
        return sourceId;
    }

    public void setListener(PlayListener listener) {
        this.listener = listener;
    }

    public interface PlayListener {
        /**
         * 开始播放
         */
        void onStart();

        /**
         * 播放暂停
         */
        void onPause();

        /**
         * 播放完成
         */
        void onFinish();
    }
}
