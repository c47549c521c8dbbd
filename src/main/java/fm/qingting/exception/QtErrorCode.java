/*
 * Numeric error codes carried by QtException and returned by its getErrorCode. Codes 1 to 6 are
 * plain small numbers. The hexadecimal codes group by their upper 16 bits, for example 0x0003 for
 * player errors.
 */
package fm.qingting.exception;

public class QtErrorCode {

	public final static int NETWORK_DISCONNECTED = 1;

	public final static int CANNOT_LOAD_TARGET_VERSION_API = 2;

	public final static int CANNOT_UNZIP_DBFILE = 3;

	public final static int FILE_NOT_FOUND = 4;
	
	public final static int COPY_FILE_ERROR=5;
    
	public final static int UPDATE_CONFIGURATION_ERROR=6;
	
	/**
	 * 0x00010001 is 65537, so these hex codes never collide with codes 1 to 6.
	 */
	public final static int GET_API_ERROR = 0x00010001;//抓取API出错
	public final static int PARSE_API_ERROR = 0x00020001;//解析API出错
	
	public final static int API_NOT_INITIALIZED = 0x00000010; // the api is not init
	public final static int API_CLIENT_SECRET_EMPTY = 0x00000011; // the clientsecret is not be set
	
	/**
	 * QTPlayerAgent.init throws this when it has already set its player. playLiveRadio,
	 * playProgram and replayRadio throw PLAYER_NOT_INITIALIZED whenever isReady is false.
	 */
	public final static int PLAYER_INIT_ALREADY_CALLED = 0x00030001; // init方法已被调用过
	public final static int PLAYER_INIT_FAILED = 0x00030002; // 播放器初始化失败
	public final static int PLAYER_NOT_INITIALIZED = 0x00030003; // 播放器未初始化
	public final static int PLAY_CONFIG_IS_NULL = 0x00030004; // 播放配置对象为null
	public final static int PLAY_URL_IS_EMPTY = 0x00030005; // 播放url为空
}
