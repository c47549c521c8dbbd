/*
 * Keeps one process-wide Context; getContext returns its application context, so setContext must
 * be called first.
 */
package com.valsaro.dns.dnscache;

import android.content.Context;

public class AppContextHolder {
	
	private static Context  appContext;
	
	public static void setContext(Context _appContext){
		
		appContext = _appContext;

	}
	
	public static Context getContext(){
		
		return appContext.getApplicationContext();

	}

}
