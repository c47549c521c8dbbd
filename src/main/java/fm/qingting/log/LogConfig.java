/*
 * Constants for a logging component: an HTTP endpoint, a database name, a per-send item cap, two
 * poll intervals in milliseconds, and two log type labels.
 */
package fm.qingting.log;

public class LogConfig {
	
	public final static String LogApiUrl  = "http://logger.radio.example/logger.php";
	
	public final static String DatabaseName = "qtsdklogDB";
	
	public final static int MaxItemNumToSendPerTime = 20;
	
	public final static long NormalPollInterval = 3 * 60 * 1000;	// 3 minutes
	public final static long LongerPollInterval = 10 * 60 * 1000; // 10 minutes;
	
	public final static String TypeLogNetworkError = "LogNetworkError";
	public final static String TypeRemoveLogFail   = "RemoveLogFail";
	
}
