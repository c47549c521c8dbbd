/*
 * Stores conversations in CHAT_CONVERSATION through greenDAO and also holds the ContactDao for
 * partner profiles; getInstant builds both once. Single conversations are looked up through the
 * unique CHATTER_ID column, not the row id. Methods that write rows are synchronized on the
 * instance, so one method's find and update cannot interleave with another writer in this class.
 * Only addANewMsgInConversation and clearUnreadCount post the event after writing; insert, refresh
 * and delete post nothing.
 */
package com.valsaro.im.xmppsdk.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.valsaro.im.xmppsdk.IMEvent;
import com.valsaro.im.xmppsdk.bean.ChatContact;
import com.valsaro.im.xmppsdk.bean.ChatConversation;
import com.valsaro.im.xmppsdk.bean.ChatMessage;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.Arrays;
import java.util.List;

/**
 * DAO for table "CHAT_CONVERSATION", one row per partner (or group), and the partners' profiles
 * ({@link ContactDao}). A change of a stored conversation posts {@link IMEvent} 1.
 */
public class ConversationDao extends AbstractDao<ChatConversation, Long> {

    public static final String TABLENAME = "CHAT_CONVERSATION";

    /**
     * Created on the first getInstant call, which also sets its contactDao in the same
     * synchronized call.
     */
    private static ConversationDao instance;
    private ContactDao contactDao;

    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property ChatterId = new Property(1, String.class, "mChatterId", false, "CHATTER_ID");
        public final static Property Nick = new Property(2, String.class, "nick", false, "NICK");
        public final static Property Avatar = new Property(3, String.class, "avatar", false, "AVATAR");
        public final static Property Direct = new Property(4, int.class, "mDirect", false, "DIRECT");
        public final static Property NewestMsgContent = new Property(5, String.class, "mNewestMsgContent", false, "NEWEST_MSG_CONTENT");
        public final static Property IsGroup = new Property(6, boolean.class, "isGroup", false, "IS_GROUP");
        public final static Property UnreadCount = new Property(7, int.class, "mUreadCount", false, "UNREAD_COUNT");
        public final static Property NewestSenderId = new Property(8, String.class, "mNewestSenderId", false, "NEWEST_SENDER_ID");
        public final static Property NewestMsgId = new Property(9, String.class, "mNewestMsgId", false, "NEWEST_MSG_ID");
        public final static Property NewestMsgTime = new Property(10, String.class, "mNewestMsgTime", false, "NEWEST_MSG_TIME");
    }

    public ConversationDao(DaoConfig config) {
        super(config);
    }

    /**
     * Synchronized so two threads cannot each build an instance; the context matters only on the
     * first call, and later calls return the same DAO.
     */
    public static synchronized ConversationDao getInstant(Context context) {
        if (instance == null) {
            instance = new ConversationDao(DBHelper.config(context, ConversationDao.class));
            // The contact DAO is set before the instance is returned, so through getInstant
            // getContact and replaceContact see it set.
            instance.contactDao = new ContactDao(DBHelper.config(context, ContactDao.class));
        }
        return instance;
    }

    /**
     * Package-private: only classes in this package can reach the contact DAO this way.
     */
    ContactDao getContactDao() {
        return contactDao;
    }

    public static void createTable(Database db, boolean ifNotExists) {
        // CHATTER_ID is UNIQUE, so inserting the same partner twice fails rather than duplicating
        // the row; _id as INTEGER PRIMARY KEY is the SQLite row id.
        db.execSQL("CREATE TABLE " + (ifNotExists ? "IF NOT EXISTS " : "") + "\"CHAT_CONVERSATION\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," +
                "\"CHATTER_ID\" TEXT UNIQUE ," +
                "\"NICK\" TEXT," +
                "\"AVATAR\" TEXT," +
                "\"DIRECT\" INTEGER NOT NULL ," +
                "\"NEWEST_MSG_CONTENT\" TEXT," +
                "\"IS_GROUP\" INTEGER NOT NULL ," +
                "\"UNREAD_COUNT\" INTEGER NOT NULL ," +
                "\"NEWEST_SENDER_ID\" TEXT," +
                "\"NEWEST_MSG_ID\" TEXT," +
                "\"NEWEST_MSG_TIME\" TEXT);");
    }

    /**
     * A null id returns null without a query; unique() gives null when no row matches, and the
     * UNIQUE column rules out more than one.
     */
    private ChatConversation find(String chatterId) {
        if (chatterId == null) {
            return null;
        }
        return queryBuilder().where(Properties.ChatterId.eq(chatterId)).unique();
    }

    private void changed() {
        EventBus.getDefault().post(new IMEvent(1));
    }

    /** The sum of the unread counts of all conversations. */
    public int countAllUnreadCount() {
        // An aggregate query returns one row even for an empty table, with SUM as NULL; the
        // finally closes the cursor even if reading throws.
        Cursor cursor = getDatabase().rawQuery("SELECT SUM(UNREAD_COUNT) FROM " + TABLENAME, null);
        try {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
        }
    }

    public ChatContact getContact(String uid) {
        // A null uid returns null without touching the database; load looks the row up by its UID
        // key.
        return uid == null ? null : contactDao.load(uid);
    }

    public void replaceContact(ChatContact contact) {
        // Replaces the whole row with that UID, so fields left null on the new contact overwrite
        // stored values.
        contactDao.insertOrReplace(contact);
    }

    /** The row id of the conversation, -1 when there is none. */
    public long findConversationId(String chatterId) {
        ChatConversation conversation = find(chatterId);
        // A stored partner with row id 7 gives 7; an unknown or null chatter id gives -1.
        return conversation != null ? conversation.getId() : -1;
    }

    public synchronized void insertConversation(ChatConversation conversation) {
        // Fails on the UNIQUE chatter id when the partner already has a row; on success the new
        // row id is set on the passed object.
        insert(conversation);
    }

    /** Makes the message the newest of the conversation, counting it as unread if asked. */
    public synchronized void addANewMsgInConversation(String chatterId, ChatMessage message, String content,
                                                      String senderId, boolean addUnread) {
        // For a partner with no row nothing is written or posted: this method never creates a
        // conversation.
        ChatConversation conversation = find(chatterId);
        if (conversation == null) {
            return;
        }
        // 0 for a sent message, 1 for a received one.
        conversation.setmDirect(message.getmDirect() == ChatMessage.Direct.SEND ? 0 : 1);
        conversation.setmNewestMsgContent(content);
        conversation.setmNewestSenderId(senderId);
        conversation.setmNewestMsgId(message.getmUniqueId());
        conversation.setmNewestMsgTime(message.getMsgTime());
        if (addUnread) {
            // A count of 2 becomes 3; with addUnread false the count stays as it is.
            conversation.setmUreadCount(conversation.getmUreadCount() + 1);
        }
        // update writes every column from the entity just found, so fields not set above keep
        // their stored values.
        update(conversation);
        changed();
    }

    public synchronized void clearUnreadCount(String chatterId) {
        ChatConversation conversation = find(chatterId);
        // Skips the write and the event when the count is already 0, so a second clear posts
        // nothing.
        if (conversation != null && conversation.getmUreadCount() != 0) {
            conversation.setmUreadCount(0);
            update(conversation);
            changed();
        }
    }

    /** All conversations, newest first. */
    public List<ChatConversation> getConversationList() {
        // Same-length stamps make descending text order newest first; rows with a NULL time come
        // last, since SQLite sorts NULL lowest.
        return queryBuilder().orderDesc(Properties.NewestMsgTime).list();
    }

    /**
     * Stores the server's conversations: new ones are added, stored ones take the server's newest
     * message and keep their unread count, and their nick and avatar when the server has none.
     */
    public synchronized void refreshOrInsertConversations(List<ChatConversation> conversations) {
        // Each entry is looked up and written on its own, with no transaction here, so a failure
        // partway leaves earlier entries written.
        for (ChatConversation conversation : conversations) {
            ChatConversation stored = find(conversation.getmChatterId());
            if (stored == null) {
                // A new partner is stored with whatever unread count and fields the server entry
                // carries.
                insert(conversation);
                continue;
            }
            // Taking the stored row id makes update overwrite that row, since update matches on
            // _id.
            conversation.setId(stored.getId());
            // The server's count is dropped in favour of the local one.
            conversation.setmUreadCount(stored.getmUreadCount());
            if (TextUtils.isEmpty(conversation.getNick())) {
                conversation.setNick(stored.getNick());
            }
            if (TextUtils.isEmpty(conversation.getAvatar())) {
                conversation.setAvatar(stored.getAvatar());
            }
            // An entry with no newest message id keeps the stored newest message, direction and
            // group flag; otherwise the server's values, group flag included, overwrite them.
            if (conversation.getmNewestMsgId() == null) {
                conversation.setmDirect(stored.getmDirect());
                conversation.setmNewestMsgContent(stored.getmNewestMsgContent());
                conversation.setIsGroup(stored.isGroup());
                conversation.setmNewestSenderId(stored.getmNewestSenderId());
                conversation.setmNewestMsgId(stored.getmNewestMsgId());
                conversation.setmNewestMsgTime(stored.getmNewestMsgTime());
            }
            // The passed entity is written, and it keeps the stored row id afterwards.
            update(conversation);
        }
    }

    public synchronized void deleteConversation(String[] chatterIds) {
        // Deletes every row whose chatter id is in the array, in one statement; ids with no row
        // are ignored, and loaded entities are not detached from greenDAO's identity scope.
        queryBuilder().where(Properties.ChatterId.in(Arrays.asList((Object[]) chatterIds)))
                .buildDelete().executeDeleteWithoutDetachingEntities();
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, ChatConversation entity) {
        // Clearing first makes each skipped null below bind as NULL.
        stmt.clearBindings();
        Long id = entity.getId();
        // A null id stays unbound, so on insert SQLite assigns the next row id.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // bindString skips null strings, which the cleared statement then stores as NULL.
        ContactDao.bindString(stmt, 2, entity.getmChatterId());
        ContactDao.bindString(stmt, 3, entity.getNick());
        ContactDao.bindString(stmt, 4, entity.getAvatar());
        stmt.bindLong(5, entity.getmDirect());
        ContactDao.bindString(stmt, 6, entity.getmNewestMsgContent());
        stmt.bindLong(7, entity.isGroup() ? 1L : 0L);
        stmt.bindLong(8, entity.getmUreadCount());
        ContactDao.bindString(stmt, 9, entity.getmNewestSenderId());
        ContactDao.bindString(stmt, 10, entity.getmNewestMsgId());
        ContactDao.bindString(stmt, 11, entity.getmNewestMsgTime());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, ChatConversation entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    public ChatConversation readEntity(Cursor cursor, int offset) {
        ChatConversation entity = new ChatConversation();
        readEntity(cursor, entity, offset);
        return entity;
    }

    private static String string(Cursor cursor, int index) {
        return cursor.isNull(index) ? null : cursor.getString(index);
    }

    @Override
    public void readEntity(Cursor cursor, ChatConversation entity, int offset) {
        // Offsets follow the Properties ordinals; the three fields without columns keep their
        // defaults, a null opposite and false flags.
        entity.setId(cursor.isNull(offset) ? null : cursor.getLong(offset));
        entity.setmChatterId(string(cursor, offset + 1));
        entity.setNick(string(cursor, offset + 2));
        entity.setAvatar(string(cursor, offset + 3));
        entity.setmDirect(cursor.getInt(offset + 4));
        entity.setmNewestMsgContent(string(cursor, offset + 5));
        // Any nonzero value reads as true.
        entity.setIsGroup(cursor.getShort(offset + 6) != 0);
        entity.setmUreadCount(cursor.getInt(offset + 7));
        entity.setmNewestSenderId(string(cursor, offset + 8));
        entity.setmNewestMsgId(string(cursor, offset + 9));
        entity.setmNewestMsgTime(string(cursor, offset + 10));
    }

    @Override
    protected final Long updateKeyAfterInsert(ChatConversation entity, long rowId) {
        // Writes the new row id into the entity, so the caller has it right after insert.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(ChatConversation entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(ChatConversation entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
