/*
 * Singleton that drives an audio player core running in a bound service: init binds the service,
 * and once it connects the core is initialised and given a NativePlayerEventHandler through which
 * it reports numeric state codes back. Every play request (live, replay, on-demand, local file)
 * ends in playUrl, which pushes the url onto pendingUrls. A feed thread polls that queue every 150
 * ms, keeps only the newest entry and passes it to the core's setDataSource. Core reports, network
 * changes, request callbacks and download results become QTPlayerEvent objects posted to the
 * main-thread Handler for the registered listener. In live mode a program list plus a Timer switch
 * the stream at each program's end time, and init must run before the other calls because context,
 * mainHandler and the core are set up there.
 */
package fm.qingting.sdk.player;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import fm.qingting.common.QTPlayerEvent;
import fm.qingting.configuration.ConfigurationManager;
import fm.qingting.exception.QtException;
import fm.qingting.sdk.QTCallback;
import fm.qingting.sdk.QTPlayerAgent;
import fm.qingting.sdk.QTPlayerService;
import fm.qingting.sdk.QTRequest;
import fm.qingting.sdk.QTResponse;
import fm.qingting.sdk.model.v6.LiveChannelInfo;
import fm.qingting.sdk.model.v6.LiveProgramInfo;
import fm.qingting.sdk.model.v6.OnDemandProgramInfo;
import fm.qingting.sdk.model.v6.ProgramInfo;
import fm.qingting.sdk.player.download.DownloadHelper;
import fm.qingting.sdk.player.download.DownloadResponse;
import fm.qingting.sdk.player.download.FileHelper;
import fm.qingting.util.HttpHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.Timer;
import java.util.TimerTask;

import internal.DeviceUtil;
import internal.DownloadTask;
import internal.NetworkChangeReceiver;
import internal.PlayHistory;
import internal.QTPlayerEventListener;
import internal.RequestManager;

/**
 * Serves as its own QTCallback for live program requests, its own network listener, and the
 * download listener that downloadProgram attaches to each task.
 */
public class QTPlayerManager implements QTCallback, INetworkEventListener, DownloadHelper.IOnDownloadListener {

    public final static String PLAYER_VERSION = QTPlayerEvent.getAppSecret();

    static final String logTag = QTPlayerManager.class.getSimpleName();

    /**
     * Read by NativePlayerEventHandler.getStreamType when the core asks for it; init overwrites it
     * from the config.
     */
    public static int streamType = AudioManager.STREAM_MUSIC;

    /**
     * Cleared by release, so the next getInstance builds a fresh manager that needs init again.
     */
    private static QTPlayerManager instance;

    NetworkChangeReceiver networkReceiver;
    QTPlayerEventListener eventListener;

    /**
     * Assigned in onServiceConnected, so it is null from init until the asynchronous binding
     * completes; getCore throws during that window.
     */
    IQTPlayerCoreInterface playerCore;
    private ServiceConnection serviceConnection;

    Context context;
    private Handler mainHandler;
    /**
     * Used here only as a non-null flag checked by ProgressTimer; the handler actually registered
     * with the core is a separate instance created in onServiceConnected.
     */
    private NativePlayerEventHandler eventHandler;
    private PlayHistory playHistory;
    private Thread feedThread;
    /**
     * Fires LiveProgramEnd at the current live program's end; replaced by scheduleProgramEnd and
     * cancelled by resetLiveState.
     */
    private Timer programEndTimer;
    private Timer progressTimer;

    /**
     * Monitor taken around every write of playbackState and around the read in isPlaying.
     */
    private final Object lock = new Object();
    /**
     * Raw list of url strings guarded by its own monitor: playUrl adds at the head, the feed
     * thread polls the head and clears the rest, so requests made in quick succession collapse to
     * the last one.
     */
    final LinkedList pendingUrls = new LinkedList();

    /**
     * QTPlayerManager播放模式Flag：
     * 直播，点播，回放，无效(停止或未初始化)
     */
    private int playMode = 0;

    /**
     * playMode values; MODE_LIVE enables program tracking, live position/duration and blocks
     * seeking.
     */
    final static int MODE_INVALID = 0;
    final static int MODE_LIVE = 1;
    final static int MODE_ON_DEMAND = 2;
    final static int MODE_REPLAY = 3;

    /**
     * QTPlayerManager MediaPlayer播放状态
     */
    private int playerState = 0;

