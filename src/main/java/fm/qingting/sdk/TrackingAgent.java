/*
 * Eagerly created singleton exposing tracking, activity-lifecycle and error hooks whose bodies do
 * nothing; the only state kept is the debug flag, which its setter stores and its getter reads
 * back.
 */
package fm.qingting.sdk;

import android.app.Activity;
import android.content.Context;

public class TrackingAgent {

	/**
	 * Built when the class loads, so getInstance needs no null check or locking.
	 */
	private static TrackingAgent instance = new TrackingAgent();
	private boolean enableDebug;

	private TrackingAgent() {
	}

	public static TrackingAgent getInstance() {
		return instance;
	}

	public enum TrackingProvider {
		/**
		 * toString returns the label passed here, which matches each constant's name.
		 */
		TC("TC"), BOTH("BOTH");

		private String label;

		private TrackingProvider(String label) {
			this.label = label;
		}

		@Override
		public final String toString() {
			return label;
		}
	}

	public void init(Context context) {
	}

	public void setTrackingProvider(TrackingProvider provider) {
	}

	public void sendStatisticsMessageOnceADay(String text) {
	}

	public void sendStatisticsMessageOnceADay(String text, String attr) {
	}

	public void sendStatistcsMessage(String text) {
	}

	public void sendStatistcsMessage(String text, Long startTime) {
	}

	public void sendStatistcsMessage(String text, String attr) {
	}

	public void sendStatistcsMessage(String text, String attr, Long minute) {
	}

	public void setEnableDebug(boolean enableDebug) {
		this.enableDebug = enableDebug;
	}

	public boolean isEnableDebug() {
		return enableDebug;
	}

	/**
	 * Returns false for any title, null included.
	 */
	public boolean isSameDay(String title) {
		return false;
	}

	public void setCatchUncaughtExceptions(boolean enableCatch) {
	}

	public void onActivityResume(Activity activity) {

	}

	public void onActivityPause(Activity activity) {

	}

	public void onError(Throwable t) {

	}

}
