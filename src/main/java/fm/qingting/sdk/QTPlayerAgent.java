package fm.qingting.sdk;

import android.content.Context;
import android.os.Looper;

import fm.qingting.DebugSwitch;
import fm.qingting.PlayerCore;
import fm.qingting.exception.QtErrorCode;
import fm.qingting.exception.QtException;
import fm.qingting.sdk.model.v6.LiveChannelInfo;
import fm.qingting.sdk.model.v6.LiveProgramInfo;
import fm.qingting.sdk.model.v6.ProgramInfo;
import fm.qingting.sdk.player.QTPlayerEvent;

/**
 * QT SDK Player Interface.
 * 
 * 
 */
public class QTPlayerAgent implements QTPlayerEvent.OnQTPlayerEventListener {
	/**
	 * Playback call back when something interesting happens. Register this into {@link fm.qingting.sdk.QTPlayerAgent#setOnPlayEventListener(fm.qingting.sdk.QTPlayerAgent.OnPlayEventListener)} to
	 * enable this callback function.
	 * 
	 * 
	 */
	public interface OnPlayEventListener {

		/**
		 * Type of events. Stream state change event.
		 */
		public final static int TYPE_STREAM_STATE = 1;

		/**
		 * Type of events. Play state change event.
		 */
		public final static int TYPE_PLAY_STATE = 0;

		/**
		 * Type of events. Play progress change event.
		 */
		public final static int TYPE_PLAY_PROGRESS_CHANGE = 3;

		/**
		 * Type of stream state. An error occurred.
		 */
		int STREAM_STATE_ERROR = TYPE_STREAM_STATE - 1;
		/**
		 * Type of stream state. Player has not started yet.
		 */
		int STREAM_STATE_IDLE = STREAM_STATE_ERROR + 1;
		/**
		 * Type of stream state. Begin to prepare player.
		 */
		int STREAM_STATE_PREPARING = STREAM_STATE_IDLE + 1;
		/**
		 * Type of stream state. Player is ready for playback.
		 */
		int STREAM_STATE_PREPARED = STREAM_STATE_PREPARING + 1;
		/**
		 * Type of stream state. Player starts playback.
		 */
		int STREAM_STATE_STARTED = STREAM_STATE_PREPARED + 1;
		/**
		 * Type of stream state. Player paused.
		 */
		int STREAM_STATE_PAUSED = STREAM_STATE_STARTED + 1;
		/**
		 * Type of stream state. Stream is finished normally.
		 */
		int STREAM_STATE_COMPLETED = STREAM_STATE_PAUSED + 1;
		/**
		 * Type of stream state. Stream is finished, for normal or unexpected reason.
		 */
		int STREAM_STATE_END = STREAM_STATE_COMPLETED + 1;
		/**
		 * Type of stream state. Waiting for data.
		 */
		int STREAM_STATE_WAITING_NETWORK = STREAM_STATE_END + 1;


		/**
		 * Play states run from 0 to 4. onQTPlayerEvent maps them to STATUS_PLAY through
		 * STATUS_ERROR, which run from 1 to 5, so the two sets must not be mixed.
		 */
		int PLAY_STATE_PLAY = 0;
		int PLAY_STATE_PAUSE = PLAY_STATE_PLAY + 1;
		int PLAY_STATE_STOP = PLAY_STATE_PAUSE + 1;
		int PLAY_STATE_END = PLAY_STATE_STOP + 1;
		int PLAY_STATE_ERROR = PLAY_STATE_END + 1;

