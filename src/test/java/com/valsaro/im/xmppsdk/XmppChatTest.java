/*
 * The class setup probes prosody and fails at once if it does not answer. It then starts a
 * BackendServer on a free port, gives it the IM address plus a callback that registers each issued
 * account, and writes the backend's URL for prosody. Last, it points the devnet host system
 * property at the backend, restoring it after the class. Tests reach prosody both through the
 * app's IM service and through a plain Smack connection acting as the peer, and runUntil pumps the
 * main looper while waiting. Names, tokens and the system property are process-wide, so each test
 * signs out and closes what it opened.
 */
package com.valsaro.im.xmppsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import backend.BackendServer;

import com.obterel.yuerbao.account.AccountManager;
import com.obterel.yuerbao.im.service.IMService;
import com.obterel.yuerbao.utils.HostOverrideInterceptor;
import com.valsaro.im.xmppsdk.bean.ChatMessage;
import com.valsaro.im.xmppsdk.broadcast.IMEventListener;
import com.valsaro.im.xmppsdk.db.MessageDao;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.filter.StanzaTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Chat against prosody (src/test/resources/prosody, started by .ci/run; the test fails when it is
 * not running). The backend stand-in hands out the IM address and tokens; each IM account it makes
 * is registered at prosody through prosodyctl. The IM service signs the user in, a sent text
 * reaches the peer and is kept as sent once the server acks it, the peer's answer is kept in the
 * open chat's history, and a refused token is told as tokenIsDisable.
 */
@RunWith(RobolectricTestRunner.class)
public class XmppChatTest {

    /**
     * The value must be host:port with a single colon, because it is split on ':' and the second
     * part parsed as the port.
     */
    public static final String SERVER = System.getProperty(BXmppManager.TEST_SERVER_PROPERTY, "localhost:5222");
    /**
     * A relative path, resolved against the working directory the tests run in.
     */
    private static final File CONFIG = new File("src/test/resources/prosody/prosody.cfg.lua");

    private static BackendServer server;
    /**
     * The devnet host property as it was before this class, kept so stopServers can put it back.
     */
    private static String setting;

    @BeforeClass
    public static void servers() throws Exception {
        String[] hostPort = SERVER.split(":");
        try (Socket probe = new Socket(hostPort[0], Integer.parseInt(hostPort[1]))) {
            // prosody answers
        } catch (Exception e) {
            throw new AssertionError("prosody is not running on " + SERVER + " (see .ci/run)", e);
        }
        // Port 0 gives the backend a free port. getPort later reports it for the system property.
        server = BackendServer.start(0);
        server.setIm(SERVER, (uid, token) -> register(String.valueOf(uid), token));
        handMessagesTo(server);
        setting = System.getProperty("yuerbao.devnet.host");
        // Requests the app sends to the devnet host now reach this backend.
        System.setProperty("yuerbao.devnet.host", "127.0.0.1:" + server.getPort());
    }

    @AfterClass
    public static void stopServers() {
        server.stop();
        // A property that was unset before is cleared again, so later classes in the same JVM see
        // their original setting.
        if (setting == null) {
            System.clearProperty("yuerbao.devnet.host");
        } else {
            System.setProperty("yuerbao.devnet.host", setting);
        }
    }

    /** Names this backend to prosody's mod_im_history, which hands it each chat message (the file "backend" in PROSODY_DATA). */
    public static void handMessagesTo(BackendServer backend) throws IOException {
        // The folder comes from PROSODY_DATA when set, else a fixed folder under /tmp.
        String data = System.getenv().getOrDefault("PROSODY_DATA", "/tmp/yuerbao-prosody");
        // The start command runs without prosody too: the folder may not be there yet.
        Files.createDirectories(Paths.get(data));
        Files.write(Paths.get(data, "backend"), backend.baseUrl().getBytes(StandardCharsets.UTF_8));
    }

    /** Makes the account at prosody, as the IM backend does for each token it hands out. */
    public static void register(String uid, String token) {
        try {
            // The account is registered in the domain the app logs in to, with the token as its
            // password. inheritIO sends prosodyctl's output to the test log.
            Process p = new ProcessBuilder("prosodyctl", "--config", CONFIG.getAbsolutePath(),
                    "register", uid, BXmppManager.DOMAIN, token).inheritIO().start();
            // On a timeout the short-circuit skips exitValue, which would throw on a process still
            // running. Either failure becomes an IllegalStateException.
            if (!p.waitFor(30, TimeUnit.SECONDS) || p.exitValue() != 0) {
                throw new IllegalStateException("prosodyctl register " + uid + " failed");
            }
        } catch (Exception e) {
            // Checked exceptions, and the IllegalStateException thrown above, all leave this
            // method as IllegalStateException.
            throw new IllegalStateException(e);
        }
    }

