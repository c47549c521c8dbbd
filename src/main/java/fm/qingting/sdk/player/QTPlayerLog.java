/*
 * Builds formatted player event records (init, play program, play radio, replay radio) and sends
 * them to the shared Logger under the QTPlayerManager tag, but only once setEnabled(true) has been
 * called. Each record joins a LogFormatter prefix, appId, QTPlayerManager.versionName, an event
 * name and three fields. One instance, from a holder class, is shared by all callers, so they all
 * see the same enabled flag.
 */
package fm.qingting.sdk.player;

import fm.qingting.log.LogFormatter;
import fm.qingting.log.Logger;

public final class QTPlayerLog {
	private static String appId = "";
	/**
	 * Starts off, so no record is logged until setEnabled(true).
	 */
	private boolean enabled = false;

	private QTPlayerLog() {
	}

	private static String buildLog(String paramString1, String paramString2,
			String paramString3, String paramString4, String paramString5) {
		return LogFormatter.getInstance().format(paramString1, appId,
				QTPlayerManager.versionName, paramString2, paramString3,
				paramString4, paramString5);
	}

	public static QTPlayerLog getInstance() {
		return SingletonContainer.instance;
	}

	public final void logInit() {
		String str = buildLog(LogFormatter.getInstance().buildPrefix(null, null, null), "init", "",
				"", "");
		if (this.enabled) {
			Logger.getInstance();
			Logger.log("QTPlayerManager", str);
		}
	}

	public final void logPlayProgram(String paramString1, String paramString2,
			String paramString3) {
		// The record is built before the enabled check. The last two arguments are swapped:
		// paramString3 is placed before paramString2.
		String str = buildLog(LogFormatter.getInstance().buildPrefix(null, null, null),
				"playProgram", paramString1, paramString3, paramString2);
		if (this.enabled) {
			Logger.getInstance();
			Logger.log("QTPlayerManager", str);
		}
	}

	public final void logPlayRadio(String paramString1, String paramString2,
			String paramString3) {
		String str = buildLog(LogFormatter.getInstance().buildPrefix(null, null, null),
				"playRadio", paramString1, paramString3, paramString2);
		if (this.enabled) {
			Logger.getInstance();
			Logger.log("QTPlayerManager", str);
		}
	}

	public final void logReplayRadio(String paramString1, String paramString2,
			String paramString3) {
		String str = buildLog(LogFormatter.getInstance().buildPrefix(null, null, null),
				"replayRadio", paramString1, paramString3, paramString2);
		if (this.enabled) {
			Logger.getInstance();
			Logger.log("QTPlayerManager", str);
		}
	}

	public final void setEnabled(boolean paramBoolean) {
		this.enabled = paramBoolean;
	}

	static class SingletonContainer {
		/**
		 * Created when SingletonContainer is first loaded, on the first getInstance call; class
		 * initialization makes this creation happen only once across threads.
		 */
		private static QTPlayerLog instance = new QTPlayerLog();

		private SingletonContainer() {
		}
	}
}
