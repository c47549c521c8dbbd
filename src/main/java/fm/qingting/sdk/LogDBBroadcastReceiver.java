/*
 * Receives broadcasts that carry a log line and its type, and passes each non-empty line to the
 * shared Logger.
 */
package fm.qingting.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import fm.qingting.log.Logger;

public class LogDBBroadcastReceiver extends BroadcastReceiver {
	private Logger logger = Logger.getInstance();

	@Override
	public void onReceive(Context paramContext, Intent paramIntent) {
		String str1 = paramIntent.getStringExtra("log");
		String str2 = paramIntent.getStringExtra("logtype");
		if (paramIntent.getAction().equals("fm.qingting.sdk.logdb")) {
			// A missing or empty log extra is dropped, so Logger never gets an empty line; logtype
			// may still be null.
			if ((str1 == null) || (str1.length() <= 0))
				return;
			Logger localLogger = this.logger;
			Logger.log(str2, str1);
			return;
		}
	}
}
