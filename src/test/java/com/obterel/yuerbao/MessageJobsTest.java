package com.obterel.yuerbao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ClipboardManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SyncResult;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshRecyclerView;
import com.minebex.android.hbrouter.HBRouter;
import com.obterel.yuerbao.badge.BadgeManager;
import com.obterel.yuerbao.follow.FollowButton;
import com.obterel.yuerbao.im.IMContactStore;
import com.obterel.yuerbao.im.activity.ChatActivity;
import com.obterel.yuerbao.job.JobManager;
import com.obterel.yuerbao.job.jobscheduler.FaceCheckerJobService;
import com.obterel.yuerbao.job.jobscheduler.SdCheckJobService;
import com.obterel.yuerbao.job.jobscheduler.WakeJobService;
import com.obterel.yuerbao.main.activity.HomeActivity;
import com.obterel.yuerbao.main.utils.SessionUtils;
import com.obterel.yuerbao.main.setting.SettingActivity;
import com.obterel.yuerbao.message.activity.DynamicMessageListActivity;
import com.obterel.yuerbao.message.activity.GeneralNoticeActivity;
import com.obterel.yuerbao.message.activity.SystemMessageActivity;
import com.obterel.yuerbao.message.activity.YuerHelperListActivity;
import com.obterel.yuerbao.message.adapter.YuerHelperAdapter;
import com.obterel.yuerbao.message.model.SystemNotice;
import com.obterel.yuerbao.message.model.YuerHelperItem;
import com.obterel.yuerbao.wakeup.sync.SyncAdapter;
import com.valsaro.android.base.adapter.BaseRecyclerAdapter;
import com.valsaro.android.image.service.ImageSyncService;
import com.valsaro.im.xmppsdk.BXmppManager;
import com.valsaro.im.xmppsdk.IMXmlParseHelper;
import com.valsaro.im.xmppsdk.XmppChatTest;
import com.valsaro.im.xmppsdk.bean.ChatConversation;
import com.valsaro.im.xmppsdk.bean.ChatMessage;
import com.valsaro.im.xmppsdk.db.ConversationDao;
import com.valsaro.im.xmppsdk.db.DBHelper;
import com.valsaro.minebex.forum.post.activity.ForumReportActivity;

import androidx.test.platform.app.InstrumentationRegistry;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import backend.Store;

