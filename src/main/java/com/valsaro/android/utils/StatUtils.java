/*
 * Forwards custom statistics events to StatService with the application context from AndroidUtils.
 * Any exception is printed, so reporting never throws to the caller.
 */
package com.valsaro.android.utils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.tencent.stat.StatService;

import java.util.Map;
import java.util.Properties;

public class StatUtils {
	// === CustomEvent ==================================================================

	/**
	 * @param eventId
	 *            统计事件ID
	 * */
	public static final void trackEvent(String eventId) {
		try {
			// An exception from StatService is printed, and the event is lost.
			StatService.trackCustomEvent(AndroidUtils.getAppContext(), eventId);
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}
	}

	/**
	 * @param eventId
	 *            统计事件ID
	 * @param label
	 *            事件的label
	 * */
	public static final void trackEventWithLabel(String eventId, String label) {
		try {
			// Sends the event ID together with a single label value.
			StatService.trackCustomEvent(AndroidUtils.getAppContext(), eventId,
					label);
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}
	}

	/**
	 * @param eventId
	 *            统计事件ID
	 * @param map
	 *            事件属性，为空时不带属性
	 */
	public static final void trackEventWithProps(String eventId,
			Map<String, String> map) {
		try {
			// A null or empty map leaves prop null, so the event is sent without properties.
			Properties prop = null;
			if (!CollectionUtils.isEmpty(map)) {
				prop = new Properties();
				for (Map.Entry<String, String> entry : map.entrySet()) {
					// Properties is a Hashtable, so a null key or value throws
					// NullPointerException here. The catch below then prints it, and the event is
					// not sent.
					prop.setProperty(entry.getKey(), entry.getValue());
				}
			}
			StatService.trackCustomKVEvent(AndroidUtils.getAppContext(),
					eventId, prop);
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}
	}
}
