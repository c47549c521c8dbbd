/*
 * Holds one XMPP TCP connection per process and drives it. login takes host and port from
 * serverName, then connects with stream management and automatic reconnection. Its listeners route
 * chat messages to the MessageReceiver, headlines to EventBus and RawIQs to IQReceiverManagner.
 * Connection changes arrive on Smack threads and go through tell, which posts them to the main
 * looper before reading eventListener. sendMessage and sendIQ drop stanzas silently unless the
 * connection is authenticated, and setServerName must be called before login.
 */
package com.valsaro.im.xmppsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.valsaro.im.xmppsdk.IQ.IQReceiverManagner;
import com.valsaro.im.xmppsdk.IQ.RawIQ;
import com.valsaro.im.xmppsdk.bean.ChatMessage;
import com.valsaro.im.xmppsdk.bean.Headline;
import com.valsaro.im.xmppsdk.broadcast.IMEventListener;
import com.valsaro.im.xmppsdk.util.IMSessionHelper;
import com.valsaro.im.xmppsdk.util.MessageReceiver;

import org.greenrobot.eventbus.EventBus;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.ReconnectionManager;
import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.StanzaTypeFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smack.sasl.SASLErrorException;
import org.jivesoftware.smack.sm.predicates.ForEveryMessage;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smack.util.stringencoder.Base64;
import org.jivesoftware.smackx.receipts.DeliveryReceipt;

/**
 * The XMPP client (Smack over TCP). It logs in as uid@{@link #DOMAIN}, sends and receives the app's
 * messages, hands received IQs to their receivers and tells one {@link IMEventListener} (the IM
 * service) about the connection, on the main thread.
 * <p>
 * A message counts as received by the server when the server acknowledges it (stream
 * management, XEP-0198): the listener then gets a receipt ({@link DeliveryReceipt}) with the
 * message's id.
 */
public class BXmppManager {

    private static final String TAG = "BXmppManager";

    /** The XMPP domain of the app's accounts. */
    public static final String DOMAIN = "localhost";

    private static final int DEFAULT_PORT = 5222;

    /** System property naming the server that debug builds use ("host" or "host:port"). */
    public static final String TEST_SERVER_PROPERTY = "yuerbao.im.server";

    private static BXmppManager instance;
    /**
     * Read by IMXmlParseHelper to stamp messages that arrive without a time.
     */
    private static long serverTimeOffsetMillis;

    static {
        // Routes Smack's Base64 encoding and decoding to android.util.Base64, with NO_WRAP so no
        // line breaks enter the encoded output.
        Base64.setEncoder(new Base64.Encoder() {
            @Override
            public byte[] decode(String string) {
                return android.util.Base64.decode(string, android.util.Base64.NO_WRAP);
            }

            @Override
            public byte[] decode(byte[] input, int offset, int length) {
                return android.util.Base64.decode(input, offset, length, android.util.Base64.NO_WRAP);
            }

            @Override
            public String encodeToString(byte[] input, int offset, int length) {
                return android.util.Base64.encodeToString(input, offset, length, android.util.Base64.NO_WRAP);
            }

            @Override
            public byte[] encode(byte[] input, int offset, int length) {
                return android.util.Base64.encode(input, offset, length, android.util.Base64.NO_WRAP);
            }
        });
        // Registered once when the class loads, before any connection parses stanzas, so a bm
        // element arrives as a BodyExtension holding its raw XML and a receipt arrives as a
        // DeliveryReceipt.
        ProviderManager.addExtensionProvider(IMXmlParseHelper.BODY_ELEMENT, IMXmlParseHelper.BODY_NAMESPACE,
                new IMXmlParseHelper.BodyExtensionProvider());
        ProviderManager.addExtensionProvider(DeliveryReceipt.ELEMENT, DeliveryReceipt.NAMESPACE, new DeliveryReceipt.Provider());
    }

    private final Context context;
    /**
     * tell posts through this handler, so listener callbacks run on the main thread whatever
     * thread Smack reports from.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private String serverName;
    private String resource;
    private XMPPTCPConnection connection;
    private MessageReceiver messageListener;
    private IMEventListener eventListener;

    private BXmppManager(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Only the first caller's context is kept; later contexts are ignored.
     */
    public static synchronized BXmppManager getInstance(Context context) {
        if (instance == null) {
            instance = new BXmppManager(context);
        }
        return instance;
    }

