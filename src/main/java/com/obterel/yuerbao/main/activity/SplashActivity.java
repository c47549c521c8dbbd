/*
 * Launch screen that decides where a start goes. onCreate goes fullscreen and starts the config
 * fetch, patch load and theme load; onStart shows a privacy dialog if needed and then calls route.
 * route reads a deep link or push target from the launching intent into pushUrl. Logged-out users
 * go to a web page or, when the clipboard check returns false, to login; logged-in users go
 * through checkLoginState, which may open the URL, open a baby-setup page or allow home. Only the
 * home case waits on a splash-ad request raced against a 5-second timer; every other case finishes
 * at once.
 */
package com.obterel.yuerbao.main.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.minebex.android.hbrouter.HBRouter;
import com.minebex.android.hbrouter.annotations.Router;
import com.minebex.common.analyse.AnalyseAgent;
import com.obterel.yuerbao.account.AccountManager;
import com.obterel.yuerbao.config.ConfigManager;
import com.obterel.yuerbao.hybrid.UrlRouter;
import com.obterel.yuerbao.hybrid.WebActivity2;
import com.obterel.yuerbao.main.login.LoginActivity;
import com.obterel.yuerbao.main.model.SplashResult;
import com.obterel.yuerbao.main.request.SplashRequest;
import com.obterel.yuerbao.main.utils.SessionUtils;
import com.obterel.yuerbao.main.view.PrivacyDialog;
import com.obterel.yuerbao.patch.PatchManager;
import com.obterel.yuerbao.theme.ThemeManager;
import com.obterel.yuerbao.utils.CameraIntentHelper;
import com.obterel.yuerbao.utils.ConfigHelper;
import com.obterel.yuerbao.utils.InviteCodeClipboard;
import com.valsaro.android.analyse.annotations.AnalysePage;
import com.valsaro.android.base.activity.BaseActivity;
import com.valsaro.android.net.ResultCallback;
import com.valsaro.android.utils.ActivityHelper;
import com.valsaro.android.utils.AndroidUtils;
import com.valsaro.android.utils.StatUtils;
import com.tendcloud.tenddata.TCAgent;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

@Router(bundleName = "Main", value = {"yb/main/splash"})
@AnalysePage(pageName="启动页")
public class SplashActivity extends BaseActivity {

    // Target URL set by handleIntentData; it stays null when the intent has no data or a push link
    // has no target parameter.
    private String pushUrl;
    // Set only on the logged-out path when the URL carries skip_login=1. Once it is true,
    // startActivity stops adding jump_extra.
    private boolean skipLogin = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        android.view.WindowManager.LayoutParams attrs = getWindow().getAttributes();
        // ORing in the flag keeps the window's existing flags.
        attrs.flags |= android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setAttributes(attrs);

        ConfigManager.fetch(()->{
            ConfigHelper.reloadConfig();
        });
        PatchManager.loadPatch();

