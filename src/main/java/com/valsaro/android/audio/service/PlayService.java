/*
 * Runs playback of a media playlist as a bindable and startable Android service built around a
 * single IjkMediaPlayer. A client binds, gets the service through PlayBinder, hands it an album
 * and a playlist, and then calls playIndex. playIndex resolves the item's play URL on a background
 * task, routes it through MediaCacheProxy and prepares the player asynchronously; the prepared
 * callback starts playback. Start, pause, error, buffering, progress, loading and timeout are
 * posted as PlayEvent codes on the default EventBus, and the same state is mirrored into a
 * foreground notification and an optional AudioBottomView. Notification buttons and sendAction
 * intents come back through onStartCommand or receivers into the same public controls that bound
 * clients call. The fields currentIndex, currentItem, paused, loading and prepareTimedOut are the
 * state that these controls, the player listeners and the Handler tasks read and update.
 */
package com.valsaro.android.audio.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RemoteViews;

import com.valsaro.android.analyse.AnalyseAgent;
import com.valsaro.android.audio.activity.AudioPlayerActivity;
import com.valsaro.android.audio.R.AudioDrawableIds;
import com.valsaro.android.audio.R.AudioLayoutIds;
import com.valsaro.android.audio.R.AudioViewIds;
import com.valsaro.android.audio.model.Album;
import com.valsaro.android.audio.model.MediaItem;
import com.valsaro.android.audio.model.RecentPlayItem;
import com.valsaro.android.audio.receiver.NoisyAudioStreamReceiver;
import com.valsaro.android.audio.receiver.RemoteControlReceiver;
import com.valsaro.android.audio.util.AudioUtils;
import com.valsaro.android.audio.util.PlayStatistics;
import com.valsaro.android.audio.util.RecentPlayStore;
import com.valsaro.android.audio.widget.AudioBottomView;
import com.valsaro.android.media.cache.MediaCacheProxy;
import com.valsaro.android.utils.AppContextHolder;
import com.valsaro.android.utils.NetworkUtils;
import com.valsaro.android.utils.PlayUrlDecoder;
import com.valsaro.android.utils.ToastUtils;
import com.valsaro.minebex.imageloader.ImageLoadListener;
import com.valsaro.minebex.imageloader.ImageLoaderBuilder;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.greenrobot.eventbus.EventBus;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * 曲库播放服务
 */
