/*
 * Models one chat message and builds outgoing ones. The create methods give a sent message a
 * random 32-character id, sender and receiver, the INPROGRESS status and a time stamp offset by
 * the server time offset. Text and image messages then differ only in type and body. Equality and
 * hash code rest on the unique id alone, while ordering rests on the time stamp, so two messages
 * can tie in order yet be unequal.
 */
package com.valsaro.im.xmppsdk.bean;

import android.text.TextUtils;

import com.valsaro.im.xmppsdk.BXmppManager;
import com.valsaro.im.xmppsdk.IMXmlParseHelper;
import com.valsaro.im.xmppsdk.bean.childbody.UnparseChildBody;
import com.valsaro.im.xmppsdk.util.DateUtils;

import java.util.List;
import java.util.UUID;

/**
 * One chat message, stored by {@link com.valsaro.im.xmppsdk.db.MessageDao}. Its body is the XML
 * of its parts ({@code <txt>} for text, {@code <img url=""/>} for an image); msgTime is the
 * 17-digit stamp yyyyMMddHHmmssSSS, so times sort as strings.
 */
public class ChatMessage implements Comparable<ChatMessage> {

    public enum Direct {
        SEND, RECEIVE
    }

    public enum Status {
        SUCCESS, FAIL, INPROGRESS, UPLOADINGFAIL
    }

    public enum ChatType {
        Chat, GroupChat
    }

    private Long id;
    private String mUniqueId;
    private String from;
    private String to;
    private String participant;
    private String groupId;
    private ChatType chatType = ChatType.Chat;
    private Direct mDirect = Direct.SEND;
    private Status status = Status.INPROGRESS;
    /** 0 text, 1 image. */
    private int msgType;
    private String msgTime;
    private String body;
    private String url;
    /** The local path of an image message. */
    private String remark;
    /** 1 marks the oldest message of a full page of server history. */
    private int flag;
    private boolean receipt;

    public ChatMessage() {
    }

    private static ChatMessage createSend(String from, String to) {
        ChatMessage message = new ChatMessage();
        // A UUID has 36 characters; removing its four hyphens leaves 32 hex digits.
        message.mUniqueId = UUID.randomUUID().toString().replace("-", "");
        message.from = from;
        message.to = to;
        // For a sent message the participant is the receiver.
        message.participant = to;
        message.mDirect = Direct.SEND;
        message.status = Status.INPROGRESS;
        // The stamp is the device clock plus the offset from BXmppManager, formatted by DateUtils.
        message.msgTime = DateUtils.formatChatTime(System.currentTimeMillis() + BXmppManager.getServerTimeOffsetMillis());
        return message;
    }

    public static ChatMessage createSimpleMessage(String text, String from, String to) {
        ChatMessage message = createSend(from, to);
        message.msgType = 0;
        // The text goes through IMXmlParseHelper.escape before it is wrapped in a txt element of
        // type 1, which ChildTXT reads as plain text.
        message.body = "<txt type=\"1\">" + IMXmlParseHelper.escape(text) + "</txt>";
        return message;
    }

    public static ChatMessage createSendImageMessage(String url, String localPath, String from, String to) {
        ChatMessage message = createSend(from, to);
        message.msgType = 1;
        // updateImageUrl sets url, remark and body together, so the body matches the url.
        message.updateImageUrl(url, localPath);
        return message;
    }

    /** A receipt of the message with the given id. */
    public static ChatMessage createReceipt(String uniqueId) {
        // A receipt carries only the id of the message it answers and SUCCESS; from, to and time
        // stay null, and direction keeps its SEND default.
        ChatMessage message = new ChatMessage();
        message.mUniqueId = uniqueId;
        message.receipt = true;
        message.status = Status.SUCCESS;
        return message;
    }

    public void updateImageUrl(String remoteUrl, String localPath) {
        this.url = remoteUrl;
        this.remark = localPath;
        // A null remote URL yields an img element with an empty url rather than the text null.
        this.body = "<img url=\"" + IMXmlParseHelper.escape(remoteUrl == null ? "" : remoteUrl) + "\"/>";
    }

    public List<UnparseChildBody> getBodyList() {
        // The body is parsed again on every call; nothing is cached.
        return IMXmlParseHelper.parseChildren(body);
    }

    public boolean isGroup() {
        return chatType == ChatType.GroupChat;
    }

    public boolean isFlag() {
        return flag == 1;
    }

    @Override
    public int compareTo(ChatMessage another) {
        // Stamps of equal length sort as text in time order: one ending 095959999 is less than one
        // ending 100000000.
        if (msgTime != null && another.msgTime != null) {
            return msgTime.compareTo(another.msgTime);
        }
        // A message with no time sorts before any timed one; two untimed ones tie.
        return msgTime == null ? (another.msgTime == null ? 0 : -1) : 1;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ChatMessage)) return false;
        // Messages with the same unique id are equal whatever else differs, so a receipt equals
        // the message it answers; two null ids are equal too.
        return TextUtils.equals(mUniqueId, ((ChatMessage) o).mUniqueId);
    }

    @Override
    public int hashCode() {
        // Matches equals: every message without an id hashes to 0.
        return mUniqueId == null ? 0 : mUniqueId.hashCode();
    }

    public Long getId() { return id; }
    public void setId(Long id) { this.id = id; }
    public String getmUniqueId() { return mUniqueId; }
    public void setmUniqueId(String mUniqueId) { this.mUniqueId = mUniqueId; }
    public String getFrom() { return from; }
    public void setFrom(String from) { this.from = from; }
    public String getTo() { return to; }
    public void setTo(String to) { this.to = to; }
    public String getParticipant() { return participant; }
    public void setParticipant(String participant) { this.participant = participant; }
    public String getGroupId() { return groupId; }
    public void setGroupId(String groupId) { this.groupId = groupId; }
    public ChatType getChatType() { return chatType; }
    public void setChatType(ChatType chatType) { this.chatType = chatType; }
    public Direct getmDirect() { return mDirect; }
    public void setmDirect(Direct mDirect) { this.mDirect = mDirect; }
    public Status getStatus() { return status; }
    public void setStatus(Status status) { this.status = status; }
    public int getMsgType() { return msgType; }
    public void setMsgType(int msgType) { this.msgType = msgType; }
    public String getMsgTime() { return msgTime; }
    public void setMsgTime(String msgTime) { this.msgTime = msgTime; }
    public String getBody() { return body; }
    public void setBody(String body) { this.body = body; }
    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
    public String getRemark() { return remark; }
    public void setRemark(String remark) { this.remark = remark; }
    public int getFlag() { return flag; }
    public void setFlag(int flag) { this.flag = flag; }
    public boolean isReceipt() { return receipt; }
}
