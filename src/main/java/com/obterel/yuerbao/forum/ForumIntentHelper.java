/*
 * Builds Intents and router URLs for the forum screens and starts them from any Context. The open*
 * methods create an Intent through the matching *Intent factory, attach extras, and pass it to
 * startIntent or startIntentForResult. Route-based pages instead go through buildRouterUrl and
 * openRouterUrl into HBRouter. startIntent uses an animated start for an Activity and a new-task
 * start otherwise, and each animated start goes through startActivityForResultSafely, which
 * catches launch exceptions. The helper methods are static and keep no state.
 */
package com.obterel.yuerbao.forum;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.minebex.android.hbrouter.HBRouter;
import com.obterel.yuerbao.forum.activity.ForumAllGroupActivity;
import com.obterel.yuerbao.forum.postdetail.activity.ForumPostDetailActivity;
import com.obterel.yuerbao.forum.postdetail.activity.ForumPostListActivity;
import com.obterel.yuerbao.forum.postdetail.activity.ForumPostNativeActivity;
import com.obterel.yuerbao.forum.postdetail.activity.ForumRecipeDetailActivity;
import com.obterel.yuerbao.forum.sendpost.activity.ForumEditPostActivity;
import com.obterel.yuerbao.forum.utils.ForumMapUtils;
import com.valsaro.android.hbhybrid.HybridUtils;
import com.valsaro.android.utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;

public class ForumIntentHelper {
    public static Intent allGroupIntent(Context context) {
        return new Intent(context, ForumAllGroupActivity.class);
    }

    public static Intent postListIntent(Context context) {
        return new Intent(context, ForumPostListActivity.class);
    }

    /**
     * Type 2 selects the recipe detail screen; every other value, including 0 and negatives, falls
     * through to the regular post detail screen.
     */
    public static Intent postDetailIntent(Context context, int type) {
        // type为2时打开食谱详情
        if (type == 2) {
            return new Intent(context, ForumRecipeDetailActivity.class);
        }
        return new Intent(context, ForumPostDetailActivity.class);
    }

    public static Intent editPostIntent(Context context) {
        return new Intent(context, ForumEditPostActivity.class);
    }

    public static Intent postNativeIntent(Context context) {
        return new Intent(context, ForumPostNativeActivity.class);
    }

    /**
     * 打开全部分类页面
     *
     * @param context Activity上下文
     */
    public static void openAllGroupPage(Context context) {
        startIntent(context, allGroupIntent(context));
    }

    /**
     * 打开全部分类页面
     *
     * @param context Activity上下文
     * @param cid     默认选中的一级分类id
     */
    public static void openAllGroupPageByCategory(Context context, String cid) {
        Intent intent = allGroupIntent(context);
        intent.putExtra("category_id", cid);
        startIntent(context, intent);
    }

    /**
     * 打开群组主页
     *
     * @param context Activity上下文
     * @param gid     群组id
     */
    public static void openPostListByGroup(Context context, String gid) {
        Intent intent = postListIntent(context);
        intent.putExtra("group_id", gid);
        startIntent(context, intent);
    }

    /**
     * 打开帖子详情页面
     *
     * @param context Activity上下文
     * @param pid     帖子id
     */
    public static void openPostDetail(Context context, int type, String pid) {
        Intent intent = postDetailIntent(context, type);
        intent.putExtra("post_id", pid);
        // The origin marker is fixed at 1 here; openPostDetailFrom lets the caller choose it.
        intent.putExtra("from", 1);
        startIntent(context, intent);
    }

    /**
     * 打开帖子详情页面
     *
     * @param context Activity上下文
     * @param pid     帖子id
     */
    public static void openPostDetailFrom(Context context, int type, String pid, int from) {
        // Passing null for the origin group means the from_origin_group extra is never added (see
        // the try block below).
        openPostDetailWithOrigin(context, type, pid, null, from);
    }

