/*
 * Lets the user pick a pregnancy state from three animated tiles and then forwards to a
 * detail-entry page, or follow a baby by typing an invite code or scanning a QR code. onCreate
 * reads the intent flags, sizes the animations and settles canBackPress before calling initViews,
 * because initViews reads that flag once to show or hide the back button. The chosen flags travel
 * on to the next page as intent extras. The page registers on EventBus in onCreate and unregisters
 * in onDestroy. It closes itself on certain baby-change events or after a scanned URL is handled.
 */
package com.obterel.yuerbao.time.baby;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.LinearLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.minebex.android.hbrouter.annotations.Router;
import com.obterel.yuerbao.babymanager.BabyManager;
import com.obterel.yuerbao.babymanager.event.BabyChangeEvent;
import com.obterel.yuerbao.dialog.YBDialog;
import com.obterel.yuerbao.hybrid.UrlRouter;
import com.obterel.yuerbao.tool.R;
import com.obterel.yuerbao.utils.PermissionDialogHelper;
import com.valsaro.android.analyse.annotations.AnalysePage;
import com.valsaro.android.base.activity.BaseActivity;
import com.valsaro.android.utils.AndroidUtils;
import com.valsaro.android.utils.CollectionUtils;
import com.valsaro.android.utils.ScreenUtils;
import com.valsaro.android.utils.ToastUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.lang.reflect.Method;

