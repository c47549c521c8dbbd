package com.obterel.yuerbao.forum.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.minebex.android.hbrouter.HBRouter;
import com.obterel.yuerbao.forum.ForumResource;
import com.obterel.yuerbao.forum.activity.ForumAllGroupActivity;
import com.obterel.yuerbao.forum.postdetail.activity.ForumPostDetailActivity;
import com.obterel.yuerbao.forum.postdetail.activity.ForumPostListActivity;
import com.obterel.yuerbao.forum.postdetail.activity.ForumPostNativeActivity;
import com.obterel.yuerbao.forum.postdetail.activity.ForumRecipeDetailActivity;
import com.obterel.yuerbao.forum.sendpost.activity.ForumEditPostActivity;
import com.valsaro.android.account.UserAccountManager;
import com.valsaro.android.hbhybrid2.HybridHelper;
import com.valsaro.android.utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;

public class IntentHelper {

    private static final String TAG = "IntentHelper";

    /**
     * 打开所有group的界面
     */
    public static Intent getAllGroupIntent(Context context) {
        return new Intent(context, ForumAllGroupActivity.class);
    }

    public static Intent getPostListIntent(Context context) {
        return new Intent(context, ForumPostListActivity.class);
    }

    /**
     * Post type 2 selects the recipe detail screen; every other value, including 0 or negative,
     * falls to the general post detail screen.
     */
    public static Intent getPostDetailIntent(Context context, int postType) {
        // 2 为食谱帖
        if (postType == 2) {
            return new Intent(context, ForumRecipeDetailActivity.class);
        } else {
            return new Intent(context, ForumPostDetailActivity.class);
        }
    }

    public static Intent getEditPostIntent(Context context) {
        return new Intent(context, ForumEditPostActivity.class);
    }

    public static Intent getPostNativeIntent(Context context) {
        return new Intent(context, ForumPostNativeActivity.class);
    }

    /**
     * 查看群组列表
     */
    public static void openAllGroup(Context context) {
        startIntent(context, getAllGroupIntent(context));
    }

    /**
     * 打开分类
     */
    public static void openCategoryPosts(Context context, String category_id) {
        Intent intent = getAllGroupIntent(context);
        intent.putExtra("category_id", category_id);
        startIntent(context, intent);
    }

    /**
     * 打开group
     */
    public static void openGroupPosts(Context context, String groupId) {
        Intent intent = getPostListIntent(context);
        intent.putExtra("group_id", groupId);
        startIntent(context, intent);
    }

    /**
     * Marks the source as 1; openPostDetailFromGroup lets the caller choose this value instead.
     */
    public static void openPostDetail(Context context, int postType, String postId) {

        Intent intent = getPostDetailIntent(context, postType);
        intent.putExtra("post_id", postId);
        intent.putExtra("from", 1);
        startIntent(context, intent);
    }