        initTheme();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // When the dialog is needed, route runs only on confirm, so no navigation happens until
        // the user accepts.
        if(PrivacyDialog.shouldShow(this)){
            new PrivacyDialog(SplashActivity.this, new PrivacyDialog.ConfirmListener(){
                @Override
                public void onConfirm() {
                    route();
                }
            }).show();
        }else{
            route();
        }
    }

    public void route(){
        handleIntentData();
        boolean isGoHome = false;
        String url = pushUrl;
        final boolean isLoggedIn = AccountManager.getInstance().isLoggedIn();
        if(isLoggedIn){
            isGoHome = checkLoginState();
        }else{
            if(!TextUtils.isEmpty(url)){
                Uri uri = Uri.parse(url);
                // getQueryParameter throws for opaque URIs such as "mailto:x"; the catch then
                // leaves skipLogin false.
                try {
                    skipLogin = TextUtils.equals(uri.getQueryParameter("skip_login"), "1");
                }catch (Exception e){}
            }
            if(skipLogin){
                Intent intent = new Intent(this.mContext, WebActivity2.class);
                intent.putExtra("hide_share", true);
                intent.putExtra("url", url);
                intent.putExtra("disable_swipe_back", true);
                startActivity(intent);
            }else{
                if(!InviteCodeClipboard.readInviteCodeFromClipboard(this)){
                    goToLogin();
                }
            }
        }
        // isGoHome is true only when checkLoginState allowed home. The activity then stays alive
        // so that the ad request or the timer can finish it.
        if(isGoHome){
            requestSplashAd();
        }else{
            finish();
        }
    }

    private boolean checkLoginState(){
        boolean jumpToHome = false;
        SessionUtils.requestVideoTabConfig();
        boolean skipSplash = shouldSkipSplash();
        // shouldSkipSplash runs first and may open pushUrl itself. If it does, or if the clipboard
        // check returns true, nothing else is started here and user info is not refetched.
        if(!skipSplash && !InviteCodeClipboard.readInviteCodeFromClipboard(this)){
            if(AccountManager.getInstance().getUserInfo().mNeedToAddBaby){
                Bundle bundle = new Bundle();
                bundle.putBoolean("should_jump_home", true);
                HBRouter.open(mContext, "yuerbao://yb/tool/pregnant_state", bundle);
            }else{
                jumpToHome = true;
            }
            AccountManager.getInstance().fetchUserInfo();
        }
        return jumpToHome;
    }

    private void requestSplashAd(){
        // Message 1 goes home after 5 seconds whatever the request does. The timer is not
        // cancelled when the request answers; the handler only bails out once the activity is
        // collected or reported destroyed.
        new SplashHandler(this).sendEmptyMessageDelayed(1, 5000L);
        SplashRequest request = new SplashRequest();
        request.setCallback(new ResultCallback<SplashResult>() {
            @Override
            public void onFinish() {

            }

            @Override
            public void onSuccess(SplashResult splashResult) {
                if(!AndroidUtils.isActivityDestroyed(SplashActivity.this)) {
                    // A null result or an empty image goes straight home; otherwise the ad screen
                    // opens. The activity finishes in both cases.
                    if(splashResult == null || TextUtils.isEmpty(splashResult.mImg)) {
                        goHome();
                    }else{
                        showSplashAd(splashResult.mImg, splashResult.mTarget);
                    }
                    finish();
                }
            }

            @Override
            public void onError(Exception exception) {
                if(!AndroidUtils.isActivityDestroyed(SplashActivity.this)) {
                    goHome();
                    finish();
                }
            }
        });
        addRequestToQueue(request);
    }

    // Static and holding the activity weakly, so the pending delayed message does not keep the
    // activity alive.
    private static class SplashHandler extends Handler{
        private final WeakReference<SplashActivity> activityRef;
        private SplashHandler(SplashActivity activity) {
            this.activityRef = new WeakReference(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            SplashActivity activity = activityRef.get();
            if(activity == null || AndroidUtils.isActivityDestroyed(activity)){
                return;
            }
            activity.goHome();
            activity.finish();
        }
    }

    private void showSplashAd(String img, String target){
        // A true result from checkAndMarkIntroPlayed opens the ad screen; false opens
        // AppIntroActivity instead, still carrying the img and target extras.
        boolean showIntro = SessionUtils.checkAndMarkIntroPlayed();
        Intent intent;
        if(showIntro) {
            intent = new Intent(this, SplashAdActivity.class);
        }else{
            intent = new Intent(this, AppIntroActivity.class);
        }
        intent.putExtra("img", img);
        if(!TextUtils.isEmpty(target)){
            intent.putExtra("target", target);
        }
        startActivity(intent);
    }

    public void goHome() {
        boolean showIntro = SessionUtils.checkAndMarkIntroPlayed();
        Intent intent;
        // Same rule as showSplashAd: true opens HomeActivity, false opens AppIntroActivity.
        if(showIntro) {
            intent = new Intent(this, HomeActivity.class);
        }else{
            intent = new Intent(this, AppIntroActivity.class);
        }
        startActivity(intent);
    }


    private void goToLogin(){
        startActivity(new Intent(this, LoginActivity.class));
    }

    private void handleIntentData(){
        Intent intent = getIntent();
        Uri uri = intent.getData();
        if(uri == null){
            return;
        }
        // For host "push" the URL comes from the target parameter, which getQueryParameter decodes
        // once and URLDecoder decodes again. Any other host uses the whole URI as the URL.
        if(TextUtils.equals("push", uri.getHost())){
            try {
                String target = uri.getQueryParameter("target");
                if(target != null){
                    pushUrl = URLDecoder.decode(target, "utf-8");
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }else {
            pushUrl = uri.toString();
        }
        // The source extra selects which click events are tracked. Only "wakeup_badge",
        // "wakeup_push" and "push" are handled; any other value tracks nothing.
        String source = intent.getStringExtra("source");
        if(TextUtils.equals("wakeup_badge", source)){
            StatUtils.trackEvent("kWakeUpNotificationClick");
        }else if(TextUtils.equals("wakeup_push", source)){
            if (intent.getBooleanExtra("push_is_image", false)) {
                StatUtils.trackEvent("kWakeUpPushImageNotificationClick");
            } else {
                StatUtils.trackEvent("kWakeUpPushNotificationClick");
            }

            Map map = new HashMap();
            map.put("xiaomi", CameraIntentHelper.isXiaomiDevice()?1:0);
            TCAgent.onEvent(mContext, "通知点击", "", map);
        }else if(TextUtils.equals("push", source)){
            Map<String, Object> params = new HashMap<>();
            params.put("e_name","push点击");
            // push_id falls back to 0 when the extra is absent.
            params.put("push_id",intent.getIntExtra("push_id",0));
            params.put("type",intent.getStringExtra("type"));
            if (AnalyseAgent.peekInstance() != null) {
                AnalyseAgent.peekInstance().trackEvent("event_click", params);
            }

            if (intent.getBooleanExtra("push_is_image", false)) {
                StatUtils.trackEvent("kPushImageClick");
            } else {
                StatUtils.trackEvent("kPushClick");
            }

            Map map = new HashMap();
            map.put("xiaomi", CameraIntentHelper.isXiaomiDevice()?1:0);
            TCAgent.onEvent(mContext, "通知点击", "", map);
        }
    }


    @Override
    public void startActivity(Intent intent) {
        // Every Intent passed through this override gets pushUrl, possibly null, as jump_extra,
        // except once skipLogin is set.
        if (getIntent() != null && !skipLogin) {
            intent.putExtra("jump_extra", pushUrl);
        }
        super.startActivity(intent);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    private boolean shouldSkipSplash(){
        // && short-circuits, so UrlRouter.openUrl is tried only when HomeActivity is already open,
        // and its result decides whether checkLoginState skips the rest.
        return ActivityHelper.isActivityOpen(HomeActivity.class.getName())
                && UrlRouter.openUrl(pushUrl, SplashActivity.this);
    }

    private void initTheme(){
        ThemeManager.getInstance().loadTheme();
    }
}