    /** Server time minus device time, in milliseconds, as told at login. */
    public static long getServerTimeOffsetMillis() {
        return serverTimeOffsetMillis;
    }

    /** The server to connect to: "host" or "host:port". */
    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getTestServer() {
        // Falls back to localhost:5222 when the system property is unset.
        return System.getProperty(TEST_SERVER_PROPERTY, "localhost:" + DEFAULT_PORT);
    }

    public void setResorce(String resource) {
        this.resource = resource;
    }

    public void setMessageListener(MessageReceiver listener) {
        this.messageListener = listener;
    }

    public void setEventListener(IMEventListener listener) {
        this.eventListener = listener;
    }

    public boolean isAuthenticated() {
        return connection != null && connection.isAuthenticated();
    }

    /**
     * Connects and logs in; blocks, so it runs off the main thread.
     *
     * @param username         the user id
     * @param password         the IM token
     * @param token            the push client key (not used by the XMPP login)
     * @param resource         the device id, used when no resource was set
     * @param serverTimeOffset server time minus device time, in seconds
     */
    public synchronized void login(String username, String password, String token, String resource, long serverTimeOffset) {
        // Converts seconds to milliseconds, so 3 becomes 3000. This happens before the
        // authenticated check, so a repeated login still updates the offset.
        serverTimeOffsetMillis = serverTimeOffset * 1000;
        if (isAuthenticated()) {
            return;
        }
        // The uid is saved before connecting, so it is stored even when the login then fails.
        IMSessionHelper.saveIMUid(context, username);
        tell(0);
        // A leftover connection that is not authenticated is closed before it is replaced.
        if (connection != null) {
            connection.disconnect();
        }
        String host = serverName;
        int port = DEFAULT_PORT;
        // Splits on the last colon: "host:5223" gives host "host" and port 5223, and "host" alone
        // keeps 5222. A colon at index 0 is not split off. A non-numeric port throws
        // NumberFormatException out of login, since this runs outside the try block.
        int colon = host.lastIndexOf(':');
        if (colon > 0) {
            port = Integer.parseInt(host.substring(colon + 1));
            host = host.substring(0, colon);
        }
        // Turns on stream management (XEP-0198) by default for connections built afterwards.
        // sendMessage relies on it through isSmEnabled and its acknowledged listeners.
        XMPPTCPConnection.setUseStreamManagementDefault(true);
        XMPPTCPConnectionConfiguration config = XMPPTCPConnectionConfiguration.builder()
                .setServiceName(DOMAIN)
                .setHost(host)
                .setPort(port)
                .setResource(TextUtils.isEmpty(this.resource) ? resource : this.resource)
                .setSecurityMode(ConnectionConfiguration.SecurityMode.ifpossible)
                .build();
        connection = new XMPPTCPConnection(config);
        // Asks the server for an ack after every message, which is what fires the per-message
        // acknowledged listener in sendMessage.
        connection.addRequestAckPredicate(ForEveryMessage.INSTANCE);
        connection.addConnectionListener(connectionListener);
        connection.addAsyncStanzaListener(stanzaListener, new StanzaTypeFilter(Message.class));
        connection.addAsyncStanzaListener(iqListener, new StanzaTypeFilter(IQ.class));
        // After a drop, Smack retries on its own and reports progress through connectionListener
        // as states 5 and 4.
        ReconnectionManager.getInstanceFor(connection).enableAutomaticReconnection();
        try {
            connection.connect();
            connection.login(username, password);
        } catch (SASLErrorException e) {
            Log.d(TAG, "token refused", e);
            connection.disconnect();
            tell(6);
        } catch (Exception e) {
            Log.d(TAG, "login failed", e);
            connection.disconnect();
            tell(4);
        }
    }

