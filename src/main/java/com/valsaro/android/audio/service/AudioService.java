/*
 * Plays an album's on-demand programs through the QTPlayerAgent singleton as a bound and started
 * Android service. Callers supply a playlist with setAlbumPlaylist, choose an item with
 * selectProgram, then call play(), which loads a program only when currentIndex differs from
 * playingIndex. Every player event goes through handlePlayEvent, which forwards it to listeners,
 * shows or hides the bound mini-player widget, drives the foreground notification and advances
 * according to playMode. The two indexes point into shuffledPlaylist when playMode is 2 and into
 * playlist otherwise. Progress events are counted and reported to analytics before each program
 * change, pause or stop.
 */
package com.valsaro.android.audio.service;

import android.app.Activity;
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
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RemoteViews;

import com.minebex.common.analyse.AnalyseAgent;
import com.valsaro.android.analyse.AnalyticsTracker;
import com.valsaro.android.audio.R;
import com.valsaro.android.audio.activity.NowPlayingActivity;
import com.valsaro.android.audio.listener.PlayEventListener;
import com.valsaro.android.audio.listener.ProgressListener;
import com.valsaro.android.audio.model.Album;
import com.valsaro.android.audio.model.MediaItem;
import com.valsaro.android.audio.receiver.RemoteControlReceiver;
import com.valsaro.android.audio.util.AudioResource;
import com.valsaro.android.audio.widget.MicorAudioWidget;
import com.valsaro.android.imageloader.ImageLoadListener;
import com.valsaro.android.imageloader.ImageLoader;
import com.valsaro.android.utils.PreferenceUtils;
import com.valsaro.android.utils.ToastUtils;

