/*
 * Opens the time-book cover page for a baby, taking a different path for each state of the baby
 * list. getEmptyResult runs openBabyCover. It shows a toast when no babies are loaded, offers a
 * create-baby dialog when there is no default baby, and opens the cover URL directly when exactly
 * one valid baby exists. With more valid babies it launches the baby chooser for a result and
 * registers itself on the top activity's listener registry. onActivityResult then builds the same
 * cover URL from the returned id and unregisters, using the soft-referenced activity stored at
 * launch.
 */
package com.obterel.yuerbao.time.album.action;

import android.app.Activity;
import android.content.Intent;

import com.afollestad.materialdialogs.MaterialDialog;
import com.obterel.yuerbao.babymanager.BabyManager;
import com.obterel.yuerbao.babymanager.model.Baby;
import com.obterel.yuerbao.hybrid.UrlRouter;
import com.obterel.yuerbao.tool.ToolResources;
import com.valsaro.android.action.BaseAction;
import com.valsaro.android.analyse.AnalyseManager;
import com.valsaro.android.hbhybrid.BridgeListener;
import com.valsaro.android.hbhybrid.ListenerRegistry;
import com.valsaro.android.utils.ActivityHelper;
import com.valsaro.android.utils.AndroidUtils;
import com.valsaro.android.utils.CollectionUtils;
import com.valsaro.android.utils.ToastUtils;

import java.lang.ref.SoftReference;
import java.util.List;

public class BabyCoverAction extends BaseAction implements BridgeListener.ActivityResultListener {

    /**
     * Holds the top activity captured when the cover flow starts, softly so the action does not
     * keep it alive. The result callback checks it for null before each use.
     */
    private SoftReference<Activity> activityRef;

    @Override
    public Object getEmptyResult() {
        openBabyCover();
        return null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the request code used to start the chooser is handled; other results passing
        // through the registry are ignored.
        if (requestCode == 0x2B50) {
            if (resultCode == Activity.RESULT_OK) {
                if (activityRef != null && activityRef.get() != null) {
                    // The chosen id falls back to 0 when the extra is absent, which gives bid=0 in
                    // the URL.
                    UrlRouter.openUrl("yuerbao://yb/timebook/cover?bid=" + data.getLongExtra("select_baby_id", 0), activityRef.get());
                }
            }

            // Unregisters for this request code whatever the result code, so a cancelled choice
            // also stops further callbacks to this action.
            if (activityRef != null && activityRef.get() instanceof ListenerRegistry) {
                ((ListenerRegistry) activityRef.get()).removeListener(this);
            }
        }
    }

    private void openBabyCover() {
        if (CollectionUtils.isEmpty(BabyManager.getInstance().getBabies())) {
            ToastUtils.showShortToast("点击首页管理宝宝按钮，刷新宝宝列表");
        } else {
            final Activity activity = ActivityHelper.getTopActivity();
            if (!AndroidUtils.isActivityDestroyed(activity)) {
                // Stored before branching so onActivityResult can reach the same activity later.
                activityRef = new SoftReference<>(activity);
                if (BabyManager.getInstance().getDefaultBaby() == null) {
                    MaterialDialog dialog = new MaterialDialog.Builder(activity).content("你需要创建自己的宝宝才能打印哦").positiveText("确定").onPositive((dialog1, which) -> {
                        AnalyseManager.getInstance().onEventWithPage(activity, "时光书-创建宝宝", null);
                        Intent intent = new Intent("com.valsaro.android.add_baby");
                        intent.putExtra("need_invite_code",false);
                        intent.putExtra("can_back_press",true);
                        activity.startActivity(intent);
                    }).negativeText(ToolResources.StringRes.cancel).build();
                    dialog.show();
                } else {
                    List<Baby> babyInfos = BabyManager.getInstance().getValidBabies();
                    // Checked separately from the full baby list above, since the cover URL is
                    // built only from valid babies.
                    if (CollectionUtils.isEmpty(babyInfos)) {
                        ToastUtils.showShortToast("无任何宝宝权限");
                        return;
                    }
                    if (babyInfos.size() == 1) {
                        UrlRouter.openUrl("yuerbao://yb/timebook/cover?bid=" + babyInfos.get(0).babyId, activity);
                    } else {
                        // several babies: let the user choose, the result arrives in onActivityResult
                        if (activity instanceof ListenerRegistry) {
                            ((ListenerRegistry) activity).addListener(this);
                        }
                        Intent intent = new Intent("com.valsaro.android.choose_baby");
                        intent.putExtra("is_come_from_native_page", true);
                        // Without the registry listener added above, the result would not reach
                        // this action; 0x2B50 must match the check in onActivityResult.
                        activity.startActivityForResult(intent, 0x2B50);
                    }
                }
            }
        }
    }
}
