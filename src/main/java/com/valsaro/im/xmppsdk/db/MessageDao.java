/*
 * Maps ChatMessage objects to rows of the CHAT_MESSAGE table and offers the chat operations built
 * on that table. Messages are found by their unique id, not by the row key: each write first looks
 * up the stored row, then reuses its _id so that insertOrReplace overwrites the row instead of
 * adding one. The writing methods are synchronized on the single instance, so a lookup and its
 * write are not interleaved with another writer's. Every writer except insertHistoryMsgs can post
 * an event after changing a row. The page query reads backwards by message time, twenty rows at a
 * time.
 */
package com.valsaro.im.xmppsdk.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.valsaro.im.xmppsdk.IMEvent;
import com.valsaro.im.xmppsdk.bean.ChatMessage;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * DAO for table "CHAT_MESSAGE". Each change of a message posts {@link IMEvent} 0, so the open
 * chat reloads.
 */
public class MessageDao extends AbstractDao<ChatMessage, Long> {

    /**
     * DBHelper also uses this name to drop the table on upgrade.
     */
    public static final String TABLENAME = "CHAT_MESSAGE";

    /** Messages read per page. */
    private static final int PAGE_SIZE = 20;

    /**
     * The single DAO instance, created by getInstant and shared by every caller.
     */
    private static MessageDao instance;

    /**
     * The first argument of each property is its column position, which must match the column
     * order in createTable, the bind indexes (position plus one) and the readEntity offsets.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property UniqueId = new Property(1, String.class, "mUniqueId", false, "UNIQUE_ID");
        public final static Property From = new Property(2, String.class, "from", false, "FROM_ID");
        public final static Property To = new Property(3, String.class, "to", false, "TO_ID");
        public final static Property Participant = new Property(4, String.class, "participant", false, "PARTICIPANT");
        public final static Property GroupId = new Property(5, String.class, "groupId", false, "GROUP_ID");
        public final static Property ChatType = new Property(6, int.class, "chatType", false, "CHAT_TYPE");
        public final static Property Direct = new Property(7, int.class, "mDirect", false, "DIRECT");
        public final static Property Status = new Property(8, int.class, "status", false, "STATUS");
        public final static Property MsgType = new Property(9, int.class, "msgType", false, "MSG_TYPE");
        public final static Property MsgTime = new Property(10, String.class, "msgTime", false, "MSG_TIME");
        public final static Property Body = new Property(11, String.class, "body", false, "BODY");
        public final static Property Url = new Property(12, String.class, "url", false, "URL");
        public final static Property Remark = new Property(13, String.class, "remark", false, "REMARK");
        public final static Property Flag = new Property(14, int.class, "flag", false, "FLAG");
    }

    public MessageDao(DaoConfig config) {
        super(config);
    }

    public static synchronized MessageDao getInstant(Context context) {
        if (instance == null) {
            instance = new MessageDao(DBHelper.config(context, MessageDao.class));
        }
        return instance;
    }

    public static void createTable(Database db, boolean ifNotExists) {
        // UNIQUE_ID is unique, so a lookup by it finds at most one row; the enum and int columns
        // are NOT NULL and are always bound.
        db.execSQL("CREATE TABLE " + (ifNotExists ? "IF NOT EXISTS " : "") + "\"CHAT_MESSAGE\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," +
                "\"UNIQUE_ID\" TEXT UNIQUE ," +
                "\"FROM_ID\" TEXT," +
                "\"TO_ID\" TEXT," +
                "\"PARTICIPANT\" TEXT," +
                "\"GROUP_ID\" TEXT," +
                "\"CHAT_TYPE\" INTEGER NOT NULL ," +
                "\"DIRECT\" INTEGER NOT NULL ," +
                "\"STATUS\" INTEGER NOT NULL ," +
                "\"MSG_TYPE\" INTEGER NOT NULL ," +
                "\"MSG_TIME\" TEXT," +
                "\"BODY\" TEXT," +
                "\"URL\" TEXT," +
                "\"REMARK\" TEXT," +
                "\"FLAG\" INTEGER NOT NULL );");
    }

    private ChatMessage findByUniqueId(String uniqueId) {
        if (uniqueId == null) {
            return null;
        }
        // unique() returns null when no row matches.
        return queryBuilder().where(Properties.UniqueId.eq(uniqueId)).unique();
    }

    private void changed() {
        EventBus.getDefault().post(new IMEvent(0));
    }

    /**
     * Stores the message with the given status, replacing a stored message of the same id.
     *
     * @param notify whether the open chat is told
     */
    public synchronized void insertMessage(ChatMessage message, ChatMessage.Status status, boolean notify) {
        // The caller's object is changed in place: its status and its row id are overwritten.
        message.setStatus(status);
        ChatMessage stored = findByUniqueId(message.getmUniqueId());
        // Reusing the stored _id makes insertOrReplace overwrite that row; a null id lets SQLite
        // assign a new one, which updateKeyAfterInsert writes back into the message.
        message.setId(stored != null ? stored.getId() : null);
        insertOrReplace(message);
        if (notify) {
            changed();
        }
    }

