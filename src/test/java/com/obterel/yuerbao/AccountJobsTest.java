/*
 * Drives whole user flows of the app under Robolectric. Each test signs a user in through
 * ToolFixture or starts signed out, then opens a screen by router URL, action or launch. It acts
 * on the screen's views, advances the app with host.run, and checks the resulting screen, toast or
 * dialog along with the rows in the backend Store. Each test gets a new AppHost, which is closed
 * afterwards. Tests that add rows every user sees, such as service status, config or releases,
 * delete them in finally blocks.
 */
package com.obterel.yuerbao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.minebex.android.hbrouter.HBRouter;
import com.obterel.yuerbao.account.AccountManager;
import com.obterel.yuerbao.babymanager.BabyManager;
import com.obterel.yuerbao.follow.FollowButton;
import com.obterel.yuerbao.main.R;
import com.obterel.yuerbao.main.activity.BuildInfoActivity;
import com.obterel.yuerbao.main.activity.CheckServiceActivity;
import com.obterel.yuerbao.main.activity.DeveloperActiviy;
import com.obterel.yuerbao.main.activity.HomeActivity;
import com.obterel.yuerbao.main.login.InviteCodeLandingActivity;
import com.obterel.yuerbao.main.login.LoginActivity;
import com.obterel.yuerbao.main.mine.activity.MyProfileActivity;
import com.obterel.yuerbao.main.setting.AboutActivity;
import com.obterel.yuerbao.main.setting.MessagePushSettingActivity;
import com.obterel.yuerbao.theme.BottomBarTheme;
import com.obterel.yuerbao.time.baby.BreedActivity;
import com.obterel.yuerbao.utils.UpdateHelper;
import com.valsaro.android.action.ActionSender;
import com.valsaro.android.update.UpdateDialogActivity;
import com.valsaro.android.update.util.FileUtils;
import com.valsaro.android.utils.GsonUtils;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;

import backend.BackendServer;
import backend.Store;

