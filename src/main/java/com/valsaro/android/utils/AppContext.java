/*
 * Holds one application-wide Context: init stores it only on the first call and ignores later
 * ones, and get throws IllegalStateException until init has run.
 */
package com.valsaro.android.utils;

import android.content.Context;

public class AppContext {
  private static AppContext instance;

  public static void init(Context context) {
    if (instance == null) {
      instance = new AppContext(context);
    }
  }

  public static AppContext get() {
    if (instance == null) {
      throw new IllegalStateException("Android context was not initialized.");
    }
    return instance;
  }

  private final Context context;

  private AppContext(Context context) {
    this.context = context;
  }

  public Context getContext() {
    return context;
  }
}
