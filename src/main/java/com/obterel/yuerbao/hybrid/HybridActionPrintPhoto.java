/*
 * Starts photo printing from a page. It checks that babies exist and a default baby is set, reads
 * the print limits from the payload, then opens the album picker in multi-select print mode. With
 * one valid baby the picker opens directly. With several, ChooseBabyActivity is started for a
 * result and this object listens for it, so onActivityResult opens the picker for the chosen baby
 * using the limits kept in the fields. The callback is finished right after the flow starts, not
 * when printing ends.
 */
package com.obterel.yuerbao.hybrid;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.webkit.WebView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.obterel.yuerbao.babymanager.BabyManager;
import com.obterel.yuerbao.babymanager.model.Baby;
import com.obterel.yuerbao.time.album.activity.TimeAlbumDetailsActivity;
import com.obterel.yuerbao.time.baby.BreedActivity;
import com.obterel.yuerbao.time.post.activity.ChooseBabyActivity;
import com.obterel.yuerbao.tool.ToolResources;
import com.valsaro.android.analyse.AnalyseManager;
import com.valsaro.android.hbhybrid.BridgeListener;
import com.valsaro.android.hbhybrid.HybridAction;
import com.valsaro.android.hbhybrid.HybridCallback;
import com.valsaro.android.utils.ActivityHelper;
import com.valsaro.android.utils.AndroidUtils;
import com.valsaro.android.utils.CollectionUtils;
import com.valsaro.android.utils.ToastUtils;

import java.lang.ref.SoftReference;
import java.util.List;

import org.json.JSONObject;

/**
 * 打印相册
 */
public class HybridActionPrintPhoto implements HybridAction, BridgeListener.ActivityResultListener {

    /**
     * Holds the activity across the ChooseBabyActivity round trip without keeping it alive. It may
     * be cleared, which onActivityResult checks.
     */
    private SoftReference<Activity> mActivitySoftReference;

    /**
     * These defaults are replaced in doAction before any picker opens, so they only show the
     * expected kinds of value.
     */
    private int mMinPrintCount = 1;     //最小打印数
    private int mMaxPrintCount = 99;    //最大数量
    private int mMinPixel = 960;
    private String mProductCode;
    private float mAspectRatio = 1.49f;

    /**
     * Request code matched in onActivityResult to tell the baby choice apart from other results
     * delivered to this listener.
     */
    private static final int CHOOSE_BABY = 11088;