    public synchronized void updateMessageStatus(String uniqueId, ChatMessage.Status status) {
        // A unique id with no stored row is ignored, and no event is posted.
        ChatMessage stored = findByUniqueId(uniqueId);
        if (stored != null) {
            stored.setStatus(status);
            update(stored);
            changed();
        }
    }

    /** The server received the message: it is sent, at the receipt's time if it has one. */
    public synchronized void upDateMessageByReceipt(String uniqueId, ChatMessage receipt) {
        ChatMessage stored = findByUniqueId(uniqueId);
        if (stored != null) {
            stored.setStatus(ChatMessage.Status.SUCCESS);
            // When the receipt has no time, the locally stored time is kept.
            if (receipt.getMsgTime() != null) {
                stored.setMsgTime(receipt.getMsgTime());
            }
            update(stored);
            changed();
        }
    }

    /** Stores the body, image url and local path of the message. */
    public synchronized void updateMessageBody(ChatMessage message) {
        ChatMessage stored = findByUniqueId(message.getmUniqueId());
        if (stored != null) {
            // Remark carries the local path; all three fields are copied even when the incoming
            // values are null.
            stored.setBody(message.getBody());
            stored.setUrl(message.getUrl());
            stored.setRemark(message.getRemark());
            update(stored);
            changed();
        }
    }

    /**
     * One page of the messages with a partner (or group), older than the given time (all when
     * null), oldest first unless reversed.
     *
     * @param inclusive whether a message at exactly that time is included
     */
    public List<ChatMessage> getMsgBeforeSpecialId(String remoteId, String time, boolean reversed, boolean inclusive) {
        List<ChatMessage> list;
        // Both branches match rows whose participant or group id equals remoteId, sort them newest
        // first and take PAGE_SIZE rows, so each page is the newest 20 rows that qualify.
        if (time == null) {
            list = queryBuilder()
                    .whereOr(Properties.Participant.eq(remoteId), Properties.GroupId.eq(remoteId))
                    .orderDesc(Properties.MsgTime).limit(PAGE_SIZE).list();
        } else {
            // The time bound is compared as text; with fixed-width digit stamps such as
            // yyyyMMddHHmmssSSS, text order is time order. Passing the oldest time of the current
            // page with inclusive false fetches the next older page without repeating it.
            list = queryBuilder()
                    .whereOr(Properties.Participant.eq(remoteId), Properties.GroupId.eq(remoteId))
                    .where(inclusive ? Properties.MsgTime.le(time) : Properties.MsgTime.lt(time))
                    .orderDesc(Properties.MsgTime).limit(PAGE_SIZE).list();
        }
        // The rows are copied into a new list, so reversing never touches the list the query
        // returned.
        list = new ArrayList<>(list);
        if (!reversed) {
            // Example: rows at times 5, 4, 3 come back newest first and are turned into 3, 4, 5;
            // with reversed set they stay 5, 4, 3.
            Collections.reverse(list);
        }
        return list;
    }