		/**
		 * Setup event callback. The play event is just updating state, developer can not interact with player directly.
		 * 
		 * @param type may be:<br/>
		 * {@link fm.qingting.sdk.QTPlayerAgent.OnPlayEventListener#TYPE_STREAM_STATE}<br/>
		 * {@link fm.qingting.sdk.QTPlayerAgent.OnPlayEventListener#TYPE_PLAY_STATE}<br/>
		 * {@link fm.qingting.sdk.QTPlayerAgent.OnPlayEventListener#TYPE_PLAY_PROGRESS_CHANGE}<br/>
		 * indicates what type this event belongs to.
		 * @param payload different meaning according to different type:<br/>
		 * type == {@link fm.qingting.sdk.QTPlayerAgent.OnPlayEventListener#TYPE_STREAM_STATE}, payload == streaming state value<br/>
		 * type == {@link fm.qingting.sdk.QTPlayerAgent.OnPlayEventListener#TYPE_PLAY_STATE}, payload == player state value<br/>
		 * type == {@link fm.qingting.sdk.QTPlayerAgent.OnPlayEventListener#TYPE_PLAY_PROGRESS_CHANGE}, payload == progress value
		 */
		void onPlayEvent(final int type, final int payload);
	}

	
	/**
	 * a {@link fm.qingting.sdk.QTPlayerAgent.OnPlayEventListener} object that will be invoked whenever the play event occurred.
	 */
	private OnPlayEventListener playEventListener;
	
	/**
	 * Receives only TYPE_PLAY_PROGRESS_CHANGE payloads, and only while no OnPlayEventListener is
	 * registered.
	 */
	public interface OnPlayProgressChangeListener {
		void onPlayProgressChanged(int prog);
	}
	private OnPlayProgressChangeListener progressListener;
	
	/**
	 * Playback call back when something interesting happens. Register this into {@link #setPlayStatusListener(fm.qingting.sdk.QTPlayerAgent.OnPlayStateChangeListener)} to
	 * enable this callback.
	 * 
	 * 
	 */
	public interface OnPlayStateChangeListener {
		
		/**
		 * Setup state callback.
		 * 
		 * @param state
		 *            may be:<br/>
		 *            STATUS_PLAY<br/>
		 *            STATUS_PAUSE<br/>
		 *            STATUS_STOP<br/>
		 *            STATUS_END<br/>
		 *            STATUS_ERROR<br/>
		 */
		void onPlayStateChange(final int state);
	}
	
	
	
	/**
	 * a {@link fm.qingting.sdk.QTPlayerAgent.OnPlayStateChangeListener} object that will be invoked whenever the play state changes.
	 */
	private OnPlayStateChangeListener playStateListener;
	
	
	
	/** the play state of the player: playing. */
	public static final int STATUS_PLAY = 1;
	/** pause the play. */
	public static final int STATUS_PAUSE = 2;
	/** stop playing. */
	public static final int STATUS_STOP = 3;
	/** the program is completely played. */
	public static final int STATUS_END = 4;
	/** an error occurred. */
	public static final int STATUS_ERROR = 5;	

	private QTPlayerAgent() {
		// prevent instantiation
	}

	/**
	 * Eager singleton. player stays null until init runs and again after releaseInternalPlayer.
	 */
	private static QTPlayerAgent instance = new QTPlayerAgent();

	private PlayerCore player;
	


	public static QTPlayerAgent getInstance() {
		return instance;
	}

	public void dontManageAudioFocus() {
		
		if(isReady()){
			player.dontManageAudioFocus();
			
		}
		
		
		
	}

	
	/**
	 * Returns 0 before init instead of throwing, so 0 can mean either no duration or not ready.
	 */
	public int getDuration(){
		
		if(isReady())
			return player.getDuration();
		else 
			return 0;
	}
	
	public int getPosition(){
		
		if(isReady())
			return player.getPosition();
		else
			return 0;
		
	}

	public String getVersion() {
		
		return "2.1.2";
	}

	public void init(Context ctx) throws QtException {
		init(ctx, null);
	}

	/**
	 * A second init throws PLAYER_INIT_ALREADY_CALLED until releaseInternalPlayer clears player.
	 * The call must come from the main thread.
	 */
	public void init(Context ctx, QTCallback callback) throws QtException {
		if (player != null) {
			throw new QtException(
					QtErrorCode.PLAYER_INIT_ALREADY_CALLED, "\u5df2\u8c03\u7528\u8fc7\u521d\u59cb\u5316");
		}

		// Compares the current thread against the main looper's thread. Any other thread gets a
		// RuntimeException before PlayerCore is touched.
		Thread current = Thread.currentThread();
		Looper looper = Looper.getMainLooper();
		Thread mainThread = looper.getThread();
		if (current != mainThread) {
			throw new RuntimeException("init should be called within the Ui Thread");
		}

		// PlayerCore receives only the application context, never the caller's context.
		Context appctx = ctx.getApplicationContext();
		player = PlayerCore.getInstance();
		player.init(appctx, callback);
		// Registered after init, so from here every core event is routed through onQTPlayerEvent.
		player.setEventListener(this);
	}
	
	

