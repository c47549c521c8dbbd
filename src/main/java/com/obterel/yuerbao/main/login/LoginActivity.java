/*
 * Hosts the login and registration flow as fragments inside one container, picking the fragment
 * from the router_target extra. The guide fragment is the base and is not on the back stack. The
 * login, phone-login and bind-phone fragments are pushed on top of it, and back presses pop them
 * one at a time. New intents either post a login token to EventBus subscribers or, when they carry
 * an invite code, rebuild the target fragment. Once login completes, finishLoginAndNavigate opens
 * the pregnancy-state tool or HomeActivity. The jump_extra value is forwarded to every activity
 * started from here unless it is itself a login route. The READ_PHONE_STATE permission is
 * requested on create and requested again after the user returns from the settings page.
 */
package com.obterel.yuerbao.main.login;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.ViewTreeObserver;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.minebex.android.hbrouter.HBRouter;
import com.minebex.android.hbrouter.annotations.Router;
import com.obterel.yuerbao.account.AccountManager;
import com.obterel.yuerbao.babymanager.BabyManager;
import com.obterel.yuerbao.keyboard.util.KeyboardUtils;
import com.obterel.yuerbao.main.R;
import com.obterel.yuerbao.main.activity.HomeActivity;
import com.obterel.yuerbao.main.login.event.PayloadEvent;
import com.obterel.yuerbao.main.login.fragment.BindPhoneFragment;
import com.obterel.yuerbao.main.login.fragment.LoginFragment;
import com.obterel.yuerbao.main.login.fragment.LoginGuideFragment;
import com.obterel.yuerbao.main.login.fragment.LoginPhoneFragment;
import com.obterel.yuerbao.main.utils.SessionUtils;
import com.obterel.yuerbao.utils.UpdateHelper;
import com.valsaro.android.base.activity.BaseActivity;
import com.valsaro.android.utils.AndroidUtils;
import com.valsaro.android.utils.CollectionUtils;

import org.greenrobot.eventbus.EventBus;

/**
 * 登录注册入口, 登录完成之后跳转到主页 {@link HomeActivity}
 */
@Router(bundleName = "Main",
        value = {"yb/user/guide", "yb/user/login", "yb/user/register", "yb/user/phone_login", "yb/user/phone_bind",
                "bb/user/oauth_login"},
        login = false)
public class LoginActivity extends BaseActivity {
    // Registered in onCreate and removed in onDestroy; the same instance must be passed to both
    // calls.
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;
    // Set on the first onNewIntent and never reset; fragments can read it through
    // isNewIntentReceived.
    private boolean newIntentReceived;
    // Target URI handed on to the next activity. It is refreshed from each new intent.
    private String jumpExtra;
    // Set when the user leaves for the app-settings page, so onResume knows to request the
    // permission again once.
    private boolean waitingForSettings = false;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // An exit flag only closes this page; no layout, listener or permission request is set up.
        if (getIntent().getBooleanExtra("exit_login_page", false)) {
            finish();
            return;
        }
        jumpExtra = getIntent().getStringExtra("jump_extra");
        setContentView(R.layout.activity_login);
        // Fragments are added only on a fresh start. After recreation the fragment manager
        // restores them itself.
        if (bundle == null) {
            // 欢迎页
            if (!TextUtils.equals("yb/user/guide", getIntent().getStringExtra("router_target"))) {
                showFragment("guide_function");
            }
            showFragmentForRouterTarget();
        }

        layoutListener = KeyboardUtils.addLayoutListener(this);