    /**
     * Stores messages from the server's history. A stored message of the same id is replaced but
     * keeps its local image path. Returns the given messages.
     */
    public synchronized List<ChatMessage> insertHistoryMsgs(List<ChatMessage> messages) {
        for (ChatMessage message : messages) {
            // A stored copy lends its _id, so the row is overwritten, and lends its remark when
            // the server gave none, which keeps a local path already saved.
            ChatMessage stored = findByUniqueId(message.getmUniqueId());
            if (stored != null) {
                message.setId(stored.getId());
                if (message.getRemark() == null) {
                    message.setRemark(stored.getRemark());
                }
            }
            // No event is posted here, unlike the other writers.
            insertOrReplace(message);
        }
        // The same list is returned, and its messages now carry row ids.
        return messages;
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, ChatMessage entity) {
        // The statement is reused across rows, so old bindings are cleared. With no id, position 1
        // stays unbound, SQLite treats the key as NULL and assigns a row id.
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        ContactDao.bindString(stmt, 2, entity.getmUniqueId());
        ContactDao.bindString(stmt, 3, entity.getFrom());
        ContactDao.bindString(stmt, 4, entity.getTo());
        ContactDao.bindString(stmt, 5, entity.getParticipant());
        ContactDao.bindString(stmt, 6, entity.getGroupId());
        // Enums are stored by ordinal, so reordering ChatType, Direct or Status changes what
        // stored rows mean.
        stmt.bindLong(7, entity.getChatType().ordinal());
        stmt.bindLong(8, entity.getmDirect().ordinal());
        stmt.bindLong(9, entity.getStatus().ordinal());
        stmt.bindLong(10, entity.getMsgType());
        ContactDao.bindString(stmt, 11, entity.getMsgTime());
        ContactDao.bindString(stmt, 12, entity.getBody());
        ContactDao.bindString(stmt, 13, entity.getUrl());
        ContactDao.bindString(stmt, 14, entity.getRemark());
        stmt.bindLong(15, entity.getFlag());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, ChatMessage entity) {
        // Wraps the platform statement so both overloads share one binding routine.
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first column at offset; a NULL key becomes null.
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    public ChatMessage readEntity(Cursor cursor, int offset) {
        ChatMessage entity = new ChatMessage();
        readEntity(cursor, entity, offset);
        return entity;
    }

    private static String string(Cursor cursor, int index) {
        return cursor.isNull(index) ? null : cursor.getString(index);
    }

    @Override
    public void readEntity(Cursor cursor, ChatMessage entity, int offset) {
        entity.setId(cursor.isNull(offset) ? null : cursor.getLong(offset));
        entity.setmUniqueId(string(cursor, offset + 1));
        entity.setFrom(string(cursor, offset + 2));
        entity.setTo(string(cursor, offset + 3));
        entity.setParticipant(string(cursor, offset + 4));
        entity.setGroupId(string(cursor, offset + 5));
        // Each enum is read back by its ordinal index; a stored value outside the current enum
        // range throws ArrayIndexOutOfBoundsException.
        entity.setChatType(ChatMessage.ChatType.values()[cursor.getInt(offset + 6)]);
        entity.setmDirect(ChatMessage.Direct.values()[cursor.getInt(offset + 7)]);
        entity.setStatus(ChatMessage.Status.values()[cursor.getInt(offset + 8)]);
        entity.setMsgType(cursor.getInt(offset + 9));
        entity.setMsgTime(string(cursor, offset + 10));
        entity.setBody(string(cursor, offset + 11));
        entity.setUrl(string(cursor, offset + 12));
        entity.setRemark(string(cursor, offset + 13));
        entity.setFlag(cursor.getInt(offset + 14));
    }

    @Override
    protected final Long updateKeyAfterInsert(ChatMessage entity, long rowId) {
        // Writes the new row id into the entity so that later update calls find the row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(ChatMessage entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(ChatMessage entity) {
        // An entity without an id counts as unsaved.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