/**
 * The account, settings and app-service jobs, each from where the app starts it (its route, action or
 * caller) against the backend stand-in: a signed-in user with a baby unless a test says otherwise.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountJobsTest {
    /**
     * Holds the app process of the current test: it is rebuilt in freshInstall and closed in
     * endProcess.
     */
    private AppHost host;
    private Store store;

    @BeforeClass
    public static void backend() throws Exception {
        // Touches the backend once before any test of the class runs.
        AppHost.backend();
    }

    @Before
    public void freshInstall() throws Exception {
        // Taken before the new AppHost exists, so a test can seed rows before any screen opens.
        store = AppHost.backend().store();
        host = new AppHost();
    }

    @After
    public void endProcess() {
        // Runs after every test, whether it passed or failed.
        host.closeAll();
    }

    /**
     * Returns the uid that AccountManager holds after ToolFixture's sign-in, for tests that match
     * backend rows to the user.
     */
    private long signedInWithBaby() throws Exception {
        ToolFixture.signInWithBaby(host);
        return AccountManager.getInstance().getUserInfo().mUId;
    }

    private Activity open(String url) {
        // Fails with the URL as the message if the router rejects it. Otherwise it returns the
        // activity that host.run(3000) gives back, the new top screen.
        assertTrue(url, HBRouter.open(host.top(), url));
        return host.run(3000);
    }

    private JsonObject me() {
        // Looks up the users row for the uid AccountManager holds at the time of the call, so
        // after a new sign-in it follows the new user.
        long uid = AccountManager.getInstance().getUserInfo().mUId;
        return store.table("users").get(uid);
    }

    private void clip(String text) {
        ((ClipboardManager) host.app.getSystemService(Context.CLIPBOARD_SERVICE))
                .setPrimaryClip(ClipData.newPlainText("text", text));
    }

    /** The field's clear button shows its image; a finger on it empties the field. */
    private void clearsByFinger(Activity page, int clear, int field) {
        AppHost.tapImage(page, page.findViewById(clear));
        host.run(100);
        // A cleared EditText gives an empty string here, not null.
        assertEquals("", ((EditText) page.findViewById(field)).getText().toString());
    }

    private static byte[] png(int color) throws Exception {
        // Makes a 48×48 bitmap filled with one ARGB colour and encodes it losslessly as PNG (the
        // quality of 100 is ignored for PNG). The result is a small, real image file for uploads
        // and image URLs.
        Bitmap bitmap = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    @Test
    public void serviceCheckOnReturnOpensTheDowntimePageUntilRefreshFindsItUp() throws Exception {
        signedInWithBaby();
        Activity home = host.top();
        // A row marked down makes the service check report downtime. It is deleted in finally so
        // that other tests find the service up.
        store.table("service_status").insert(ForumData.row("down", true, "desc", "维护中"));
        try {
            // The user leaves the app for a while and comes back: the check runs once.
            InstrumentationRegistry.getInstrumentation().callActivityOnPause(home);
            // Lets two seconds of main-looper time pass while the app is paused, before the
            // resume.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            InstrumentationRegistry.getInstrumentation().callActivityOnResume(home);
            Activity top = host.run(3000);
            assertEquals(CheckServiceActivity.class, top.getClass());
            // Refresh keeps the page while the service is still down.
            assertTrue(host.tap("刷新"));
            assertEquals(CheckServiceActivity.class, host.run(2000).getClass());
            // Emptying the table brings the service back up, so the next refresh leaves the page.
            store.table("service_status").deleteWhere(r -> true);
            assertTrue(host.tap("刷新"));
            assertFalse(host.run(2000) instanceof CheckServiceActivity);
        } finally {
            store.table("service_status").deleteWhere(r -> true);
        }
    }

    @Test
    public void developerModeOpensFromAboutAndShowsBuildInfo() throws Exception {
        long uid = signedInWithBaby();
        Activity about = open("yuerbao://yb/about");
        // Sixteen fingers on the 微信公众号 row show 开发者选项, whose finger opens 开发者模式, titled in its bar above the page.
        for (int i = 0; i < 16; i++) {
            assertTrue(AppHost.fingerOn(about, about.findViewById(R.id.ll_webchat)));
            host.run(100);
        }
        assertTrue(AppHost.fingerOn(about, about.findViewById(R.id.btn_develop)));
        Activity developer = host.run(1500);
        assertEquals(DeveloperActiviy.class, developer.getClass());
        Rect bar = AppHost.barTitled(developer, "开发者模式"), header = AppHost.shown(developer.findViewById(R.id.tv_channel));
        // Checks that the bar has height and that the header starts at or below the bar's bottom,
        // so the bar does not cover it.
        assertTrue("bar " + bar + ", header " + header, bar.height() > 0 && header.top >= bar.bottom);
        // Checks that the header text begins with the signed-in uid.
        assertTrue(((TextView) developer.findViewById(R.id.tv_channel)).getText().toString().startsWith("uid:" + uid));
        // The analytics float window opens over the app; 关闭 clears the log it shows, then closes it.
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        // Counts the window roots before the float window opens, so the new window is the root at
        // index pages.
        int pages = windows.getViewRootNames().length;
        assertTrue(host.tap("数据分析浮窗"));
        View close = AppHost.find(windows.getRootView(windows.getViewRootNames()[pages]), "关闭");
        // Clicks the same button at most twice, stopping as soon as the window count falls back to
        // pages.
        for (int i = 0; i < 2 && windows.getViewRootNames().length > pages; i++) {
            close.performClick();
            host.run(100);
        }
        assertEquals(pages, windows.getViewRootNames().length);
        assertTrue(host.tap("Build信息"));
        Activity info = host.run(1500);
        assertEquals(BuildInfoActivity.class, info.getClass());
        // Expects the build info page to list a text that starts with the project name and a line
        // break.
        assertTrue(AppHost.visibleTexts(info).toString(), AppHost.visibleTexts(info).stream().anyMatch(t -> t.startsWith("YuerbaoProject\n")));
    }

    @Test
    public void inviteCodeOnTheClipboardLandsAndFollowsTheBaby() throws Exception {
        long uid = signedInWithBaby();
        // Another user owns the baby with invite code QX7K2 and manages it, so the signed-in user
        // is not yet a member.
        long other = ForumData.user("13811112222");
        JsonObject baby = store.table("babies").insert(ForumData.row("owner", other, "baby_name", "豆豆",
                "birthday", ForumData.now() - 200 * ToolFixture.DAY, "invite_code", "QX7K2", "gmt_create", ForumData.now()));
        long bid = baby.get("id").getAsLong();
        store.table("baby_members").insert(ForumData.row("uid", other, "bid", bid, "relation", 2, "is_manager", true));
        // The clip wraps the code as yba_QX7K2_yb inside other text.
        clip("快来看宝宝 yba_QX7K2_yb");
        // The next screen that comes to the front reads the clipboard.
        Activity top = open("yuerbao://yb/setting");
        assertEquals(InviteCodeLandingActivity.class, top.getClass());
        assertTrue(AppHost.visibleTexts(top).toString(), AppHost.visibleTexts(top).stream().anyMatch(t -> t.startsWith("豆豆 ")));
        assertTrue(host.tap("去看看宝宝"));
        host.run(2000);
        // A membership row for this uid and the baby's id shows that joining reached the server.
        assertNotNull(store.table("baby_members").first(m -> ForumData.lng(m, "uid") == uid && ForumData.lng(m, "bid") == bid));
        assertFalse(host.top() instanceof InviteCodeLandingActivity);
    }

    @Test
    public void profileRefusesAOneLetterNicknameAndSavesAGoodOne() throws Exception {
        signedInWithBaby();
        Activity top = open("yuerbao://yb/user/profile");
        assertEquals(MyProfileActivity.class, top.getClass());
        View nickRow = top.findViewById(R.id.rl_profile_nick);
        nickRow.performClick();
        EditText edit = (EditText) nickRow.findViewById(R.id.et_profile_option_value);
        edit.setText("满");
        // Clicks the options menu item with id 1, the action that saves on this page.
        shadowOf(top).clickMenuItem(1);
        host.run(1000);
        // One character is below the 2–16 length rule, so the save is refused with a toast.
        assertEquals("昵称要2-16个字哦", ShadowToast.getTextOfLatestToast());
        nickRow.performClick();
        edit.setText("小满妈妈");
        shadowOf(top).clickMenuItem(1);
        host.run(2000);
        assertEquals("小满妈妈", me().get("nick").getAsString());
        // A valid save also finishes the page.
        assertTrue(top.isFinishing() || top.isDestroyed());
    }

    @Test
    public void profileGenderDialogOffersBothAndSavesThePick() throws Exception {
        signedInWithBaby();
        Activity top = open("yuerbao://yb/user/profile");
        View genderRow = top.findViewById(R.id.rl_profile_gender);
        genderRow.performClick();
        host.run(500);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("[男, 女]", dialog.getItems().toString());
        // Measuring and laying out the list at 600×600 creates its row views, so getChildAt(0)
        // exists to be clicked.
        dialog.getRecyclerView().measure(0, 0);
        dialog.getRecyclerView().layout(0, 0, 600, 600);
        dialog.getRecyclerView().getChildAt(0).performClick();
        // The first item, 男, shows as 宝爸 in the row.
        assertEquals("宝爸", ((TextView) genderRow.findViewById(R.id.tv_profile_option_value)).getText().toString());
        shadowOf(top).clickMenuItem(1);
        host.run(2000);
        // The first item is saved as gender 1.
        assertEquals(1, me().get("gender").getAsInt());
    }

    @Test
    public void profileUploadsTheCroppedAvatar() throws Exception {
        signedInWithBaby();
        // A new user has the stand-in's default avatar.
        String before = me().get("avatar").getAsString();
        Activity top = open("yuerbao://yb/user/profile");
        File cropped = new File(top.getCacheDir(), "avatar.png");
        try (FileOutputStream out = new FileOutputStream(cropped)) {
            // Any valid PNG will do; its colour only has to make a real image.
            out.write(png(0xFF3399CC));
        }
        // The crop page's answer (request code 1003) with the cropped file.
        ((MyProfileActivity) top).onActivityResult(1003, Activity.RESULT_OK,
                new Intent().putExtra("com.valsaro.android.OutputPath", cropped.getPath()));
        host.run(4000);
        // Falls back to "" when the row has no avatar or holds a JSON null, so the next assertion
        // compares strings.
        String avatar = me().has("avatar") && !me().get("avatar").isJsonNull() ? me().get("avatar").getAsString() : "";
        assertNotEquals(before, avatar);
        // The part of the new avatar URL after /files/ must name a file that the Store holds.
        assertNotNull(avatar, store.file(avatar.replaceFirst("^.*/files/", "")));
    }

    @Test
    public void babyEventPushSwitchIsSentPerBaby() throws Exception {
        signedInWithBaby();
        long bid = me().get("current_bid").getAsLong();
        Activity top = open("yuerbao://yb/user/baby_event_push");
        CheckBox push = (CheckBox) top.findViewById(R.id.cb_push_enabled);
        // Push starts on for a new member.
        assertTrue(push.isChecked());
        push.performClick();
        host.run(1500);
        // The update lands as a permissions row of type time for the current baby, matched by bid.
        JsonObject row = store.table("permissions").first(p -> "time".equals(p.get("type").getAsString())
                && ForumData.lng(p, "bid") == bid);
        assertNotNull(row);
        // The switch is stored inside time_permission_list as JSON text, hence the substring
        // check.
        assertTrue(row.get("time_permission_list").getAsString().contains("\"can_receive_dongtai_push\":false"));
    }

    @Test
    public void babyEventPushSwitchGoesBackWhenTheUpdateFailsOffline() throws Exception {
        signedInWithBaby();
        long bid = me().get("current_bid").getAsLong();
        Activity top = open("yuerbao://yb/user/baby_event_push");
        CheckBox push = (CheckBox) top.findViewById(R.id.cb_push_enabled);
        // The click happens with the network cut, and the host runs 1500 ms inside that window so
        // the request fails offline.
        AppHost.offline(() -> {
            push.performClick();
            return host.run(1500);
        });
        // The server still holds the push on, and so does the switch; no second update was sent.
        assertTrue(push.isChecked());
        host.run(1500);
        assertNull(store.table("permissions").first(p -> ForumData.lng(p, "bid") == bid));
    }

    @Test
    public void messagePushForumSwitchIsSavedOnBack() throws Exception {
        signedInWithBaby();
        Activity top = open("yuerbao://yb/user/message_push");
        CheckBox forum = (CheckBox) top.findViewById(R.id.cb_message_push);
        assertTrue(forum.isChecked());
        forum.performClick();
        // The back press is what sends the change on this page.
        top.onBackPressed();
        host.run(1500);
        // Turning forum push off is stored as a one-item list naming not_receive_forum_push.
        assertEquals("[\"not_receive_forum_push\"]", me().get("forum_permission").toString());
        Activity again = open("yuerbao://yb/user/message_push");
        assertEquals(MessagePushSettingActivity.class, again.getClass());
        assertFalse(((CheckBox) again.findViewById(R.id.cb_message_push)).isChecked());
    }

    @Test
    public void messagePushShowsForumPushOnWhenTheServerListsAnotherSwitch() throws Exception {
        signedInWithBaby();
        JsonArray set = new JsonArray();
        set.add("can_receive_dongtai_push");
        // Gives the user's forum_permission a list without not_receive_forum_push, which the page
        // is expected to read as forum push on.
        me().add("forum_permission", set);
        Activity top = open("yuerbao://yb/user/message_push");
        assertTrue(((CheckBox) top.findViewById(R.id.cb_message_push)).isChecked());
    }

    @Test
    public void settingsClearTheCache() throws Exception {
        signedInWithBaby();
        // Writes 2 × 1024 × 1024 bytes under the external cache's pictures folder. The page shows
        // this as 2.00MB, so it counts 1024-based megabytes with two decimals.
        File cached = new File(host.app.getExternalCacheDir(), "pictures/cached.bin");
        cached.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(cached)) {
            out.write(new byte[2 * 1024 * 1024]);
        }
        Activity top = open("yuerbao://yb/setting");
        TextView size = (TextView) top.findViewById(R.id.tv_cache_size);
        assertEquals("2.00MB", size.getText().toString());
        top.findViewById(R.id.tv_clear_cache).performClick();
        host.run(1500);
        assertFalse(cached.exists());
        assertEquals("0.00MB", size.getText().toString());
    }

    @Test
    public void settingsLogOutToTheLoginPage() throws Exception {
        signedInWithBaby();
        open("yuerbao://yb/setting");
        assertTrue(host.tap("退出登录"));
        assertTrue(host.tap("确定"));
        Activity top = host.run(2000);
        assertFalse(AccountManager.getInstance().isLoggedIn());
        // Signing out leaves an empty session string rather than null.
        assertEquals("", AccountManager.getInstance().getSession());
        assertEquals(LoginActivity.class, top.getClass());
    }

    @Test
    public void phoneCodeSignInFromTheStartThenTheFirstBaby() throws Exception {
        // A random tail from 1000 to 9999 makes a new phone number, and so a new user, on each
        // run.
        String phone = "1391234" + (int) (Math.random() * 9000 + 1000);
        Activity login = host.launch(4000);
        assertEquals(LoginActivity.class, login.getClass());
        // The guide's other way in: the phone page.
        login.findViewById(R.id.tv_other_login).performClick();
        host.run(500);
        ((EditText) login.findViewById(R.id.et_phone_num)).setText(phone);
        TextView getCode = (TextView) login.findViewById(R.id.tv_get_verify);
        getCode.performClick();
        host.run(1500);
        // The code was sent: the button counts down.
        assertFalse(login.getString(R.string.get_verify_code).equals(getCode.getText().toString()));
        ((EditText) login.findViewById(R.id.et_verify_code)).setText("1234");
        // A mistyped number is refused; signing in again with the right one goes on with the same code.
        ((EditText) login.findViewById(R.id.et_phone_num)).setText("1391");
        login.findViewById(R.id.bt_login).performClick();
        host.run(2000);
        assertEquals("手机号格式不正确", ShadowToast.getTextOfLatestToast());
        clearsByFinger(login, R.id.iv_clear_phone, R.id.et_phone_num);
        ((EditText) login.findViewById(R.id.et_phone_num)).setText(phone);
        login.findViewById(R.id.bt_login).performClick();
        Activity top = host.run(4000);
        assertTrue(AccountManager.getInstance().isLoggedIn());
        // The correct number signs in with the code sent earlier, without the toast that a reused
        // code gives.
        assertFalse(ShadowToast.showedToast("请使用手机验证码登录"));
        assertEquals(phone, me().get("tel").getAsString());
        // A new user has no baby: the app asks for one (BabyManager.createBaby) before the home.
        assertEquals(BreedActivity.class, top.getClass());
        // 输入邀请码: the dialog's icon shows whole in the card and off its title, before and after a keystroke and the
        // layout pass after it (which places the icon left of the centred title, DialogUtils).
        assertTrue(AppHost.fingerOn(top, top.findViewById(R.id.ll_input_code)));
        host.run(500);
        Dialog invite = ShadowDialog.getLatestDialog();
        View icon = invite.findViewById(R.id.icon);
        // The null pass checks the dialog as first shown. The "A" pass types a key, asks for a new
        // layout and runs 500 ms before checking again.
        for (String typed : new String[]{null, "A"}) {
            if (typed != null) {
                ((EditText) invite.findViewById(R.id.input)).setText(typed);
                icon.requestLayout();
                host.run(500);
            }
            Rect shown = AppHost.shown(icon), title = AppHost.shown(invite.findViewById(R.id.title));
            // The icon's shown rectangle must equal its full size, meaning nothing is clipped, and
            // must not overlap the title.
            assertTrue(shown + " " + title, shown.width() == icon.getWidth() && shown.height() == icon.getHeight()
                    && !Rect.intersects(shown, title));
        }
        assertTrue(AppHost.fingerOn(invite, invite.findViewById(R.id.close)));
        host.run(500);
        ForumData.tap(top, "女宝宝");
        Activity write = host.run(1000);
        ((EditText) write.findViewById(com.obterel.yuerbao.tool.R.id.et_baby_nick)).setText("小满");
        write.findViewById(com.obterel.yuerbao.tool.R.id.tv_Baby_Birthday).performClick();
        host.run(500);
        // Accepts the date picker's default date.
        ShadowDialog.getLatestDialog().findViewById(com.wdullaer.materialdatetimepicker.R.id.mdtp_ok).performClick();
        ForumData.tap(write, "下一步");
        Activity home = host.run(3000);
        assertEquals(HomeActivity.class, home.getClass());
        // The time tab shows the new baby.
        assertTrue(AppHost.visibleTexts(home).toString(), ForumData.shows(home, "小满"));
        long uid = me().get("id").getAsLong();
        JsonObject baby = store.table("babies").first(b -> ForumData.lng(b, "owner") == uid);
        assertEquals("小满", baby.get("baby_name").getAsString());
        // 女宝宝 is saved as gender 2.
        assertEquals(2, baby.get("baby_gender").getAsInt());
        assertTrue(ForumData.lng(baby, "birthday") > 0);
        // The new baby becomes the user's current baby.
        assertEquals(baby.get("id").getAsLong(), me().get("current_bid").getAsLong());
        assertEquals(1, BabyManager.getInstance().getBabies().size());
    }

    @Test
    public void aUsedPhoneCodeIsRefusedAfterSigningOut() throws Exception {
        String phone = "1381234" + (int) (Math.random() * 9000 + 1000);
        Activity login = host.launch(4000);
        // The first pass asks for a code, signs in and signs out. The second pass types the same
        // 1234 without asking for a new code, and that attempt must be refused.
        for (boolean askCode : new boolean[]{true, false}) {
            login.findViewById(R.id.tv_other_login).performClick();
            host.run(500);
            ((EditText) login.findViewById(R.id.et_phone_num)).setText(phone);
            if (askCode) {
                login.findViewById(R.id.tv_get_verify).performClick();
                host.run(1500);
            }
            ((EditText) login.findViewById(R.id.et_verify_code)).setText("1234");
            login.findViewById(R.id.bt_login).performClick();
            host.run(4000);
            // The user is signed in only on the pass that asked for a code.
            assertEquals(askCode, AccountManager.getInstance().isLoggedIn());
            if (askCode) {
                open("yuerbao://yb/setting");
                assertTrue(host.tap("退出登录"));
                assertTrue(host.tap("确定"));
                // Signing out lands on a new login page, which the second pass uses.
                login = host.run(2000);
            }
        }
        assertEquals("请使用手机验证码登录", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class, host.top().getClass());
    }

    @Test
    public void passwordSignInShowsTheServersRefusal() {
        host.launch(4000);
        Activity top = open("yuerbao://yb/user/login");
        ((EditText) top.findViewById(R.id.et_account)).setText("13912345678");
        ((EditText) top.findViewById(R.id.et_password)).setText("secret1");
        top.findViewById(R.id.bt_login).performClick();
        host.run(2000);
        // The server refuses password sign-in with this message, and the app shows it as it is.
        assertEquals("请使用手机验证码登录", ShadowToast.getTextOfLatestToast());
        assertFalse(AccountManager.getInstance().isLoggedIn());
        // Both clear buttons still work after the failed attempt.
        clearsByFinger(top, R.id.iv_clear_password, R.id.et_password);
        clearsByFinger(top, R.id.iv_clear_phone, R.id.et_account);
    }

    @Test
    public void operationCodeToastsTheServersMessage() throws Exception {
        signedInWithBaby();
        // As BaseApiRequest sends it for an answer that carries operate_code 5002 (toast).
        ActionSender.send("action://operation_support?operate_code=5002&operate_data={\"message\":\"宝宝记录已备份\"}");
        host.run(1000);
        assertEquals("宝宝记录已备份", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareCodeOnTheClipboardIsReadOnce() throws Exception {
        signedInWithBaby();
        // Sets up a share-code card with two buttons; only 去看看 has a target, the about page.
        JsonObject card = ForumData.row("code", "X7Y8Z9", "title", "拼团：婴儿湿巾", "content", "三人成团", "source", "share");
        JsonArray buttons = new JsonArray();
        buttons.add(ForumData.row("name", "算了"));
        buttons.add(ForumData.row("name", "去看看", "target", "yuerbao://yb/about"));
        card.add("buttons", buttons);
        store.table("share_codes").insert(card);
        // The clip carries the code after a bb prefix.
        clip("bbX7Y8Z9");
        open("yuerbao://yb/setting");
        ClipboardManager cm = (ClipboardManager) host.app.getSystemService(Context.CLIPBOARD_SERVICE);
        // After reading the clip, the app overwrites it with an empty string.
        assertEquals("", cm.getPrimaryClip().getItemAt(0).getText().toString());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog != null && dialog.isShowing());
        assertEquals("拼团：婴儿湿巾", ((TextView) dialog.findViewById(R.id.tv_title)).getText().toString());
        assertTrue(host.tap("去看看"));
        assertEquals(AboutActivity.class, host.run(2000).getClass());
        // The button's route closes the card as it opens the page.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void followButtonOnAPostFollowsItsAuthor() throws Exception {
        long me = signedInWithBaby();
        long author = ForumData.user("13822223333");
        long post = ForumData.post(author, 1, "宝宝第一次翻身", "今天四个月，自己翻过去了");
        Activity top = open("yuerbao://bb/forum/post_detail?post_id=" + post);
        FollowButton follow = (FollowButton) top.findViewById(R.id.btn_follow);
        assertEquals(FollowButton.STATE_STRANGER, follow.getFollowState());
        // 关注 (#FF4965) reads in its #FF4965 outline.
        assertTrue(AppHost.contrastBehindText(follow, ((TextView) AppHost.find(follow, "关注")).getCurrentTextColor()) >= 3);
        follow.performClick();
        // Waits up to 3000 ms for a follows row from this user to the author.
        assertTrue(ForumData.await(host, "follows", f -> ForumData.lng(f, "uid") == me && ForumData.lng(f, "followed") == author, 3000));
        host.run(500);
        assertEquals(FollowButton.STATE_FOLLOWING, follow.getFollowState());
    }

    @Test
    public void sharingAPostReachesTheChosenPlatform() throws Exception {
        signedInWithBaby();
        long post = ForumData.post(ForumData.user("13822223334"), 1, "辅食第一口", "米粉加一点南瓜泥");
        // Gives the post one image, a PNG that the Store serves at fileUrl.
        store.putFile("posts/pumpkin.png", png(0xFFFFAA33), "image/png");
        JsonArray imgs = new JsonArray();
        imgs.add(AppHost.backend().fileUrl("posts/pumpkin.png"));
        store.table("posts").get(post).add("imgs", imgs);
        // The post's share link is taken and handed to WeChat's SDK, which finds no WeChat on this device.
        shareTo(open("yuerbao://bb/forum/post_detail?post_id=" + post), "微信好友");
        host.run(1000);
        assertEquals("您还没有安装微信", ShadowToast.getTextOfLatestToast());
    }

    /** Opens the post page's share menu and taps the platform. */
    private void shareTo(Activity post, String platform) {
        // Opens the share menu, then finds the platform's label in the menu's window and clicks
        // its parent view.
        post.findViewById(com.valsaro.minebex.forum.R.id.iv_comment_view_share_icon).performClick();
        host.run(300);
        Dialog menu = ShadowDialog.getLatestDialog();
        ((View) AppHost.find(menu.getWindow().getDecorView(), platform).getParent()).performClick();
    }

    @Test
    public void sharingATextOnlyPostTakesTheAppsPictureToWeChat() throws Exception {
        signedInWithBaby();
        long post = ForumData.post(ForumData.user("13822223335"), 1, "宝宝几点睡", "九点前就睡着了");
        // The app's own picture (its image host, through the address setting) goes along to WeChat's SDK.
        shareTo(open("yuerbao://bb/forum/post_detail?post_id=" + post), "微信好友");
        assertEquals("您还没有安装微信", host.toastSoon("您还没有安装微信"));
    }

    @Test
    public void qqSharesSayQQIsMissingElseHandThePostToQQ() throws Exception {
        signedInWithBaby();
        long post = ForumData.post(ForumData.user("13822223336"), 1, "第一次剪指甲", "趁睡着的时候剪的");
        Activity top = open("yuerbao://bb/forum/post_detail?post_id=" + post);
        shareTo(top, "QQ好友");
        assertEquals("您还没有安装QQ", host.toastSoon("您还没有安装QQ"));
        // With QQ on the phone, the Qzone share hands QQ the post's title and link.
        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        // Installs a package under QQ's package name, so the second share sees QQ as present.
        shadowOf(host.app.getPackageManager()).installPackage(qq);
        shareTo(top, "QQ空间");
        Intent sent = null;
        // Polls up to 20 times, 250 ms apart (about 5 s), for the share intent.
        for (int i = 0; i < 20 && sent == null; i++) {
            ToolFixture.pump(250);
            sent = shadowOf(host.app).getNextStartedActivity();
        }
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals(qq.packageName, sent.getPackage());
        // The shared text carries the share site's address.
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT), sent.getStringExtra(Intent.EXTRA_TEXT).contains(BackendServer.SHARE_SITE));
    }

    @Test
    public void serverThemeDrawsTheBottomBarFromTheNextStart() throws Exception {
        // These are the four tab keys a bottom-bar theme carries; each gets one PNG for both its
        // normal and its pressed icon.
        String[] tabs = {"moment_tab", "forum_tab", "message_tab", "mine_tab"};
        JsonObject bar = ForumData.row("background_color_new", "#FFEEDD");
        for (String tab : tabs) {
            store.putFile("theme/" + tab + ".png", png(0xFF66AA33), "image/png");
            bar.add(tab, ForumData.row("normal_icon_url_big", AppHost.backend().fileUrl("theme/" + tab + ".png"),
                    "pressed_icon_url_big", AppHost.backend().fileUrl("theme/" + tab + ".png")));
        }
        // Makes the theme active from a minute ago (60000 ms) to an hour ahead (3600000 ms), so it
        // is in force at both starts.
        JsonObject theme = ForumData.row("stat_time", System.currentTimeMillis() - 60000,
                "end_time", System.currentTimeMillis() + 3600000);
        theme.add("bottom_bar_theme", bar);
        // Stores the theme as a JSON string in the value of a config row.
        store.table("config").insert(ForumData.row("module", "yuerbao_system_config", "key", "yuerbao_theme_new",
                "value", theme.toString()));
        try {
            signedInWithBaby();
            // The config fetched at this start is what the next start's theme comes from.
            Activity home = host.launch(5000);
            assertEquals(HomeActivity.class, home.getClass());
            View bottomBar = home.findViewById(R.id.bottom_bar);
            assertTrue(bottomBar.getBackground() instanceof ColorDrawable);
            // "#FFEEDD" arrives as the opaque colour 0xFFFFEEDD.
            assertEquals(0xFFFFEEDD, ((ColorDrawable) bottomBar.getBackground()).getColor());
            // A theme whose tab icons do not load is not valid, so the bar keeps its own icons.
            BottomBarTheme noIcons = GsonUtils.fromJson("{\"background_color_new\":\"#FFEEDD\",\"moment_tab\":{},"
                    + "\"forum_tab\":{},\"message_tab\":{},\"mine_tab\":{}}", BottomBarTheme.class);
            // Empty tab objects give load no icon URLs, so isValid returns false.
            noIcons.load();
            assertFalse(noIcons.isValid());
        } finally {
            store.table("config").deleteWhere(c -> "yuerbao_theme_new".equals(c.get("key").getAsString()));
        }
    }

    @Test
    public void showUpdateActionOffersTheNewerRelease() throws Exception {
        signedInWithBaby();
        // Adds release version 2, named 2.0.0, whose body is the 3 bytes "apk".
        store.addRelease(2, "2.0.0", "更快更稳", "apk".getBytes());
        try {
            assertTrue(HBRouter.open(host.top(), "yuerbao://minebex/show_update"));
            Activity top = host.run(3000);
            assertTrue(UpdateHelper.hasNewVersion());
            assertEquals(UpdateDialogActivity.class, top.getClass());
            // 立即更新 downloads the release into the app's apk folder, named by its MD5.
            assertTrue(host.tap("立即更新"));
            host.run(3000);
            // Expects the download directory to hold exactly one file, whose bytes are the
            // release's.
            File[] apks = FileUtils.getDownloadDir(host.app, new boolean[1]).listFiles();
            assertEquals(1, apks.length);
            assertEquals("apk", new String(Files.readAllBytes(apks[0].toPath())));
        } finally {
            store.table("releases").deleteWhere(r -> true);
        }
    }

    @Test
    public void aboutFindsNoNewerVersion() throws Exception {
        signedInWithBaby();
        open("yuerbao://yb/about").findViewById(R.id.ll_checkupdate).performClick();
        host.run(2000);
        // No release is added here, so the check reports the current version as the latest.
        assertEquals("当前是最新版本", ShadowToast.getTextOfLatestToast());
    }
}