/**
 * The message part's jobs as the app reaches them (routes, the home's message tab, actions, the
 * job scheduler and alarms), against the backend stand-in: a signed-in user and a friend whose
 * actions leave notices and chat messages for the user.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MessageJobsTest {

    private AppHost host;
    private Store store;
    private long me;
    private long friend;
    private String friendNick;
    // The users signIn made in this JVM: each test's user and friend get the next number, 1001 on.
    private static int users;

    @BeforeClass
    public static void backend() throws Exception {
        AppHost.backend();
    }

    @Before
    public void signIn() throws Exception {
        store = AppHost.backend().store();
        host = new AppHost();
        // The IM database outlives a test in Robolectric's process (DBHelper keeps it open); a fresh install has none.
        DBHelper.delectAllIMData(host.app);
        // So does the IM connection of the last test's user.
        BXmppManager.getInstance(host.app).disConnect();
        int n = 1000 + ++users;
        me = ForumData.signIn(host, "1370000" + n);
        friend = ForumData.user("1360000" + n);
        friendNick = "用户" + n;
    }

    @After
    public void endProcess() {
        host.closeAll();
    }

    private void notice(String kind, String content) {
        store.table("notices").insert(ForumData.row("to_uid", me, "from_uid", friend, "kind", kind,
                "content", content, "target", 1, "gmt_create", ForumData.now(), "read", false));
    }

    private Activity open(String url) {
        assertTrue(url, HBRouter.open(host.top(), url));
        return host.run(3000);
    }

    private List<String> texts() {
        return AppHost.visibleTexts(host.top());
    }

    /** The text of the app's notification of this id, null when none is shown. */
    private String notificationText(int id) {
        Notification n = shadowOf((NotificationManager) host.app.getSystemService(NotificationManager.class)).getNotification(id);
        return n == null ? null : String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    private void chatFromFriend(String text) {
        chatFrom(friend, text);
    }

    /** A chat message to the user that the IM server still keeps (the app hasn't received it). */
    private void chatFrom(long from, String text) {
        store.table("im_messages").insert(ForumData.row("from_uid", from, "to_uid", me, "msg_id", "m" + text.hashCode(),
                "xml", "<message id='m" + text.hashCode() + "' from='" + from + "@localhost' to='" + me
                        + "@localhost' type='chat'><body>" + text + "</body></message>",
                "msg_time", System.currentTimeMillis(), "received", false));
    }

    @Test
    public void messageTabShowsNoticeMenusAndChats() throws Exception {
        notice("like", "赞了你的帖子");
        chatFromFriend("周末一起遛娃");
        long second = ForumData.user("1350000" + friendNick.substring(2));
        store.table("users").get(second).addProperty("nick", "小雨妈妈");
        chatFrom(second, "下午去早教吗");
        host.launch(6000);
        Activity top = open("yuerbao://yb/main/message");
        assertEquals(HomeActivity.class, top.getClass());
        assertTrue(texts().toString(), texts().containsAll(List.of("评论", "赞", "关注", "成长动态")));
        // The chat tab: the recent contacts, named by one contacts lookup of both, with their newest messages.
        for (int i = 0; i < 30 && !texts().contains("小雨妈妈"); i++) {
            host.run(100);
        }
        assertTrue(texts().toString(), texts().containsAll(List.of(friendNick, "周末一起遛娃", "小雨妈妈", "下午去早教吗")));
        // A menu row: its icon, its name, its count at the line's end, and a line under it to the next menu.
        View like = AppHost.rowOf(AppHost.find(top.getWindow().getDecorView(), "赞"));
        AppHost.assertOneRow(320, like.findViewById(R.id.menu_icon), like.findViewById(R.id.menu_title), like.findViewById(R.id.menu_badge));
        assertTrue(AppHost.shown(like.findViewById(R.id.divider)).height() > 0);
        // Each chat row, whole on a white ground: the avatar, the friend's name, the time at the line's end; the message under the name.
        messageTab("聊天");
        for (String nick : List.of(friendNick, "小雨妈妈")) {
            View row = AppHost.rowOf(AppHost.find(top.getWindow().getDecorView(), nick));
            AppHost.assertOneRow(320, row.findViewById(R.id.iv_avatar), row.findViewById(R.id.tv_nick_name), row.findViewById(R.id.tv_message_time));
            assertTrue(nick, AppHost.shown(row.findViewById(R.id.tv_message)).top >= AppHost.shown(row.findViewById(R.id.tv_nick_name)).bottom);
            assertEquals(nick, row.getHeight(), AppHost.shown(row).height());
            assertEquals(nick, 1, AppHost.contrastBehindText(row, Color.WHITE), 0.01);
        }
        // A finger on a notice menu opens its list.
        messageTab("通知");
        assertTrue(AppHost.fingerOn(top, like));
        assertEquals(GeneralNoticeActivity.class, host.run(3000).getClass());
        assertTrue(texts().toString(), texts().contains("赞了你的帖子"));
    }

    /** A tap on this tab of the message tab (通知, 聊天), then a frame, which moves the pager to its page (the host draws none). */
    private void messageTab(String tab) {
        host.tap(tab);
        host.run(1000);
        host.top().getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void withNotificationsOffTheMessageTabOffersTheirSettings() {
        shadowOf(host.app.getSystemService(NotificationManager.class)).setNotificationsEnabled(false);
        host.launch(6000);
        open("yuerbao://yb/main/message");
        ForumData.tap(host.top(), "去开启");
        Intent settings = shadowOf(host.app).getNextStartedActivity();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, settings.getAction());
        assertEquals(host.app.getPackageName(), settings.getStringExtra("app_package"));
        // The hint's close shows its image; a finger on it hides the hint.
        View hint = (View) AppHost.find(host.top().getWindow().getDecorView(), "去开启").getParent();
        AppHost.tapImage(host.top(), hint.findViewById(com.obterel.yuerbao.message.R.id.iv_close));
        host.run(100);
        assertEquals(View.GONE, hint.getVisibility());
    }

    @Test
    public void chatSwitchesPinAndBlockTheContact() {
        chatFromFriend("在吗");
        host.launch(6000);
        open("yuerbao://yb/main/message");
        messageTab("聊天");
        assertTrue(texts().toString(), texts().contains(friendNick));
        assertTrue(AppHost.fingerOn(host.top(), AppHost.rowOf(AppHost.find(host.top().getWindow().getDecorView(), friendNick))));
        Activity chat = host.run(3000);
        assertEquals(ChatActivity.class, chat.getClass());
        ((SwitchCompat) chat.findViewById(com.obterel.yuerbao.message.R.id.switch_reject_notify)).setChecked(true);
        ((SwitchCompat) chat.findViewById(com.obterel.yuerbao.message.R.id.switch_stick_contact)).setChecked(true);
        host.run(2000);
        assertTrue(IMContactStore.isStickContact(host.app, String.valueOf(friend)));
        assertTrue(IMContactStore.isShieldUser(host.app, String.valueOf(friend)));
        assertNotNull(store.table("shields").first(r -> r.get("uid").getAsLong() == me && r.get("shield_uid").getAsLong() == friend));
        // Back on the list (reloaded by the pin), the blocked friend's row carries the no-notify mark, an image, at its
        // message's end.
        chat.finish();
        View row = AppHost.rowOf(AppHost.find(host.run(2000).getWindow().getDecorView(), friendNick));
        AppHost.assertOneRow(320, row.findViewById(R.id.tv_message), row.findViewById(R.id.iv_disturb));
        assertNotEquals(0, TimeJobsTest.middle(row.findViewById(R.id.iv_disturb)));
    }

    @Test
    public void chatSendsTheTypedTextToTheFriend() throws Exception {
        Activity chat = chatSignedIn();
        BlockingQueue<Message> inbox = new LinkedBlockingQueue<>();
        XMPPTCPConnection peer = friendOnline(inbox);
        try {
            // The server keeps messages to an offline user: the text is this test's own.
            String text = "明天公园见 " + friendNick;
            ((EditText) chat.findViewById(com.obterel.yuerbao.message.R.id.et_edit)).setText(text);
            chat.findViewById(com.obterel.yuerbao.message.R.id.tv_send).performClick();
            ChatMessage got = null;
            for (int i = 0; i < 50 && got == null; i++) {
                host.run(200);
                for (Message m; (m = inbox.poll()) != null; ) {
                    ChatMessage c = IMXmlParseHelper.parseReceiveMessageToMsg(m);
                    if (c != null && text.equals(IMXmlParseHelper.getMessageStr(c))) {
                        got = c;
                    }
                }
            }
            assertNotNull(got);
            assertEquals(String.valueOf(me), got.getParticipant());
            // A long-press on the sent message offers 复制 alone, which copies it.
            View menu = longPress(chat, text);
            assertNull(AppHost.find(menu, "举报"));
            ForumData.tap(menu, "复制");
            assertEquals(text, String.valueOf(((ClipboardManager) host.app.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText()));
            // One's own first message is read: its row on the chat list shows no unread count.
            chat.finish();
            open("yuerbao://yb/main/message");
            host.tap("聊天");
            host.run(2000);
            View row = AppHost.find(host.top().getWindow().getDecorView(), text);
            while (row.findViewById(com.obterel.yuerbao.message.R.id.tv_num) == null) {
                row = (View) row.getParent();
            }
            assertFalse(row.findViewById(com.obterel.yuerbao.message.R.id.tv_num).isShown());
        } finally {
            peer.disconnect();
        }
    }

    @Test
    public void aChatMessageWhileAwayIsNotified() throws Exception {
        Activity chat = chatSignedIn();
        XMPPTCPConnection peer = friendOnline(new LinkedBlockingQueue<>());
        try {
            // The user leaves the app; the chat page stays bound to the IM service.
            InstrumentationRegistry.getInstrumentation().callActivityOnPause(chat);
            InstrumentationRegistry.getInstrumentation().callActivityOnStop(chat);
            String text = "到家了吗 " + friendNick;
            sendFromFriend(peer, text);
            String shown = null;
            for (int i = 0; i < 50 && shown == null; i++) {
                host.run(200);
                for (Notification n : shadowOf(host.app.getSystemService(NotificationManager.class)).getAllNotifications()) {
                    if (String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)).endsWith(text)) {
                        shown = String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT));
                    }
                }
            }
            assertEquals(friendNick + ":" + text, shown);
        } finally {
            peer.disconnect();
        }
    }

    @Test
    public void messagesSentWhileTheChatIsClosedShowWhenItOpens() throws Exception {
        // The IM service signs in as the chat opens; the user closes the chat, the app stays signed in.
        chatSignedIn().finish();
        host.run(500);
        XMPPTCPConnection peer = friendOnline(new LinkedBlockingQueue<>());
        try {
            sendFromFriend(peer, "晚饭吃了吗 " + friendNick);
            sendFromFriend(peer, "宝宝睡了 " + friendNick);
            host.run(2000);
            Activity chat = open("yuerbao://yb/im/chat?param_uid=" + friend);
            for (int i = 0; i < 50 && !(ForumData.shows(chat, "晚饭吃了吗 " + friendNick) && ForumData.shows(chat, "宝宝睡了 " + friendNick)); i++) {
                host.run(200);
            }
            assertTrue(texts().toString(), texts().containsAll(List.of("晚饭吃了吗 " + friendNick, "宝宝睡了 " + friendNick)));
            // A long-press on a received one offers 复制 and 举报 beside it, which opens the report on the friend.
            View menu = longPress(chat, "宝宝睡了 " + friendNick);
            AppHost.assertOneRow(menu.getWidth(), AppHost.find(menu, "复制"), AppHost.find(menu, "举报"));
            ForumData.tap(menu, "举报");
            Activity report = host.run(2000);
            assertEquals(ForumReportActivity.class, report.getClass());
            assertEquals(String.valueOf(friend), HBRouter.getString(report.getIntent().getExtras(), "correlationID", ""));
        } finally {
            peer.disconnect();
        }
    }

    /** The menu a long-press on this chat message opens, its 复制 (and 举报, where shown) read on it. */
    private View longPress(Activity chat, String message) {
        AppHost.find(chat.getWindow().getDecorView(), message).performLongClick();
        host.run(300);
        View menu = shadowOf(host.app).getLatestPopupWindow().getContentView();
        assertNotNull("no 复制 shown in the long-press menu", AppHost.find(menu, "复制"));
        for (String item : new String[]{"复制", "举报"}) {
            View shown = AppHost.find(menu, item);
            if (shown != null) {
                AppHost.assertReadsInWindow((TextView) shown);
            }
        }
        return menu;
    }

    /** The message tab's chat count once it shows this ("" hidden), or what it shows after five seconds. */
    private String chatCount(String expected) {
        TextView count = (TextView) host.top().findViewById(com.obterel.yuerbao.message.R.id.tv_message_chat_unread);
        for (int i = 0; i < 50 && !expected.equals(count.isShown() ? count.getText().toString() : ""); i++) {
            host.run(100);
        }
        return count.isShown() ? count.getText().toString() : "";
    }

    @Test
    public void chatCountHoldsWhatTheAppHasNotReceived() throws Exception {
        host.launch(6000);
        open("yuerbao://yb/main/message");
        for (int i = 0; i < 50 && !BXmppManager.getInstance(host.app).isAuthenticated(); i++) {
            host.run(100);
        }
        XMPPTCPConnection peer = friendOnline(new LinkedBlockingQueue<>());
        try {
            // Two messages reach the app: they count once, as its own unread ones, also after the badge poll.
            sendFromFriend(peer, "醒了吗 " + friendNick);
            sendFromFriend(peer, "回个话 " + friendNick);
            assertEquals("2", chatCount("2"));
            BadgeManager.fetchBadgeCount();
            host.run(1000);
            assertEquals("2", chatCount("2"));
            // The user leaves the app: its screens close and it signs out of the IM server; one more message waits there.
            host.closeAll();
            for (int i = 0; i < 50 && BXmppManager.getInstance(host.app).isAuthenticated(); i++) {
                host.run(100);
            }
            assertFalse(BXmppManager.getInstance(host.app).isAuthenticated());
            sendFromFriend(peer, "晚点聊 " + friendNick);
            assertTrue(ForumData.await(host, "im_messages", m -> m.get("xml").getAsString().contains("晚点聊"), 3000));
            // Back in the app, which signs in and gets it, the count has risen by one (at the poll after the sign-in too).
            host.launch(6000);
            open("yuerbao://yb/main/message");
            assertTrue(ForumData.await(host, "im_messages", m -> m.get("received").getAsBoolean() && m.get("xml").getAsString().contains("晚点聊"), 5000));
            BadgeManager.fetchBadgeCount();
            host.run(1000);
            assertEquals("3", chatCount("3"));
            // Reading the chat empties it.
            open("yuerbao://yb/im/chat?param_uid=" + friend).finish();
            host.run(500);
            assertEquals("", chatCount(""));
        } finally {
            peer.disconnect();
        }
    }

    @Test
    public void privateMessageFromAProfileWithoutAvatarOpensTheChat() {
        // The friend never uploaded an avatar: the profile has the stand-in's default one. Their follow notice opens it.
        notice("follow", "关注了你");
        host.launch(6000);
        Activity notices = open("yuerbao://yb/messages/forum?type=3&title=关注");
        View row = AppHost.find(notices.getWindow().getDecorView(), friendNick);
        while (!(row.getParent() instanceof android.support.v7.widget.RecyclerView)) {
            row = (View) row.getParent();
        }
        row.performClick();
        Activity profile = host.run(3000);
        ForumData.tap(profile, "私信");
        Activity chat = host.run(3000);
        assertEquals(ChatActivity.class, chat.getClass());
        // The title reads 正在登录… until the IM sign-in is through, which takes longer on a loaded machine.
        for (long end = System.currentTimeMillis() + 15000; !texts().contains(friendNick) && System.currentTimeMillis() < end; ) {
            host.run(200);
        }
        assertTrue(texts().toString(), texts().contains(friendNick));
    }

    /** A chat message from the friend to the user, as the app's IM client sends one. */
    private void sendFromFriend(XMPPTCPConnection peer, String text) throws Exception {
        ChatMessage sent = ChatMessage.createSimpleMessage(text, String.valueOf(friend), String.valueOf(me));
        Message stanza = new Message(me + "@" + BXmppManager.DOMAIN, Message.Type.chat);
        stanza.setStanzaId(sent.getmUniqueId());
        stanza.addExtension(IMXmlParseHelper.toBodyExtension(sent));
        peer.sendStanza(stanza);
    }

    /** The chat with the friend, opened by its route, once the IM service has signed in. */
    private Activity chatSignedIn() {
        host.launch(6000);
        Activity chat = open("yuerbao://yb/im/chat?param_uid=" + friend);
        assertEquals(ChatActivity.class, chat.getClass());
        TextView title = (TextView) chat.findViewById(com.obterel.yuerbao.message.R.id.tvTitle);
        for (int i = 0; i < 50 && title.getText().toString().equals(chat.getString(com.obterel.yuerbao.message.R.string.im_logining)); i++) {
            host.run(200);
        }
        return chat;
    }

    /** The friend, signed in at the IM server, with the messages that reach them. */
    private XMPPTCPConnection friendOnline(BlockingQueue<Message> inbox) throws Exception {
        XmppChatTest.register(String.valueOf(friend), "token" + friend);
        return XmppChatTest.peer(String.valueOf(friend), "token" + friend, inbox);
    }

    @Test
    public void logoutClearsTheImData() {
        chatFromFriend("晚安");
        host.launch(6000);
        open("yuerbao://yb/main/message");
        host.tap("聊天");
        host.run(2000);
        IMContactStore.addStickContact(host.app, String.valueOf(friend));
        assertFalse(ConversationDao.getInstant(host.app).getConversationList().isEmpty());
        // The settings' logout sends action://yuerbao_im_logout.
        SessionUtils.logout(host.top());
        host.run(1000);
        assertTrue(ConversationDao.getInstant(host.app).getConversationList().isEmpty());
        assertFalse(IMContactStore.isStickContact(host.app, String.valueOf(friend)));
    }

    /** The count on this entry of the message tab and the tab's badge, as "count badge" (the rows as now bound). */
    private String entryCounts(Activity tab, String name) {
        View entry = (View) AppHost.find(tab.getWindow().getDecorView(), name).getParent();
        TextView badge = ((ViewGroup) tab.findViewById(com.obterel.yuerbao.main.R.id.bottom_bar)).getChildAt(2)
                .findViewById(com.obterel.yuerbao.main.R.id.bottom_bar_badge);
        return ((TextView) entry.findViewById(com.obterel.yuerbao.message.R.id.menu_badge)).getText() + " " + badge.getText();
    }

    /** The colours (RGB) drawn amid these views, once each draws one (pictures load later on a loaded machine), or after five seconds. */
    private String drawnSoon(View... views) {
        String drawn = "";
        for (int i = 0; i < 20 && (i == 0 || drawn.matches(".*\\b0\\b.*")); i++) {
            host.run(i == 0 ? 0 : 250);
            drawn = java.util.Arrays.stream(views).map(v -> Integer.toHexString(TimeJobsTest.middle(v) & 0xFFFFFF)).collect(java.util.stream.Collectors.joining(" "));
        }
        return drawn;
    }

    @Test
    public void xiaobaoListsActivityMessages() throws Exception {
        // Each message's picture as stored: a path of the stand-in's files, or a full address.
        store.putFile("activity/talk.png", ForumData.png(64, 0xFF3366CC), "image/png");
        store.putFile("activity/summer.png", ForumData.png(64, 0xFFCC6633), "image/png");
        store.table("activity_messages").insert(ForumData.row("to_uid", me, "title", "秋季育儿讲座",
                "content", "周六上午", "img", "activity/talk.png", "gmt_create", ForumData.now()));
        store.table("activity_messages").insert(ForumData.row("to_uid", me, "title", "夏日亲子活动", "content", "报名开始了",
                "img", AppHost.backend().fileUrl("activity/summer.png"), "link", "yuerbao://yb/setting", "gmt_create", ForumData.now()));
        host.launch(6000);
        Activity tab = open("yuerbao://yb/main/message");
        // The message tab's 成长动态 entry counts the unread messages of its page, as the tab's badge does, and opens it
        // under its name.
        assertEquals("2 2", entryCounts(tab, "成长动态"));
        ForumData.tap(tab, "成长动态");
        Activity top = host.run(3000);
        assertEquals(DynamicMessageListActivity.class, top.getClass());
        assertTrue(texts().toString(), texts().containsAll(List.of("成长动态", "夏日亲子活动", "报名开始了")));
        // Each row shows its stored picture.
        View[] pics = new View[2];
        for (int i = 0; i < 2; i++) {
            pics[i] = AppHost.rowOf(AppHost.find(top.getWindow().getDecorView(), i == 0 ? "夏日亲子活动" : "秋季育儿讲座"))
                    .findViewById(com.obterel.yuerbao.message.R.id.iv_promotion_pic);
        }
        assertEquals("cc6633 3366cc", drawnSoon(pics));
        ForumData.tap(top, "夏日亲子活动");
        assertEquals(SettingActivity.class, host.run(2000).getClass());
    }

    @Test
    public void forumNoticesListTheFriendsLike() {
        notice("like", "赞了你的帖子");
        host.launch(6000);
        Activity top = open("yuerbao://yb/messages/forum?type=1&title=赞");
        assertEquals(GeneralNoticeActivity.class, top.getClass());
        assertTrue(texts().toString(), texts().containsAll(List.of("赞", friendNick, "赞了你的帖子")));
        // Fetching the page marks its notices read.
        assertTrue(store.table("notices").first(n -> n.get("to_uid").getAsLong() == me).get("read").getAsBoolean());
    }

    /** The friend's action at the stand-in's gateway, as the friend's app sends it. */
    private void friendDoes(String method, Object... params) throws Exception {
        StringBuilder url = new StringBuilder(AppHost.backend().gatewayUrl() + "?method=" + method
                + "&session=" + AppHost.backend().sessions().open(friend));
        for (int i = 0; i < params.length; i += 2) {
            url.append('&').append(params[i]).append('=').append(java.net.URLEncoder.encode(String.valueOf(params[i + 1]), "UTF-8"));
        }
        try (java.io.InputStream in = new java.net.URL(url.toString()).openStream()) {
            String answer = new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
            assertTrue(answer, answer.contains("\"success\":true"));
        }
    }

    /** Taps the notice row that shows this text in the list of this type; the screen it opens, once it shows shown. */
    private Activity openNotice(int type, String about, String shown) {
        Activity list = open("yuerbao://yb/messages/forum?type=" + type);
        ForumData.tap(list, about);
        Activity top = host.run(3000);
        for (int i = 0; i < 30 && !ForumData.shows(top, shown); i++) {
            top = host.run(200);
        }
        assertTrue(top.getClass() + " " + texts(), top != list && ForumData.shows(top, shown));
        top.finish();
        list.finish();
        host.run(500);
        return top;
    }

    @Test
    public void noticesOpenWhatTheyAreAboutAndShowIt() throws Exception {
        // The user's post, moment, video and experience; the friend likes the first two and comments on the others.
        long post = ForumData.post(me, 1, "宝宝几点睡合适", "一般八点");
        long bid = ToolFixture.baby(store.table("users").get(me).get("tel").getAsString());
        store.table("baby_members").insert(ForumData.row("uid", friend, "bid", bid, "relation", 3));
        long moment = store.table("moments").insert(ForumData.row("bid", bid, "uid", me, "type", 5, "content", "第一次翻身啦",
                "gmt_record", ForumData.now(), "gmt_create", ForumData.now())).get("id").getAsLong();
        long video = ForumData.video(me, "学走路的第一步");
        store.putFile("covers/" + video + ".png", ForumData.png(64, 0xFF3366CC), "image/png");
        store.table("videos").get(video).addProperty("cover_img", "covers/" + video + ".png");
        long exp = store.table("wiki_comments").insert(ForumData.row("wiki_id", 1, "uid", me, "parent_id", 0,
                "content", "晒太阳对退黄有帮助", "gmt_create", ForumData.now())).get("id").getAsLong();
        friendDoes("yuerbao.forum.post.like.add", "post_id", post);
        friendDoes("yuerbao.time.like.add", "moment_id", moment);
        friendDoes("yuerbao.show.video.comment.add", "video_id", video, "content", "好可爱");
        friendDoes("yuerbao.forum.wiki.comment.add", "wiki_id", 1, "parent_id", exp, "content", "有用");
        host.launch(6000);
        // Each notice shows what it is about (the video's cover with the play icon) and opens that item.
        Activity comments = open("yuerbao://yb/messages/forum?type=2");
        View row = AppHost.find(comments.getWindow().getDecorView(), "学走路的第一步");
        while (row.findViewById(com.obterel.yuerbao.message.R.id.iv_play_icon) == null) {
            row = (View) row.getParent();
        }
        assertTrue(row.findViewById(com.obterel.yuerbao.message.R.id.iv_play_icon).isShown());
        comments.finish();
        assertEquals("ShortVideoDetailActivity", openNotice(2, "学走路的第一步", "学走路的第一步").getClass().getSimpleName());
        assertEquals("ToolExpDetailActivity", openNotice(2, "晒太阳对退黄有帮助", "晒太阳对退黄有帮助").getClass().getSimpleName());
        assertEquals("ForumPostAndRecipeActivity", openNotice(1, "宝宝几点睡合适", "宝宝几点睡合适").getClass().getSimpleName());
        assertEquals("MomentDetailActivity", openNotice(1, "第一次翻身啦", "第一次翻身啦").getClass().getSimpleName());
    }

    @Test
    public void systemMessagesListAndAreReadThen() {
        store.table("system_messages").insert(ForumData.row("to_uid", me, "title", "账号安全提醒",
                "content", "请绑定手机", "target_url", "yuerbao://yb/setting", "tag_name", "去绑定", "gmt_create", ForumData.now()));
        store.table("system_messages").insert(ForumData.row("to_uid", me, "title", "版本更新",
                "content", "新版本上线了", "gmt_create", ForumData.now()));
        notice("comment", "写得真好");
        host.launch(6000);
        Activity top = open("yuerbao://yb/system/message");
        assertEquals(SystemMessageActivity.class, top.getClass());
        // A notice with a target shows its label's word.
        assertTrue(texts().toString(), texts().containsAll(List.of("账号安全提醒", "请绑定手机", "去绑定")));
        // Each notice, whole on the screen: its title with the time at the line's end, then its content.
        for (String title : List.of("账号安全提醒", "版本更新")) {
            View row = AppHost.rowOf(AppHost.find(top.getWindow().getDecorView(), title));
            AppHost.assertOneRow(320, row.findViewById(R.id.tv_title), row.findViewById(R.id.tv_time));
            assertTrue(title, AppHost.shown(row.findViewById(R.id.tv_content)).top >= AppHost.shown(row.findViewById(R.id.tv_title)).bottom);
            assertEquals(title, row.getHeight(), AppHost.shown(row).height());
        }
        // Seen, the notices leave the unread count: only the comment is left.
        Robolectric.buildService(WakeJobService.class).create().get().onStartJob(null);
        host.run(2000);
        assertEquals("你有1条新消息", notificationText(0x7e1));
        // A finger on a notice with a target opens it.
        assertTrue(AppHost.fingerOn(top, AppHost.rowOf(AppHost.find(top.getWindow().getDecorView(), "账号安全提醒"))));
        assertEquals(SettingActivity.class, host.run(2000).getClass());
    }

    /** A system notice to the user, read before when read: its title. */
    private String systemNotice(int i, boolean read) {
        long id = store.table("system_messages").insert(ForumData.row("to_uid", me, "title", "通知" + i,
                "content", "第" + i + "条", "gmt_create", ForumData.now())).get("id").getAsLong();
        if (read) {
            store.table("message_reads").insert(ForumData.row("uid", me, "message_id", id));
        }
        return "通知" + i;
    }

    /** Opens the system notices and scrolls to their end: the titles the list holds. */
    private List<String> systemNoticeTitles() {
        Activity top = open("yuerbao://yb/system/message");
        RecyclerView list = ((PullToRefreshRecyclerView) top.findViewById(com.valsaro.android.base.R.id.prt_recycler)).getRefreshableView();
        for (int i = 0; i < 3; i++) {
            list.scrollBy(0, 100000);
            host.run(1000);
        }
        List<String> titles = new ArrayList<>();
        for (Object notice : ((BaseRecyclerAdapter<?>) list.getAdapter()).getItems()) {
            titles.add(((SystemNotice) notice).mTitle);
        }
        top.finish();
        return titles;
    }

    @Test
    public void systemNoticesListOnceEachOverPages() {
        // 35 notices, the newest six read before: the unread ones list first, then the read, each newest first.
        List<String> shown = new ArrayList<>();
        for (int i = 1; i <= 35; i++) {
            shown.add(i > 29 ? 29 : 0, systemNotice(i, i > 29));
        }
        host.launch(6000);
        assertEquals(shown, systemNoticeTitles());
        // Then all read, newest first.
        java.util.Collections.rotate(shown, 6);
        assertEquals(shown, systemNoticeTitles());
    }

    @Test
    public void messageTabOpensTheSystemNoticesAndItsBadgeDropsByThoseRead() {
        for (int i = 1; i <= 23; i++) {
            systemNotice(i, false);
        }
        host.launch(6000);
        Activity tab = open("yuerbao://yb/main/message");
        assertEquals("23 23", entryCounts(tab, "系统消息"));
        ForumData.tap(tab, "系统消息");
        Activity top = host.run(3000);
        assertEquals(SystemMessageActivity.class, top.getClass());
        // Its first page (20) is read.
        top.finish();
        host.run(3000);
        assertEquals("3 3", entryCounts(tab, "系统消息"));
    }

    @Test
    public void yuerHelperList() throws Exception {
        // The card's picture a path of the stand-in's files, the reminder's a full address.
        store.putFile("helper/food.png", ForumData.png(64, 0xFF33CC66), "image/png");
        store.putFile("helper/bear.png", ForumData.png(64, 0xFF6633CC), "image/png");
        store.table("helper_messages").insert(ForumData.row("to_uid", me, "title", "辅食添加指南", "content", "六个月起",
                "img_url", "helper/food.png", "target_url", "yuerbao://yb/setting", "gmt_create", ForumData.now()));
        store.table("helper_messages").insert(ForumData.row("to_uid", me, "msg_type", 2, "title", "体检提醒",
                "content", "该体检了", "img_url", AppHost.backend().fileUrl("helper/bear.png"), "gmt_create", ForumData.now()));
        host.launch(6000);
        Activity top = open("yuerbao://yb/message/yuer_helper?title=育儿小助手");
        assertEquals(YuerHelperListActivity.class, top.getClass());
        assertTrue(texts().toString(), texts().containsAll(List.of("育儿小助手", "辅食添加指南", "六个月起", "该体检了")));
        // A reminder row is its date above its avatar and text, with no blank rows.
        View row = AppHost.rowOf(AppHost.find(top.getWindow().getDecorView(), "该体检了"));
        View time = row.findViewById(com.obterel.yuerbao.message.R.id.tv_yuer_helper_remind_time);
        View avatar = row.findViewById(com.obterel.yuerbao.message.R.id.iv_yuer_helper_remind_avatar);
        assertEquals(((ViewGroup.MarginLayoutParams) time.getLayoutParams()).topMargin + time.getHeight() + avatar.getHeight(), row.getHeight());
        // Both rows show their stored pictures.
        View card = AppHost.rowOf(AppHost.find(top.getWindow().getDecorView(), "辅食添加指南"));
        assertEquals("33cc66 6633cc", drawnSoon(card.findViewById(com.obterel.yuerbao.message.R.id.iv_yuer_helper_pic), avatar));
        // A tap on the card opens its link.
        ForumData.tap(top, "辅食添加指南");
        assertEquals(com.obterel.yuerbao.main.setting.SettingActivity.class, host.run(2000).getClass());
    }

    @Test
    public void yuerHelperListShowsAnItemOfAnUnknownTypeAsAnEmptyRow() throws Exception {
        store.table("helper_messages").insert(ForumData.row("to_uid", me, "title", "辅食添加指南", "content", "六个月起",
                "gmt_create", ForumData.now()));
        host.launch(6000);
        open("yuerbao://yb/message/yuer_helper?title=育儿小助手");
        // A newer server's item of type 3 (the stand-in sends only 1 and 2) joins the list.
        YuerHelperItem unknown = new YuerHelperItem();
        unknown.mType = 3;
        ((YuerHelperAdapter) listShowing("六个月起").getAdapter()).addItems(List.of(unknown));
        host.run(1000);
        assertTrue(texts().toString(), texts().containsAll(List.of("辅食添加指南", "六个月起")));
    }

    @Test
    public void appStartSchedulesTheJobsAndTheSyncAccount() {
        host.launch(3000);
        Map<Integer, JobInfo> jobs = new HashMap<>();
        for (JobInfo job : host.app.getSystemService(JobScheduler.class).getAllPendingJobs()) {
            jobs.put(job.getId(), job);
        }
        assertEquals(WakeJobService.class.getName(), jobs.get(909).getService().getClassName());
        assertEquals(2 * 3600 * 1000L, jobs.get(909).getIntervalMillis());
        assertEquals(FaceCheckerJobService.class.getName(), jobs.get(910).getService().getClassName());
        assertTrue(jobs.get(910).isRequireDeviceIdle());
        assertFalse(jobs.get(911).isPeriodic());
        assertEquals(1, AccountManager.get(host.app).getAccountsByType("com.obterel.yuerbao.account").length);
    }

    @Test
    public void aStartAfterEightInTheEveningSchedulesTheDailyCheckAtOnce() {
        TimeZone zone = TimeZone.getDefault();
        // A zone whose clock now reads 21 o'clock.
        long utcHour = System.currentTimeMillis() / 3600000 % 24;
        TimeZone.setDefault(new SimpleTimeZone((int) (((21 - utcHour + 12) % 24 + 24) % 24 - 12) * 3600000, "21h"));
        try {
            JobManager.wakeUp(host.app);
        } finally {
            TimeZone.setDefault(zone);
        }
        JobInfo check = null;
        for (JobInfo job : host.app.getSystemService(JobScheduler.class).getAllPendingJobs()) {
            check = job.getId() == 911 ? job : check;
        }
        assertEquals(0, check.getMaxExecutionDelayMillis());
    }

    @Test
    public void wakeJobNotifiesTheUnreadCount() {
        notice("comment", "写得真好");
        notice("moment", "更新了宝宝的照片");
        store.table("system_messages").insert(ForumData.row("to_uid", me, "title", "账号安全提醒",
                "content", "请绑定手机", "gmt_create", ForumData.now()));
        chatFromFriend("早");
        Robolectric.buildService(WakeJobService.class).create().get().onStartJob(null);
        host.run(2000);
        assertEquals("你有4条新消息", notificationText(0x7e1));
    }

    @Test
    public void faceCheckJobStartsTheImageSync() {
        Robolectric.buildService(FaceCheckerJobService.class).create().get().onStartJob(null);
        Intent started = shadowOf(host.app).getNextStartedService();
        assertEquals(ImageSyncService.class.getName(), started.getComponent().getClassName());
        assertEquals(Integer.MAX_VALUE, started.getIntExtra("com.valsaro.android.image.MaxSyncCount", 0));
    }

    @Test
    public void withoutJobSchedulerTheAlarmWakesThroughTheReceiver() throws Exception {
        notice("follow", "关注了你");
        int sdk = Build.VERSION.SDK_INT;
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 19);
        try {
            JobManager.wakeUp(host.app);
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        ShadowAlarmManager alarms = shadowOf(host.app.getSystemService(AlarmManager.class));
        ShadowAlarmManager.ScheduledAlarm wake = null;
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            if (alarm.getIntervalMs() == 2 * AlarmManager.INTERVAL_HOUR) {
                wake = alarm;
            }
        }
        assertEquals(2, alarms.getScheduledAlarms().size());
        assertNotNull(wake);
        wake.operation.send();
        host.run(2000);
        assertEquals("你有1条新消息", notificationText(0x7e1));
    }

    @Test
    public void chargingStartsTheImageSync() {
        host.app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING));
        host.run(500);
        Intent started = shadowOf(host.app).getNextStartedService();
        assertNotNull(started);
        assertEquals(ImageSyncService.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void syncOfTheAccountWakesTheApp() {
        chatFromFriend("起床了");
        // What SyncService's adapter does when Android runs a sync of the app's account.
        new SyncAdapter(host.app, true).onPerformSync(new Account("育儿宝", "com.obterel.yuerbao.account"), Bundle.EMPTY,
                "com.obterel.yuerbao.sync", null, new SyncResult());
        host.run(2000);
        assertEquals("你有1条新消息", notificationText(0x7e1));
    }

    /** The device's photos: one, taken now at 31.2397, 121.4998 (its latitude and longitude). */
    public static class Photos extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            Object[] row = new Object[projection.length];
            for (int i = 0; i < row.length; i++) {
                row[i] = projection[i].equals(MediaStore.Images.ImageColumns.LATITUDE) ? 31.2397
                        : projection[i].equals(MediaStore.Images.ImageColumns.LONGITUDE) ? 121.4998 : "/sdcard/DCIM/Camera/today.jpg";
            }
            cursor.addRow(row);
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void sdCheckJobTellsOfTodaysPhotos() {
        Robolectric.setupContentProvider(Photos.class, MediaStore.AUTHORITY);
        Robolectric.buildService(SdCheckJobService.class).create().get().onStartJob(null);
        for (int i = 0; i < 30 && notificationText(0x7e2) == null; i++) {
            host.run(100);
        }
        assertEquals("别忘了与家人一同分享宝宝成长点滴", notificationText(0x7e2));
    }

    @Test
    public void aNoticeOfADeletedVideoSaysSoAndOpensNothing() throws Exception {
        long gone = ForumData.video(me, "第一次游泳");
        friendDoes("yuerbao.show.video.comment.add", "video_id", gone, "content", "真勇敢");
        friendDoes("yuerbao.show.video.comment.add", "video_id", ForumData.video(me, "学走路的第一步"), "content", "好可爱");
        store.table("videos").get(gone).addProperty("deleted", true);
        host.launch(6000);
        Activity list = open("yuerbao://yb/messages/forum?type=2");
        assertTrue(texts().toString(), texts().containsAll(List.of("学走路的第一步", "该内容已删除")));
        ForumData.tap(list, "该内容已删除");
        assertEquals(list, host.run(2000));
    }

    @Test
    public void aRelativesNewRecordHasItsMessageEntry() throws Exception {
        long bid = ToolFixture.baby(store.table("users").get(me).get("tel").getAsString());
        store.table("baby_members").insert(ForumData.row("uid", friend, "bid", bid, "relation", 3));
        friendDoes("yuerbao.time.moment.add", "content", "第一次叫妈妈");
        host.launch(6000);
        Activity tab = open("yuerbao://yb/main/message");
        assertEquals("1 1", entryCounts(tab, "宝宝动态"));
        ForumData.tap(tab, "宝宝动态");
        assertEquals(GeneralNoticeActivity.class, host.run(3000).getClass());
        assertTrue(texts().toString(), texts().containsAll(List.of("宝宝动态", friendNick, "发布了新的记录")));
        assertTrue(store.table("notices").first(n -> n.get("to_uid").getAsLong() == me).get("read").getAsBoolean());
    }

    @Test
    public void theCommentEntryCountsTheInvitesAndAdoptionsItsPageReads() {
        notice("comment", "写得真好");
        notice("invite", "邀请你回答：宝宝几个月会爬");
        notice("adopt", "你的回答被采纳了");
        notice("like", "赞了你的帖子");
        host.launch(6000);
        Activity tab = open("yuerbao://yb/main/message");
        // 评论 counts its page's comment, invite and adopt notices; the tab's badge is the entries' sum.
        assertEquals("3 4", entryCounts(tab, "评论"));
        ForumData.tap(tab, "评论");
        Activity page = host.run(3000);
        ForumData.tap(page, "邀请回答");
        host.run(3000);
        ForumData.tap(page, "采纳");
        host.run(3000);
        page.finish();
        host.run(3000);
        // Read there, they leave both: the entry shows no count, the badge only the like's.
        View entry = (View) AppHost.find(tab.getWindow().getDecorView(), "评论").getParent();
        assertEquals(View.GONE, entry.findViewById(com.obterel.yuerbao.message.R.id.menu_badge).getVisibility());
        assertEquals("1 1", entryCounts(tab, "赞"));
    }

    @Test
    public void aPhotoOnlyMomentsNoticeKeepsItsEmptySourceLineOverScrolling() throws Exception {
        long bid = ToolFixture.baby(store.table("users").get(me).get("tel").getAsString());
        store.table("baby_members").insert(ForumData.row("uid", friend, "bid", bid, "relation", 3));
        store.putFile("photos/" + me + ".png", ForumData.png(64, 0xFF33CC66), "image/png");
        long moment = store.table("moments").insert(ForumData.row("bid", bid, "uid", me, "type", 1,
                "gmt_record", ForumData.now(), "gmt_create", ForumData.now())).get("id").getAsLong();
        store.table("moments").get(moment).add("imgs", new com.google.gson.JsonParser().parse("[{\"img_url\":\"photos/" + me + ".png\"}]"));
        for (int i = 1; i <= 10; i++) {
            friendDoes("yuerbao.show.video.comment.add", "video_id", ForumData.video(me, "第" + i + "次游泳"), "content", "第" + i + "次游泳");
        }
        friendDoes("yuerbao.time.comment.add", "moment_id", moment, "content", "好美");
        host.launch(6000);
        open("yuerbao://yb/messages/forum?type=2");
        RecyclerView rows = listShowing("评论了：好美");
        rows.scrollBy(0, 100000);
        host.run(1000);
        rows.scrollBy(0, -100000);
        host.run(1000);
        // Each row's source line is its own item's text: none for the photo-only moment, the video's for the others.
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView from = rows.getChildAt(i).findViewById(com.obterel.yuerbao.message.R.id.tv_from);
            if (from != null) {
                shown.add(((TextView) rows.getChildAt(i).findViewById(com.obterel.yuerbao.message.R.id.tv_content)).getText() + "|" + from.getText());
            }
        }
        assertEquals(shown.toString(), "评论了：好美|", shown.get(0));
        for (String row : shown.subList(1, shown.size())) {
            assertTrue(shown.toString(), row.startsWith("评论了你的视频：" + row.substring(row.indexOf('|') + 1) + "|"));
        }
    }

    /** The list on the top screen that shows this text. */
    private RecyclerView listShowing(String text) {
        View view = AppHost.find(host.top().getWindow().getDecorView(), text);
        while (!(view instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        return (RecyclerView) view;
    }

    /** Whether a shown FollowButton is under this view. */
    private static boolean showsFollowButton(View view) {
        if (view instanceof com.obterel.yuerbao.follow.FollowButton && view.isShown()) {
            return true;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (showsFollowButton(((ViewGroup) view).getChildAt(i))) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void newLikesEndWithAPlainMarkerRowAndNoFollowStrip() {
        notice("like", "赞了你的帖子");
        notice("like", "赞了你的回答");
        host.launch(6000);
        Activity tab = open("yuerbao://yb/main/message");
        ForumData.tap(tab, "赞");
        host.run(3000);
        // The two unread notices and, under them, the marker row: a plain row, no 关注 strip.
        RecyclerView list = listShowing("赞了你的回答");
        assertTrue(texts().toString(), texts().contains("赞了你的帖子"));
        assertFalse(showsFollowButton(list));
    }

    @Test
    public void followNoticesOfSeveralPeopleWithPicturesFitOnOneScreen() throws Exception {
        List<String> nicks = new ArrayList<>();
        List<Long> fans = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            long fan = ForumData.pictured("134000" + friendNick.substring(2) + i, 0xFF3366CC + i * 0x3300);
            nicks.add(ForumData.nick(fan));
            fans.add(fan);
            // A post puts the fan among 社区's suggested people.
            ForumData.post(fan, 1, "宝宝辅食日记", "今天吃了米粉");
            store.table("notices").insert(ForumData.row("to_uid", me, "from_uid", fan, "kind", "follow",
                    "content", "关注了你", "target", 1, "gmt_create", ForumData.now(), "read", false));
        }
        host.launch(6000);
        // 社区 opened first: its 推荐 card stays attached under the message pages.
        open("yuerbao://bb/forum/home");
        Activity tab = open("yuerbao://yb/main/message");
        ForumData.tap(tab, "关注");
        host.run(3000);
        // Each follower's row, name included, lies within the list as one screen shows it.
        RecyclerView list = listShowing(nicks.get(2));
        int[] at = new int[2];
        list.getLocationInWindow(at);
        java.util.function.Function<String, View> rowOf = nick -> {
            View row = AppHost.find(list, nick);
            while (row.getParent() != list) {
                row = (View) row.getParent();
            }
            return row;
        };
        for (String nick : nicks) {
            View name = AppHost.find(list, nick);
            assertNotNull(nick + " " + texts(), name);
            int[] nameAt = new int[2];
            name.getLocationInWindow(nameAt);
            assertTrue(nick + " ends at " + (nameAt[1] - at[1] + name.getHeight()) + " of " + list.getHeight(),
                    nameAt[1] - at[1] + name.getHeight() <= list.getHeight());
            // A row: the avatar, the nick, then 关注 at its end, side by side.
            View row = rowOf.apply(nick);
            AppHost.assertOneRow(list.getWidth(), row.findViewById(R.id.iv_follow_message_avatar), name, row.findViewById(R.id.btn_follow));
        }
        // A finger on a follower's 关注 follows, and the row reads followed, though the 推荐 card got the follow's event first.
        long fan = fans.get(0);
        assertTrue(AppHost.fingerOn(host.top(), rowOf.apply(nicks.get(0)).findViewById(R.id.btn_follow)));
        assertTrue(ForumData.await(host, "follows", f -> ForumData.lng(f, "uid") == me && ForumData.lng(f, "followed") == fan, 3000));
        host.run(1000);
        assertNotEquals(FollowButton.STATE_STRANGER, ((FollowButton) rowOf.apply(nicks.get(0)).findViewById(R.id.btn_follow)).getFollowState());
    }
}