    /**
     * QTPlayerManager 播放器状态
     */
    private int playbackState = 0;
    /**
     * playbackState holds what the caller asked for, separate from playerState, which holds codes
     * derived from core reports: 1 after init, 2 on report 4, 3 on report 5, 5 on report 0.
     */
    final static int STATE_INVALID = 0;
    final static int STATE_PLAY = 1;
    final static int STATE_PAUSE = 2;

    /**
     * QTPlayerManager 直播时相关的参数设置
     */
    private LiveChannelInfo liveChannel;
    /**
     * LiveProgramInfo entries for the current day, with the next day's list appended when its
     * response arrives; liveProgramIndex points at the program now on air.
     */
    private ArrayList livePrograms;
    private int liveProgramIndex;

    /**
     * True from a successful seek until the core's next report 4; while true ProgressTimer sends
     * nothing and further seeks are refused.
     */
    private boolean seeking;
    /**
     * Last position sent by ProgressTimer, used to send event 6 only when the position changes.
     */
    private int lastPosition;

    /**
     * QTPlayerManager中使用的私有播放器核心内部类，主要实现了IQTPlayerHandler接口的两方法：
     *      1.public void sendMessage(int what, final int arg) throws RemoteException;
     *      2.public int getStreamType() throws RemoteException;
     * QTPlayerManager内通过AIDL实现和核心IQTPlayerHandler.stub的实例化后的playerCore实现交互。
     */
    class NativePlayerEventHandler extends IQTPlayerHandler.Stub {
        @Override
        public int getStreamType() throws RemoteException {
            return QTPlayerManager.streamType;
        }

