package com.obterel.yuerbao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;

import com.minebex.android.hbrouter.HBRouter;
import com.obterel.yuerbao.hybrid.WebActivity;
import com.obterel.yuerbao.hybrid.WebViewFragment;
import com.obterel.yuerbao.main.activity.AppIntroActivity;
import com.obterel.yuerbao.time.baby.BreedActivity;
import com.obterel.yuerbao.main.activity.HomeActivity;
import com.obterel.yuerbao.main.activity.SplashAdActivity;
import com.obterel.yuerbao.main.login.InviteCodeLandingActivity;
import com.obterel.yuerbao.main.login.LoginActivity;
import com.obterel.yuerbao.main.R;
import com.obterel.yuerbao.tool.ToolResources;
import com.obterel.yuerbao.video.post.ShortVideoPickVideoActivty;
import com.valsaro.android.action.ActionSender;
import com.valsaro.android.hbhybrid.HybridBridge;
import com.valsaro.android.push.HBNotificationBuildReceiver;
import com.valsaro.android.uranus.gt.MsgReceiver;
import com.valsaro.android.utils.PreferenceUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.util.List;

/**
 * The app's start as the host runs it, and the router and action bus it registers. Native
 * graphics: the screens draw as they would on a device, and the started app's singletons stay in
 * this sandbox instead of reaching the unit tests.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    private AppHost host;

    @BeforeClass
    public static void backend() throws Exception {
        AppHost.backend();
    }

    @Before
    public void freshInstall() {
        host = new AppHost();
    }

    /** The app's process ends with the test: its pages leave the event bus that the next test's app shares. */
    @After
    public void endProcess() {
        host.closeAll();
    }

    @Test
    public void signedInStartReachesHome() throws Exception {
        ToolFixture.baby("13800000001");
        host.signIn("13800000001");
        PreferenceUtils.putBoolean(host.app, "has_play_intro_video", true);
        Activity top = host.launch(6000);
        assertEquals(HomeActivity.class, top.getClass());
        // The home opens on the time tab, on the baby's time line.
        assertEquals(0, ((HomeActivity) top).getCurrentTabIndex());
        assertTrue(AppHost.visibleTexts(top).contains("小满"));
    }

    @Test
    public void signedInUserWithoutABabyIsSentToAddOne() throws Exception {
        host.signIn("13800000009");
        Activity breed = host.launch(6000);
        assertEquals(BreedActivity.class, breed.getClass());
        // Without a baby the state choice is required: the back key leaves the page open.
        breed.onBackPressed();
        assertFalse(breed.isFinishing());
    }

    @Test
    public void routeOpensItsActivityWithItsExtras() throws Exception {
        assertTrue(HBRouter.open(host.app, "yuerbao://yb/main/invite_landing?invite_code=AB12"));
        Activity top = host.run(2000);
        assertEquals(InviteCodeLandingActivity.class, top.getClass());
        Intent intent = top.getIntent();
        assertEquals("AB12", intent.getStringExtra("invite_code"));
        assertEquals("yb/main/invite_landing", intent.getStringExtra("router_target"));
    }

    @Test
    public void homeRouteSelectsItsTabAndTheActionReportsIt() throws Exception {
        host.signIn("13800000002");
        host.launch(6000);
        assertTrue(HBRouter.open(host.top(), "yuerbao://yb/main/mine"));
        Activity top = host.run(2000);
        assertEquals(HomeActivity.class, top.getClass());
        assertEquals(4, ActionSender.dispatchFirst("action://get_home_activity_info"));
    }

    @Test
    public void loginRouteWhileLoggedOutGoesToLoginThenOpensAfterIt() throws Exception {
        assertTrue(HBRouter.open(host.app, "yuerbao://yb/main/mine"));
        Activity top = host.run(2000);
        assertEquals(LoginActivity.class, top.getClass());
        assertEquals("yuerbao://yb/main/mine", top.getIntent().getStringExtra("jump_extra"));

        // A user with a baby signs in: the stand-in refuses password sign-in, and the third refusal offers the
        // quick sign-in by phone code.
        long uid = ForumData.user("13800000008");
        long bid = AppHost.backend().store().table("babies").insert(ForumData.row("owner", uid, "baby_name", "小满",
                "birthday", ForumData.now() - 100 * ToolFixture.DAY, "gmt_create", ForumData.now())).get("id").getAsLong();
        AppHost.backend().store().table("baby_members").insert(ForumData.row("uid", uid, "bid", bid, "relation", 2,
                "is_manager", true));
        for (int i = 0; i < 3; i++) {
            ((EditText) top.findViewById(R.id.et_account)).setText("13800000008");
            ((EditText) top.findViewById(R.id.et_password)).setText("secret1");
            top.findViewById(R.id.bt_login).performClick();
            host.run(1500);
        }
        assertTrue(host.tap("快速登录"));
        host.run(500);
        ((EditText) top.findViewById(R.id.et_phone_num)).setText("13800000008");
        top.findViewById(R.id.tv_get_verify).performClick();
        host.run(1500);
        ((EditText) top.findViewById(R.id.et_verify_code)).setText("1234");
        top.findViewById(R.id.bt_login).performClick();
        // The home opens the route that asked for the sign-in.
        top = host.run(4000);
        assertEquals(HomeActivity.class, top.getClass());
        assertEquals(4, ((HomeActivity) top).getCurrentTabIndex());
    }

    @Test
    public void loggedOutStartGoesToLogin() {
        Activity top = host.launch(4000);
        assertEquals(LoginActivity.class, top.getClass());
    }

    @Test
    public void firstStartPlaysTheIntroThenItsButtonGoesHome() throws Exception {
        ToolFixture.baby("13800000003");
        host.signIn("13800000003");
        // The app's preferences outlive a test in Robolectric's process; on a first start the intro hasn't played.
        PreferenceUtils.putBoolean(host.app, "has_play_intro_video", false);
        // The bundled video plays for 5 s.
        Uri video = Uri.parse("android.resource://" + host.app.getPackageName() + "/raw/" + R.raw.intro_video);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(host.app, video), new ShadowMediaPlayer.MediaInfo(5000, 0));
        Activity top = host.launch(3000);
        assertEquals(AppIntroActivity.class, top.getClass());
        top.findViewById(R.id.bt_welcome).performClick();
        assertEquals(HomeActivity.class, host.run(2000).getClass());
    }

    @Test
    public void bookedSplashAdShowsAndItsTapOpensItsTargetOverHome() throws Exception {
        Bitmap image = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.PNG, 100, png);
        AppHost.backend().store().putFile("splash/ad.png", png.toByteArray(), "image/png");
        JsonObject splash = new JsonObject();
        splash.addProperty("img", AppHost.backend().fileUrl("splash/ad.png"));
        splash.addProperty("target_url", "yuerbao://yb/main/mine");
        AppHost.backend().store().table("splashes").insert(splash);
        try {
            ToolFixture.baby("13800000004");
            host.signIn("13800000004");
            // Not the first start: the intro has played.
            PreferenceUtils.putBoolean(host.app, "has_play_intro_video", true);
            Activity top = host.launch(1500);
            assertEquals(SplashAdActivity.class, top.getClass());
            assertTrue(((TextView) top.findViewById(R.id.tv_skip)).getText().toString().startsWith("跳过"));
            top.findViewById(R.id.iv_twinkle_ads).performClick();
            top = host.run(3000);
            assertEquals(HomeActivity.class, top.getClass());
            assertEquals(4, ((HomeActivity) top).getCurrentTabIndex());
        } finally {
            AppHost.backend().store().table("splashes").deleteWhere(row -> true);
        }
    }

    @Test
    public void tappedTabsShowTheirPages() throws Exception {
        ToolFixture.baby("13800000005");
        host.signIn("13800000005");
        PreferenceUtils.putBoolean(host.app, "has_play_intro_video", true);
        HomeActivity home = (HomeActivity) host.launch(6000);
        ViewGroup bar = (ViewGroup) home.findViewById(R.id.bottom_bar);
        String[] routes = {"yb/tool/index", "yb/video/home", "yb/main/message", "bb/forum/home", "yb/main/mine"};
        for (int i = routes.length - 1; i >= 0; i--) {
            bar.getChildAt(i).performClick();
            host.run(500);
            assertEquals(i, home.getCurrentTabIndex());
            Fragment page = home.getSupportFragmentManager().findFragmentByTag(routes[i]);
            assertTrue(routes[i], page != null && page.isVisible());
        }
    }

    @Test
    public void publishRoutesOpenTheirTabsPublishing() throws Exception {
        PreferenceUtils.putBoolean(host.app, "has_play_intro_video", true);
        ToolFixture.signInWithBaby(host);
        assertTrue(HBRouter.open(host.top(), "yuerbao://yb/tool/publish"));
        HomeActivity home = (HomeActivity) host.run(2000);
        assertEquals(0, home.getCurrentTabIndex());
        // The time tab's chooser: photo, video, text.
        Dialog chooser = ShadowDialog.getLatestDialog();
        assertTrue(chooser != null && chooser.isShowing());
        assertNotNull(chooser.findViewById(ToolResources.IdRes.ll_local_photo_container));
        // Its items carry the words of the config's ui_moment_create_v2.
        assertEquals("照片", ((TextView) chooser.findViewById(ToolResources.IdRes.tv_local_photo)).getText().toString());
        assertEquals("视频", ((TextView) chooser.findViewById(ToolResources.IdRes.tv_local_video)).getText().toString());
        assertEquals("日记", ((TextView) chooser.findViewById(ToolResources.IdRes.tv_text)).getText().toString());
        chooser.dismiss();

        assertTrue(HBRouter.open(host.top(), "yuerbao://yb/shortvideo/publish"));
        Activity top = host.run(3000);
        assertEquals(1, home.getCurrentTabIndex());
        assertEquals(ShortVideoPickVideoActivty.class, top.getClass());
    }

    @Test
    public void pageThatFinishesAsItOpensLeavesTheOneBelowOnScreen() throws Exception {
        Activity login = host.launch(4000);
        // The beauty page without a photo says so and finishes in onCreate; it is never resumed.
        assertTrue(HBRouter.open(login, "yuerbao://yb/base/image_beauty"));
        assertEquals(login, host.run(1000));
        assertEquals("图片文件不存在，请尝试重新打开页面", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pushedNotificationOpensItsTargetOverHome() throws Exception {
        ToolFixture.baby("13800000006");
        host.signIn("13800000006");
        PreferenceUtils.putBoolean(host.app, "has_play_intro_video", true);
        // Getui hands over a payload; the app builds the notification through its own broadcast.
        Intent getui = new Intent();
        getui.putExtra("action", 10001);
        getui.putExtra("payload", "{\"title\":\"宝宝疫苗提醒\",\"desc\":\"明天接种\",\"target\":\"yuerbao://yb/main/mine\"}"
                .getBytes("UTF-8"));
        new MsgReceiver().onReceive(host.app, getui);
        List<Intent> broadcasts = shadowOf(host.app).getBroadcastIntents();
        assertEquals(HBNotificationBuildReceiver.class.getName(), broadcasts.get(0).getComponent().getClassName());
        new HBNotificationBuildReceiver().onReceive(host.app, broadcasts.get(0));
        NotificationManager manager = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("宝宝疫苗提醒", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());

        // The user taps it: the app starts at its splash, which hands the target on to the home.
        notification.contentIntent.send();
        host.run(300);
        // The app's first start: the user agrees to the privacy terms.
        assertTrue(host.tap(AppHost.AGREE));
        Activity top = host.run(6000);
        assertEquals(HomeActivity.class, top.getClass());
        assertEquals(4, ((HomeActivity) top).getCurrentTabIndex());
    }

    @Test
    public void pushLinkWithoutATargetStartsTheAppAsUsual() throws Exception {
        host.app.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("yuerbaoapp://push"))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        host.run(300);
        // A first start asks for the privacy terms; an earlier test in this process may have agreed.
        host.tap(AppHost.AGREE);
        assertEquals(LoginActivity.class, host.run(4000).getClass());
    }

    @Test
    public void leavingTheAppSendsItsEventsToTheStatsServer() throws Exception {
        host.signIn("13800000007");
        PreferenceUtils.putBoolean(host.app, "has_play_intro_video", true);
        host.launch(4000);
        int sent = AppHost.backend().store().table("stats").size();
        // The user leaves the app: its last activity stops, which flushes the stored events.
        host.closeAll();
        ToolFixture.pump(3000);
        assertTrue(AppHost.backend().store().table("stats").size() > sent);
    }

    @Test
    public void webPagesHttpDnsActionAnswersTheAppsHostWithThisMachine() throws Exception {
        host.signIn("13800000008");
        host.launch(4000);
        assertTrue(HBRouter.open(host.top(), "yuerbao://bb/base/webview?url=https%3A%2F%2Fm.parenting.example%2Fclub.html"));
        WebActivity page = (WebActivity) host.run(1000);
        WebView webView = ((WebViewFragment) page.getSupportFragmentManager()
                .findFragmentById(com.valsaro.android.yuerbaobase.R.id.fragment_container)).getWebView();
        HybridBridge bridge = (HybridBridge) shadowOf(webView).getJavascriptInterface("WebViewJavascriptBridge");
        // The first lookup starts the query at the HTTP-DNS server and fails; the page asks again until it answers.
        String answer = "";
        for (int id = 1; id <= 10 && !answer.contains("127.0.0.1"); id++) {
            bridge.sendMessage("{\"id\":" + id + ",\"target\":\"httpDns\",\"data\":{\"host\":\"m.parenting.example\"}}");
            host.run(300);
            answer = shadowOf(webView).getLastLoadedUrl();
        }
        assertTrue(answer, answer.endsWith(", null, '127.0.0.1')"));
        // lookupDN answers from the same HTTP-DNS cache, which the seeded config turns on.
        bridge.sendMessage("{\"id\":11,\"target\":\"lookupDN\",\"data\":{\"domain\":\"m.parenting.example\"}}");
        for (int i = 0; i < 10 && !shadowOf(webView).getLastLoadedUrl().contains("(11,"); i++) {
            host.run(300);
        }
        assertEquals("javascript:WebViewJavascriptBridge.actionDidFinish(11, null, '127.0.0.1')", shadowOf(webView).getLastLoadedUrl());
    }
}
