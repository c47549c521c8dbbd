/*
 * Shares content through a platform picked by an integer type, and sends local emoji files to
 * WeChat. share moves the call onto the UI thread, then doShare normalizes the ShareParams it is
 * given and mutates it in place. The aliased fields are merged, and the image URL is trimmed
 * between its first and last '!'. In image-only mode it gets a bitmap or local file before calling
 * the platform. In link mode it fills in defaults, rejects links outside two domains, and
 * dispatches on the type. shareEmoji uses one static IWXAPI that initApi creates lazily and
 * releaseApi clears.
 */
package com.obterel.yuerbao.share;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.text.TextUtils;

import com.valsaro.android.share.ShareConfig;
import com.valsaro.android.share.ShareParams;
import com.valsaro.android.share.platform.PlatformFactory;
import com.valsaro.android.share.platform.SharePlatform;
import com.valsaro.android.utils.AndroidUtils;
import com.valsaro.android.utils.BitmapUtils;
import com.valsaro.android.utils.StatUtils;
import com.valsaro.android.utils.ToastUtils;
import com.valsaro.android.share.util.ShareUtil;
import com.valsaro.minebex.imageloader.ImageLoadListener;
import com.valsaro.minebex.imageloader.ImageLoader;
import com.valsaro.minebex.imageloader.ImageRequestManager;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXEmojiObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;

public class ShareHelper {

    /**
     * These fallbacks are used only in the link-share branch of doShare, and only when the
     * matching field is empty; the image-only branch never applies them.
     */
    private static String DEFAULT_IMAGE_URL = "http://h0.img.example/open/201624/839aa1f26d7a8daa_144x144.png";
    private static String DEFAULT_DESC = "从怀孕到养娃，我都在用小树苗。每天5分钟，轻松学育儿！";
    private static String DEFAULT_TITLE = "推荐这个实用的育儿app";
    private static String DEFAULT_LINK = "http://m.kids.example";
    private static String APP_NAME = "小树苗app";
    /**
     * Shared by every shareEmoji call; it stays null until initApi runs, and after releaseApi the
     * next call creates and registers a new instance.
     */
    private static IWXAPI wxApi;

