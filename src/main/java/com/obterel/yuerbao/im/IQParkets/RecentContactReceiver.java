/*
 * Handles replies to recent-contact IQs and applies them to the local conversation store. Callers
 * record each outgoing stanza id with a type through addPendingRequest (0 refreshes the list, 1
 * deletes) and may register one listener per type. onReceive ignores replies whose id is not
 * pending, and dispatches the rest by type. Type 0 uses DOM parsing of item elements, including
 * each item's latest message, followed by an upsert through ConversationDao. Type 1 pull-parses
 * the comma-separated ids inside operate and deletes them. onReceive then notifies the listener
 * and drops the pending id. Both maps are static, so every instance shares them.
 */
package com.obterel.yuerbao.im.IQParkets;

import android.content.Context;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.util.Xml;

import com.obterel.yuerbao.account.AccountManager;
import com.valsaro.im.xmppsdk.IMXmlParseHelper;
import com.valsaro.im.xmppsdk.IQ.BMIQReceiver;
import com.valsaro.im.xmppsdk.IQ.IQResponseListener;
import com.valsaro.im.xmppsdk.bean.ChatConversation;
import com.valsaro.im.xmppsdk.bean.ChatMessage;
import com.valsaro.im.xmppsdk.db.ConversationDao;
import com.valsaro.im.xmppsdk.util.IMSessionHelper;
import com.valsaro.im.xmppsdk.util.IMUtils;
import com.valsaro.im.xmppsdk.util.IOUtils;
import com.orhanobut.logger.Logger;

import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.jivesoftware.smack.packet.IQ;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xmlpull.v1.XmlPullParser;

/**
 * 联系人漫游的接收处理
 */

public class RecentContactReceiver extends BMIQReceiver<IQ> {

    // 处理类实例
    public static RecentContactReceiver instance;

    /**
     * Maps a sent stanza id to its request type, 0 for refresh and 1 for delete, as read by the
     * switch in onReceive.
     */
    public static Map<String, Integer> pendingRequestTypes
            = new ArrayMap<>();
    /**
     * Holds one listener per type; registering again for a type replaces the earlier listener.
     */
    public static Map<Integer, IQResponseListener> listeners
            = new ArrayMap<>();

    private Context context;

    /** 联系人数据库操作*/
    private ConversationDao conversationDao;

    /**
     * 日志tag
     */
    private final String logTag = "联系人漫游：";

    private RecentContactReceiver(String iqTag, String ns, Context context) {
        super(iqTag, ns);
        this.context = context;
        conversationDao = ConversationDao.getInstant(this.context);
    }

    public static RecentContactReceiver getInstance(String elementName, String namespace, Context context) {
        if (instance == null) {
            // Only the first call's tag, namespace and context take effect; later calls return the
            // existing instance unchanged. Keeping the application context avoids holding on to an
            // activity.
            instance = new RecentContactReceiver(elementName, namespace, context.getApplicationContext());
        }
        return instance;
    }

    /**
     * 注册监听请求结果回调
     *
     * @param listener
     * @param type
     */
    public void registerListener(IQResponseListener listener, int type) {
        listeners.put(type, listener);
    }

    /**
     * 增加待处理的请求
     */
    public boolean addPendingRequest(String requestId, int type) {
        // A duplicate id returns false and keeps its original type instead of overwriting it.
        if (!pendingRequestTypes.containsKey(requestId)) {
            pendingRequestTypes.put(requestId, type);
            return true;
        }
        return false;
    }

    /**
     * 请求处理完毕后移除
     */
    public boolean removePendingRequest(String requestId) {
        // Returns whether the id was pending, so removing an unknown id is a no-op that returns
        // false.
        if (pendingRequestTypes.containsKey(requestId)) {
            pendingRequestTypes.remove(requestId);
            return true;
        }
        return false;
    }

    public boolean hasPendingRequest(String requestId) {
        if (!pendingRequestTypes.isEmpty()
                && pendingRequestTypes.containsKey(requestId))
            return true;
        return false;
    }

    /**
     * Unboxes the stored Integer, so call this only after hasPendingRequest returns true, as
     * onReceive does.
     */
    public int getPendingRequestType(String requestId) {
        return pendingRequestTypes.get(requestId);
    }

    @Override
    public void onReceive(IQ iq, String rawData) {
        Logger.t(logTag).e(rawData);
        String stanzaId = iq.getStanzaId();
        // Replies whose id was never registered are logged above and otherwise ignored.
        if (!hasPendingRequest(stanzaId))
            return;
        int type = getPendingRequestType(stanzaId);
        // A type other than 0 or 1 skips data handling but still notifies its listener and clears
        // the pending id.
        switch (type) {
            case 0:
                refreshConversations(rawData);
                break;
            case 1:
                deleteConversations(rawData);
                break;
        }
        // 拿到回调监听，回调消息接收通知
        if (listeners.get(type) != null) {
            listeners.get(type).onReceive();
        }
        // 处理完毕后，移除请求队列
        removePendingRequest(stanzaId);
    }

