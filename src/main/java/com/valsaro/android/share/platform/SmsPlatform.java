package com.valsaro.android.share.platform;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.valsaro.android.share.ShareParams;

/**
 * Shares by text message: opens the messaging app's composer with the share's content as the text. SMS has no
 * sign-in.
 */
public class SmsPlatform implements SharePlatform {

    @Override
    public void share(Context context, ShareParams params) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
        intent.putExtra("sms_body", params.content);
        context.startActivity(intent);
    }

    @Override
    public void login(Activity activity) {
    }
}
