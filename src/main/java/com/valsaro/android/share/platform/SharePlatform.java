package com.valsaro.android.share.platform;

import android.app.Activity;
import android.content.Context;

import com.valsaro.android.share.ShareParams;

/**
 * A share target (WeChat session, WeChat timeline, SMS ...).
 */
public interface SharePlatform {

    void share(Context context, ShareParams params);

    void login(Activity activity);
}