    @Override
    public void doAction(JSONObject data, WebView webView, Context context, HybridCallback hybridCallback) {
        // Without any babies the user is asked to refresh the list from the home page, and the
        // page gets a plain finish.
        if (CollectionUtils.isEmpty(BabyManager.getInstance().getBabies())) {
            ToastUtils.showShortToast("点击首页管理宝宝按钮，刷新宝宝列表");
            hybridCallback.actionDidFinish(null, null);
            return;
        }

        // The dialog and later activities are started from the top activity, which need not be the
        // context passed in.
        final Activity activity = ActivityHelper.getTopActivity();
        if (AndroidUtils.isActivityDestroyed(activity)) {
            return;
        }
        mActivitySoftReference = new SoftReference<>(activity);
        // When babies exist but none is the default, the user is offered to create one via
        // BreedActivity. The flow stops here whichever button is pressed.
        if (BabyManager.getInstance().getDefaultBaby() == null) {
            MaterialDialog dialog = new MaterialDialog.Builder(activity)
                    .content("你需要创建自己的宝宝才能打印哦")
                    .positiveText("确定").onPositive((dialog1, which) -> {
                        AnalyseManager.getInstance().onEventWithPage(activity, "打印照片选择创建宝宝点击", null);
                        Intent intent = new Intent(activity, BreedActivity.class);
                        intent.putExtra("need_invite_code", false);
                        intent.putExtra("can_back_press", true);
                        activity.startActivity(intent);
                    }).negativeText(ToolResources.StringRes.cancel)
                    .onNegative((dialog1, which) -> AnalyseManager.getInstance().onEventWithPage(activity, "打印照片选择取消创建宝宝点击", null))
                    .build();
            dialog.show();
            hybridCallback.actionDidFinish(null, null);
            return;
        }
        // optString turns numeric JSON values into text too, so both numbers and strings reach the
        // AndroidUtils parsers.
        mMinPrintCount = AndroidUtils.parseInt(data.optString("min_print_num"));
        mMaxPrintCount = AndroidUtils.parseInt(data.optString("max_print_num"));
        mMinPixel = AndroidUtils.parseInt(data.optString("min_pixel"));
        mAspectRatio = AndroidUtils.parseFloat(data.optString("print_aspect_ratio"));
        mProductCode = data.optString("product_code");

        // Valid babies may be fewer than all babies. An empty list skips both branches and only
        // finishes the callback.
        List<Baby> babyInfo2s = BabyManager.getInstance().getValidBabies();
        if (!CollectionUtils.isEmpty(babyInfo2s)) {
            if (babyInfo2s.size() == 1) {
                Baby babyInfo2 = babyInfo2s.get(0);
                //选择相册:多选模式
                pickOnlinePhoto(activity, babyInfo2.id, mMinPrintCount, mMaxPrintCount, mMinPixel, mAspectRatio, mProductCode);
            } else {
                // Registration happens only on a WebActivity, and onActivityResult relies on it to
                // receive the CHOOSE_BABY result.
                if (activity instanceof WebActivity) {
                    ((WebActivity) activity).addListener(this);
                }
                Intent intent = new Intent(activity, ChooseBabyActivity.class);
                intent.putExtra("is_come_from_native_page", true);/*区分图片是否从NativePage页面调用*/
                activity.startActivityForResult(intent,
                        CHOOSE_BABY);
            }
        }

        hybridCallback.actionDidFinish(null, null);
    }

    /**
     * Packs the limits and baby id into extras for TimeAlbumDetailsActivity. product_code is added
     * only when non-empty, so the picker sees no key rather than an empty one.
     */
    private void pickOnlinePhoto(Activity activity, long bid, int minPrintCount, int maxPrintCount, int minPixel, float aspectRatio, String productCode) {
        Intent intent = new Intent(activity, TimeAlbumDetailsActivity.class);
        intent.putExtra("com.valsaro.android.multiSelect", true);
        intent.putExtra("com.valsaro.android.maxCount", maxPrintCount);
        intent.putExtra("com.valsaro.android.minCount", minPrintCount);
        intent.putExtra("com.valsaro.android.minPixel", minPixel);
        intent.putExtra("com.valsaro.android.aspectRatio", aspectRatio);
        intent.putExtra("com.valsaro.android.printPhoto", true);
        intent.putExtra("com.valsaro.android.title", "照片选择");
        intent.putExtra("com.valsaro.android.bid", bid);
        intent.putExtra("type", 1);
        if(!TextUtils.isEmpty(productCode)){
            intent.putExtra("product_code", productCode);
        }
        activity.startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only CHOOSE_BABY is handled; other request codes fall through untouched and leave the
        // listener registered.
        switch (requestCode) {
            case CHOOSE_BABY:
                if (resultCode == Activity.RESULT_OK) {
                    // The chosen baby id defaults to 0 when the extra is missing. The picker is
                    // skipped if the activity was reclaimed or destroyed.
                    if (mActivitySoftReference != null && !AndroidUtils.isActivityDestroyed(mActivitySoftReference.get())) {
                        long babyId = data.getLongExtra("select_baby_id", 0);
                        //选择相册:多选模式
                        pickOnlinePhoto(mActivitySoftReference.get(),babyId, mMinPrintCount, mMaxPrintCount, mMinPixel, mAspectRatio, mProductCode);
                    }
                }
                // The listener is removed after the choose-baby result, whether it was OK or
                // cancelled, so a later result is not handled by this object again.
                if (mActivitySoftReference != null && mActivitySoftReference.get() instanceof WebActivity) {
                    ((WebActivity) mActivitySoftReference.get()).removeListener(this);
                }
                break;
        }
    }
}