        /**
         * Maps core report codes to playerState changes and events: 0 sets playerState 5 and sends
         * event 7, 5 sets playerState 3 and sends event 3, 6 sends event 5, and codes 1, 2 and
         * unknown values only log or do nothing.
         */
        @Override
        public void sendMessage(int what, final int arg) throws RemoteException {
            switch (what) {
                case 0:
                    playerState = 5;
                    dispatchEvent(7, Integer.valueOf(arg));
                    break;
                case 1:
                    Log.d("QTPlayerManager", "state_idle");
                    break;
                case 2:
                    Log.d("QTPlayerManager", "state_preparing");
                    break;
                // When report 3 arrives and the caller still wants playback, the core is started
                // straight away instead of waiting for play().
                case 3:
                    if (playbackState == STATE_PLAY) {
                        getCore().play();
                    }
                    break;
                // After stop() playbackState is STATE_INVALID, so a late report 4 pauses the core
                // rather than letting the stream sound.
                case 4:
                    playerState = 2;
                    if (playbackState == STATE_INVALID) {
                        getCore().pause();
                    } else {
                        dispatchEvent(2, Integer.valueOf(arg));
                        // A pending seek counts as finished on this report: the flag is cleared,
                        // event 4 is sent and a paused session is marked playing again.
                        if (seeking) {
                            seeking = false;
                            dispatchEvent(4, Integer.valueOf(arg));
                            if (playbackState == STATE_PAUSE) {
                                synchronized (lock) {
                                    playbackState = STATE_PLAY;
                                }
                            }
                        }
                    }
                    break;
                case 5:
                    playerState = 3;
                    dispatchEvent(3, Integer.valueOf(arg));
                    break;
                case 6:
                    dispatchEvent(5, Integer.valueOf(arg));
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Double-checked locking: the lock is taken only while no instance exists, and the second
     * check stops two racing threads from each building one.
     */
    public static QTPlayerManager getInstance() {
        if (instance == null) {
            synchronized (QTPlayerManager.class) {
                if (instance == null) {
                    instance = new QTPlayerManager();
                }
            }
        }
        return instance;
    }

    private QTPlayerManager() {
        playHistory = PlayHistory.getInstance();
    }

    /**
     * Fails fast with an unchecked IllegalStateException while playerCore is still null, which
     * affects setTimeout, setLooping, seek, pause, play and getDuration before the service
     * connects.
     */
    private IQTPlayerCoreInterface getCore() {
        if (playerCore == null) {
            throw new IllegalStateException("播放器初始化未完成或已被释放");
        }
        return playerCore;
    }

    /**
     * The listener is read when the Runnable runs, not when it is posted, so a listener set in
     * between still gets the event; an exception thrown by the listener is logged and dropped so
     * it cannot escape the main thread's loop.
     */
    private void dispatchEvent(final int eventType, final Object data) {
        final QTPlayerEvent event = new QTPlayerEvent(eventType, data);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (eventListener != null) {
                        eventListener.onQTPlayerEvent(event);
                    }
                } catch (Exception e) {
                    Log.e("QTPlayerManager", "dispatchEvent exception");
                }
            }
        });
    }

    /**
     * Called when leaving live mode (replay, on-demand, stop) so a pending LiveProgramEnd cannot
     * switch streams later; playLive does not call it.
     */
    private void resetLiveState() {
        liveChannel = null;
        livePrograms = null;
        liveProgramIndex = 0;
        // Cancel plus purge drops the scheduled task, and nulling lets scheduleProgramEnd create a
        // fresh Timer.
        if (programEndTimer != null) {
            programEndTimer.cancel();
            programEndTimer.purge();
            programEndTimer = null;
        }
    }

    private boolean isLiveMode() {
        return playMode == MODE_LIVE;
    }

    /**
     * bindService returns before the connection exists, so the core is set up later in
     * onServiceConnected; meanwhile urls queued by playUrl wait in pendingUrls until the feed
     * thread sees a non-null playerCore.
     */
    public final void init(Context context, QTPlayerConfig config) throws QtException {
        this.context = context;
        this.serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName component, IBinder paramIBinder) {
                IQTPlayerCoreInterface iin = IQTPlayerCoreInterface.Stub.asInterface(paramIBinder);
                if (iin != null) {
                    playerCore = iin;
                    Log.d(logTag, "iin not null");
                    try {
                        // init and registerHandler sit in separate try blocks, so a
                        // RemoteException from init still lets the handler be registered.
                        playerCore.init();
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                    try {
                        playerCore.registerHandler(new NativePlayerEventHandler());
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                    // The connectivity receiver is registered once, on the first connection, and
                    // release unregisters it.
                    if (networkReceiver == null) {
                        networkReceiver = new NetworkChangeReceiver();
                        QTPlayerManager.this.context.registerReceiver(networkReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
                    }
                } else {
                    Log.e(logTag, "iin is null");
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName arg0) {
            }
        };
        context.bindService(new Intent(context, QTPlayerService.class), serviceConnection, Context.BIND_AUTO_CREATE);
        // A Handler created without a Looper binds to the calling thread's Looper, so init must be
        // called from a thread that has one, normally the main thread.
        mainHandler = new Handler();
        if (config != null) {
            streamType = config.getStreamType();
        }
        eventHandler = new NativePlayerEventHandler();
        // Moving playerState from 0 to 1 marks the manager as initialised, which makes isActive
        // return true.
        if (playerState == 0) {
            playerState = 1;
        }
        if (config == null) {
            throw new QtException("QTPlayerConfig is null");
        }
        // Cancelling any previous timer lets init run again without two progress tasks; the first
        // tick comes after 1 s, then every getUpdateInterval() seconds, e.g. 2 gives one tick
        // every 2000 ms.
        if (progressTimer != null) {
            progressTimer.cancel();
        }
        progressTimer = new Timer();
        progressTimer.schedule(new ProgressTimer(), (long)1000,
                config.getUpdateInterval() * 1000);
        DeviceUtil proxyConfig = config.getProxyConfig();
        if (proxyConfig != null) {
            HttpHelper.getInstance(context, false).proxyHost = proxyConfig.getHost();
            HttpHelper.getInstance(context, false).proxyPort = proxyConfig.getPort();
        }
        playHistory.init();
        // Reads the "integrationId" meta value through DeviceUtil and hands it to
        // ConfigurationManager.
        final String sid = DeviceUtil.getMetaValue(context, "integrationId");
        ConfigurationManager.getInstance().init(context, sid);
        // Hands the most recently queued url to the player core.
        feedThread = new Thread() {
            public void run() {
                do {
                    if (Thread.interrupted()) {
                        return;
                    }
                    String playUrl = null;
                    synchronized (pendingUrls) {
                        // Nothing is taken while playerCore is null, so urls queued early are
                        // kept; example: playUrl(A) then playUrl(B) within one sleep leaves [B,
                        // A], poll returns B and clear drops A.
                        if (pendingUrls.size() > 0 && playerCore != null) {
                            playUrl = (String)pendingUrls.poll();
                            pendingUrls.clear();
                        }
                    }
                    if (playUrl != null) {
                        try {
                            // The binder call is made outside the pendingUrls lock so a slow
                            // setDataSource does not block callers of playUrl.
                            playerCore.setDataSource(playUrl);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                    try {
                        // release interrupts this thread; the interrupt is seen either by the
                        // check at the top of the loop or as InterruptedException here, and both
                        // end the thread.
                        Thread.sleep(150);
                    } catch (InterruptedException e) {
                        return;
                    }
                } while (true);
            }
        };
        feedThread.start();
    }

    /**
     * Tears down in order: queued urls, receiver, core, binding, feed thread, progress timer, then
     * the singleton reference.
     */
    public final void release() {
        synchronized (pendingUrls) {
            pendingUrls.clear();
        }
        if (networkReceiver != null) {
            context.unregisterReceiver(networkReceiver);
            networkReceiver = null;
        }
        if (playerCore != null) {
            try {
                playerCore.release();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        if (serviceConnection != null) {
            context.unbindService(serviceConnection);
        }
        if (feedThread != null) {
            feedThread.interrupt();
        }
        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer = null;
        }
        QTPlayerManager.instance = null;
    }

    /**
     * Runs on the Timer's own thread and reports event 6 only when the caller wants playback, the
     * core is in playerState 2 and no seek is pending.
     */
    class ProgressTimer extends TimerTask {
        public void run() {
            if (eventHandler != null && playbackState == STATE_PLAY && playerState == 2 && !seeking) {
                int curPosition = getCurrentPosition();
                // Evaluated as (cur >= 0 and cur > last) or (last > cur): last 10 and cur 11 sends
                // 11, last 10 and cur 5 sends 5, equal values send nothing.
                if (curPosition >= 0 && curPosition - lastPosition > 0 || lastPosition - curPosition > 0) {
                    lastPosition = curPosition;
                    dispatchEvent(6, Integer.valueOf(curPosition));
                }
            }
        }
    }

    /**
     * Runs when the current live program ends, announces it with event 49, then moves to the next
     * entry and chains a timer for that entry's end.
     */
    class LiveProgramEnd extends TimerTask {
        @Override
        public void run() {
            if (playMode == MODE_LIVE) {
                LiveProgramInfo ev = null;
                try {
                    // An index past the list or a null list is caught here, so event 49 is sent
                    // with null data.
                    ev = (LiveProgramInfo)livePrograms.get(liveProgramIndex);
                } catch ( Exception e) {}
                dispatchEvent(49, ev);
            }

            // The index advances even outside live mode; no further timer is scheduled once the
            // list has no entry at the new index.
            liveProgramIndex++;
            if (livePrograms != null && livePrograms.size() > liveProgramIndex) {
                LiveProgramInfo lp = null;
                try {
                    lp = (LiveProgramInfo) livePrograms.get(liveProgramIndex);
                    switchLiveMedia(lp.getMediaId());
                } catch (Exception e) {
                }
                // If reading or switching fails, lp can be null, which scheduleProgramEnd ignores,
                // so the chain of timers stops.
                scheduleProgramEnd(lp);
            }
        }
    }

    /**
     * Builds the end instant from the program's "HH:mm" end time on its day of week with seconds
     * set to 0, then replaces any earlier end timer with one firing at that instant; parse errors
     * are logged and leave no timer.
     */
    private void scheduleProgramEnd(LiveProgramInfo prog) {
        if (!isLiveMode()) {
            return;
        }
        if (prog != null) {
            String endTime = prog.getEndTime();
            try {
                int hour = Integer.parseInt(endTime.split(":")[0]);
                int minute = Integer.parseInt(endTime.split(":")[1]);

                Calendar cal = Calendar.getInstance();
                cal.setTime(new Date());
                cal.set(Calendar.DAY_OF_WEEK, prog.getDayOfWeek());
                cal.set(Calendar.HOUR_OF_DAY, hour);
                cal.set(Calendar.MINUTE, minute);
                cal.set(Calendar.SECOND, 0);

                // Example: start "23:00", end "01:00" gives start hour 23 above end hour 1, so the
                // end moves to 01:00 of the following day.
                int start = Integer.parseInt(prog.getStartTime().split(":")[0]);

                // program ends after midnight
                if (start > hour) {
                    cal.add(Calendar.DATE, 1);
                }
                if (programEndTimer != null) {
                    programEndTimer.cancel();
                    programEndTimer.purge();
                }
                programEndTimer = new Timer();
                programEndTimer.schedule(new LiveProgramEnd(), cal.getTime());
            } catch (Exception e) {
                Log.d("QTPLAYER", "re-schedule exception: " + e.getMessage());
            }
        }
    }

    /**
     * Matches the current time against each program's start and end in minutes since midnight and
     * makes the first covering program current; returns true only when switchLiveMedia queued a
     * new url, which tells play() not to start the core itself.
     */
    private boolean updateLivePrograms(ArrayList programs) {
        boolean updated = false;
        if (programs != null) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new Date());

            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            int minute = calendar.get(Calendar.MINUTE);
            // Example: 14:30 gives 870, and a program from "14:00" to "15:00" covers it because
            // 840 <= 870 <= 900, both ends inclusive.
            int now = hour * 60 + minute;

            // Compared by reference: play() passes livePrograms itself, so only a list from a
            // "today" response counts as new and triggers the request below.
            boolean freshList = programs != livePrograms;
            livePrograms = programs;

            LiveProgramInfo program = null;
            for (int i = 0; i < programs.size(); i++) {
                program = (LiveProgramInfo)programs.get(i);
                String startTime = program.getStartTime();

                int startHour = Integer.parseInt(startTime.split(":")[0]);
                int startMin = Integer.parseInt(startTime.split(":")[1]);
                String endTime = program.getEndTime();

                int endHour = Integer.parseInt(endTime.split(":")[0]);
                int endMin = Integer.parseInt(endTime.split(":")[1]);
                if (startHour * 60 + startMin <= now && endHour * 60 + endMin >= now) {
                    liveProgramIndex = i;
                    dispatchEvent(49, program);
                    break;
                } else {
                    // Cleared on each miss so that after the loop a non-null program means a match
                    // was found.
                    program = null;
                }
            }
            if (program != null) {
                updated = switchLiveMedia(program.getMediaId());
                scheduleProgramEnd(program);
            }
            QTRequest initRequest = new QTRequest(QTRequest.RequestType.GET_LIVE_PROGRAMS, this);
            initRequest.setRequestId("tomorrow");
            // Requests the next day's list, tagged "tomorrow", once per new list, whatever the match result.
            // Saturday (7) wraps to Sunday (1). onQTCallback appends that list to livePrograms.
            int week = calendar.get(Calendar.DAY_OF_WEEK) + 1;
            if (week > Calendar.SATURDAY) {
                week = Calendar.SUNDAY;
            }
            initRequest.setLiveDayOfWeek(week);
            if (freshList) {
                RequestManager.getInstance().sendRequest(initRequest);
            }
        }
        return updated;
    }

    /**
     * Only switches when live, the caller wants playback and a channel is set, and only if the
     * media id differs; the channel's media id is overwritten and its live url at bitrate 1000 is
     * queued, while an exception yields false.
     */
    private boolean switchLiveMedia(int mediaId) {
        boolean result = false;
        if (isLiveMode() && playbackState == STATE_PLAY && liveChannel != null) {
            if (mediaId != liveChannel.getMediaInfo().getId()) {
                try {
                    liveChannel.getMediaInfo().setId(mediaId);
                    playUrl(liveChannel.getLivePlayUrl(context, 1000));
                    result = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * Mode, channel and playbackState are set before the network check, so when the network is
     * down event 17 is sent yet onNetworkEvent can resume playback later; history is recorded
     * either way.
     */
    public final void playLive(LiveChannelInfo channel, int bitrate) throws QtException {
        playMode = MODE_LIVE;
        liveChannel = channel;
        synchronized (lock) {
            playbackState = STATE_PLAY;
        }
        String playUrl = channel.getLivePlayUrl(context, bitrate);
        playHistory.recordLive(Integer.toString(channel.getMediaInfo().getId()), "", playUrl);

        if (QTNetworkMonitor.getInstance(context).isNetworkAvailable()) {
            Log.d("QTPlayerManager", ">>>>Play URL: " + playUrl);
            playUrl(playUrl);
        } else {
            dispatchEvent(17, null);
        }
    }

    /**
     * Downloads use the url for bitrate 1000, with task.rate set only for a positive bitrate; this
     * manager is the listener, so results come back through onDownload as events, and a null
     * program does nothing.
     */
    public final void downloadProgram(OnDemandProgramInfo program, int bitrate) {
        if (QTNetworkMonitor.getInstance(context).isNetworkAvailable()) {
            if (program != null) {
                DownloadTask task = new DownloadTask(program.getId(),
                        program.getDownloadUrl(context, 1000));
                double duration = program.getDuration();
                if (bitrate > 0) {
                    program.getDuration();
                    task.rate = bitrate;
                }
                task.startImmediately = true;
                task.downloadListener = this;
                DownloadHelper.getInstance().startDownload(task);
            }
        } else {
            dispatchEvent(17, null);
        }
    }

    /**
     * The caller's listeners replace this manager's, so onDownload is not invoked and no download
     * events are sent from here.
     */
    public final void downloadProgramWithListeners(OnDemandProgramInfo program,
            DownloadHelper.IOnDownloadListener callback, DownloadHelper.IOnProgressListener progressListener) {
        if (QTNetworkMonitor.getInstance(context).isNetworkAvailable()) {
            DownloadTask task = new DownloadTask(program.getId(),
                    program.getDownloadUrl(context, 1000));
            task.downloadListener = callback;
            task.progressListener = progressListener;
            DownloadHelper.getInstance().startDownload(task);
        } else {
            dispatchEvent(17, null);
        }
    }

    /**
     * Builds a replay url from the program's start and end times after copying its media id into
     * the channel; a null channel or program still switches mode and playbackState but plays
     * nothing.
     */
    public final void replay(LiveChannelInfo channel, LiveProgramInfo program, 
            int frequency, int referringSites, int dstCode, int bitenc) throws QtException {
        resetLiveState();
        playMode = MODE_REPLAY;
        synchronized (lock) {
            playbackState = STATE_PLAY;
        }
        if (channel != null && program != null) {
            int mediaId = program.getMediaId();
            channel.getMediaInfo().setId(mediaId);
            String playUrl = channel.getReplayUrl(context, 
                    bitenc, frequency, referringSites, dstCode, program.getStartTime(), program.getEndTime());
            playHistory.recordReplay(Integer.toString(channel.getMediaInfo().getId()), "", playUrl);
            if (QTNetworkMonitor.getInstance(context).isNetworkAvailable()) {
                playUrl(playUrl);
            } else {
                dispatchEvent(17, null);
            }
        }
    }

    /**
     * Three paths: a cached file that exists plays locally; a cached path whose file is missing
     * streams without a network check; no cached path, or useCache false, streams only when the
     * network is up and otherwise sends event 17.
     */
    public final void playOnDemand(ProgramInfo program, int bitrate, boolean useCache) throws QtException {
        resetLiveState();
        playMode = MODE_ON_DEMAND;
        synchronized (lock) {
            playbackState = STATE_PLAY;
        }
        if (useCache) {
            String filePath = FileHelper.getProgramFilePath(FileHelper.getCacheDir(), program.getId());
            if (filePath != null) {
                if (!playLocalFile(filePath)) {
                    String playUrl = program.getPlayUrl(context, bitrate);
                    playUrl(playUrl);
                    playHistory.recordOnDemand(program.getId(), "", playUrl);
                } else {
                    playHistory.recordOnDemand(program.getId(), "", filePath);
                }
            } else {
                String playUrl = program.getPlayUrl(context, bitrate);
                playHistory.recordOnDemand(program.getId(), "", playUrl);
                if (QTNetworkMonitor.getInstance(context).isNetworkAvailable()) {
                    playUrl(playUrl);
                } else {
                    dispatchEvent(17, null);
                }
            }
        } else {
            // In this branch history is recorded after playUrl, so a rejected url throws before
            // anything is recorded.
            String playUrl = program.getPlayUrl(context, bitrate);
            if (QTNetworkMonitor.getInstance(context).isNetworkAvailable()) {
                playUrl(playUrl);
            } else {
                dispatchEvent(17, null);
            }
            playHistory.recordOnDemand(program.getId(), "", playUrl);
        }
    }

    /**
     * Plays the downloaded file without a network check; if the file is absent nothing is queued
     * and no event is sent.
     */
    public final void playDownloaded(ProgramInfo program) throws QtException {
        resetLiveState();
        playMode = MODE_ON_DEMAND;
        synchronized (lock) {
            playbackState = STATE_PLAY;
        }
        String filePath = FileHelper.getDownloadedFilePath(program.getId());
        playHistory.recordOnDemand(program.getId(), "", filePath);
        playLocalFile(filePath);
    }

    public static void deleteProgramCache(OnDemandProgramInfo program) {
        FileHelper.delete(FileHelper.getProgramFilePath(FileHelper.getCacheDir(), program.getId()));
    }

    /**
     * Delete a file at the given file path.
     */
    public static void deleteFile(String filePath) {
        FileHelper.delete(filePath);
    }

    /**
     * Deletes the whole cache directory resolved by FileHelper, not single program files.
     */
    public static void deleteAllCache() {
        Log.i("QTPlayerManager", "Attempting to delete all cache. File path: " + FileHelper.getCacheDir());
        FileHelper.delete(FileHelper.getDirectoryPath(FileHelper.getCacheDir()));
    }

    public static void deleteProgramCacheByRate(OnDemandProgramInfo program, int rate) {
        FileHelper.delete(FileHelper.getProgramFilePathByRate(FileHelper.getCacheDir(),
                program.getId(), rate));
    }

    public static void deleteProgramCacheById(String programId) {
        FileHelper.delete(FileHelper.getProgramFilePath(FileHelper.getCacheDir(), programId));
    }

    public static void cancelDownload(DownloadTask task) {
        DownloadHelper.getInstance().cancelDownload(task);
    }

    public static void cancelDownloadById(String programId) {
        DownloadHelper.getInstance().cancelDownloadById(programId);
    }

    /**
     * Returns true and queues the path as a url only if the file exists.
     */
    private boolean playLocalFile(String filePath) throws QtException {
        boolean success = false;
        File file = new File(filePath);
        if (file.exists()) {
            playUrl(filePath);
            success = true;
        }
        return success;
    }

    /**
     * Rejects an empty url or "NO_PLAY_URL" in any letter case with QtException; otherwise the url
     * is only queued and reaches the core on the feed thread's next pass, up to 150 ms later.
     */
    public final void playUrl(final String url) throws QtException {
        Log.d("QTPlayerManager", "QTPlayerManager.play url: " + url);
        if (TextUtils.isEmpty(url) || url.equalsIgnoreCase("NO_PLAY_URL")) {
            throw new QtException("Audio url missed.");
        }
        synchronized (pendingUrls) {
            pendingUrls.addFirst(url);
        }
    }

    public final void setEventListener(QTPlayerEventListener listener) {
        eventListener = listener;
    }

    public final void setTimeout(int unit, int connect, int bufferReceive) {
        try {
            getCore().setTimeout(unit, connect, bufferReceive);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public final void setLooping(boolean loop) {
        try {
            getCore().setLooping(loop);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Accepted only in playerState 2 or 3, outside live mode, with no seek pending and 0 <=
     * position <= getDuration(); example: duration 300 refuses 301. Returns true even if the
     * binder call fails.
     */
    public final boolean seek(int position) {
        boolean result = false;
        switch (playerState) {
            case 2:
            case 3:
                if (!seeking && !isLiveMode() && position >= 0
                        && position <= getDuration()) {
                    seeking = true;
                    try {
                        getCore().seek(position);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                    result = true;
                }
                break;
        }
        return result;
    }

    /**
     * The pause intent is recorded first; the core is paused only in playerState 2, otherwise only
     * playbackState changes.
     */
    public final void pause() {
        synchronized (lock) {
            playbackState = STATE_PAUSE;
        }
        switch (playerState) {
            case 2:
                try {
                    getCore().pause();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * pause() sets STATE_PAUSE first and STATE_INVALID then overrides it, which makes a later core
     * report 4 pause the core again; event 8 tells the listener playback stopped.
     */
    public final synchronized void stop() {
        resetLiveState();
        pause();
        playMode = MODE_INVALID;
        synchronized (lock) {
            playbackState = STATE_INVALID;
        }
        dispatchEvent(8, null);
    }

    /**
     * Live mode takes the current program's duration, or -1 with no program at the index;
     * otherwise the core's value, staying 0 if the binder call fails.
     */
    public final int getDuration() {
        int duration = 0;
        if (isLive()) {
            if (livePrograms != null && liveProgramIndex < livePrograms.size()) {
                LiveProgramInfo program = (LiveProgramInfo)livePrograms.get(liveProgramIndex);
                duration = (int) program.getDuration();
            } else {
                duration = -1;
            }
        } else {
            try {
                duration = getCore().getDuration();
            } catch (RemoteException e) {
            }
        }
        return duration;
    }

    /**
     * Live position is the seconds from today's program start to now, and the start string must
     * have three "H:M:S" parts or the exception leaves -1; example: start "14:00:00" at 14:30:15
     * gives 1815.
     */
    public final int getCurrentPosition() {
        int position = -1;
        if (isLive()) {
            if (livePrograms != null && liveProgramIndex < livePrograms.size()) {
                try {
                    LiveProgramInfo program = (LiveProgramInfo)livePrograms.get(liveProgramIndex);
                    String startTime = program.getStartTime();
                    program.getEndTime();

                    Calendar now = Calendar.getInstance();
                    now.setTime(new Date());

                    String[] splits = startTime.split(":");
                    int hour = Integer.parseInt(splits[0]);
                    int min = Integer.parseInt(splits[1]);
                    int sec = Integer.parseInt(splits[2]);

                    Calendar start = Calendar.getInstance();
                    start.set(Calendar.HOUR_OF_DAY, hour);
                    start.set(Calendar.MINUTE, min);
                    start.set(Calendar.SECOND, sec);
                    long startMillis = start.getTimeInMillis();

                    long nowMillis = now.getTimeInMillis();
                    position = (int) ((nowMillis - startMillis) / 1000);
                } catch (Exception e) {
                    Log.d("QTPlayerManager", "get live position exception: " + e.getMessage());
                }
            }
        } else {
            try {
                position = getCore().getCurrentPosition();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return position;
    }

    /**
     * In live mode with a channel the program list is re-matched first; if that switched the
     * stream, the new url is loading and the core is not started here, otherwise it starts only in
     * playerState 3.
     */
    public final void play() {
        synchronized (lock) {
            playbackState = STATE_PLAY;
        }
        if (playMode != MODE_LIVE || liveChannel == null || !updateLivePrograms(livePrograms)) {
            switch (playerState) {
                case 3:
                    try {
                        getCore().play();
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    }

    public final boolean isLive() {
        return playMode == MODE_LIVE;
    }

    public final boolean isPlaying() {
        boolean result;
        synchronized (lock) {
            result = playbackState == STATE_PLAY ? true : false;
        }
        return result;
    }

    /**
     * False before init and after core report 0, which set playerState 0 and 5.
     */
    public final boolean isActive() {
        return playerState != 0 && playerState != 5;
    }

    /**
     * Event 0 resumes playback if it was wanted, event 1 pauses but restores STATE_PLAY so a later
     * event 0 resumes, event 2 plays when info is non-null; each resume or pause needs
     * detectNetworkChange, and events 18, 17 or 19 are sent regardless.
     */
    @Override
    public void onNetworkEvent(int what, Object info) {
        Log.d("QTPlayerManager", "QTPlayerManager.onNetworkEvent event: " + what + ", networkType: " + info +
                "detectNetworkChange:" + QTPlayerAgent.detectNetworkChange);
        if (what == 0) {
            if (playbackState == STATE_PLAY && QTPlayerAgent.detectNetworkChange) {
                play();
            }
            dispatchEvent(18, info);
        } else if (what == 1) {
            if (QTPlayerAgent.detectNetworkChange) {
                if (isPlaying()) {
                    pause();
                    synchronized (lock) {
                        playbackState = STATE_PLAY;
                    }
                }
            }
            dispatchEvent(17, info);
        } else if (what == 2) {
            if (QTPlayerAgent.detectNetworkChange) {
                if (info != null) {
                    play();
                }
            }
            dispatchEvent(19, info);
        }
    }

    /**
     * GET_ACCESS success sends event 1; live program responses are used only while live with a
     * channel: "today" replaces the list through updateLivePrograms and "tomorrow" is appended so
     * LiveProgramEnd can carry on past the day's last program; cast errors are swallowed.
     */
    @Override
    public void onQTCallback(QTResponse response) {
        Log.d("QTPlayerManager", "QTPlayerManager.onQTCallback");
        QTRequest request = response.getRequest();
        if (request.getRequestType() == QTRequest.RequestType.GET_ACCESS) {
            if (response.getResultCode() == QTResponse.ResultCode.SUCCESS) {
                Log.d("QTPlayerManager", "QTPlayerManager.onQTCallback get access success");
                dispatchEvent(1, null);
            }
        } else if (request.getRequestType() == QTRequest.RequestType.GET_LIVE_PROGRAMS && playMode == MODE_LIVE && liveChannel != null) {
            if (response.getResultCode() == QTResponse.ResultCode.SUCCESS && response.getRequest() != null) {
                if ("today".equalsIgnoreCase(response.getRequest().getRequestId())) {
                    try {
                        ArrayList programs = (ArrayList)response.getResult();
                        updateLivePrograms(programs);
                    } catch ( Exception e) {
                    }
                } else if ("tomorrow".equalsIgnoreCase(response.getRequest().getRequestId())) {
                    try {
                        ArrayList programs = (ArrayList)response.getResult();
                        if (livePrograms != null) {
                            livePrograms.addAll(programs);
                        }
                    } catch ( Exception e) {
                    }
                }
            }
        } else {
            Log.d("QTPlayerManager", "other request ignored");
        }
    }

    /**
     * Download states 1 to 4 become events 35, 34, 33 and 36; other states and a null response
     * send nothing.
     */
    @Override
    public void onDownload(DownloadResponse response) {
        if (response != null) {
            switch (response.getDownloadState()) {
                case 1:
                    dispatchEvent(35, response);
                    break;
                case 2:
                    dispatchEvent(34, response);
                    break;
                case 3:
                    dispatchEvent(33, response);
                    break;
                case 4:
                    dispatchEvent(36, response);
                    break;
                default:
                    break;
            }
        }
    }
}