    /**
     * Returns without sending, and without telling the caller, when not logged in.
     */
    public void sendMessage(ChatMessage message) {
        if (!isAuthenticated()) {
            return;
        }
        // The recipient JID is to@DOMAIN. Group messages are typed groupchat and all others chat.
        Message packet = new Message(message.getTo() + "@" + DOMAIN,
                message.isGroup() ? Message.Type.groupchat : Message.Type.chat);
        // The message's own unique id becomes the stanza id, which is how the ack listener and
        // later receipts match the message.
        final String id = message.getmUniqueId();
        packet.setStanzaId(id);
        // The body carries the display text from getMessageStr and bm carries the structured
        // parts. Parsing prefers bm and falls back to the body.
        packet.setBody(IMXmlParseHelper.getMessageStr(message));
        packet.addExtension(IMXmlParseHelper.toBodyExtension(message));
        try {
            // The ack listener is registered before sending so an early ack is not missed. Without
            // stream management no receipt is ever produced.
            if (connection.isSmEnabled()) {
                connection.addStanzaIdAcknowledgedListener(id, new StanzaListener() {
                    @Override
                    public void processPacket(Stanza stanza) {
                        // A synthetic stanza from DOMAIN carrying a DeliveryReceipt with the sent
                        // id, which parseReceiveMessageToMsg turns into a receipt for that
                        // message.
                        Message receipt = new Message();
                        receipt.setFrom(DOMAIN);
                        receipt.addExtension(new DeliveryReceipt(id));
                        // Read once into a local, so a listener cleared between the check and the
                        // call is never dereferenced.
                        MessageReceiver listener = messageListener;
                        if (listener != null) {
                            listener.messageArrive(receipt);
                        }
                    }
                });
            }
            // Send failures, including a dropped connection, are only logged and the caller is not
            // told.
            connection.sendStanza(packet);
        } catch (Exception e) {
            Log.d(TAG, "send failed", e);
        }
    }

    public void sendIQ(IQ iq) {
        if (!isAuthenticated()) {
            return;
        }
        try {
            connection.sendStanza(iq);
        } catch (Exception e) {
            Log.d(TAG, "send failed", e);
        }
    }

    /**
     * Keeps the instance and its connection object, so a later login closes and replaces it.
     */
    public void disConnect() {
        if (connection != null) {
            connection.disconnect();
        }
    }

    private final StanzaListener stanzaListener = new StanzaListener() {
        @Override
        public void processPacket(Stanza stanza) {
            Message message = (Message) stanza;
            // Headlines bypass the MessageReceiver and go to EventBus as IMEvent type 2 carrying
            // subject and body. Error messages are dropped.
            if (message.getType() == Message.Type.headline) {
                EventBus.getDefault().post(new IMEvent(2, new Headline(message.getSubject(), message.getBody())));
            } else if (message.getType() != Message.Type.error && messageListener != null) {
                messageListener.messageArrive(message);
            }
        }
    };

    private final StanzaListener iqListener = new StanzaListener() {
        @Override
        public void processPacket(Stanza stanza) {
            // Only IQs parsed as RawIQ reach the receivers; any other IQ type is ignored.
            if (stanza instanceof RawIQ) {
                IQReceiverManagner.dispatch((RawIQ) stanza);
            }
        }
    };

    private final ConnectionListener connectionListener = new ConnectionListener() {
        @Override
        public void connected(XMPPConnection connection) {
            tell(1);
        }

        @Override
        public void authenticated(XMPPConnection connection, boolean resumed) {
            tell(2);
        }

        @Override
        public void connectionClosed() {
            tell(3);
        }

        @Override
        public void connectionClosedOnError(Exception e) {
            tell(4);
        }

        @Override
        public void reconnectionSuccessful() {
        }

        @Override
        public void reconnectingIn(int seconds) {
            tell(5);
        }

        @Override
        public void reconnectionFailed(Exception e) {
            tell(4);
        }
    };

    /**
     * Tells the listener on the main thread: 0 logging in, 1 connected, 2 authenticated,
     * 3 disconnected, 4 disconnected by an error, 5 reconnecting, 6 token refused.
     */
    private void tell(final int what) {
        // The event is always posted, never run inline, so events from one thread reach the
        // listener in the order they were told. The listener is read when the runnable runs.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                IMEventListener listener = eventListener;
                if (listener == null) {
                    return;
                }
                switch (what) {
                    case 0:
                        listener.onLogining();
                        break;
                    case 1:
                        listener.onConnect();
                        break;
                    case 2:
                        listener.onAuthenticated();
                        break;
                    case 3:
                        listener.onDisconnect();
                        break;
                    case 4:
                        listener.onExceptionDisconnect();
                        break;
                    case 5:
                        listener.onReconnecting();
                        break;
                    // Any code outside 0 to 5, such as 6, reports the token as disabled.
                    default:
                        listener.tokenIsDisable();
                        break;
                }
            }
        });
    }
}