public class PlayService extends Service implements AudioManager.OnAudioFocusChangeListener {
    /**
     * Read by every PatchProxy.isSupport check in this class. When a check returns true, the call
     * goes through PatchProxy.accessDispatch and the method body after it does not run. Each
     * method passes its own number and parameter types.
     */
    public static ChangeQuickRedirect changeQuickRedirect;
    private IjkMediaPlayer mediaPlayer; // 播放器核心对象
    private AudioManager audioManager; // 音频服务
    private NotificationManager notificationManager; // 通知
    private MediaItem currentItem; // 当前歌曲对象，为了获取歌曲名等信息
    private Album currentAlbum; // 当前专辑对象
    private List<MediaItem> playlist = new ArrayList<>(); // 播放列表
    private IntentFilter noisyFilter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY); // 拔耳机广播过滤
    private NoisyAudioStreamReceiver noisyReceiver = new NoisyAudioStreamReceiver(); // 广播接收器
    private Handler handler = new Handler(); // 处理播放进度的Handler
    /**
     * -1 means no item has been chosen yet. playIndex wraps -1 to the last item, so toggling play
     * before any selection starts from the end of the playlist.
     */
    private int currentIndex = -1; // 当前播放的歌曲index
    /**
     * Set only by pausePlayback and cleared by startPlayback and onError. Together with isPlaying,
     * it lets togglePlayPause tell a resumable pause apart from a player that was never started or
     * has failed.
     */
    private boolean paused = false; // 暂停播放标志位
    /**
     * Starts true. It is cleared by onPrepared, onError or an IOException in prepareSource, and
     * set again by prepareSource for each new source.
     */
    private boolean loading = true; // 是否处于加载状态
    /**
     * Set by prepareTimeoutTask and cleared only in onPrepared, so shouldShowError keeps returning
     * true after a timeout until a later source finishes preparing.
     */
    private boolean prepareTimedOut = false; // 加载超时标志位
    /**
     * Cover art for the notification. The loader in buildNotification fills it once, and setAlbum
     * drops it when an album with a different id arrives, so the next build fetches the new cover.
     */
    private Bitmap albumBitmap;
    private Notification notification;
    private PlayBinder binder = new PlayBinder(); // 绑定时返回的控制对象
    /**
     * Registered in onCreate for connectivity broadcasts and unregistered in onDestroy. Every
     * broadcast posts event code 7, the same code the prepare timeout posts, without checking
     * which way connectivity changed.
     */
    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        public static ChangeQuickRedirect changeQuickRedirect;

        @Override
        public void onReceive(Context context, Intent intent) {
            if (PatchProxy.isSupport(new Object[]{context, intent}, this, changeQuickRedirect, false, 2896, new Class[]{Context.class, Intent.class}, Void.TYPE)) {
                PatchProxy.accessDispatch(new Object[]{context, intent}, this, changeQuickRedirect, false, 2896, new Class[]{Context.class, Intent.class}, Void.TYPE);
            } else {
                EventBus.getDefault().c(new PlayEvent(7));
            }
        }
    };

    /**
     * Returned from onBind. A local client calls getService to reach this instance directly, so
     * the controls run as plain method calls on the caller's thread.
     */
    public class PlayBinder extends Binder {

        public PlayService getService() {
            return PlayService.this;
        }
    }

    @Override
    public void onCreate() {
        if (PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 2906, new Class[0], Void.TYPE)) {
            PatchProxy.accessDispatch(new Object[0], this, changeQuickRedirect, false, 2906, new Class[0], Void.TYPE);
            return;
        }
        super.onCreate();
        Log.i("PlayService", "onCreate: " + getClass().getSimpleName());
        // Both system services are fetched once here; startPlayback, releasePlaybackHold and the
        // notification methods use them without null checks.
        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Paired with unregisterReceiver in onDestroy.
        registerReceiver(networkReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
        // Creating the player here means isPlaying, isPaused and the listeners are ready before
        // any client binds.
        initPlayer();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * These action strings are matched in onStartCommand; sendAction delivers them with
     * startService.
     */
    public static String actionPlayPause = "com.valsaro.android.qingting.ACTION_MEDIA_PLAY_PAUSE";
    public static String actionNext = "com.valsaro.android.qingting.ACTION_MEDIA_NEXT";
    public static String actionPrevious = "com.valsaro.android.qingting.ACTION_MEDIA_PREVIOUS";
    public static String actionStop = "com.valsaro.android.qingting.ACTION_MEDIA_STOP";

    public static void sendAction(Context context, String action) {
        if (PatchProxy.isSupport(new Object[]{context, action}, null, changeQuickRedirect, true, 2907, new Class[]{Context.class, String.class}, Void.TYPE)) {
            PatchProxy.accessDispatch(new Object[]{context, action}, null, changeQuickRedirect, true, 2907, new Class[]{Context.class, String.class}, Void.TYPE);
        } else {
            // The explicit component targets this service. startService also creates the service
            // if it is not running, and in that case onCreate runs before onStartCommand.
            Intent intent = new Intent(context, PlayService.class);
            intent.setAction(action);
            context.startService(intent);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (PatchProxy.isSupport(new Object[]{intent, new Integer(flags), new Integer(startId)}, this, changeQuickRedirect, false, 2908, new Class[]{Intent.class, Integer.TYPE, Integer.TYPE}, Integer.TYPE)) {
            return ((Integer) PatchProxy.accessDispatch(new Object[]{intent, new Integer(flags), new Integer(startId)}, this, changeQuickRedirect, false, 2908, new Class[]{Intent.class, Integer.TYPE, Integer.TYPE}, Integer.TYPE)).intValue();
        }
        // An intent that is null or has no action falls straight through to the return, with no
        // side effect.
        if (intent != null && intent.getAction() != null) {
            String action = intent.getAction();
            if (TextUtils.equals(action, actionPlayPause)) {
                // The analytics event is chosen from the state before toggling, so it records the
                // action the toggle is about to take.
                if (isPlaying()) {
                    AnalyseAgent.getInstance().onEvent(this, "安卓状态栏_暂停", null);
                } else {
                    AnalyseAgent.getInstance().onEvent(this, "安卓状态栏_播放", null);
                }
                togglePlayPause();
            } else if (TextUtils.equals(action, actionNext)) {
                AnalyseAgent.getInstance().onEvent(this, "安卓状态栏_下一首", null);
                playNext();
            } else if (TextUtils.equals(action, actionPrevious)) {
                AnalyseAgent.getInstance().onEvent(this, "安卓状态栏_上一首", null);
                playPrevious();
            } else if (TextUtils.equals(action, actionStop)) {
                // Stop is logged under the same event name as pause. stopPlayback pauses and also
                // removes the notification.
                AnalyseAgent.getInstance().onEvent(this, "安卓状态栏_暂停", null);
                stopPlayback();
            }
        }
        // START_NOT_STICKY means that if the process is killed, the system does not recreate the
        // service until another start or bind arrives.
        return START_NOT_STICKY;
    }

    /**
     * 初始化播放器，设置监听等
     */
    private void initPlayer() {
        // Creates and configures the player only when none exists. Later calls, such as the one
        // prepareSource makes before each source, keep the existing instance and its listeners.
        // After onDestroy sets the field to null, this builds a fresh player.
        if (PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 2909, new Class[0], Void.TYPE)) {
            PatchProxy.accessDispatch(new Object[0], this, changeQuickRedirect, false, 2909, new Class[0], Void.TYPE);
        } else if (mediaPlayer == null) {
            mediaPlayer = new IjkMediaPlayer();
            // Uses the music stream, which is the same stream startPlayback requests audio focus
            // for.
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(IMediaPlayer iMediaPlayer, int what, int extra) {
                    // Clears loading and paused so that togglePlayPause takes its third branch and
                    // re-prepares the current index instead of resuming. It then cancels the
                    // pending timeout, stops progress, focus and the noisy receiver, refreshes the
                    // icon and posts code 4, the same code pausePlayback posts.
                    loading = false;
                    paused = false;
                    handler.removeCallbacks(prepareTimeoutTask);
                    releasePlaybackHold();
                    updatePlayIcon();
                    EventBus.getDefault().c(new PlayEvent(4));
                    // Returning true marks the error as handled, so the completion listener is not
                    // fired for it.
                    return true;
                }
            });
            mediaPlayer.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
                public static ChangeQuickRedirect changeQuickRedirect;
                @Override
                public void onPrepared(IMediaPlayer mp) {
                    if (PatchProxy.isSupport(new Object[]{mp}, this, changeQuickRedirect, false, 2900, new Class[]{IMediaPlayer.class}, Void.TYPE)) {
                        PatchProxy.accessDispatch(new Object[]{mp}, this, changeQuickRedirect, false, 2900, new Class[]{IMediaPlayer.class}, Void.TYPE);
                        return;
                    }
                    // Cancels the 30-second timeout and clears its flag before starting, so a late
                    // timeout cannot report an error for a source that is already playing.
                    loading = false;
                    handler.removeCallbacks(prepareTimeoutTask);
                    prepareTimedOut = false;
                    startPlayback();
                }
            });
            mediaPlayer.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
                public static ChangeQuickRedirect changeQuickRedirect;
                @Override
                public void onCompletion(IMediaPlayer mp) {
                    if (PatchProxy.isSupport(new Object[]{mp}, this, changeQuickRedirect, false, 2901, new Class[]{IMediaPlayer.class}, Void.TYPE)) {
                        PatchProxy.accessDispatch(new Object[]{mp}, this, changeQuickRedirect, false, 2901, new Class[]{IMediaPlayer.class}, Void.TYPE);
                        return;
                    }
                    // The finished item's id is read before playNext because playNext replaces
                    // currentItem. The statistic therefore credits the finished item, not the next
                    // one.
                    int item = currentItem.program_id;
                    playNext();
                    PlayStatistics.recordPlayComplete(item);
                }
            });
            mediaPlayer.setOnBufferingUpdateListener(new IMediaPlayer.OnBufferingUpdateListener() {
                public static ChangeQuickRedirect changeQuickRedirect;
                @Override
                public void onBufferingUpdate(IMediaPlayer mp, int percent) {
                    if (PatchProxy.isSupport(new Object[]{mp, new Integer(percent)}, this, changeQuickRedirect, false, 2902, new Class[]{IMediaPlayer.class, Integer.TYPE}, Void.TYPE)) {
                        PatchProxy.accessDispatch(new Object[]{mp, new Integer(percent)}, this, changeQuickRedirect, false, 2902, new Class[]{IMediaPlayer.class, Integer.TYPE}, Void.TYPE);
                    } else {
                        // Forwards the buffered percentage as event code 6, with the percent as
                        // payload.
                        EventBus.getDefault().c(new PlayEvent(6, percent));
                    }
                }
            });
            mediaPlayer.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
                @Override
                public boolean onInfo(IMediaPlayer iMediaPlayer, int what, int extra) {
                    return false;
                }
            });
            mediaPlayer.setOnSeekCompleteListener(new IMediaPlayer.OnSeekCompleteListener() {
                @Override
                public void onSeekComplete(IMediaPlayer iMediaPlayer) {
                }
            });

        }
    }

    /**
     * 设置专辑对象
     */
    public void setAlbum(Album album) {
        // The cached cover is cleared only when both albums are non-null and their ids differ.
        // Passing null, or setting the first album when none was set, keeps any existing bitmap.
        if (currentAlbum != null && album != null && currentAlbum.id != album.id) {
            albumBitmap = null;
        }
        this.currentAlbum = album;
    }

    /**
     * 设置播放列表数据
     */
    public void setPlaylist(List<MediaItem> list) {
        if (PatchProxy.isSupport(new Object[]{list}, this, changeQuickRedirect, false, 2910, new Class[]{List.class}, Void.TYPE)) {
            PatchProxy.accessDispatch(new Object[]{list}, this, changeQuickRedirect, false, 2910, new Class[]{List.class}, Void.TYPE);
        } else {
            // Copies the elements into the service's own list, so later changes to the caller's
            // list do not reach it. currentIndex is left as it was and may point past the new
            // list's end until the next playIndex wraps it.
            playlist.clear();
            playlist.addAll(list);
        }
    }

    /**
     * 播放歌单里面的Index
     *
     * @return 返回当前的播放Index，歌单为空时返回-1
     */
    public int playIndex(int position) {
        if (PatchProxy.isSupport(new Object[]{new Integer(position)}, this, changeQuickRedirect, false, 2911, new Class[]{Integer.TYPE}, Integer.TYPE)) {
            return ((Integer) PatchProxy.accessDispatch(new Object[]{new Integer(position)}, this, changeQuickRedirect, false, 2911, new Class[]{Integer.TYPE}, Integer.TYPE)).intValue();
        }
        // An empty playlist returns -1 without touching currentIndex, currentItem or the player.
        if (playlist.isEmpty()) {
            return -1;
        }
        // Out-of-range positions wrap to an end. With 5 items, -1 becomes 4 and 5 becomes 0. Any
        // value below 0 goes to 4 and any value of 5 or more goes to 0; there is no modulo.
        if (position < 0) {
            position = playlist.size() - 1;
        } else if (position >= playlist.size()) {
            position = 0;
        }
        // The index and item change at once, before the URL is resolved. getCurrentIndex and
        // getCurrentItem report the new item while it loads, and this method returns right after
        // scheduling the task.
        currentIndex = position;
        currentItem = playlist.get(currentIndex);
        AppContextHolder.executeTask(new AsyncTask<Void, Void, String>() {
            public static ChangeQuickRedirect changeQuickRedirect;

            @Override
            public String doInBackground(Void... params) {
                if (PatchProxy.isSupport(new Object[]{params}, this, changeQuickRedirect, false, 2903, new Class[]{Void[].class}, String.class)) {
                    return (String) PatchProxy.accessDispatch(new Object[]{params}, this, changeQuickRedirect, false, 2903, new Class[]{Void[].class}, String.class);
                }
                String playUrl = null;
                // Reads currentItem when the background task runs. The stored URL is first
                // URL-decoded and then passed through PlayUrlDecoder; a missing mediainfo, an
                // empty URL or a decoder exception leaves the result null.
                if (currentItem.mediainfo != null && !TextUtils.isEmpty(currentItem.mediainfo.playUrl)) {
                    String orignal = URLDecoder.decode(currentItem.mediainfo.playUrl);
                    try {
                        playUrl = PlayUrlDecoder.decode(orignal);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return playUrl;
            }

            @Override
            public void onPostExecute(String playUrl) {
                if (PatchProxy.isSupport(new Object[]{playUrl}, this, changeQuickRedirect, false, 2904, new Class[]{String.class}, Void.TYPE)) {
                    PatchProxy.accessDispatch(new Object[]{playUrl}, this, changeQuickRedirect, false, 2904, new Class[]{String.class}, Void.TYPE);
                    return;
                }
                super.onPostExecute(playUrl);
                // Runs on the main thread. A null or empty result only shows a toast: the player,
                // loading and the timeout stay as they were.
                if (TextUtils.isEmpty(playUrl)) {
                    ToastUtils.showToast("播放器初始化失败，请推出重试");
                } else {
                    prepareSource(playUrl);
                    // A recent-play record, stamped with the current time in milliseconds, is
                    // saved only when an album is set. The bottom bar text is refreshed after
                    // that.
                    if (currentAlbum != null) {
                        RecentPlayItem item = new RecentPlayItem();
                        item.albumImg = currentAlbum.albumImg;
                        item.albumTitle = currentAlbum.title;
                        item.albumId = currentAlbum.id;
                        item.mediaId = currentItem.program_id;
                        item.mediaTitle = currentItem.title;
                        item.recentPlayTime = System.currentTimeMillis();
                        RecentPlayStore.save(item);
                    }
                    updateBottomInfo();
                }
            }
        }, new Void[0]);
        return currentIndex;
    }

    /**
     * Posted by prepareSource to run 30 seconds after preparation starts. If neither onPrepared
     * nor onError removes it first, it sets prepareTimedOut and posts code 7. It does not stop or
     * reset the player.
     */
    private Runnable prepareTimeoutTask = new Runnable() {
        public static ChangeQuickRedirect changeQuickRedirect;

        @Override
        public void run() {
            if (PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 2905, new Class[0], Void.TYPE)) {
                PatchProxy.accessDispatch(new Object[0], this, changeQuickRedirect, false, 2905, new Class[0], Void.TYPE);
                return;
            }
            prepareTimedOut = true;
            EventBus.getDefault().c(new PlayEvent(7));
        }
    };

    private void prepareSource(String url) {
        if (PatchProxy.isSupport(new Object[]{url}, this, changeQuickRedirect, false, 2912, new Class[]{String.class}, Void.TYPE)) {
            PatchProxy.accessDispatch(new Object[]{url}, this, changeQuickRedirect, false, 2912, new Class[]{String.class}, Void.TYPE);
            return;
        }
        try {
            // initPlayer rebuilds the player if it was destroyed. reset returns an existing player
            // to its idle state, so setDataSource is accepted even when a previous source was
            // loaded.
            initPlayer();
            mediaPlayer.reset();
            // The player reads through the URL returned by MediaCacheProxy rather than the decoded
            // URL itself.
            url = MediaCacheProxy.getProxyUrl(url);
            mediaPlayer.setDataSource(url);
            // prepareAsync returns at once; the outcome arrives later in onPrepared or onError.
            mediaPlayer.prepareAsync();
            // 30秒内未准备好则视为加载超时
            handler.removeCallbacks(prepareTimeoutTask);
            // The removal just above keeps only one timeout pending when a new source replaces one
            // that is still loading. 30 * 1000 is 30000 ms.
            handler.postDelayed(prepareTimeoutTask, 30 * 1000);
            loading = true;
            // Code 3 tells listeners that loading has begun.
            EventBus.getDefault().c(new PlayEvent(3));
        } catch (IOException e) {
            // An IOException from setDataSource clears loading and shows a toast; no PlayEvent is
            // posted.
            e.printStackTrace();
            loading = false;
            ToastUtils.showToast("播放器初始化失败，请推出重试");
        }
    }

    public void togglePlayPause() {
        if (PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 2913, new Class[0], Void.TYPE)) {
            PatchProxy.accessDispatch(new Object[0], this, changeQuickRedirect, false, 2913, new Class[0], Void.TYPE);
            return;
        }
        // Three cases. If playing, it pauses. If paused with a prepared source, it resumes via
        // playCurrent without re-preparing. Otherwise (never started, failed or still loading), it
        // re-resolves and re-prepares the current index; from a fresh service that is
        // playIndex(-1), which wraps to the last item.
        if (isPlaying()) {
            pausePlayback();
        } else if (isPaused()) {
            playCurrent();
        } else {
            playIndex(getCurrentIndex());
        }
    }

    private void startPlayback() {
        if (PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 2914, new Class[0], Void.TYPE)) {
            PatchProxy.accessDispatch(new Object[0], this, changeQuickRedirect, false, 2914, new Class[0], Void.TYPE);
            return;
        }
        // The player starts, paused is cleared and the progress loop begins. The service then goes
        // foreground, requests music focus (the result is not checked) and registers the noisy
        // receiver. The receiver is unregistered on every pause and registered again here on every
        // start.
        mediaPlayer.start();
        paused = false;
        handler.post(progressTask);
        startForegroundNotification();
        audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        registerReceiver(noisyReceiver, noisyFilter);
        // Code 5 announces that playback has started.
        EventBus.getDefault().c(new PlayEvent(5));
        updatePlayIcon();
        // Passing true also resets the progress bar maximum for the current item.
        updateProgress(true);
    }

    public int pausePlayback() {
        if (PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 2915, new Class[0], Integer.TYPE)) {
            return ((Integer) PatchProxy.accessDispatch(new Object[0], this, changeQuickRedirect, false, 2915, new Class[0], Integer.TYPE)).intValue();
        }
        // Returns -1 and changes nothing when not playing, which includes while loading or already
        // paused. Otherwise it returns the current index.
        if (!isPlaying()) {
            return -1;
        }
        mediaPlayer.pause();
        paused = true;
        releasePlaybackHold();
        // The service stays in the foreground after a pause. The rebuilt notification shows the
        // play icon because isPlaying is now false.
        startForegroundNotification();
        updatePlayIcon();
        EventBus.getDefault().c(new PlayEvent(4));
        return currentIndex;
    }

    /**
     * Stops the progress ticks and gives up audio focus and the noisy receiver. Unregistering is
     * wrapped because the receiver may not be registered, for example when the player was never
     * started.
     */
    private void releasePlaybackHold() {
        handler.removeCallbacks(progressTask);
        audioManager.abandonAudioFocus(this);
        try {
            unregisterReceiver(noisyReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int playCurrent() {
        if (PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 2916, new Class[0], Integer.TYPE)) {
            return ((Integer) PatchProxy.accessDispatch(new Object[0], this, changeQuickRedirect, false, 2916, new Class[0], Integer.TYPE)).intValue();
        }
        // Returns -1 if already playing. Otherwise it restarts the player from its current state
        // without preparing again, so it only makes sense once a source has been prepared, for
        // example after a pause.
        if (isPlaying()) {
            return -1;
        }
        startPlayback();
        return currentIndex;
    }

    public int playNext() {
        if (PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 2917, new Class[0], Integer.TYPE)) {
            return ((Integer) PatchProxy.accessDispatch(new Object[0], this, changeQuickRedirect, false, 2917, new Class[0], Integer.TYPE)).intValue();
        }
        // Mode 0 advances and wraps at the end, mode 1 picks a random index, mode 2 repeats the
        // current index, and any other value behaves like 0. For example, with 3 items in mode 0,
        // index 2 leads to playIndex(3), which wraps to 0.
        switch (AudioUtils.getPlayMode()) {
            case 0:
                return playIndex(currentIndex + 1);
            case 1:
                // nextInt(size) is always in range, so playIndex uses it unchanged. An empty
                // playlist gives -1, and playIndex then returns -1.
                currentIndex = playlist.isEmpty() ? -1 : new Random().nextInt(playlist.size());
                return playIndex(currentIndex);
            case 2:
                // Plays the current item again from the start by resolving and preparing it anew.
                return playIndex(currentIndex);
        }
        return playIndex(currentIndex + 1);
    }

    public int playPrevious() {
        if (PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 2918, new Class[0], Integer.TYPE)) {
            return ((Integer) PatchProxy.accessDispatch(new Object[0], this, changeQuickRedirect, false, 2918, new Class[0], Integer.TYPE)).intValue();
        }
        switch (AudioUtils.getPlayMode()) {
            case 0:
                // Steps back with wrap: from index 0, playIndex(-1) plays the last item.
                return playIndex(currentIndex - 1);
            case 1:
                currentIndex = playlist.isEmpty() ? -1 : new Random().nextInt(playlist.size());
                return playIndex(currentIndex);
            case 2:
                return playIndex(currentIndex);
        }
        return playIndex(currentIndex - 1);
    }

    public void seekTo(int position) {
        if (PatchProxy.isSupport(new Object[]{new Integer(position)}, this, changeQuickRedirect, false, 2919, new Class[]{Integer.TYPE}, Void.TYPE)) {
            PatchProxy.accessDispatch(new Object[]{new Integer(position)}, this, changeQuickRedirect, false, 2919, new Class[]{Integer.TYPE}, Void.TYPE);
        } else if (isPlaying() || isPaused()) {
            mediaPlayer.seekTo(position);
            EventBus.getDefault().c(new PlayEvent(2, position));
        }
    }

    public boolean isPlaying() {
        if (PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 2920, new Class[0], Boolean.TYPE)) {
            return ((Boolean) PatchProxy.accessDispatch(new Object[0], this, changeQuickRedirect, false, 2920, new Class[0], Boolean.TYPE)).booleanValue();
        }
        // Returns false when the player is null, for example after onDestroy.
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    public boolean isLoading() {
        return loading;
    }

    public boolean shouldShowError() {
        if (PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 2921, new Class[0], Boolean.TYPE)) {
            return ((Boolean) PatchProxy.accessDispatch(new Object[0], this, changeQuickRedirect, false, 2921, new Class[0], Boolean.TYPE)).booleanValue();
        }
        // Returns true after a prepare timeout until the next successful prepare, or whenever the
        // network is unavailable, whether or not anything is playing.
        return prepareTimedOut || !NetworkUtils.isNetworkAvailable(AppContextHolder.getContext());
    }

    public boolean isPaused() {
        // paused only counts while a player exists, so this returns false after onDestroy.
        return mediaPlayer != null && paused;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public MediaItem getCurrentItem() {
        return currentItem;
    }

    /**
     * Returns the live internal list, so a caller's changes alter what playIndex and playNext see.
     */
    public List<MediaItem> getPlaylist() {
        return playlist;
    }

    public Album getAlbum() {
        return currentAlbum;
    }

    private void startForegroundNotification() {
        if (PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 2922, new Class[0], Void.TYPE)) {
            PatchProxy.accessDispatch(new Object[0], this, changeQuickRedirect, false, 2922, new Class[0], Void.TYPE);
        } else {
            // Uses the same id, 273, that stopForegroundNotification cancels. Each call rebuilds
            // the notification so it reflects the current state.
            startForeground(273, buildNotification());
        }
    }

    private void stopForegroundNotification() {
        if (PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 2923, new Class[0], Void.TYPE)) {
            PatchProxy.accessDispatch(new Object[0], this, changeQuickRedirect, false, 2923, new Class[0], Void.TYPE);
        } else {
            // stopForeground(true) removes the notification, and the cancel with the same id also
            // clears it if it is still shown.
            stopForeground(true);
            notificationManager.cancel(273);
        }
    }

    /**
     * 音频焦点失去时的回调
     */
    @Override
    public void onAudioFocusChange(int focusChange) {
        if (PatchProxy.isSupport(new Object[]{new Integer(focusChange)}, this, changeQuickRedirect, false, 2924, new Class[]{Integer.TYPE}, Void.TYPE)) {
            PatchProxy.accessDispatch(new Object[]{new Integer(focusChange)}, this, changeQuickRedirect, false, 2924, new Class[]{Integer.TYPE}, Void.TYPE);
            return;
        }
        // All three kinds of loss pause playback, including the duckable one. Focus gains reach
        // the default branch and do not resume, so the user must resume by hand.
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
            case AudioManager.AUDIOFOCUS_LOSS:
                if (isPlaying()) {
                    pausePlayback();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        if (PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 2925, new Class[0], Void.TYPE)) {
            PatchProxy.accessDispatch(new Object[0], this, changeQuickRedirect, false, 2925, new Class[0], Void.TYPE);
            return;
        }
        super.onDestroy();
        super.onDestroy();
        unregisterReceiver(networkReceiver);
        // Teardown order: if the player exists, it is paused if playing, the timeout is cancelled
        // and the hold is released, then the player is reset, released and nulled. After this,
        // isPlaying and isPaused return false.
        if (mediaPlayer != null) {
            pausePlayback();
            handler.removeCallbacks(prepareTimeoutTask);
            releasePlaybackHold();
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (bottomView != null) {
            // Detaches the click handler so the view no longer calls into this service.
            bottomView.setPlayAction(null);
            bottomView = null;
        }
        stopForegroundNotification();
    }

    public void stopPlayback() {
        if (PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 2926, new Class[0], Void.TYPE)) {
            PatchProxy.accessDispatch(new Object[0], this, changeQuickRedirect, false, 2926, new Class[0], Void.TYPE);
        } else {
            // pausePlayback does nothing if not playing. The player keeps its source and paused
            // stays true, so togglePlayPause can resume later even though the notification is
            // gone.
            pausePlayback();
            stopForegroundNotification();
        }
    }

    private synchronized Notification buildNotification() {
        if (PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 2927, new Class[0], Notification.class)) {
            return (Notification) PatchProxy.accessDispatch(new Object[0], this, changeQuickRedirect, false, 2927, new Class[0], Notification.class);
        }
        // The first build with no cached cover starts an image load and builds without art. On
        // success, the bitmap is stored and startForegroundNotification rebuilds, this time
        // without starting another load. A failed load leaves albumBitmap null, so the next build
        // tries again.
        if (albumBitmap == null && currentAlbum != null) {
            ImageLoaderBuilder.with(this).load(currentAlbum.albumImg).asBitmap().setListener(new ImageLoadListener() {
                public static ChangeQuickRedirect changeQuickRedirect;
                @Override
                public void onLoadStarted() {

                }

                @Override
                public void onLoadFailed() {

                }

                @Override
                public void onLoadSuccessed(Bitmap bitmap, Object tag) {
                    if (PatchProxy.isSupport(new Object[]{bitmap, tag}, this, changeQuickRedirect, false, 2898, new Class[]{Bitmap.class, Object.class}, Void.TYPE)) {
                        PatchProxy.accessDispatch(new Object[]{bitmap, tag}, this, changeQuickRedirect, false, 2898, new Class[]{Bitmap.class, Object.class}, Void.TYPE);
                    } else if (bitmap != null && bitmap instanceof Bitmap) {
                        albumBitmap = bitmap;
                        startForegroundNotification();
                    }
                }
            }).execute();
        }
        RemoteViews statusbar_layout = new RemoteViews(getPackageName(), AudioLayoutIds.audio_layout_notification_status);
        //播放暂停
        ComponentName componentNamePause = new ComponentName(getPackageName(), RemoteControlReceiver.class.getName());
        // One intent object is reused for the four buttons. Each getBroadcast captures the extras
        // as they are at that call. The distinct request codes 1, 2, 4 and 3 keep the four
        // PendingIntents separate; intents that differ only in extras count as equal, so with a
        // shared code FLAG_UPDATE_CURRENT would overwrite each one with the next.
        Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON);
        intent.setComponent(componentNamePause);

        // Each button sends an ACTION_MEDIA_BUTTON broadcast carrying an ACTION_UP key event to
        // RemoteControlReceiver.
        KeyEvent keyEvent = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        intent.putExtra(Intent.EXTRA_KEY_EVENT, keyEvent);
        PendingIntent pi_play = PendingIntent.getBroadcast(getApplicationContext(),
                1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        statusbar_layout.setOnClickPendingIntent(AudioViewIds.status_bar_play, pi_play);

        //下一首
        intent.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_UP,
                KeyEvent.KEYCODE_MEDIA_NEXT));
        PendingIntent pi3 = PendingIntent.getBroadcast(getApplicationContext(),
                2, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        statusbar_layout.setOnClickPendingIntent(AudioViewIds.status_bar_next, pi3);

        //上一首
        intent.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_UP,
                KeyEvent.KEYCODE_MEDIA_PREVIOUS));
        PendingIntent pi5 = PendingIntent.getBroadcast(getApplicationContext(),
                4, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        statusbar_layout.setOnClickPendingIntent(AudioViewIds.status_bar_prev, pi5);

        //stop
        intent.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_UP,
                KeyEvent.KEYCODE_MEDIA_CLOSE));
        PendingIntent pi7 = PendingIntent.getBroadcast(getApplicationContext(),
                3, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        statusbar_layout.setOnClickPendingIntent(AudioViewIds.status_bar_stop, pi7);

        //status bar play image
        statusbar_layout.setImageViewResource(AudioViewIds.status_bar_play, AudioDrawableIds.shequ_ic_xiala_stop);
        //status bar track name
        statusbar_layout.setTextViewText(AudioViewIds.status_bar_track_name, currentItem.title);
        if (currentAlbum != null) {
            statusbar_layout.setTextViewText(AudioViewIds.status_bar_album_name, currentAlbum.title);
        }

        // Tapping the notification opens AudioPlayerActivity in a new task with a started_from
        // extra. FLAG_CANCEL_CURRENT replaces any earlier PendingIntent for request code 0.
        Intent startAppPlayPanel = new Intent(this, AudioPlayerActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra("started_from", "NOTIF_SERVICE");
        PendingIntent pi6 = PendingIntent.getActivity(this, 0, startAppPlayPanel, PendingIntent.FLAG_CANCEL_CURRENT);
        // Uses the "miscellaneous" channel id, and the remote layout built above is passed to the
        // builder.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "miscellaneous")
                .a(pi6)
                .a(AudioUtils.getNotificationIcon(this))
                .b(false)
                .a(System.currentTimeMillis())
                .c(2)
                .d(1)
                .a(statusbar_layout);
        // The large icon is set only once the cover art has loaded.
        if (albumBitmap != null) {
            builder.setLargeIcon(albumBitmap);
        }

        if (isPlaying()) {
            statusbar_layout.setImageViewResource(AudioViewIds.status_bar_play, AudioDrawableIds.shequ_ic_xiala_stop);
        } else {
            statusbar_layout.setImageViewResource(AudioViewIds.status_bar_play, AudioDrawableIds.shequ_ic_xiala_play);
        }
        if (albumBitmap != null) {
            statusbar_layout.setImageViewBitmap(AudioViewIds.status_bar_album_art, albumBitmap);
        }
        if (currentItem != null) {
            statusbar_layout.setTextViewText(AudioViewIds.status_bar_track_name, currentItem.title);
        }
        if (currentAlbum != null) {
            statusbar_layout.setTextViewText(AudioViewIds.status_bar_album_name, currentAlbum.title);
        }
        // The built notification is kept in a field and also returned to
        // startForegroundNotification.
        notification = builder.a();
        return notification;
    }

    private AudioBottomView bottomView;

    public void setBottomView(AudioBottomView bottom) {
        if (PatchProxy.isSupport(new Object[]{bottom}, this, changeQuickRedirect, false, 2928, new Class[]{AudioBottomView.class}, Void.TYPE)) {
            PatchProxy.accessDispatch(new Object[]{bottom}, this, changeQuickRedirect, false, 2928, new Class[]{AudioBottomView.class}, Void.TYPE);
            return;
        }
        // Passing null only drops the reference to the old view.
        this.bottomView = bottom;
        if (this.bottomView != null) {
            // The bar is shown, and its progress maximum reset, only when a started source exists,
            // meaning playing or paused.
            setBottomViewVisible(isPlaying() || isPaused());
            updateProgress(isPlaying() || isPaused());
            this.updateBottomInfo();
            this.updatePlayIcon();
            this.bottomView.setPlayAction(new AudioBottomView.PlayAction() {
                public static ChangeQuickRedirect changeQuickRedirect;
                @Override
                public void onPlayClick() {
                    if (PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 2899, new Class[0], Void.TYPE)) {
                        PatchProxy.accessDispatch(new Object[0], this, changeQuickRedirect, false, 2899, new Class[0], Void.TYPE);
                    } else if (PlayService.this.bottomView != null) {
                        AnalyseAgent.getInstance().onEvent(PlayService.this.bottomView.getContext(), "育儿圈_儿歌_儿歌详情页_底部播放条_暂停/播放点击", null);
                        PlayService.this.togglePlayPause();
                    }
                }
            });
        }
    }

    public void setBottomViewVisible(boolean visible) {
        if (PatchProxy.isSupport(new Object[]{new Byte(visible ? (byte) 1 : (byte) 0)}, this, changeQuickRedirect, false, 2929, new Class[]{Boolean.TYPE}, Void.TYPE)) {
            PatchProxy.accessDispatch(new Object[]{new Byte(visible ? (byte) 1 : (byte) 0)}, this, changeQuickRedirect, false, 2929, new Class[]{Boolean.TYPE}, Void.TYPE);
        } else if (this.bottomView != null) {
            // GONE removes the bar from layout rather than just hiding it.
            this.bottomView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    private Runnable progressTask = new Runnable() {
        public static ChangeQuickRedirect changeQuickRedirect;

        @Override
        public void run() {
            if (PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 2897, new Class[0], Void.TYPE)) {
                PatchProxy.accessDispatch(new Object[0], this, changeQuickRedirect, false, 2897, new Class[0], Void.TYPE);
                return;
            }
            // Reposts itself every 180 ms for as long as it stays posted, but only posts code 2
            // with the position and updates the bar while playing. releasePlaybackHold removes it.
            if (PlayService.this.isPlaying()) {
                EventBus.getDefault().c(new PlayEvent(2, (int) mediaPlayer.getCurrentPosition()));
                updateProgress(false);
            }
            handler.postDelayed(this, 180L);
        }
    };

    private void updateProgress(boolean resetMax) {
        if (PatchProxy.isSupport(new Object[]{new Byte(resetMax ? (byte) 1 : (byte) 0)}, this, changeQuickRedirect, false, 2930, new Class[]{Boolean.TYPE}, Void.TYPE)) {
            PatchProxy.accessDispatch(new Object[]{new Byte(resetMax ? (byte) 1 : (byte) 0)}, this, changeQuickRedirect, false, 2930, new Class[]{Boolean.TYPE}, Void.TYPE);
            return;
        }
        // Does nothing unless the view, the item and the player all exist.
        if (bottomView != null && currentItem != null && mediaPlayer != null) {
            if (resetMax) {
                // Duration is multiplied by 1000 to match the millisecond positions from
                // getCurrentPosition. For example, a duration of 185 gives a maximum of 185000.
                bottomView.setProgressMax(currentItem.mediainfo.duration * 1000);
            }
            bottomView.setProgress((int) mediaPlayer.getCurrentPosition());
        }
    }

    private void updateBottomInfo() {
        if (PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 2931, new Class[0], Void.TYPE)) {
            PatchProxy.accessDispatch(new Object[0], this, changeQuickRedirect, false, 2931, new Class[0], Void.TYPE);
        } else if (bottomView != null && this.currentAlbum != null && currentItem != null) {
            bottomView.setAudioImg(this.currentAlbum.albumImg);
            bottomView.setAudioName(currentItem.title);
            bottomView.setAlbumName(this.currentAlbum.title);
        }
    }

    private void updatePlayIcon() {
        if (PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 2932, new Class[0], Void.TYPE)) {
            PatchProxy.accessDispatch(new Object[0], this, changeQuickRedirect, false, 2932, new Class[0], Void.TYPE);
        } else if (bottomView != null) {
            // Shows the pause icon while playing and the play icon in every other state, including
            // loading, paused and failed.
            if (this.isPlaying()) {
                bottomView.setPlayIcon(AudioDrawableIds.audio_ic_funline_pause_mid);
            } else {
                bottomView.setPlayIcon(AudioDrawableIds.audio_ic_funline_play_mid);
            }
        }
    }

}
