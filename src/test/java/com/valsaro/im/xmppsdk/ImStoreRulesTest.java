/*
 * Checks the storage rules under the chat screens without any server. Stored message XML must
 * parse back with its direction taken from the reader's own id. Chat time strings must compare and
 * convert. MessageDao history pages come oldest first, 20 at a time. ConversationDao unread counts
 * grow only when asked and can be cleared. Both DAOs are reached through getInstant on the
 * Robolectric application context.
 */
package com.valsaro.im.xmppsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.valsaro.im.xmppsdk.bean.ChatConversation;
import com.valsaro.im.xmppsdk.bean.ChatMessage;
import com.valsaro.im.xmppsdk.db.ConversationDao;
import com.valsaro.im.xmppsdk.db.MessageDao;
import com.valsaro.im.xmppsdk.util.DateUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The rules the chat and the conversation list rest on: message XML, paging, unread counts. */
@RunWith(RobolectricTestRunner.class)
public class ImStoreRulesTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void storedMessageXmlReadsBackWithDirectionFromSelf() throws Exception {
        // The text holds XML special characters, so the round trip shows they are escaped on the
        // way out and restored on the way in.
        ChatMessage sent = ChatMessage.createSimpleMessage("a<b & c", "1", "2");
        String xml = "<message id='" + sent.getmUniqueId() + "' from='1@localhost/r' to='2@localhost' type='chat'>"
                + IMXmlParseHelper.toBodyExtension(sent).toXML() + "</message>";
        // The same stanza is read with two different own ids. Direction and participant depend on
        // which side of from/to that id is.
        ChatMessage asSender = IMXmlParseHelper.parseReceiveHistoryMsg(xml, "1");
        ChatMessage asReceiver = IMXmlParseHelper.parseReceiveHistoryMsg(xml, "2");
        assertEquals(ChatMessage.Direct.SEND, asSender.getmDirect());
        assertEquals("2", asSender.getParticipant());
        assertEquals(ChatMessage.Direct.RECEIVE, asReceiver.getmDirect());
        assertEquals("1", asReceiver.getParticipant());
        assertEquals("a<b & c", IMXmlParseHelper.getMessageStr(asReceiver));
        // The message time is carried in the body extension and survives the round trip unchanged.
        assertEquals(sent.getMsgTime(), asReceiver.getMsgTime());
        // A plain XMPP message (no bm part) is read as text from its body.
        ChatMessage plain = IMXmlParseHelper.parseReceiveHistoryMsg(
                "<message id='x' from='3@localhost' to='2@localhost' type='chat'><body>hi</body></message>", "2");
        assertEquals("hi", IMXmlParseHelper.getMessageStr(plain));
        // An image message with only a local path gives this fixed preview text, not its path.
        assertEquals("[图片]", IMXmlParseHelper.getMessageStr(ChatMessage.createSendImageMessage(null, "/p.jpg", "1", "2")));
    }

    @Test(expected = com.valsaro.im.xmppsdk.exception.IMException.class)
    public void messageWithoutContentIsRefused() throws Exception {
        // A stanza with neither a body nor the body extension is refused with IMException instead
        // of yielding an empty message.
        IMXmlParseHelper.parseReceiveHistoryMsg("<message id='x' from='3@localhost' to='2@localhost'/>", "2");
    }

    @Test
    public void chatTimesCompareAndConvert() {
        // The two pairs differ only in one digit, by 4 and by 6. The first pair counts as close
        // enough, the second does not.
        assertTrue(DateUtils.isCloseEnough("20240101120000000", "20240101120400000"));
        assertTrue(!DateUtils.isCloseEnough("20240101120000000", "20240101120600000"));
        // A string too short to be a chat time converts to null instead of throwing.
        assertNull(DateUtils.chatTimeToTime("123"));
        long millis = Long.parseLong(DateUtils.chatTimeToTime("20240101120000000"));
        assertEquals("20240101120000000", DateUtils.formatChatTime(millis));
    }

    @Test
    public void historyPagesAreOldestFirstAndKeepLocalImagePath() {
        MessageDao dao = MessageDao.getInstant(context);
        List<ChatMessage> page = new ArrayList<>();
        for (int i = 0; i < 25; i++) {
            ChatMessage m = ChatMessage.createSimpleMessage("m" + i, "2", "1");
            m.setParticipant("2");
            // Each message's time differs only in the two digits set from i, so i fixes the order
            // from 0 up to 24.
            m.setMsgTime(String.format("202401011200%02d000", i));
            page.add(m);
        }
        dao.insertHistoryMsgs(page);
        // A null anchor returns the newest 20 messages, oldest first. With 25 stored they are i =
        // 5 to 24, so the first has 05 in those digits.
        List<ChatMessage> latest = dao.getMsgBeforeSpecialId("2", null, false, false);
        assertEquals(20, latest.size());
        assertEquals("20240101120005000", latest.get(0).getMsgTime());
        // Anchored at i = 5, the next page holds the 5 messages before it, i = 0 to 4.
        List<ChatMessage> older = dao.getMsgBeforeSpecialId("2", latest.get(0).getMsgTime(), false, false);
        assertEquals(5, older.size());

        ChatMessage image = ChatMessage.createSendImageMessage(null, "/sdcard/a.jpg", "1", "2");
        dao.insertMessage(image, ChatMessage.Status.INPROGRESS, true);
        ChatMessage fromServer = ChatMessage.createSendImageMessage("http://img/a.jpg", null, "1", "2");
        fromServer.setmUniqueId(image.getmUniqueId());
        fromServer.setMsgTime(image.getMsgTime());
        // The server copy shares the id and time of the local image but carries only the remote
        // URL. Storing it must not lose the local path.
        dao.insertHistoryMsgs(java.util.Collections.singletonList(fromServer));
        dao.upDateMessageByReceipt(image.getmUniqueId(), ChatMessage.createReceipt(image.getmUniqueId()));
        List<ChatMessage> newest = dao.getMsgBeforeSpecialId("2", null, false, false);
        // Pages are oldest first, so the newest message is the last entry.
        ChatMessage stored = newest.get(newest.size() - 1);
        // After the history insert and the receipt, the local path sits in remark and the status
        // is SUCCESS.
        assertEquals("/sdcard/a.jpg", stored.getRemark());
        assertEquals(ChatMessage.Status.SUCCESS, stored.getStatus());
    }

    @Test
    public void unreadCountsGrowOnlyWhenAskedAndClear() {
        ConversationDao dao = ConversationDao.getInstant(context);
        ChatConversation c = new ChatConversation("7");
        // The conversation starts with one unread message.
        c.setmUreadCount(1);
        dao.insertConversation(c);
        ChatMessage m = ChatMessage.createSimpleMessage("x", "7", "1");
        // With the last argument true the unread count goes from 1 to 2. The same call with false
        // leaves it at 2.
        dao.addANewMsgInConversation("7", m, "x", "7", true);
        dao.addANewMsgInConversation("7", m, "x", "7", false);
        assertEquals(2, dao.countAllUnreadCount());
        dao.clearUnreadCount("7");
        assertEquals(0, dao.countAllUnreadCount());
        // An unknown partner has no conversation id, and -1 is returned for it.
        assertEquals(-1, dao.findConversationId("8"));
    }
}