@Router(value = "yb/tool/pregnant_state", login = true, bundleName = "Tool")
@AnalysePage(pageName = "孕育状态选择页")
public class BreedActivity extends BaseActivity
{
    private LinearLayout boyLayout;
    private LinearLayout girlLayout;
    private LinearLayout babyLayout;
    private LinearLayout invitationContainer;
    /**
     * Set from UrlRouter.openUrl in onActivityResult; true means the scanned text was routed and
     * the page has been finished.
     */
    private boolean scanHandled;
    private LottieAnimationView boyShakeView;
    private LottieAnimationView girlShakeView;
    private LottieAnimationView babyShakeView;
    private View backButton;
    /**
     * Passed unchanged to both detail pages, and also checked in onBackPressed to decide whether
     * to open the home screen.
     */
    private boolean shouldJumpHome = false;
    /**
     * Settled in onCreate from the intent, the route and the baby list; read by initViews and
     * onBackPressed.
     */
    private boolean canBackPress;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tool_activity_breed_state);

        boyShakeView = findViewById(R.id.iv_boy_shake_view);
        girlShakeView = findViewById(R.id.iv_girl_shake_view);
        babyShakeView = findViewById(R.id.breed_baby);

        // Compares the full display height from getScreenHeight with the figure from ScreenUtils.
        // Only when the full height is larger are all three animations set to 95 dp square. If
        // reflection fails, getScreenHeight returns 0, the difference is not positive and the
        // layout sizes are kept.
        if (getScreenHeight() - ScreenUtils.getScreenHeight() > 0) {
            LinearLayout.LayoutParams boyLayoutParams = (LinearLayout.LayoutParams) boyShakeView.getLayoutParams();

            if (null != boyLayoutParams) {
                boyLayoutParams.width = ScreenUtils.dpToPx(95);
                boyLayoutParams.height = ScreenUtils.dpToPx(95);
            }

            LinearLayout.LayoutParams girlLayoutParams = (LinearLayout.LayoutParams) girlShakeView.getLayoutParams();

            if (null != girlLayoutParams) {
                girlLayoutParams.width = ScreenUtils.dpToPx(95);
                girlLayoutParams.height = ScreenUtils.dpToPx(95);
            }

            LinearLayout.LayoutParams babyLayoutParams = (LinearLayout.LayoutParams) babyShakeView.getLayoutParams();

            if (null != babyLayoutParams) {
                babyLayoutParams.width = ScreenUtils.dpToPx(95);
                babyLayoutParams.height = ScreenUtils.dpToPx(95);
            }
        }

        shouldJumpHome = getIntent().getBooleanExtra("should_jump_home", false);
        canBackPress = getIntent().getBooleanExtra("can_back_press", false);
        String routerUrl = getIntent().getStringExtra("router_target");

        // When the page is reached through its own route, back is allowed regardless of the extra.
        if (TextUtils.equals(routerUrl, "yb/tool/pregnant_state")) {
            canBackPress = true;
        }

        // 宝宝列表空的时候，禁止返回
        if (CollectionUtils.isEmpty(BabyManager.getInstance().getBabies())) {
            // Placed after the route check so the empty-list rule always wins over both the extra
            // and the route.
            canBackPress = false;
        }

        // Must run after canBackPress is final, since initViews reads it only once.
        initViews();
        EventBus.getDefault().register(this);
    }

    /**
     * Reads the full physical display height in pixels by calling Display.getRealMetrics through
     * reflection; any exception is printed and the method returns 0.
     */
    private int getScreenHeight() {
        int heightPixels = 0;
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics displayMetrics;

        try {
            Class c = Class.forName("android.view.Display");
            @SuppressWarnings("unchecked") Method method = c.getMethod("getRealMetrics", DisplayMetrics.class);
            displayMetrics = new DisplayMetrics();
            method.invoke(display, displayMetrics);
            heightPixels = displayMetrics.heightPixels;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return heightPixels;
    }

    private void initViews() {
        // Defaults to true, so the invite area stays visible unless the caller passes false;
        // INVISIBLE keeps its space in the layout.
        boolean needInviteCode = getIntent().getBooleanExtra("need_invite_code", true);
        backButton = findViewById(R.id.iv_back);
        boyLayout = findViewById(R.id.ll_boy);
        girlLayout = findViewById(R.id.ll_girl);
        babyLayout = findViewById(R.id.ll_baby);
        invitationContainer = findViewById(R.id.ll_invitation_container);

        if (!needInviteCode) {
            invitationContainer.setVisibility(View.INVISIBLE);
        }

        if (canBackPress) {
            backButton.setVisibility(View.VISIBLE);
            backButton.setOnClickListener(v -> onBackPressed());
        } else {
            backButton.setVisibility(View.GONE);
        }

        // The three tiles differ only in target and gender extra: boy sends 1 and girl sends 2 to
        // BreedWriteActivity, and the baby tile sends 3 to BreedPregnancyActivity.
        boyLayout.setOnClickListener(v -> {
            Intent intent = new Intent(BreedActivity.this, BreedWriteActivity.class);
            intent.putExtra("should_jump_home", shouldJumpHome);
            intent.putExtra("gender", 1);
            startActivity(intent);
        });

        girlLayout.setOnClickListener(v -> {
            Intent intent = new Intent(BreedActivity.this, BreedWriteActivity.class);
            intent.putExtra("should_jump_home", shouldJumpHome);
            intent.putExtra("gender", 2);
            startActivity(intent);
        });

        babyLayout.setOnClickListener(v -> {
            Intent intent = new Intent(BreedActivity.this, BreedPregnancyActivity.class);
            intent.putExtra("should_jump_home", shouldJumpHome);
            intent.putExtra("gender", 3);
            startActivity(intent);
        });

        findViewById(R.id.ll_input_code).setOnClickListener(v -> showInviteCodeDialog());
        // Permission handling goes through BreedCameraPermissions, which also receives the results
        // from onRequestPermissionsResult.
        findViewById(R.id.ll_swap_code).setOnClickListener(v -> BreedCameraPermissions.requestPermission(this));
    }

    private void showInviteCodeDialog() {
        new YBDialog.Builder(mContext).setTitle("邀请码关注宝宝").setIconRes(R.drawable.shequ_img_grow_popup_bear)
                .setInput("请输入邀请码", null, new YBDialog.InputListener() {
                    @Override
                    public void onInput(final YBDialog dialog, CharSequence inputText) {
                        // Whitespace is trimmed first, so input of only spaces shows the toast and
                        // the dialog stays open for another try.
                        String code = inputText.toString().trim();

                        if (TextUtils.isEmpty(code)) {
                            ToastUtils.showShortToast("请输入邀请码");
                        } else {
                            dialog.dismiss();
                            // The code is URI-encoded before it goes into the query string, so
                            // characters such as & or spaces cannot break the URL.
                            String url = String.format("http://m.app.example/fans-club/index.html?invite_code=%s&from_write_code=true", Uri.encode(code));
                            UrlRouter.openUrl(url, BreedActivity.this);
                        }
                    }
                }).setPositiveText("验证").setInputLength(1, 12, "最多可输入12个字").setIconWidth(AndroidUtils.dp2px(64.0F))
                .setIconHeight(AndroidUtils.dp2px(73.0F)).setFullWidth().show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The animations run only while the page is in the foreground; onPause pauses them and
        // onDestroy cancels them.
        boyShakeView.resumeAnimation();
        girlShakeView.resumeAnimation();
        babyShakeView.resumeAnimation();
    }

    @Override
    protected void onPause() {
        super.onPause();
        boyShakeView.pauseAnimation();
        girlShakeView.pauseAnimation();
        babyShakeView.pauseAnimation();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the register call in onCreate so the bus stops delivering events to this
        // activity once it is destroyed.
        EventBus.getDefault().unregister(this);
        boyShakeView.cancelAnimation();
        girlShakeView.cancelAnimation();
        babyShakeView.cancelAnimation();
    }

    @Override
    public void onBackPressed() {
        // Goes home only when asked to and at least one baby exists; finish() keeps this page out
        // of the back stack. Otherwise back closes the page only when canBackPress allows it.
        if (shouldJumpHome && !CollectionUtils.isEmpty(BabyManager.getInstance().getBabies())) {
            Intent intent = new Intent();
            intent.setClassName(mContext, "com.obterel.yuerbao.main.activity.HomeActivity");
            startActivity(intent);
            finish();
        } else if (canBackPress) {
            super.onBackPressed();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(BabyChangeEvent event) {
        // Event types 7, 8 and 3 close this page; other types are ignored.
        if (event.type == 7 || event.type == 8 || event.type == 3) {
            finish();
        }
    }

    /*
     * 启动二维码扫描
     * */
    void startQrScan() {
        try {
            Intent intent = new Intent("com.valsaro.android.qrcode.scan");
            intent.putExtra("com.valsaro.android.qrcode.scan.title", "扫描宝宝二维码");
            intent.putExtra("com.valsaro.android.qrcode.scan.message", "将二维码放入框内，立即关注宝宝");
            // Request code 100 is the one onActivityResult checks. If no activity handles the scan
            // action, the exception is printed and nothing else happens.
            startActivityForResult(intent, 100);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Both this and retryCameraPermission show the same camera-permission dialog.
     */
    void requestCameraPermission() {
        PermissionDialogHelper.showPermissionDialog(this, R.string.string_permission_camera);
    }

    void retryCameraPermission() {
        PermissionDialogHelper.showPermissionDialog(this, R.string.string_permission_camera);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the request code and grant results so BreedCameraPermissions can decide the
        // next step.
        BreedCameraPermissions.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful result for request 100 is handled; an empty scan result leaves the
        // page open.
        if (resultCode == Activity.RESULT_OK && requestCode == 100) {
            String qrCodeResult = data.getStringExtra("com.valsaro.android.qrcode.result");

            if (!TextUtils.isEmpty(qrCodeResult)) {
                // The page finishes only when UrlRouter reports that it handled the text;
                // otherwise the user stays here and can scan again.
                scanHandled = UrlRouter.openUrl(qrCodeResult, this);

                if (scanHandled) {
                    finish();
                }
            }
        }
    }
}
