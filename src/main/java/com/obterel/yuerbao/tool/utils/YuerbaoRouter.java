/*
 * Opens app screens through HBRouter URIs and starts video playback. Every video entry point ends
 * in playVideoAt, which builds a play intent limited to this package with a start position. It
 * grants URI permissions to each matching activity and starts the intent, showing a toast when the
 * address or a handler is missing.
 */
package com.obterel.yuerbao.tool.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;

import com.minebex.android.hbrouter.HBRouter;
import com.obterel.yuerbao.time.home.model.Video;
import com.valsaro.android.media.cache.VideoPreloader;
import com.valsaro.android.utils.CollectionUtils;
import com.valsaro.android.utils.ToastUtils;

import java.io.File;
import java.util.List;

/**
 * 路由跳转协议
 */
public class YuerbaoRouter {

    public static final void openMine(Context context) {
        HBRouter.open(context, "yuerbao://yb/main/mine");
    }

    public static final void openMessage(Context context) {
        HBRouter.open(context, "yuerbao://yb/main/message");
    }

    public static void openPostDetail(Context context, int postType, String postId){
        // Post type 2 opens the recipe detail route and every other type opens the general post
        // detail route; both pass from=1.
        if (postType == 2){
            HBRouter.open(context, "yuerbao://bb/forum/recipe_detail?post_id=" + postId + "&from=1");
        }else {
            HBRouter.open(context, "yuerbao://bb/forum/post_detail?post_id=" + postId + "&from=1");
        }
    }

    public static void openVideoUrl(Context context, String url) {
        if (TextUtils.isEmpty(url)) {
            ToastUtils.showShortToast("无法解析的视频地址");
        } else {
            Uri uri = null;
            // Anything starting with http, including https, is parsed as a web URI; any other
            // string is treated as a local file path.
            if (url.startsWith("http")) {
                uri = Uri.parse(url);
            } else {
                File file = new File(url);
                uri = Uri.fromFile(file);
            }
            playVideo(context, uri);
        }
    }

    public static void openVideo(Context context, Video video) {
        openVideoAt(context, video, 0);
    }

    public static void openVideoAt(Context context, Video video, int position) {
        // A null video or context does nothing, with no toast.
        if (video != null && context != null) {
            Uri uri = ToolUtils.getVideoUri(video);
            playVideoAt(context, uri, position);
        }
    }

    public static void playVideo(Context context, Uri uri) {
        playVideoAt(context, uri, 0);
    }

    public static void playVideoAt(Context context, Uri uri, int position) {
        if (uri != null) {
            // Cancels any pending preload for this address before playback starts.
            VideoPreloader.getInstance().cancel(uri.toString());
            Intent intent = new Intent("com.valsaro.android.video.play")
                    .setPackage(context.getPackageName())
                    .setDataAndType(uri, "video/*");
            intent.putExtra("position", position);
            // Matching is limited to this app's package, so an empty result means the app has no
            // activity that handles this play intent.
            List<ResolveInfo> resInfoList = context.getPackageManager().queryIntentActivities(
                    intent, PackageManager.MATCH_DEFAULT_ONLY);
            if (CollectionUtils.isEmpty(resInfoList)) {
                ToastUtils.showShortToast("该视频无法播放");
            } else {
                for (ResolveInfo resolveInfo : resInfoList) {
                    String packageName = resolveInfo.activityInfo.packageName;
                    // Read and write access to the URI is granted to the package of each matching
                    // activity before the activity is started.
                    context.grantUriPermission(packageName, uri,
                            Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                }
                context.startActivity(intent);
            }
        } else {
            ToastUtils.showShortToast("无法解析的视频地址");
        }
    }
}
