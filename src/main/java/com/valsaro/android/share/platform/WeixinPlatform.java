/*
 * Every call builds a new IWXAPI registered with ShareConfig's app id. share checks that WeChat is
 * installed, then turns the params into an image message or a webpage message. It adds the bitmap
 * as a thumbnail when there is one and sends the message to the session or timeline scene; login
 * sends an auth request instead. Problems found before the request is handed over are posted
 * through ShareUtil.postShareEvent, with type 2 for a session or 3 for the timeline.
 */
package com.valsaro.android.share.platform;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.valsaro.android.share.ShareConfig;
import com.valsaro.android.share.ShareParams;
import com.valsaro.android.share.util.ShareUtil;

import java.io.File;

/**
 * Shares to WeChat (a chat session or the timeline) and starts the WeChat sign-in, through the WeChat SDK. The
 * answer comes back from WeChat to the app's WXEntryActivity.
 */
public class WeixinPlatform implements SharePlatform {
    private final boolean timeline;

    public WeixinPlatform(boolean timeline) {
        this.timeline = timeline;
    }

    /**
     * Uses the application context, so the API object holds no activity.
     */
    private static IWXAPI createApi(Context context) {
        IWXAPI api = WXAPIFactory.createWXAPI(context.getApplicationContext(), ShareConfig.getWeixinAppId(), false);
        api.registerApp(ShareConfig.getWeixinAppId());
        return api;
    }

    public static boolean isWeixinInstalled(Context context) {
        return createApi(context).isWXAppInstalled();
    }

    @Override
    public void share(Context context, ShareParams params) {
        int type = timeline ? 3 : 2;
        IWXAPI api = createApi(context);
        if (!api.isWXAppInstalled()) {
            ShareUtil.showToast(context, "您还没有安装微信");
            ShareUtil.postShareEvent(type, params, "您还没有安装微信");
            return;
        }
        WXMediaMessage message;
        // Only local paths count here; unlike in QQPlatform, imageUrl is no fallback.
        String imagePath = firstNonEmpty(params.imagePath, params.localFilePath);
        if (params.imageOnly || params.imageShare || params.isImageShare || params.shareImage
                || params.shareLocalImage || params.localImage) {
            WXImageObject image;
            // An existing local file wins over the bitmap; with neither, the share ends with an
            // event.
            if (!TextUtils.isEmpty(imagePath) && new File(imagePath).exists()) {
                image = new WXImageObject();
                image.setImagePath(imagePath);
            } else if (params.bitmap != null) {
                image = new WXImageObject(params.bitmap);
            } else {
                ShareUtil.postShareEvent(type, params, "没有可分享的图片");
                return;
            }
            message = new WXMediaMessage(image);
        } else {
            WXWebpageObject webpage = new WXWebpageObject();
            // The link falls back to url and then targetUrl; the title has no fallback.
            webpage.webpageUrl = firstNonEmpty(params.link, params.url, params.targetUrl);
            message = new WXMediaMessage(webpage);
            message.title = params.title;
            message.description = firstNonEmpty(params.desc, params.content);
        }
        // Runs for both kinds, so an image share also gets its bitmap as the thumbnail.
        if (params.bitmap != null) {
            message.thumbData = ShareUtil.compressToLimit(params.bitmap);
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = message;
        req.scene = timeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        // False only means the SDK did not hand the request over; the real outcome reaches
        // WXEntryActivity later.
        if (!api.sendReq(req)) {
            ShareUtil.postShareEvent(type, params, "分享失败");
        }
    }

    /**
     * For example, ("", null, "x") gives "x", and all-empty input gives null.
     */
    static String firstNonEmpty(String... values) {
        for (String value : values) {
            if (!TextUtils.isEmpty(value)) {
                return value;
            }
        }
        return null;
    }

    @Override
    public void login(Activity activity) {
        IWXAPI api = createApi(activity);
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = String.valueOf(System.currentTimeMillis());
        if (!api.sendReq(req)) {
            // Reported as type 2 with null params, because a sign-in has no share content.
            ShareUtil.postShareEvent(2, null, "微信登录失败");
        }
    }
}
