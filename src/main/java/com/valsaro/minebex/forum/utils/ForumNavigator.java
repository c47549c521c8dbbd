/*
 * Opens forum and app screens in three ways: routing a URI through HBRouter with a Bundle of
 * parameters, handing a URL to UrlRouter, or building an explicit Intent for a forum activity.
 * Every explicit Intent goes through startActivity or startActivityForResult, and the Context
 * overloads of those launch only from an Activity. It also gates promotion editing behind a login
 * check. It builds and reads the Intents used with the pick and filtershow actions.
 */
package com.valsaro.minebex.forum.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.minebex.android.hbrouter.HBRouter;
import com.obterel.yuerbao.account.AccountManager;
import com.obterel.yuerbao.hybrid.UrlRouter;
import com.valsaro.android.utils.AndroidUtils;
import com.valsaro.android.utils.ToastUtils;
import com.valsaro.minebex.forum.group.activity.ForumPostListActivity;
import com.valsaro.minebex.forum.post.activity.ForumPostAndRecipeActivity;
import com.valsaro.minebex.forum.post.activity.ForumPostNativeActivity;
import com.valsaro.minebex.forum.promotion.activity.ForumActivitySquareActivity;
import com.valsaro.minebex.forum.promotion.activity.ForumPromotionDetailActivity;
import com.valsaro.minebex.forum.promotion.activity.ForumPromotionGalleryActivity;
import com.valsaro.minebex.forum.promotion.model.ForumPromotionItem;
import com.valsaro.minebex.forum.sendpost.activity.EditPostWebActivity;
import com.valsaro.minebex.forum.sendpost.activity.ForumPromotionEditActivity;

import java.util.ArrayList;

public class ForumNavigator {

    public static void openForumHome(Context context) {
        HBRouter.open(context, "yuerbao://bb/forum/home");
    }

    public static void onLoginRequired(Context context) {
    }

    /**
     * The user screen reads the id under "user_id", while the IM chat route below expects the same
     * id under "param_uid".
     */
    public static void openUserMain(Context context, String tid) {
        Bundle bundle = new Bundle();
        bundle.putString("user_id", tid);
        HBRouter.open(context, "yuerbao://yb/user/main", bundle);
    }

    public static void openImChat(Context context, String tid) {
        Bundle bundle = new Bundle();
        bundle.putString("param_uid", tid);
        HBRouter.open(context, "yuerbao://yb/im/chat", bundle);
    }

    public static void openMessages(Context context) {
        HBRouter.open(context, "yuerbao://yb/main/message");
    }

    /**
     * Chooses the screen by type: 2 opens ForumPostAndRecipeActivity with post_or_recipe 4, and 3
     * opens ForumPromotionDetailActivity with no extra. Any other value opens
     * ForumPostAndRecipeActivity with post_or_recipe 1. Callers add post_id and from afterwards.
     */
    private static Intent createPostIntent(Context context, int type) {
        Intent intent;
        if (type == 2) {
            intent = new Intent(context, ForumPostAndRecipeActivity.class);
            intent.putExtra("post_or_recipe", 4);
        } else if (type == 3) {
            intent = new Intent(context, ForumPromotionDetailActivity.class);
        } else {
            intent = new Intent(context, ForumPostAndRecipeActivity.class);
            intent.putExtra("post_or_recipe", 1);
        }

        return intent;
    }

    /**
     * Unlike openForumHome, this hands the same URI to UrlRouter rather than to HBRouter.
     */
    public static void openHomeHybrid(Context context) {
        String url = "yuerbao://bb/forum/home";
        openHybridUrl(context, url);
    }

    public static void openPostList(Context context, String groupId) {
        Intent intent = new Intent(context, ForumPostListActivity.class);
        intent.putExtra("group_id", groupId);
        startActivity(context, intent);
    }

    /**
     * Same as openPost with from fixed at 1.
     */
    public static void openPostDetail(Context context, int type, String postId) {
        Intent intent = createPostIntent(context, type);
        intent.putExtra("post_id", postId);
        intent.putExtra("from", 1);
        startActivity(context, intent);
    }

    /**
     * Delegates to openPostFromSource with a null source.
     */
    public static void openPost(Context context, int type, String postId, int from) {
        openPostFromSource(context, type, postId, null, from);
    }

    public static void openPostFromSource(Context context, int type, String postId, String source, int from) {
        Intent intent = createPostIntent(context, type);
        intent.putExtra("post_id", postId);
        intent.putExtra("from", from);
        startActivity(context, intent);
    }

    /**
     * Launched for a result: the caller's onActivityResult receives requestCode, provided context
     * is an Activity and requestCode is non-negative.
     */
    public static void openNativePost(Context context, int keyType, int requestCode) {
        Intent intent = new Intent(context, ForumPostNativeActivity.class);
        intent.putExtra("key_type", keyType);
        startActivityForResult(context, intent, requestCode);
    }

    /**
     * reportType travels as a string in the Bundle, so 5 becomes "5". openComplainById converts an
     * int id to a string the same way.
     */
    public static void openComplain(Context context, int reportType, String correlationId) {
        Bundle bundle = new Bundle();
        bundle.putString("correlationID", correlationId);
        bundle.putString("reportType", String.valueOf(reportType));
        HBRouter.open(context, "yuerbao://bb/forum/complain", bundle);
    }

    public static void openComplainById(Context context, int reportType, int correlationId) {
        openComplain(context, reportType, String.valueOf(correlationId));
    }