        UpdateHelper.checkUpdate(true,false);
        LoginPermissionHelper.requestPhonePermission(LoginActivity.this);
    }

    // Maps the current intent's router_target to a fragment name. The register route, the oauth
    // route and a missing target all fall through to the guide.
    private void showFragmentForRouterTarget() {
        String target = getIntent().getStringExtra("router_target");
        if (TextUtils.equals("yb/user/guide", target)) {
            // 欢迎页
            showFragment("guide_function");
        } else if (TextUtils.equals("yb/user/login", target)) {
            // 登录/注册
            showFragment("guide_login_minebex");
        } else if (TextUtils.equals("yb/user/phone_login", target)) {
            // 手机号码登录
            showFragment("guide_login_phone");
        } else if (TextUtils.equals("yb/user/phone_bind", target)) {
            // 绑定手机号
            showFragment("guide_bind_phone");
        } else {
            // 默认
            showFragment("guide_function");
        }
    }

    public void showFragment(String fragmentName) {
        showFragment(fragmentName, null);
    }

    // Each case reuses a fragment already found under its tag and otherwise creates one. A reused
    // fragment is left as it is and the given bundle is ignored. A new fragment gets the caller's
    // bundle (or a fresh one) with analyse_target overwritten by its route. The guide replaces the
    // container without a back-stack entry, while the others are added to the back stack under
    // their tag. An unknown name does nothing. commitAllowingStateLoss lets this run after state
    // is saved, for example from onNewIntent.
    public void showFragment(String fragmentName, Bundle bundle) {
        switch (fragmentName) {
            case "guide_function":            // 欢迎页
                LoginGuideFragment guideFragment = (LoginGuideFragment) getSupportFragmentManager()
                        .findFragmentByTag("LoginGuideFragment");
                if (guideFragment == null) {
                    guideFragment = LoginGuideFragment.newInstance();
                    if (bundle == null) {
                        bundle = new Bundle();
                    }
                    bundle.putString("analyse_target", "yb/user/guide");
                    guideFragment.setArguments(bundle);

                    getSupportFragmentManager().beginTransaction()
                            .replace(R.id.fragment_container, guideFragment, "LoginGuideFragment")
                            .commitAllowingStateLoss();
                }
                break;
            case "guide_login_minebex":        // 登录/注册页
                LoginFragment loginFragment = (LoginFragment) getSupportFragmentManager()
                        .findFragmentByTag("LoginFragment");
                if (loginFragment == null) {
                    loginFragment = LoginFragment.newInstance();
                    if (bundle == null) {
                        bundle = new Bundle();
                    }
                    bundle.putString("analyse_target", "yb/user/login");
                    loginFragment.setArguments(bundle);

                    getSupportFragmentManager().beginTransaction()
                            .replace(R.id.fragment_container, loginFragment, "LoginFragment")
                            .addToBackStack("LoginFragment")
                            .commitAllowingStateLoss();
                }
                break;
            case "guide_login_phone":         // 手机号码登录
                LoginPhoneFragment loginPhoneFragment = (LoginPhoneFragment) getSupportFragmentManager()
                        .findFragmentByTag("LoginPhoneFragment");
                if (loginPhoneFragment == null) {
                    loginPhoneFragment = LoginPhoneFragment.newInstance();
                    if (bundle == null) {
                        bundle = new Bundle();
                    }
                    bundle.putString("analyse_target", "yb/user/phone_login");
                    loginPhoneFragment.setArguments(bundle);

                    getSupportFragmentManager().beginTransaction()
                            .replace(R.id.fragment_container, loginPhoneFragment, "LoginPhoneFragment")
                            .addToBackStack("LoginPhoneFragment")
                            .commitAllowingStateLoss();
                }
                break;
            case "guide_bind_phone":          // 绑定手机号
                BindPhoneFragment bindPhoneFragment = (BindPhoneFragment) getSupportFragmentManager()
                        .findFragmentByTag("BindPhoneFragment");
                if (bindPhoneFragment == null) {
                    bindPhoneFragment = BindPhoneFragment.newInstance();
                    if (bundle == null) {
                        bundle = new Bundle();
                    }
                    bundle.putString("analyse_target", "yb/user/phone_bind");
                    bindPhoneFragment.setArguments(bundle);

                    getSupportFragmentManager().beginTransaction()
                            .replace(R.id.fragment_container, bindPhoneFragment, "BindPhoneFragment")
                            .addToBackStack("BindPhoneFragment")
                            .commitAllowingStateLoss();
                }
                break;
        }
    }

    /**
     * 登录完毕之后跳转: 需要添加宝宝或宝宝列表为空时跳转孕育状态页, 否则跳转主页
     */
    public void finishLoginAndNavigate() {
        boolean needAddBaby = AccountManager.getInstance().getUserInfo().mNeedToAddBaby;
        dismissLoadingDialog();
        SessionUtils.checkAndMarkIntroPlayed();

        // No babies counts the same as needing to add one. For example, an account with
        // needAddBaby false but an empty baby list still goes to the pregnant-state page.
        boolean pregnant = CollectionUtils.isEmpty(BabyManager.getInstance().getBabies());
        if (needAddBaby || pregnant) {
            Bundle args = new Bundle();
            args.putBoolean("should_jump_home", true);
            HBRouter.open(mContext, "yuerbao://yb/tool/pregnant_state", args);
        } else {
            // The invite code is applied only on the home branch, and addBaby gets no callback, so
            // HomeActivity opens without waiting for the result.
            String inviteCode = HBRouter.getString(getIntent().getExtras(), "invite_code", null);
            if (!TextUtils.isEmpty(inviteCode)) {
                BabyManager.getInstance().addBaby(0, inviteCode, false, null);
            }
            Intent intent = new Intent(this, HomeActivity.class);
            startActivity(intent);
        }
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent, so later reads of router_target, invite_code and jump_extra
        // see the new extras.
        setIntent(intent);
        jumpExtra = getIntent().getStringExtra("jump_extra");
        newIntentReceived = true;
        String token = HBRouter.getString(getIntent().getExtras(), "token");
        if (!TextUtils.isEmpty(token)) {
            // A token means an external login returned here; subscribers to PayloadEvent take it
            // from there.
            EventBus.getDefault().post(new PayloadEvent(token));
        } else {
            String inviteCode = HBRouter.getString(getIntent().getExtras(), "invite_code", null);
            if (!TextUtils.isEmpty(inviteCode)) {
                // With two or more entries (for example login and then phone login), the top one
                // is popped before the target fragment is shown again. popBackStack throws
                // IllegalStateException after state is saved, and that case is caught and printed.
                if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
                    try {
                        getSupportFragmentManager().popBackStack();
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                }
                showFragmentForRouterTarget();
            }
        }
    }

    public boolean isNewIntentReceived() {
        return newIntentReceived;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        KeyboardUtils.removeLayoutListener(this, layoutListener);
    }

    @Override
    public void onBackPressed() {
        // With no pushed fragments, only the guide is showing, so the default handling closes the
        // activity. Otherwise one fragment is popped.
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            super.onBackPressed();
        } else {
            try {
                getSupportFragmentManager().popBackStack();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs only after a trip to the settings page, and the flag is cleared first so the
        // request is made once.
        if (waitingForSettings) {
            waitingForSettings = false;
            LoginPermissionHelper.requestPhonePermission(this);
        }
    }

    // Every start from this activity passes through here, including HomeActivity and the settings
    // intent. Each one gets jump_extra and a fade transition.
    @Override
    public void startActivity(Intent intent) {
        if (!TextUtils.isEmpty(jumpExtra) && !isLoginRouteUri(jumpExtra)) {
            intent.putExtra("jump_extra", jumpExtra);
        }
        super.startActivity(intent);
        // 淡入淡出
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    private boolean isLoginRouteUri(String jumpExtra) {
        if (!TextUtils.isEmpty(jumpExtra)) {
            Uri uri = Uri.parse(jumpExtra);
            String routerInfo = uri.getHost() + uri.getPath();
            if (TextUtils.equals(routerInfo, "yb/user/guide")
                    || TextUtils.equals(routerInfo, "yb/user/login")
                    || TextUtils.equals(routerInfo, "yb/user/register")
                    || TextUtils.equals(routerInfo, "yb/user/phone_login")
                    || TextUtils.equals(routerInfo, "yb/user/phone_bind")
                    || TextUtils.equals(routerInfo, "bb/user/oauth_login")) {
                return true;
            }
        }
        return false;
    }

    // Called with the permission already held or just granted; nothing else happens in that case.
    public void onPhonePermissionGranted() {
    }

    // Plain denial and never-ask-again both show the same dialog, and cancelling it finishes the
    // activity.
    void onPermissionDenied() {
        showPermissionSettingsDialog(LoginActivity.this, R.string.string_permission_phone, true);
    }

    void onPermissionNeverAskAgain() {
        showPermissionSettingsDialog(LoginActivity.this, R.string.string_permission_phone, true);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The request code and grant results are handed on unchanged; the helper ignores codes it
        // did not issue.
        LoginPermissionHelper.handlePermissionResult(this, requestCode, grantResults);
    }

    // Does nothing when the activity is already destroyed. Confirming opens this app's details
    // page in settings. Cancelling finishes the activity only when finishAfterCancel is true.
    private void showPermissionSettingsDialog(final Activity activity, final int messageRes,
                                              final boolean finishAfterCancel) {
        if (AndroidUtils.isActivityDestroyed(activity)) {
            return;
        }

        // The dialog is not cancelable, so the user has to choose settings or cancel.
        new MaterialDialog.Builder(activity).title("权限申请").content(messageRes)
                .positiveText("去设置")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        LoginActivity.this.waitingForSettings = true;
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", activity.getPackageName(), null));
                        activity.startActivity(intent);
                    }
                })
                .negativeText("取消")
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        if (finishAfterCancel) {
                            activity.finish();
                        }
                    }
                })
                .cancelable(false).show();
    }
}