    /**
     * 打开帖子详情页面
     *
     * @param fromOriginGroup 来源群组id
     */
    public static void openPostDetailWithOrigin(Context context, int type, String pid, String fromOriginGroup, int from) {
        Intent intent = postDetailIntent(context, type);
        intent.putExtra("post_id", pid);
        intent.putExtra("from", from);
        // Integer.valueOf throws NumberFormatException for null or non-numeric text such as "abc";
        // catching it leaves the extra out while the page still opens, so the receiving screen
        // must treat this extra as optional.
        try {
            intent.putExtra("from_origin_group", Integer.valueOf(fromOriginGroup));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        startIntent(context, intent);
    }

    /**
     * 打开发贴页面
     *
     * @param context Activity上下文
     */
    public static void openEditPost(Context context) {
        startIntent(context, editPostIntent(context));
    }

    /**
     * 打开用户详情页
     *
     * @param context Activity上下文
     * @param uid     用户id
     */
    public static void openUserMain(Context context, String uid) {
        openRouterUrl(context, buildRouterUrl("yb/user/main", new RouterParam().add("user_id", uid)));
    }

    /**
     * 打开消息中心
     *
     * @param context Activity上下文
     */
    public static void openMessageTab(Context context) {
        HBRouter.open(context, "yuerbao://yb/main/message");
    }

    /**
     * 打开h5
     * */
    public static void openHybridUrl(Context context, String url){
        HybridUtils.open(url, context);
    }

    /**
     * 原生ui的编辑发帖
     *
     * @param context     Activity上下文
     * @param publishType 发帖类型
     */
    public static void openPostNative(Context context, int publishType, int requestCode) {
        Intent intent = postNativeIntent(context);
        intent.putExtra("key_type", publishType);
        // A result can only be delivered to an Activity context; with any other Context,
        // startIntentForResult starts nothing.
        startIntentForResult(context, intent, requestCode);
    }

    /**
     * 打开举报页面
     *
     * @param context  Activity上下文
     * @param type     类型
     * @param targetId 被举报实体id
     */
    public static void openComplaint(Context context, int type, String targetId) {
        openRouterUrl(context, buildRouterUrl("bb/forum/complain", new RouterParam()
                .add("correlationID", targetId)
                .add("reportType", String.valueOf(type))));
    }

    public static String buildRouterUrl(String route, Map<String, String> params) {
        StringBuilder urlBuilder = new StringBuilder("yuerbao://" + route);

        if (ForumMapUtils.isNotEmpty(params)) {
            urlBuilder.append("?");
            int i = 0;
            for (String key : params.keySet()) {
                i++;
                String value = params.get(key);
                urlBuilder.append(key).append("=").append(value);
                if (i != params.size()) {
                    urlBuilder.append("&");
                }
            }
        }

        Log.d("ForumIntentHelper", urlBuilder.toString());

        return urlBuilder.toString();
    }

    /**
     * 打开路由
     *
     * @param context Activity上下文
     * @param url     Hb路由的链接
     * @return true表示路由成功，false表示路由失败
     */
    public static boolean openRouterUrl(Context context, String url) {
        // Returns HBRouter's own result, so false means the router did not open the URL.
        return HBRouter.open(context, url);
    }

    /**
     * A HashMap whose add returns the same map, so parameters can be chained inline when calling
     * buildRouterUrl.
     */
    public static class RouterParam extends HashMap<String, String> {

        public RouterParam add(String key, String value) {
            put(key, value);

            return this;
        }
    }

    /**
     * 启动Activity
     *
     * @param context Activity上下文
     * @param intent  Intent
     */
    public static void startIntent(Context context, Intent intent) {
        // An Activity gets the animated start. Any other Context, such as an application context,
        // has no task to launch into and needs FLAG_ACTIVITY_NEW_TASK. setFlags replaces any flags
        // already on the intent.
        if (context instanceof Activity) {
            startActivityWithAnim(((Activity) context), intent);
        } else {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * 启动Activity，并设置RequestCode
     *
     * @param context     Activity上下文
     * @param intent      Intent
     * @param requestCode RequestCode
     */
    public static void startIntentForResult(Context context, Intent intent, int requestCode) {
        if (context instanceof Activity) {
            startActivityWithAnimForResult(((Activity) context), intent, requestCode);
        }
    }

    /**
     * 是否登录，未登录时toast提示.
     */
    public static boolean ensureLoggedIn(Context context) {
        // When logged out, this shows a toast, calls onLoginRequired and returns false, so callers
        // skip the guarded action.
        if (!com.valsaro.android.account.AccountManager.getInstance().isLogin()) {
            ToastUtils.show("请先登录");
            onLoginRequired(context);
            return false;
        }
        return true;
    }

    public static void onLoginRequired(Context context) {
    }

    /**
     * 带有左右滑动动画的Activity启动
     */
    public static void startActivityWithAnim(Activity activity, Intent intent) {
        // RESULT_OK is -1, and a negative request code makes startActivityForResult behave like a
        // plain start with no result returned.
        startActivityForResultSafely(activity, intent, Activity.RESULT_OK);
        // The transition override comes after the start call so it applies to the Activity just
        // launched.
        activity.overridePendingTransition(ForumResources.anim.push_left_in, ForumResources.anim.hold);
    }

    /**
     * 带有左右滑动动画的Activity启动
     */
    public static void startActivityWithAnimForResult(Activity activity, Intent intent, int requestCode) {
        startActivityForResultSafely(activity, intent, requestCode);
        activity.overridePendingTransition(ForumResources.anim.push_left_in, ForumResources.anim.hold);
    }

    public static void startActivityForResultSafely(Activity activity, Intent intent, int requestCode) {
        // Any launch failure, for instance no matching Activity, is caught and printed, so callers
        // carry on and still apply their transition.
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