    /**
     * Opens nothing when nobody is logged in; checkLogin has already shown the toast. The
     * title argument is sent under the "title" key and displayType under "display_type".
     */
    public static void openPromotionEdit(Context context, String postId, String title,
                                         int displayType, String activityId) {
        if (!checkLogin(context)) {
            return;
        }

        Intent intent = new Intent(context, ForumPromotionEditActivity.class);
        intent.putExtra("post_id", postId);
        intent.putExtra("title", title);
        intent.putExtra("display_type", displayType);
        intent.putExtra("activity_id", activityId);
        startActivity(context, intent);
    }

    public static void openPromotionDetail(Context context, String postId, String activityId) {
        Intent intent = new Intent(context, ForumPromotionDetailActivity.class);
        intent.putExtra("post_id", postId);
        intent.putExtra("activity_id", activityId);
        startActivity(context, intent);
    }

    public static void showActivityExpired(Context context, String postId, String activityId) {
        ToastUtils.showShortToast("活动页面已经过期");
    }


    /**
     * Each argument travels under its own promotion_* key. The list goes as a parcelable array
     * list, so ForumPromotionItem must be Parcelable.
     */
    public static void openPromotionGallery(Context context, ArrayList<ForumPromotionItem> images,
                                            int position, String productId, String productName, int openPermission) {
        Intent intent = new Intent(context, ForumPromotionGalleryActivity.class);
        intent.putParcelableArrayListExtra("promotion_list", images);
        intent.putExtra("promotion_position", position);
        intent.putExtra("promotion_id", productId);
        intent.putExtra("promotion_title", productName);
        intent.putExtra("promotion_permission", openPermission);
        startActivity(context, intent);
    }

    public static void openActivitySquare(Context context) {
        Intent intent = new Intent(context, ForumActivitySquareActivity.class);
        startActivity(context, intent);
    }

    public static void openWikiDetail(Context context, String wikiId) {
        Bundle params = new Bundle();
        params.putString("wiki_id", wikiId);
        HBRouter.open(context, "yuerbao://bb/forum/wiki_detail", params);
    }

    /**
     * Returns true when an account is logged in. Otherwise it shows a short toast, calls
     * onLoginRequired and returns false, so callers return early, as openPromotionEdit does.
     */
    public static boolean checkLogin(Context context) {
        boolean isLogin = AccountManager.getInstance().isLoggedIn();
        if (!isLogin) {
            ToastUtils.showShortToast("请先登录");
            onLoginRequired(context);
            return false;
        }

        return true;
    }


    public static boolean openHybridUrl(Context activity, String url){
        return UrlRouter.openUrl(url, activity);
    }

    /**
     * Implicit Intent for the filtershow action carrying the input paths.
     */
    public static Intent createFilterShowIntent(ArrayList<String> inputPaths, String outputPath) {
        Intent intent = new Intent("com.valsaro.android.action.filtershow");
        intent.putStringArrayListExtra("com.valsaro.android.InputPaths", inputPaths);
        return intent;
    }

    /**
     * Multi-select is always requested. hasSelect is added only when hasImage is positive, so 0 or
     * a negative count leaves that extra absent. setPackage limits resolution to this app's own
     * package.
     */
    public static Intent createPickIntent(int hasImage, int maxCount) {
        Intent intent = new Intent("com.valsaro.android.action.pick");
        intent.putExtra("com.valsaro.android.multiSelect", true);
        if (hasImage > 0) {
            intent.putExtra("com.valsaro.android.hasSelect", hasImage);
        }
        intent.setPackage(AndroidUtils.getAppContext().getPackageName());
        intent.putExtra("com.valsaro.android.maxCount", maxCount);
        return intent;
    }

    /**
     * Wraps the single OutputPath extra in a list, and returns an empty list, not null, when the
     * extra is missing.
     */
    public static ArrayList<String> parseOutputPath(Intent intent) {
        ArrayList<String> outPaths = new ArrayList<>();
        String path = intent.getStringExtra("com.valsaro.android.OutputPath");
        if (path != null) {
            outPaths.add(path);
        }
        return outPaths;
    }

    /**
     * Unlike parseOutputPath, this returns null when the OutputPaths extra is absent.
     */
    public static ArrayList<String> parseOutputPaths(Intent intent) {
        return intent.getStringArrayListExtra("com.valsaro.android.OutputPaths");
    }

    /**
     * Request code -1 makes Activity.startActivityForResult act like startActivity, so no result
     * is delivered back.
     */
    public static void startActivity(Context context, Intent intent) {
        startActivityForResult(context, intent, -1);
    }

    /**
     * With a Context that is not an Activity, nothing is launched and no exception is raised.
     */
    public static void startActivityForResult(Context context, Intent intent, int requestCode) {
        if (context instanceof Activity) {
            startActivityForResult((Activity) context, intent, requestCode);
        }
    }

    /**
     * The Activity overloads skip the instanceof check, so a null activity throws
     * NullPointerException.
     */
    public static void startActivity(Activity activity, Intent intent) {
        startActivityForResult(activity, intent, -1);
    }

    public static void startActivityForResult(Activity activity, Intent intent, int requestCode) {
        activity.startActivityForResult(intent, requestCode);
    }


    public static void openCreatePost(Activity activity) {
        openCreatePost(activity, (Bundle) null);
    }

    /**
     * When ForumViewHelper reports the web editor enabled, this opens EditPostWebActivity with
     * params copied in as extras. Otherwise it routes create_post through HBRouter and passes
     * params even when null.
     */
    public static void openCreatePost(Activity activity, Bundle params) {
        if (ForumViewHelper.isWebCreatePostOpened()) {
            Intent intent = new Intent(activity, EditPostWebActivity.class);
            if (params != null) {
                intent.putExtras(params);
            }
            startActivity(activity, intent);
        } else {
            HBRouter.open(activity, "yuerbao://bb/forum/create_post", params);
        }
    }
}