	public boolean isLive() {
		if (isReady()) {
			return player.isLive();
		}
		return false;
	}

	public boolean isPlaying() {
		if (isReady()) {
			return player.isPlaying();
		}
		return false;
	}
	/**
	 * Check whether the SDK is initialized or not.
	 * 
	 * @return TRUE if initialized, FALSE otherwise.
	 */
	public boolean isReady() {
		
		// Ready requires both init and PlayerCore's own readiness. Most methods below silently do
		// nothing when not ready.
		return player != null && player.isReady();
		
	}

	

	@Override
	public void onQTPlayerEvent(QTPlayerEvent event) {
		// log play state and stream state events only
		if(event.getWhat() < 2){
			DebugSwitch.logDebug(this, "onQTPlayerEvent "+
					event.getWhat() + " " + event.getArg());
		}

		// The general listener takes precedence. While it is set, the state and progress listeners
		// receive nothing.
		if(playEventListener != null){
			playEventListener.onPlayEvent(event.getWhat(), event.getArg());
			return;
		}

		if(playStateListener!=null){
			if (event.getWhat() == OnPlayEventListener.TYPE_PLAY_STATE) {
				// Arguments outside 0 to 4 match no case and are dropped.
				switch(event.getArg()){
					case OnPlayEventListener.PLAY_STATE_PLAY:
						playStateListener.onPlayStateChange(STATUS_PLAY);
						break;
					case OnPlayEventListener.PLAY_STATE_PAUSE:
						playStateListener.onPlayStateChange(STATUS_PAUSE);
						break;
					case OnPlayEventListener.PLAY_STATE_STOP:
						playStateListener.onPlayStateChange(STATUS_STOP);
						break;
					case OnPlayEventListener.PLAY_STATE_END:
						playStateListener.onPlayStateChange(STATUS_END);
						break;
					case OnPlayEventListener.PLAY_STATE_ERROR:
						playStateListener.onPlayStateChange(STATUS_ERROR);
						break;
				}
			}
		}
		if(progressListener!=null){
			if (event.getWhat() == OnPlayEventListener.TYPE_PLAY_PROGRESS_CHANGE) {
				progressListener.onPlayProgressChanged(event.getArg());
			}
		}
	}

	
	public void pause() {
		if (isReady()) {
			player.pause();
		}
	}

	public void play() {
		if (isReady()) {
			player.play();
		}
	}

	public void playLiveRadio(LiveChannelInfo channelInfo, int bitrate) throws QtException{
		
		playLiveRadio(channelInfo, Bitrate.MEDIUM);
		
	}
	
	/**
	 * play a live audio type channel.
	 * 
	 * @param channelInfo 频道的基本信息
	 * @param bitrate 码率
	 * @throws QtException 
	 * @throws {@link fm.qingting.exception.QtErrorCode#PLAYER_NOT_INITIALIZED}
	 * 
	 */
	public void playLiveRadio(LiveChannelInfo channelInfo, Bitrate bitrate)
			throws QtException {

		// Unlike pause, play and stop, the play and replay methods throw PLAYER_NOT_INITIALIZED
		// instead of silently returning.
		if (!isReady()) {
			throw new QtException(QtErrorCode.PLAYER_NOT_INITIALIZED, "\u64ad\u653e\u5668\u672a\u521d\u59cb\u5316");
		}

		player.playLiveRadio(channelInfo, bitrate);
	}

	
	public void playProgram(ProgramInfo prog, int bitrate) throws QtException {
		
		playProgram(prog, Bitrate.MEDIUM);
	}
	
	public void playProgram(ProgramInfo prog, int bitrate, boolean continuePlay) throws QtException{
		
		playProgram(prog, bitrate);
		
	}
	