    /**
     * 打开详情页，并带上来源小组
     */
    public static void openPostDetailFromGroup(Context context, int postType, String postId, String groupId,
                                               int from) {

        Intent intent = getPostDetailIntent(context, postType);
        intent.putExtra("post_id", postId);
        intent.putExtra("from", from);
        // The group id goes in as an int; a non-numeric or null groupId throws
        // NumberFormatException, which is printed, and the screen still opens without the
        // from_origin_group extra.
        try {
            intent.putExtra("from_origin_group", Integer.valueOf(groupId));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        startIntent(context, intent);
    }


    public static void openEditPost(Context context) {
        startIntent(context, getEditPostIntent(context));
    }

    public static void openUserProfile(Context context, String userId) {
        Map<String, String> map = new RouterParam().add("user_id", userId);
        String routerUrl = buildRouterUrl("yb/user/main", map);
        openRouterUrl(context, routerUrl);
    }

    public static void openMessages(Context context) {
        HBRouter.open(context, "yuerbao://yb/main/message");
    }

    public static void openHybridUrl(Context context, String url) {
        HybridHelper.openUrl(url, context);
    }

    public static void openSearch(Context context, Bundle bundle) {
        HBRouter.open(context, "yuerbao://bb/forum/search", bundle);
    }


    /**
     * 通过原生发布post
     */
    public static void openPostNativeWithType(Context context, int type, int requestCode) {
        // The key_type extra carries the type; the result comes back to the calling Activity's
        // onActivityResult under requestCode.
        Intent intent = getPostNativeIntent(context);
        intent.putExtra("key_type", type);
        startIntentForResult(context, intent, requestCode);
    }

    /**
     * 打开举报功能
     *
     * @param type          举报类型
     * @param correlationId 举报对象的id
     */
    public static void openComplain(Context context, int type, String correlationId) {
        // Both values travel as query parameters, the type as its decimal string; their order in
        // the URL follows HashMap iteration, not the order of the add calls.
        openRouterUrl(context, buildRouterUrl("bb/forum/complain", new IntentHelper.RouterParam().add
                ("correlationID", correlationId).add("reportType", String.valueOf(type))));
    }


    /**
     * 拼接命令行协议
     * yuerbao://router?param1=value1&param2=value2...
     */
    public static String buildRouterUrl(String router, Map<String, String> params) {
        StringBuilder routerUrl = new StringBuilder();
        routerUrl.append("yuerbao://" + router);

        // When isNotEmpty rejects the map, the URL ends at the router path with no question mark.
        if (ForumCollectionUtils.isNotEmpty(params)) {
            routerUrl.append("?");
            // index counts the keys seen so far, so an ampersand is written between pairs but not
            // after the last: with keys a and b the query becomes a=1&b=2.
            int index = 0;
            for (String key : params.keySet()) {
                ++index;
                String value = params.get(key);

                routerUrl.append(key);
                routerUrl.append("=");
                // Keys and values go in as given; a null value is appended as the four letters
                // null.
                routerUrl.append(value);
                if (index != params.size()) {
                    routerUrl.append("&");
                }
            }
        }
        Log.d(TAG, routerUrl.toString());
        return routerUrl.toString();
    }

    public static boolean openRouterUrl(Context context, String routerUrl) {
        return HBRouter.open(context, routerUrl);
    }

    public static void startIntent(Context context, Intent intent) {
        // An Activity starts the screen with the slide-in transition; any other context, such as
        // an application or service context, needs FLAG_ACTIVITY_NEW_TASK to start an activity,
        // and setFlags replaces any flags already on the intent.
        if (context instanceof Activity) {
            startActivityWithTransition((Activity) context, intent);
        } else {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    public static void startIntentForResult(Context context, Intent intent, int requestCode) {
        // With a non-Activity context nothing is started, because only an Activity can receive a
        // result.
        if (context instanceof Activity) {
            startActivityForResultWithTransition((Activity) context, intent, requestCode);
        }
    }

    /**
     * HashMap whose add returns the map itself, so parameters can be chained in one expression.
     */
    public static class RouterParam extends HashMap<String, String> {
        public RouterParam add(String key, String value) {
            put(key, value);
            return this;
        }
    }

    /**
     * 需要登录
     */
    public static void onLoginRequired(Context context) {
    }

    /**
     * check是否登录
     */
    public static boolean checkLogin(Context context) {
        // When not logged in, shows a toast, calls onLoginRequired and returns false so the caller
        // can stop.
        if (!UserAccountManager.getInstance().isLogin()) {
            ToastUtils.showToast("请先登录");
            onLoginRequired(context);
            return false;
        }
        return true;
    }

    public static void startActivityWithTransition(Activity activity, Intent intent) {
        // A request code of -1 makes startActivityForResult act like startActivity, so no result
        // is delivered; the transition is applied right after the start call, as
        // overridePendingTransition requires.
        startActivityForResult(activity, intent, -1);
        activity.overridePendingTransition(ForumResource.anim.push_left_in, ForumResource.anim.hold);
    }

    public static void startActivityForResultWithTransition(Activity activity, Intent intent, int reqcode) {
        startActivityForResult(activity, intent, reqcode);
        activity.overridePendingTransition(ForumResource.anim.push_left_in, ForumResource.anim.hold);
    }

    public static void startActivityForResult(Activity activity, Intent intent, int reqcode) {
        try {
            // Any exception from starting, such as no activity matching the intent, is printed and
            // swallowed, so callers get no signal that nothing opened.
            activity.startActivityForResult(intent, reqcode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