    /**
     * A timeout does not fail this method, so callers assert the condition themselves afterwards.
     */
    private static void runUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // One more idle runs callbacks posted while the condition was becoming true.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static XMPPTCPConnection peer(String uid, String token, BlockingQueue<Message> inbox) throws Exception {
        String[] hostPort = SERVER.split(":");
        // A direct connection with encryption off, used as the other chat user and kept apart from
        // the app's own connection.
        XMPPTCPConnection peer = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
                .setServiceName(BXmppManager.DOMAIN).setHost(hostPort[0]).setPort(Integer.parseInt(hostPort[1]))
                .setSecurityMode(ConnectionConfiguration.SecurityMode.disabled).build());
        // The listener is added before connect and login, so a message arriving right after login
        // is not missed. add throws once the inbox is full.
        peer.addAsyncStanzaListener(s -> inbox.add((Message) s), new StanzaTypeFilter(Message.class));
        peer.connect();
        peer.login(uid, token);
        return peer;
    }

    /** The message of this id in the chat's history with the partner, or null. */
    private static ChatMessage kept(MessageDao history, String partner, String uniqueId) {
        // Only the newest history page is searched, so this sees just recent messages.
        for (ChatMessage message : history.getMsgBeforeSpecialId(partner, null, false, false)) {
            if (uniqueId.equals(message.getmUniqueId())) {
                return message;
            }
        }
        return null;
    }

    @Test
    public void chatSendsReceivesAndKeepsHistory() throws Exception {
        HostOverrideInterceptor.setNetChannelDebug(true);
        AccountManager account = AccountManager.getInstance();
        // Signing in at the backend gives a session. fetchUserInfo completes asynchronously, so
        // the wait below lasts until a nonzero uid arrives.
        account.setSession(server.sessions().signIn("13800139001"));
        account.fetchUserInfo();
        runUntil(() -> account.getUserInfo().mUId != 0);
        String me = String.valueOf(account.getUserInfo().mUId);
        // The peer's id comes from the backend's user record. A fixed token is registered for it
        // so the plain connection can log in directly.
        String other = server.sessions().user(server.sessions().signIn("13800139002")).get("id").getAsString();
        register(other, "peer-token");

        ServiceController<IMService> controller = Robolectric.buildService(IMService.class).create();
        IMService service = controller.get();
        // onBind is called directly. The test then waits until the service reports it is
        // authenticated.
        service.onBind(new Intent(RuntimeEnvironment.getApplication(), IMService.class));
        runUntil(service::isAuthenticated);
        assertTrue(service.isAuthenticated());

        // Capacity 4 is enough here: only one message to the peer is expected.
        BlockingQueue<Message> peerInbox = new ArrayBlockingQueue<>(4);
        XMPPTCPConnection peer = peer(other, "peer-token", peerInbox);
        try {
            service.setSessionId(other);
            ChatMessage sent = ChatMessage.createSimpleMessage("你好", me, other);
            service.sendMessage(sent);

            // poll waits up to ten seconds for the app's message, which must keep the sender's
            // unique id.
            ChatMessage got = IMXmlParseHelper.parseReceiveMessageToMsg(peerInbox.poll(10, TimeUnit.SECONDS));
            assertEquals("你好", IMXmlParseHelper.getMessageStr(got));
            assertEquals(me, got.getParticipant());
            assertEquals(sent.getmUniqueId(), got.getmUniqueId());

            ChatMessage reply = ChatMessage.createSimpleMessage("在的", other, me);
            // Addressed to the bare JID of the signed-in user. The stanza id is the reply's unique
            // id, which kept later looks for.
            Message answer = new Message(me + "@" + BXmppManager.DOMAIN, Message.Type.chat);
            answer.setStanzaId(reply.getmUniqueId());
            answer.addExtension(IMXmlParseHelper.toBodyExtension(reply));
            peer.sendStanza(answer);

            MessageDao history = MessageDao.getInstant(RuntimeEnvironment.getApplication());
            // Waits for both: the sent message must reach SUCCESS, which follows the server's ack,
            // and the peer's answer must be stored.
            runUntil(() -> {
                ChatMessage mine = kept(history, other, sent.getmUniqueId());
                return mine != null && mine.getStatus() == ChatMessage.Status.SUCCESS
                        && kept(history, other, reply.getmUniqueId()) != null;
            });
            // Exactly two messages, so this chat's history must be empty when the test starts.
            assertEquals(2, history.getMsgBeforeSpecialId(other, null, false, false).size());
            assertEquals(ChatMessage.Status.SUCCESS, kept(history, other, sent.getmUniqueId()).getStatus());
            ChatMessage received = kept(history, other, reply.getmUniqueId());
            assertEquals("在的", IMXmlParseHelper.getMessageStr(received));
            assertEquals(ChatMessage.Direct.RECEIVE, received.getmDirect());
        } finally {
            peer.disconnect();
            controller.destroy();
            account.logout();
        }
    }

    @Test
    public void refusedTokenIsTold() {
        // The account exists with a different token, so the refusal comes from the wrong password
        // and not from an unknown user.
        register("9001", "tok9001");
        BXmppManager manager = BXmppManager.getInstance(RuntimeEnvironment.getApplication());
        final boolean[] refused = new boolean[1];
        manager.setEventListener(new IMEventListener() {
            public void onLogining() { }
            public void onAuthenticated() { }
            public void onConnect() { }
            public void onDisconnect() { }
            public void onExceptionDisconnect() { }
            public void onReconnecting() { }
            public void tokenIsDisable() { refused[0] = true; }
        });
        manager.setServerName(SERVER);
        manager.login("9001", "wrong", null, "test", 0);
        // One idle is expected to be enough: the refusal must be reported once login returns and
        // posted main-looper work has run.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(refused[0]);
    }
}
