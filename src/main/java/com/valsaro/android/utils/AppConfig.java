/*
 * Holds a process-wide package name, defaulting to "sampleapp", that AppInfoUtils reports in
 * request parameters; initApp passes the application context to AndroidUtils and then the given
 * context to AppContext.init.
 */
package com.valsaro.android.utils;

import android.content.Context;

public class AppConfig {

	private static String packageName = "sampleapp";

	public static void setPackageName(String pName) {

		packageName = pName;
	}

	public static String getPackageName() {

		return packageName;
	}

	public static void initApp(Context context) {
		AndroidUtils.setAppContext(context.getApplicationContext());
		AppContext.init(context);
	}

}
