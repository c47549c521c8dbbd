/*
 * Holds one conversation row for ConversationDao: the partner id, display nick and avatar, the
 * newest message's content, sender, id and time, and the unread count. The row id stays null until
 * ConversationDao inserts the entity and writes the new row id back. The last three fields have no
 * columns, so a loaded conversation has them at their defaults.
 */
package com.valsaro.im.xmppsdk.bean;

/**
 * A conversation with one partner (or group), stored by
 * {@link com.valsaro.im.xmppsdk.db.ConversationDao}: the newest message and the unread count.
 * mDirect is 0 when the newest message was sent, 1 when it was received.
 */
public class ChatConversation {

    /**
     * Null means not stored yet; ConversationDao binds it only when set, so SQLite picks one on
     * insert.
     */
    private Long id;
    /**
     * Unique in the table; ConversationDao finds single conversations by this id, not by the row
     * id.
     */
    private String mChatterId;
    private String nick;
    private String avatar;
    private int mDirect;
    private String mNewestMsgContent;
    private boolean isGroup;
    /**
     * For a stored row, a server refresh keeps this count; ConversationDao's add and clear methods
     * change it.
     */
    private int mUreadCount;
    private String mNewestSenderId;
    private String mNewestMsgId;
    /**
     * The ChatMessage time stamp of the newest message; the conversation list sorts on it as text,
     * newest first.
     */
    private String mNewestMsgTime;

    // Not stored: filled in by the conversation list.
    private ChatContact opposite;
    private boolean isBeSheild;
    private boolean needTop;

    public ChatConversation() {
    }

    public ChatConversation(String chatterId) {
        this.mChatterId = chatterId;
    }

    public Long getId() { return id; }
    public void setId(Long id) { this.id = id; }
    public String getmChatterId() { return mChatterId; }
    public void setmChatterId(String mChatterId) { this.mChatterId = mChatterId; }
    public String getNick() { return nick; }
    public void setNick(String nick) { this.nick = nick; }
    public String getAvatar() { return avatar; }
    public void setAvatar(String avatar) { this.avatar = avatar; }
    public int getmDirect() { return mDirect; }
    public void setmDirect(int mDirect) { this.mDirect = mDirect; }
    public String getmNewestMsgContent() { return mNewestMsgContent; }
    public void setmNewestMsgContent(String mNewestMsgContent) { this.mNewestMsgContent = mNewestMsgContent; }
    public boolean isGroup() { return isGroup; }
    public void setIsGroup(boolean isGroup) { this.isGroup = isGroup; }
    public int getmUreadCount() { return mUreadCount; }
    public void setmUreadCount(int mUreadCount) { this.mUreadCount = mUreadCount; }
    public String getmNewestSenderId() { return mNewestSenderId; }
    public void setmNewestSenderId(String mNewestSenderId) { this.mNewestSenderId = mNewestSenderId; }
    public String getmNewestMsgId() { return mNewestMsgId; }
    public void setmNewestMsgId(String mNewestMsgId) { this.mNewestMsgId = mNewestMsgId; }
    public String getmNewestMsgTime() { return mNewestMsgTime; }
    public void setmNewestMsgTime(String mNewestMsgTime) { this.mNewestMsgTime = mNewestMsgTime; }
    public ChatContact getOpposite() { return opposite; }
    public void setOpposite(ChatContact opposite) { this.opposite = opposite; }
    public boolean isBeSheild() { return isBeSheild; }
    public void setIsBeSheild(boolean isBeSheild) { this.isBeSheild = isBeSheild; }
    public boolean isNeedTop() { return needTop; }
    public void setNeedTop(boolean needTop) { this.needTop = needTop; }
}