    /**
     * Does nothing for a destroyed activity; a call from a background thread is posted to the
     * activity's UI thread, so doShare always runs on the main looper.
     */
    public static void share(final Activity activity, final ShareParams shareParams, final int type) {
        if (AndroidUtils.isActivityDestroyed(activity)) {
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            doShare(activity, shareParams, type);
        } else {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The check is repeated because the activity can be destroyed between posting
                    // the runnable and running it.
                    if (!AndroidUtils.isActivityDestroyed(activity)) {
                        doShare(activity, shareParams, type);
                    }
                }
            });
        }
    }

    private static void doShare(final Activity activity, final ShareParams shareParams, final int type) {
        // An unknown type only records a failure stat labelled with the activity's toString, or
        // with an empty label if the activity is null, and shares nothing.
        final SharePlatform platform = PlatformFactory.getPlatform(type);
        if (platform == null) {
            StatUtils.trackEventWithLabel("kShareFailed", activity == null ? "" : activity.toString());
            return;
        }
        // Callers fill the same things under other names (see ShareParams); their values come before the defaults.
        if (null != shareParams) {
            // Uses |= so a caller that already set imageOnly keeps it even when every alias flag
            // is false.
            shareParams.imageOnly |= shareParams.imageShare || shareParams.isImageShare || shareParams.shareImage
                    || shareParams.shareLocalImage || shareParams.localImage;
            if (TextUtils.isEmpty(shareParams.desc)) {
                shareParams.desc = shareParams.content;
            }
            if (TextUtils.isEmpty(shareParams.link)) {
                shareParams.link = !TextUtils.isEmpty(shareParams.url) ? shareParams.url : shareParams.targetUrl;
            }
            // Each pass fills imageUrl only while it is still empty, so the first non-empty value
            // wins in the order imageUrl, imgUrl, image, imagePath, localFilePath; e.g. with
            // imageUrl and imgUrl empty and image "a.png", the result is "a.png".
            for (String image : new String[]{shareParams.imgUrl, shareParams.image, shareParams.imagePath, shareParams.localFilePath}) {
                if (TextUtils.isEmpty(shareParams.imageUrl)) {
                    shareParams.imageUrl = image;
                }
            }
        }
        // drop everything between the first and the last '!' of the image url
        if(null != shareParams && !TextUtils.isEmpty(shareParams.imageUrl)){
            // With zero or one '!' the two indexes match and the URL is kept; "p.jpg!x!y" gives
            // index 5 and lastIndex 7, so the result is "p.jpg" + "!y" = "p.jpg!y".
            int index = shareParams.imageUrl.indexOf("!");
            int lastIndex = shareParams.imageUrl.lastIndexOf("!");
            if(index != lastIndex)
            shareParams.imageUrl = shareParams.imageUrl.substring(0, index)+shareParams.imageUrl.substring(lastIndex, shareParams.imageUrl.length());
        }
        // Null params reach this point only after both guarded blocks above were skipped; nothing
        // is shared.
        if (shareParams == null) {
            return;
        }
        if (shareParams.imageOnly) {
            // Image-only mode rejects types 6 and 8 with an exception and does nothing for type 7.
            if (type == 6 || type == 8) {
                throw new IllegalStateException("can not do it for share pic");
            }
            if (type != 7) {
                // With no bitmap, a URL starting with "http" is loaded from the network and
                // anything else is read as a file path; sharing happens only in the success
                // callback, so a failed load shares nothing and shows nothing.
                if (shareParams.bitmap == null && !TextUtils.isEmpty(shareParams.imageUrl)) {
                    ImageRequestManager imageLoader = ImageLoader.with(activity);
                    (shareParams.imageUrl.startsWith("http") ? imageLoader.load(shareParams.imageUrl) : imageLoader.load(new File(shareParams.imageUrl)))
                            .listener(new ImageLoadListener() {
                                @Override
                                public void onLoadStarted() {

                                }

                                @Override
                                public void onLoadSuccessed(Bitmap result, Object tag) {
                                    if (AndroidUtils.isActivityDestroyed(activity)) {
                                        return;
                                    }
                                    if (result != null && result instanceof Bitmap) {
                                        shareParams.bitmap = result;
                                        // A remote image is written to the fixed cache file
                                        // share.png so the platform receives a local path; if
                                        // saving fails, the share still goes ahead with the remote
                                        // URL.
                                        if(shareParams.imageUrl.startsWith("http")){
                                            File file = new File(AndroidUtils.getAppContext().getExternalCacheDir(), "share.png");
                                            if (BitmapUtils.saveBitmap(shareParams.bitmap, file)) {
                                                shareParams.imageUrl = file.getAbsolutePath();
                                            }
                                        }
                                        platform.share(activity, shareParams);
                                    }
                                }

                                @Override
                                public void onLoadFailed() {

                                }
                            })
                            .start();
                } else if (shareParams.bitmap != null && (shareParams.imageUrl == null || shareParams.imageUrl.startsWith("http"))) {
                    // A caller-supplied bitmap without a local path is saved first, and the share
                    // is skipped entirely if saving fails.
                    File file = new File(AndroidUtils.getAppContext().getExternalCacheDir(), "share.png");
                    if (BitmapUtils.saveBitmap(shareParams.bitmap, file)) {
                        shareParams.imageUrl = file.getAbsolutePath();
                        platform.share(activity, shareParams);
                    }
                } else {
                    // This covers an existing local path, or no bitmap and no image URL, in which
                    // case the platform gets no image.
                    platform.share(activity, shareParams);
                }
            }
        } else {

            // By this point title, desc, link and imageUrl are all non-empty, so the checks and
            // loads below never see empty values.
            if (TextUtils.isEmpty(shareParams.imageUrl)) {
                shareParams.imageUrl = DEFAULT_IMAGE_URL;
            }
            if (TextUtils.isEmpty(shareParams.title)) {
                shareParams.title = DEFAULT_TITLE;
            }
            if (TextUtils.isEmpty(shareParams.desc)) {
                shareParams.desc = DEFAULT_DESC;
            }
            if (TextUtils.isEmpty(shareParams.link)) {
                shareParams.link = DEFAULT_LINK;
            }

            // A link with no host, such as a relative path, gets the invalid-data toast instead of
            // being shared.
            Uri uri = Uri.parse(shareParams.link);
            String host = uri.getHost();
            // Only links whose host is one of these domains or a subdomain of one are shared.
            // Other links only get a toast.
            if (host != null && (isAllowedHost(host, "mall.example") || isAllowedHost(host, "kids.example"))) {
                switch (type) {
                    case 6:
                        if (!TextUtils.isEmpty(shareParams.title)) {
                            // Puts "title link" on the clipboard, using the title as the clip
                            // label, then confirms with a toast.
                            AndroidUtils.copyToClipboard(activity, shareParams.title + " " + shareParams.link, shareParams.title);
                        } else {
                            AndroidUtils.copyToClipboard(activity, shareParams.desc + " " + shareParams.link, shareParams.title);
                        }
                        ToastUtils.showShortToast("信息已复制到剪切板");
                        break;
                    case 7:

                        break;
                    case 1:
                    case 5:
                    case 8:
                        // These types share immediately and never wait for a bitmap.
                        platform.share(activity, shareParams);
                        break;
                    case 2:
                    case 3:
                        // Types 2 and 3 cut desc to its first 1000 chars (1500 become 1000) and,
                        // with no break, fall into default, so they also get the bitmap step.
                        if (shareParams.desc.length() > 1000) {
                            shareParams.desc = shareParams.desc.substring(0, 1000);
                        }
                    default:
                        // The default branch needs a bitmap before sharing: it uses the one given
                        // or loads imageUrl, which may be the default image; a failed load shares
                        // nothing.
                        if (shareParams.bitmap != null) {
                            platform.share(activity, shareParams);
                        } else {
                            ImageLoader.with(activity)
                                    .load(shareParams.imageUrl)
                                    .listener(new ImageLoadListener() {
                                        @Override
                                        public void onLoadStarted() {

                                        }

                                        @Override
                                        public void onLoadSuccessed(Bitmap result, Object tag) {
                                            if (AndroidUtils.isActivityDestroyed(activity)) {
                                                return;
                                            }
                                            if (result != null && result instanceof Bitmap) {
                                                shareParams.bitmap = result;
                                                platform.share(activity, shareParams);
                                            }
                                        }

                                        @Override
                                        public void onLoadFailed() {

                                        }
                                    })
                                    .start();
                        }
                        break;
                }
            } else {
                // Reached for links whose host is null or outside both domains.
                ToastUtils.showShortToast("非法的分享数据");
            }
        }
    }

    /**
     * The "." prefix makes "a.kids.example" pass but "otherkids.example" fail; the comparison is
     * case-sensitive.
     */
    private static boolean isAllowedHost(String host, String domain) {
        return host.equals(domain) || host.endsWith("." + domain);
    }

    /**
     * Returns with a toast when WeChat is not installed; the emoji file at filePath is sent with
     * an empty title and description, and thumb is its thumbnail.
     */
    public static void shareEmoji(Context context, String filePath, Bitmap thumb){
        initApi(context);
        if (!wxApi.isWXAppInstalled()) {
            ShareUtil.showToast(context, "您还没有安装微信");
            return;
        }
        WXEmojiObject emoji = new WXEmojiObject();
        //path是本地表情文件的绝对路径
        emoji.emojiPath = filePath;

        WXMediaMessage msg = new WXMediaMessage(emoji);
        //设置emoji标题
        msg.title = "";
        //设置emoji描述
        msg.description = "";
        msg.setThumbImage(thumb);


        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // Current milliseconds as a string give each request its own transaction id.
        req.transaction = Long.toString(System.currentTimeMillis());
        req.message = msg;
        // WXSceneSession targets a chat session, not moments or favourites.
        req.scene = SendMessageToWX.Req.WXSceneSession;
        // False means the SDK did not accept the request; it is the only failure reported here.
        boolean sendReq = wxApi.sendReq(req);
        if(!sendReq){
            ToastUtils.showShortToast("分享失败");
        }
    }

    private static void initApi(Context context){
        if(wxApi == null){
            // Uses the application context so the static field does not keep an activity alive;
            // the app id is registered once, when the instance is created.
            wxApi  = WXAPIFactory.createWXAPI(context.getApplicationContext(), ShareConfig.getWeixinAppId(), false);
            wxApi.registerApp(ShareConfig.getWeixinAppId());
        }
    }

    public static void releaseApi(){
        // Only drops the reference; the next shareEmoji call creates the API again.
        wxApi = null;
    }
}