    //刷新数据
    private void refreshConversations(String rawData) {
        // Empty raw data leaves the database untouched, while onReceive still notifies the
        // listener.
        if (!TextUtils.isEmpty(rawData)) {
            List<ChatConversation> list = parseConversations(rawData);
            // A null result (parse failure) or an empty list means nothing is written.
            if (list != null && !list.isEmpty()) {
                conversationDao.refreshOrInsertConversations(list);
            }
        }
    }

    private void deleteConversations(String rawData) {
        if (!TextUtils.isEmpty(rawData)) {
            String[] conversationIds = parseDeletedIds(rawData);
            // A null result, from a missing operate element or early failure, skips the delete.
            if (conversationIds != null) {
                conversationDao.deleteConversation(conversationIds);
            }
        }
    }

    /**
     * 解析消息
     *
     * @param rawData
     * @return 解析好的会话列表
     */
    private List<ChatConversation> parseConversations(String rawData) {
        List<ChatConversation> list = new ArrayList<ChatConversation>();
        String dataAfterAmp = IMXmlParseHelper.amp(IMXmlParseHelper.xmlDecode(rawData));
        StringReader sr = new StringReader(dataAfterAmp);
        InputSource is = new InputSource(sr);

        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        try {
            Document document = factory.newDocumentBuilder().parse(is);
            Element rootElement = document.getDocumentElement();
            // Only direct children of the root element are walked. Each child named item becomes
            // one conversation, and any other name is skipped.
            NodeList conversationNodes = rootElement.getChildNodes();
            if (conversationNodes != null && conversationNodes.getLength() > 0) {
                for (int i = 0; i < conversationNodes.getLength(); i++) {
                    Element conversationElement = (Element) conversationNodes.item(i);
                    String eleName = conversationElement.getNodeName();
                    if ("item".equals(eleName)) {
                        // DOM getAttribute returns an empty string for a missing attribute, so
                        // absent uid, nick or img values become "" rather than null.
                        String uid = conversationElement.getAttribute("uid");
                        String nick = conversationElement.getAttribute("nick");
                        String avatar = conversationElement.getAttribute("img");
                        ChatConversation item = new ChatConversation(uid);
                        item.setNick(nick);
                        item.setAvatar(avatar);
                        // Only the first message element under the item is used as the
                        // conversation's newest message; items without one keep only uid, nick and
                        // avatar.
                        NodeList msg = conversationElement.getElementsByTagName("message");
                        if (msg != null && msg.getLength() > 0) {
                            // The own id used to decide message direction: the account user id
                            // when it is nonzero, otherwise the IM uid stored in the session.
                            int bmUid = AccountManager.getInstance().getUserInfo().mUId;
                            String bimId = null;
                            if (bmUid != 0) {
                                bimId = String.valueOf(bmUid);
                            } else {
                                bimId = IMSessionHelper.getIMUid(context);
                            }
                            ChatMessage lastMsg = IMXmlParseHelper.parseReceiveHistoryMsg(msg.item(0), bimId);
                            item.setmDirect(lastMsg.getmDirect().ordinal());
                            String content = IMXmlParseHelper.getMessageStr(lastMsg);
                            // For an item with uid 42, a received message gives sender 42, while a
                            // sent message gives the own id.
                            String senderId = (lastMsg.getmDirect() == ChatMessage.Direct.SEND) ?
                                    bimId : uid;
                            item.setmNewestMsgContent(content);
                            item.setIsGroup(lastMsg.getChatType() == ChatMessage.ChatType.GroupChat);
                            item.setmNewestSenderId(senderId);
                            item.setmNewestMsgId(lastMsg.getmUniqueId());
                            item.setmNewestMsgTime(lastMsg.getMsgTime());
                        }
                        list.add(item);
                    }
                }
            }
        } catch (Exception e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
            // Any failure discards items already collected and returns null, so
            // refreshConversations writes nothing for this reply.
            return null;
        } finally {
            // The reader is closed on both the success path and the failure path.
            sr.close();
        }
        return list;
    }

    /**
     * Streams the reply and, at each operate start tag, splits the following text on commas, so
     * "a,b" gives {"a","b"}; a later operate tag overwrites an earlier result.
     */
    private String[] parseDeletedIds(String rawData) {
        XmlPullParser pullParser = Xml.newPullParser();
        InputStream ip = IMUtils.StringToInputStream(rawData, "UTF-8");
        String[] result = null;
        try {
            pullParser.setInput(ip, "UTF-8");
            int eventType = pullParser.getEventType();
            boolean done = false;
            while (!done) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        if ("operate".equals(pullParser.getName())) {
                            // Advances to the text event inside operate; getText on that event
                            // yields the id list.
                            pullParser.next();
                            result = pullParser.getText().split(",");
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        if ("query".equals(pullParser.getName())) {
                            // Parsing stops at the closing query tag, so anything after it is
                            // never read.
                            done = true;
                        }
                        break;
                }
                eventType = pullParser.next();
            }
        } catch (Exception e) {
            // On an exception, whatever result held at that moment is returned: null, or ids
            // already split.
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        } finally {
            IOUtils.closeSilently(ip);
        }
        return result;
    }

}