	public void playProgram(ProgramInfo prog, Bitrate bitrate) throws QtException {

		if (!isReady()) {
			throw new QtException(QtErrorCode.PLAYER_NOT_INITIALIZED, "\u64ad\u653e\u5668\u672a\u521d\u59cb\u5316");
		}

		player.playProgram(prog, bitrate);

	}

	/**
	 * play a URL audio.
	 * 
	 * @param url URL
	 * 
	 */
	public void playUrl(String url) {

		// Failures here are not thrown. Not being ready is only logged, and a QtException from the
		// core is printed and swallowed.
		try{
			if (isReady()) {
				player.playUrl(url);
			} else {
				DebugSwitch.logError(this, "\u64ad\u653e\u5668\u672a\u521d\u59cb\u5316");
			}
		} catch ( QtException q){
			q.printStackTrace();
		}

	}

	public void releaseInternalPlayer() {
		if (isReady()) {
			player.release();
		}
		// player is cleared even when it was not ready, which lets init be called again
		// afterwards.
		player = null;
	}

	/**
	 * 
	 * @param channelInfo a
	 * 	{@link fm.qingting.sdk.model.v6.LiveChannelInfo} object which contains the basic information of the channel.
	 * @param programInfo a
	 * 	{@link fm.qingting.sdk.model.v6.LiveProgramInfo} object which contains the basic information of the live program.
	 * @param showTime time of the replay program.
	 * @param hourStart
	 * 	Start hour for the replay program.
	 * @param hourEnd
	 *            End hour for the replay program.
	 * 
	 */
	public void replayRadio(LiveChannelInfo channelInfo,
			final LiveProgramInfo programInfo, int showTime, int hourStart,
			int hourEnd, int bitrate) throws QtException{
		replayRadio(channelInfo, programInfo, showTime, hourStart, hourEnd,
				Bitrate.MEDIUM);
	}
	
	public void replayRadio(LiveChannelInfo channelInfo,
			final LiveProgramInfo programInfo, int showTime, int hourStart,
			int hourEnd, Bitrate bitrate) throws QtException {
		if (!isReady()) {
			throw new QtException(QtErrorCode.PLAYER_NOT_INITIALIZED, "\u64ad\u653e\u5668\u672a\u521d\u59cb\u5316");
		}
		player.replayRadio(channelInfo,programInfo, showTime, hourStart, hourEnd, bitrate);
	}


	public boolean seek(int position) {
		if(isReady()){
			return player.seek(position);
		}
		return false;
	}

	public void setDetectNetworkChange(boolean detectNetworkChange) {
		// Not supported
		
	}

	public void setLooping(boolean looping) {
		if (isReady()) {
			player.setLooping(looping);
		}
	}

	/**
	 * Passing null re-enables dispatch to the state and progress listeners.
	 */
	public void setOnPlayEventListener(OnPlayEventListener listener) {
		this.playEventListener = listener;
	}
	
	public void setOnPlayProgressChangeListener(OnPlayProgressChangeListener listener)
	{
		this.progressListener = listener;
	}
	
	/**
	 * Register player status change call back.
	 * 
	 * @param listener
	 * 	{@link fm.qingting.sdk.QTPlayerAgent.OnPlayStateChangeListener}.
	 */
	public void setPlayStatusListener(OnPlayStateChangeListener listener) {
		this.playStateListener = listener;
	}

	public void setTimeout(int connectTimeout, int readTimeout, int writeTimeout) {
		// Converts seconds to milliseconds, for example 15 becomes 15000. Values above 2147483
		// overflow int.
		setTimeoutInMillis(connectTimeout * 1000, readTimeout * 1000, writeTimeout * 1000);
	}

	public void setTimeoutInMillis(int connectTimeoutInMillis,
			int readTimeoutInMillis, int writeTimeoutInMillis) {
		// Has no effect before init, and the values are not stored for later.
		if(isReady()){
			player.setTimeout(connectTimeoutInMillis, readTimeoutInMillis, writeTimeoutInMillis);
		}
	}

	public void stop() {
		if (isReady()) {
			player.stop();
		}
	}

}
