package com.valsaro.android.share.platform;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import com.valsaro.android.share.ShareParams;
import com.valsaro.android.share.util.ShareUtil;

import java.io.File;

/**
 * Shares to QQ (a friend, or the Qzone) by handing the share to the QQ app: the link with its title, or the picture.
 * The QQ SDK is not part of this build, so the share goes to QQ as a send intent, and QQ has no sign-in here.
 */
public class QQPlatform implements SharePlatform {
    private static final String QQ_PACKAGE = "com.tencent.mobileqq";
    private final boolean qzone;

    public QQPlatform(boolean qzone) {
        this.qzone = qzone;
    }

    public static boolean isQQInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo(QQ_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @Override
    public void share(Context context, ShareParams params) {
        int type = qzone ? 1 : 5;
        if (!isQQInstalled(context)) {
            ShareUtil.showToast(context, "您还没有安装QQ");
            ShareUtil.postShareEvent(type, params, "您还没有安装QQ");
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND).setPackage(QQ_PACKAGE).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (params.imageOnly || params.imageShare || params.isImageShare || params.shareImage
                || params.shareLocalImage || params.localImage) {
            String imagePath = WeixinPlatform.firstNonEmpty(params.imagePath, params.localFilePath, params.imageUrl);
            if (TextUtils.isEmpty(imagePath) || !new File(imagePath).exists()) {
                ShareUtil.postShareEvent(type, params, "没有可分享的图片");
                return;
            }
            Uri image = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(imagePath));
            intent.setType("image/*").putExtra(Intent.EXTRA_STREAM, image).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            String title = WeixinPlatform.firstNonEmpty(params.title, params.desc, params.content);
            intent.setType("text/plain").putExtra(Intent.EXTRA_SUBJECT, title)
                    .putExtra(Intent.EXTRA_TEXT, title + " " + WeixinPlatform.firstNonEmpty(params.link, params.url, params.targetUrl));
        }
        context.startActivity(intent);
    }

    @Override
    public void login(Activity activity) {
    }
}