import fm.qingting.exception.QtException;
import fm.qingting.sdk.QTCallback;
import fm.qingting.sdk.QTPlayerAgent;
import fm.qingting.sdk.QTResponse;
import fm.qingting.sdk.model.v6.OnDemandProgramInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AudioService extends Service {

    /**
     * Receive onPositionChanged from dispatchPlayState on every progress event; emptied in
     * onDestroy.
     */
    private List<PlayEventListener> eventListeners = new ArrayList<PlayEventListener>();
    /**
     * Receive the eventType of every event passing through handlePlayEvent, including the internal
     * codes 10086 and 10087.
     */
    private List<ProgressListener> progressListeners = new ArrayList<ProgressListener>();
    private NotificationManager notificationManager;
    //播放模式 0: 顺序播放, 1: 单曲循环, 2: 随机播放
    private int playMode = 0;
    /**
     * Index of the program loaded in the player. MIN_VALUE means nothing is loaded, so any real
     * currentIndex differs from it and play() loads a program.
     */
    private int playingIndex = Integer.MIN_VALUE;
    /**
     * Index the user selected; it becomes playingIndex when play() loads it.
     */
    private int currentIndex = Integer.MIN_VALUE;
    private Album album;
    private List<MediaItem> playlist = new ArrayList<MediaItem>();
    /**
     * Same items as playlist in random order; shuffled only when a different album is set.
     */
    private List<MediaItem> shuffledPlaylist = new ArrayList<MediaItem>();

    /**
     * Assigned by buildProgramInfo; supplies notification text, duration, widget maximum and
     * analytics ids.
     */
    private MediaItem currentItem;
    private MicorAudioWidget widget;
    private QTPlayerAgent player;

    private final int idleState = 0;
    private final int activeState = 1;
    /**
     * Set to activeState by showNotification and back to idleState by hideNotification;
     * updateNotification does nothing while idle.
     */
    private int state = idleState;

    /**
     * Returned from onBind so clients in the same process can call getService on it.
     */
    private IBinder binder = new LocalBinder();

    /**
     * Guards playlist replacement, program lookup and the album-art assignment made on a
     * background thread.
     */
    private Object lock = new Object();

    /**
     * Number of progress events (eventType 3) counted since the last reportPlayTime.
     */
    private int elapsedTime = 0;

    /**
     * Records the activity name from local lifecycle broadcasts; the paused and resumed branches
     * take no action.
     */
    private BroadcastReceiver activityStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            activityName = intent.getStringExtra("activity_name");
            String activityState = intent.getStringExtra("activity_state");
            if (TextUtils.equals(activityState, "onActivityPaused")) {
            } else if (TextUtils.equals(activityState, "onActivityResumed")) {
            }
        }
    };
    private String activityName;

    @Override
    public void onCreate() {
        super.onCreate();
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        initPlayer();
        // Unregistered in onDestroy with the same LocalBroadcastManager instance.
        LocalBroadcastManager.getInstance(this).registerReceiver(activityStateReceiver,
                new IntentFilter("com.valsaro.android.activitylifecycle"));
    }

    private void initPlayer() {
        playMode = PreferenceUtils.getInt(this, "audio_play_mode");

        player = QTPlayerAgent.getInstance();
        try {
            // The init callback ignores its response; readiness is checked later through
            // isReady().
            player.init(getApplicationContext(), new QTCallback() {
                @Override
                public void onQTCallback(QTResponse msg) {
                }
            });

            player.setOnPlayEventListener(new QTPlayerAgent.OnPlayEventListener() {
                @Override
                public void onPlayEvent(int eventType, int eventMessage) {
                    Log.e("onPlayEvent", "eventType : " + eventType + "eventMessage : " + eventMessage);
                    handlePlayEvent(eventType, eventMessage);
                }
            });
            player.dontManageAudioFocus();
        } catch (QtException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The intent is null when the system restarts a sticky service, and then no command runs.
        if (null != intent) {
            String command = intent.getStringExtra("play_action");
            if ("next".equals(command)) {
                AnalyticsTracker.getInstance().onClick(this, "安卓状态栏_下一首", null);
                playNext();
            } else if ("previous".equals(command)) {
                int position = getPosition();
                // A position below 20 moves to the previous program, and a larger one restarts the
                // current program; for example 5 calls playPrevious, while 120 seeks to 0.
                if (position < 20) {
                    playPrevious();
                } else {
                    seekTo(0);
                }
                AnalyticsTracker.getInstance().onClick(this, "安卓状态栏_上一首", null);
            } else if ("togglepause".equals(command)) {
                if (isPlaying()) {
                    pause();
                    AnalyticsTracker.getInstance().onClick(this, "安卓状态栏_暂停", null);
                } else {
                    play();
                    AnalyticsTracker.getInstance().onClick(this, "安卓状态栏_播放", null);
                }
            } else if ("pause".equals(command)) {
                AnalyticsTracker.getInstance().onClick(this, "安卓状态栏_暂停", null);
                pause();
            } else if ("play".equals(command)) {
                AnalyticsTracker.getInstance().onClick(this, "安卓状态栏_播放", null);
                play();
            } else if ("stop".equals(command)) {
                AnalyticsTracker.getInstance().onClick(this, "安卓状态栏_暂停", null);
                // The stop button built in showNotification sets action_extra to 3; only an intent
                // carrying 3 also removes the notification before playback stops.
                if (intent.getIntExtra("action_extra", 0) == 3) {
                    hideNotification();
                }
                stopPlayback();
            }
        }

        // START_STICKY asks the system to recreate the service after it is killed, and it delivers
        // a null intent on that restart.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the player before releasing it. Clearing the listeners prevents callbacks from
        // reaching screens that have already gone.
        if (player.isPlaying()) {
            player.stop();
        }
        player.releaseInternalPlayer();
        eventListeners.clear();
        progressListeners.clear();
        hideNotification();

        player = null;
        LocalBroadcastManager.getInstance(this).unregisterReceiver(activityStateReceiver);
        playlist.clear();
        shuffledPlaylist.clear();
        if (widget != null) {
            // Drops the click listener so the widget no longer holds the activity captured in
            // bindWidget.
            widget.setOnClickListener(null);
            widget = null;
        }
        album = null;
        currentItem = null;
        albumArt = null;
        notificationArt = null;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * 处理2种播放事件
     * 1. 播放器事件
     * 2. 播放进度更新
     */
    private void handlePlayEvent(int eventType, int eventMessage) {
        notifyProgress(eventType);
        //0: 播放器状态变化
        if (eventType == 0) {
            if (eventMessage == 0) {
                //没播放显示消失，直接播放显示出来
                setWidgetVisible(true);
                showNotification();
            } else if (eventMessage == 1) {
                setWidgetVisible(false);
                updateNotification();
            } else if (eventMessage == 2) {
                setWidgetVisible(false);
                updateNotification();
            } else if (eventMessage == 3) {
                playForMode();
            } else if (eventMessage == 4) {
                setWidgetVisible(false);
            }
        } else if (eventType == 3) {
            //3: 播放进度更新
            incrementPlayTime();
            dispatchPlayState(eventMessage);
        }
    }

    /**
     * Replaces the lists only for a non-null album whose id differs from the current one, so a
     * second call with the same id keeps the old items and indexes. Resetting both indexes to
     * MIN_VALUE makes the next play() load a program, and clearing the art makes it reload for the
     * new album.
     */
    public void setAlbumPlaylist(Album album, List<MediaItem> items) {
        synchronized (lock) {
            if (album != null && (this.album == null || this.album.id != album.id)) {
                this.album = album;
                albumArt = null;
                notificationArt = null;
                playlist.clear();
                playlist.addAll(items);
                shuffledPlaylist.clear();
                shuffledPlaylist.addAll(playlist);
                Collections.shuffle(shuffledPlaylist);
                currentIndex = Integer.MIN_VALUE;
                playingIndex = Integer.MIN_VALUE;
            }
        }
    }

    /**
     * Looks up program_id in the list that matches the current mode; if the id is absent,
     * currentIndex is left unchanged. The item and its mediainfo must be non-null because the log
     * line reads them.
     */
    public void selectProgram(MediaItem item) {
        Log.d("AudioService", "id : " + item.mediainfo.id);
        if (playMode == 2) {
            for (int i = 0; i < shuffledPlaylist.size(); i++) {
                MediaItem mediaItem = shuffledPlaylist.get(i);
                if (mediaItem.program_id == item.program_id) {
                    currentIndex = i;
                    break;
                }
            }
        } else {
            for (int i = 0; i < playlist.size(); i++) {
                MediaItem mediaItem = playlist.get(i);
                if (mediaItem.program_id == item.program_id) {
                    currentIndex = i;
                    break;
                }
            }
        }
    }

    /**
     * Returns null if either list is empty. Otherwise playingIndex must be a valid index into the
     * active list; an out-of-range value throws, and play() catches that. As a side effect this
     * sets currentItem. All three bitrate paths use the first bitrate entry, so that entry must
     * exist.
     */
    public OnDemandProgramInfo buildProgramInfo() {
        OnDemandProgramInfo programInfo = new OnDemandProgramInfo();
        synchronized (lock) {
            if (shuffledPlaylist.isEmpty() || playlist.isEmpty()) return null;
            if (playMode == 2) {
                currentItem = shuffledPlaylist.get(playingIndex);
            } else {
                currentItem = playlist.get(playingIndex);
            }
        }

        programInfo.setId(String.valueOf(currentItem.mediainfo.id));
        programInfo.setHighBRPath(currentItem.mediainfo.bitrateInfos.get(0).file_path);
        programInfo.setMidBRPath(currentItem.mediainfo.bitrateInfos.get(0).file_path);
        programInfo.setLowBRPath(currentItem.mediainfo.bitrateInfos.get(0).file_path);
        programInfo.setProgramType("OnDemandProgramInfo");
        return programInfo;
    }

    public void addEventListener(PlayEventListener evtListener) {
        eventListeners.add(evtListener);
    }

    public void removeEventListener(PlayEventListener evtListener) {
        eventListeners.remove(evtListener);
    }

    public void addProgressListener(ProgressListener progressListener) {
        progressListeners.add(progressListener);
    }

    public void removeProgressListener(ProgressListener progressListener) {
        progressListeners.remove(progressListener);
    }

    /**
     * Shows a toast and returns when the player is not ready or the playlist is empty.
     */
    public void play() {
        if (null == player || !player.isReady()) {
            ToastUtils.showShortToast("播放器初始化失败,请稍后重试");
            return;
        }

        if (playlist.isEmpty()) {
            ToastUtils.showShortToast("播放器播放列表异常");
            return;
        }

        // Reported before currentItem changes, so the counted time goes to the program that was
        // playing.
        reportPlayTime();

        //选中的节目与正在播放的不同，重新加载
        if (currentIndex != playingIndex) {
            playingIndex = currentIndex;
            try {
                OnDemandProgramInfo info = buildProgramInfo();
                if (info == null) {
                    //播放列表为空，停止播放
                    stopPlayback();
                } else {
                    player.playProgram(info, 1000, true);
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Resetting the index lets the next play() try to load the program again instead
                // of resuming.
                playingIndex = Integer.MIN_VALUE;
            }
            // A forced update sets the widget maximum to the new duration and its progress to 0.
            updateWidgetProgress(0, true);
            //10086: 开始加载新节目
            handlePlayEvent(10086, 0);
        } else if (!player.isPlaying()) {
            //播放器已播放过，未播放状态，继续播放
            player.play();
        }
    }

    /**
     * Reloads the program at playingIndex even when it is already loaded. It is used for single
     * repeat and for a wrap-around that lands on the same index, and playingIndex is not changed.
     */
    private void playFromStart() {
        if (!player.isReady()) return;

        reportPlayTime();
        try {
            OnDemandProgramInfo programInfo = buildProgramInfo();
            if (programInfo == null) {
                //播放列表为空，停止播放
                stopPlayback();
            } else {
                player.playProgram(programInfo, 1000, true);
            }
            updateWidgetProgress(0, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Mode 1 replays the current program. Modes 0 and 2 both call playNext, which walks
     * shuffledPlaylist in mode 2.
     */
    private void playForMode() {
        if (playMode == 1)
            playFromStart();
        else
            playNext();
    }

    public boolean isPlaying() {
        // Reports false, not an error, while the player is not ready.
        if (!player.isReady()) return false;
        return player.isPlaying();
    }

    public void seekTo(int msec) {
        if (!player.isReady()) return;
        player.seek(msec);
    }

    public void pause() {
        // Time is reported only when playback was running; pausing an idle player does nothing.
        if (isPlaying()) {
            reportPlayTime();
            player.pause();
        }
    }

    public void stopPlayback() {
        if (isPlaying()) {
            reportPlayTime();
            player.stop();
        }
    }

    /**
     * From index 0, or from MIN_VALUE, this wraps to the last index. For example, with 5 items and
     * currentIndex 0 it selects 4, and if 4 is already loaded it restarts that program. This locks
     * on the service object, not on lock.
     */
    public void playPrevious() {
        synchronized (this) {
            if (currentIndex > 0) {
                --currentIndex;
                play();
            } else {
                currentIndex = playlist.size() - 1;
                if (currentIndex == playingIndex) {
                    playFromStart();
                } else {
                    play();
                }
            }
        }
    }

    /**
     * With 5 items, currentIndex 3 becomes 4. Index 4, MIN_VALUE or -1 wrap to 0, which restarts
     * the program if 0 is already loaded. With an empty playlist play() shows the list toast.
     */
    public void playNext() {
        synchronized (this) {
            if (currentIndex >= 0 && currentIndex < playlist.size() - 1) {
                currentIndex++;
                play();
            } else {
                currentIndex = 0;
                if (currentIndex == playingIndex) {
                    playFromStart();
                } else {
                    play();
                }
            }
        }
    }

    /**
     * Cached album cover, cleared when setAlbumPlaylist switches albums.
     */
    Bitmap albumArt;
    /**
     * Captures the album before loading so that a bitmap arriving after an album switch is
     * discarded; the reference comparison runs under lock. Event 10087 fires whether the art came
     * from the cache or a fresh load, and a failed load leaves albumArt null.
     */
    public void loadAlbumArt() {
        if (albumArt == null) {
            final Album requestedAlbum = album;
            final String imageUrl = getAlbumImageUrl();
            AndroidUtils.executeAsync(new AsyncTask<Object, Void, Bitmap>() {
                @Override
                protected Bitmap doInBackground(Object[] params) {
                    Bitmap bitmap = null;
                    try {
                        bitmap = ImageLoader.with(AudioService.this).load((imageUrl)).loadBitmap();
                    } catch (Exception e) {
                    }
                    synchronized (lock) {
                        if (requestedAlbum == album) {
                            albumArt = bitmap;
                        }
                    }
                    return bitmap;
                }

                @Override
                protected void onPostExecute(Bitmap bitmap) {
                    //10087: 专辑封面已就绪
                    handlePlayEvent(10087, 0);
                }
            }, new Object[0]);
        } else {
            handlePlayEvent(10087, 0);
        }
    }

    public Bitmap getAlbumArt() {
        return albumArt;
    }


    public List<MediaItem> getPlaylist() {
        // Returns the live list itself, so changes made by callers affect playback.
        return playlist;
    }

    /**
     * @return 当前专辑详细信息
     */
    public Album getAlbum() {
        return album;
    }

    public String getAlbumImageUrl() {
        if (null != album && !TextUtils.isEmpty(album.albumImg)) {
            return album.albumImg;
        }
        // Returns an empty string when there is no album or no image address.
        return "";
    }


    public MediaItem getCurrentItem() {
        return currentItem;
    }

    public int getPlayMode() {
        return playMode;
    }

    public int getPosition() {
        // Returns 0 while the player is not ready.
        if (player.isReady()) {
            return player.getPosition();
        }
        return 0;
    }

    public int getDuration() {
        // The duration comes from the item metadata, not from the player.
        if ((currentItem != null) && (currentItem.mediainfo != null)) {
            return currentItem.mediainfo.duration;
        }
        return 0;
    }

    /**
     * Cycles the mode 0, 1, 2, 0 and saves it. Both indexes are set to currentItem's position in
     * the list the new mode uses, so the program already playing is not reloaded. If currentItem
     * is missing, indexOf gives -1, and the next playNext goes to 0.
     */
    public void togglePlayMode() {
        playMode++;
        if (playMode > 2) {
            playMode = 0;
        }
        PreferenceUtils.putInt(this, "audio_play_mode", playMode);
        if (playMode == 0 || playMode == 1) {
            currentIndex = playlist.indexOf(currentItem);
            playingIndex = currentIndex;
        } else if (playMode == 2) {
            if (null == shuffledPlaylist) {
                shuffledPlaylist = new ArrayList<MediaItem>();
                shuffledPlaylist.addAll(playlist);
                Collections.shuffle(shuffledPlaylist);
            }
            currentIndex = shuffledPlaylist.indexOf(currentItem);
            playingIndex = currentIndex;
        }
    }

    /**
     * Passes the progress event's message as the new position to the widget and to every event
     * listener.
     */
    private void dispatchPlayState(int state) {
        updateWidgetProgress(state, false);
        for (PlayEventListener evtListener : eventListeners) {
            evtListener.onPositionChanged(state);
        }
    }

    /**
     * An exception from one listener is printed and skips the remaining listeners for that event
     * only.
     */
    private void notifyProgress(int progress) {
        try {
            for (ProgressListener progressListener : progressListeners) {
                progressListener.onPlayEvent(progress);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns -1 unless albumId matches the loaded album; the index is always into the unshuffled
     * playlist.
     */
    public int findItemIndex(int albumId) {
        if (currentItem != null && album != null && albumId == album.id) {
            return playlist.indexOf(currentItem);
        }
        return -1;
    }

    public int getCurrentIndex() {
        // Index in the unshuffled playlist, even in shuffle mode; -1 if currentItem is absent.
        int index = playlist.indexOf(currentItem);
        return index;
    }

    private void incrementPlayTime() {
        elapsedTime++;
    }

    /**
     * Sends the count only when it is above zero, then resets it, so each progress tick is
     * reported once.
     */
    private void reportPlayTime() {
        if (elapsedTime > 0) {
            Map<String, Object> data = new HashMap<String, Object>();
            data.put("time", elapsedTime);
            data.put("time", elapsedTime);
            if (getAlbum() != null)
                data.put("album_id", getAlbum().id);
            if (getCurrentItem() != null)
                data.put("program_id", getCurrentItem().program_id);
            AnalyseAgent.getInstance().eventClick("宝宝播放厅_播放时长", data);
            elapsedTime = 0;
        }
    }

    /**
     * Does nothing before showNotification or after hideNotification. It re-posts under
     * hashCode(), the id startForeground used, so it replaces the foreground notification in
     * place.
     */
    final void updateNotification() {
        if (state == idleState || notification == null)
            return;

        if (isPlaying()) {
            notification.contentView.setImageViewResource(R.id.status_bar_play, R.drawable.shequ_ic_xiala_stop);
        } else {
            notification.contentView.setImageViewResource(R.id.status_bar_play, R.drawable.shequ_ic_xiala_play);
        }
        if (notificationArt != null) {
            notification.contentView.setImageViewBitmap(R.id.status_bar_album_art, notificationArt);
        }
        if (currentItem != null)
            notification.contentView.setTextViewText(R.id.status_bar_track_name, currentItem.title);
        if (album != null)
            notification.contentView.setTextViewText(R.id.status_bar_album_name, album.title);
        notificationManager.notify(hashCode(), notification);
    }

    /**
     * The most recently built notification, and the cover bitmap shown in it; the bitmap is
     * cleared when the album changes.
     */
    Notification notification;
    Bitmap notificationArt;

    /**
     * Each button gets its own request code (1, 2, 4, 3) with a matching action_extra. Without
     * distinct codes, FLAG_UPDATE_CURRENT would merge the four broadcasts into one PendingIntent
     * carrying the last extras.
     */
    private void showNotification() {
        state = activeState;
        RemoteViews views = new RemoteViews(getPackageName(), R.layout.audio_layout_notification_status);
        if (notificationArt != null)
            views.setImageViewBitmap(R.id.status_bar_album_art, notificationArt);
        ComponentName rec = new ComponentName(getPackageName(), RemoteControlReceiver.class.getName());
        Intent mediaButtonIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
        mediaButtonIntent.putExtra("action_extra", 1);
        mediaButtonIntent.setComponent(rec);
        mediaButtonIntent.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN,
            KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE));
        PendingIntent pPlayIntent = PendingIntent.getBroadcast(getApplicationContext(), 1, mediaButtonIntent,
            PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.status_bar_play, pPlayIntent);

        mediaButtonIntent.putExtra("action_extra", 2);
        mediaButtonIntent.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN,
            KeyEvent.KEYCODE_MEDIA_NEXT));
        PendingIntent pNextIntent = PendingIntent.getBroadcast(getApplicationContext(), 2, mediaButtonIntent,
            PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.status_bar_next, pNextIntent);

        mediaButtonIntent.putExtra("action_extra", 4);
        mediaButtonIntent.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN,
            KeyEvent.KEYCODE_MEDIA_PREVIOUS));
        PendingIntent pPrevIntent = PendingIntent.getBroadcast(getApplicationContext(), 4, mediaButtonIntent,
            PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.status_bar_prev, pPrevIntent);

        mediaButtonIntent.putExtra("action_extra", 3);
        mediaButtonIntent.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN,
            KeyEvent.KEYCODE_MEDIA_STOP));

        PendingIntent pStopIntent = PendingIntent.getBroadcast(getApplicationContext(), 3, mediaButtonIntent,
            PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.status_bar_stop, pStopIntent);

        // Starts with the icon that updateNotification uses while playing.
        views.setImageViewResource(R.id.status_bar_play, R.drawable.shequ_ic_xiala_stop);

        // currentItem and album must both be set here, since their titles are read without a null
        // check.
        views.setTextViewText(R.id.status_bar_track_name, currentItem.title);
        views.setTextViewText(R.id.status_bar_album_name, album.title);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
            new Intent(this, NowPlayingActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("started_from",
                "NOTIF_SERVICE"), PendingIntent.FLAG_CANCEL_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
            .setContentIntent(pendingIntent)
            .setSmallIcon(AudioResource.getNotificationIcon(this))
            .setAutoCancel(false)
                .setWhen(System.currentTimeMillis())
                .setPriority(NotificationCompat.PRIORITY_MAX)
            .setContent(views);

        // Without cached art, the cover loads asynchronously; on success it is stored and
        // updateNotification places it in the content view. The large icon of the already built
        // notification is not changed.
        if (notificationArt != null) {
            builder.setLargeIcon(notificationArt);
        } else {
            ImageLoader.with(this)
                .load(getAlbumImageUrl())
                .listener(new ImageLoadListener() {
                    @Override
                    public void onStart(View view) {

                    }

                    @Override
                    public void onSuccess(View view, String imageUrl, Object _result) {
                        if (_result != null && _result instanceof Bitmap) {
                            notificationArt = (Bitmap) _result;
                            if (notification != null) {
                                updateNotification();
                            }
                        }
                    }

                    @Override
                    public void onFailed(View view, String reason, String detail) {

                    }
                }).start();
        }

        // On Lollipop and later, the notification is public on the lock screen and uses the media
        // style.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.setVisibility(Notification.VISIBILITY_PUBLIC);
            builder.setStyle(new android.support.v4.media.app.NotificationCompat.MediaStyle()
                .setShowActionsInCompactView());
        }

        notification = builder.build();
        startForeground(hashCode(), notification);
    }

    private void hideNotification() {
        // Removes foreground status together with the notification, and the cancel uses the same
        // hashCode() id.
        stopForeground(true);
        notificationManager.cancel(hashCode());
        state = idleState;
    }

    public class LocalBinder extends Binder {
        public AudioService getService() {
            return AudioService.this;
        }
    }

    /**
     * Shows the widget at the current position if playing, otherwise hides it. Clicks open
     * NowPlayingActivity from the given activity. A null widget detaches any previous one.
     */
    public void bindWidget(final Activity activity, MicorAudioWidget widget) {
        this.widget = widget;
        if (this.widget != null) {
            if (isPlaying()) {
                setWidgetVisible(true);
                updateWidgetProgress(getPosition(), true);
            } else {
                setWidgetVisible(false);
            }
            this.widget.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(AudioService.this, NowPlayingActivity.class);
                    AnalyticsTracker.getInstance().onClick(activity, "迷你播放器", null);
                    activity.startActivity(intent);
                }
            });
        }
    }

    private void setWidgetVisible(boolean isVisible) {
        if (widget != null) {
            widget.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * The maximum is reset only on a forced update; nothing happens until currentItem has
     * metadata.
     */
    private void updateWidgetProgress(int progress, boolean isForceUpdate) {
        if (widget != null && currentItem != null && currentItem.mediainfo != null) {
            if (isForceUpdate) {
                widget.setMax(currentItem.mediainfo.duration);
            }
            widget.setProgress(progress);
        }
    }
}
