/*
 * Maps ChatContact to the CHAT_CONTACT table for greenDAO, with the user id as text primary key.
 * bindValues writes fields in Properties order, folding the two nested holders into int columns,
 * and readEntity reads them back at the same offsets. Column order, bind index and cursor offset
 * must therefore change together. ConversationDao builds the instance it uses, and its bindString
 * helper serves ConversationDao too.
 */
package com.valsaro.im.xmppsdk.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.valsaro.im.xmppsdk.bean.ChatContact;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "CHAT_CONTACT", keyed by the user id.
 */
public class ContactDao extends AbstractDao<ChatContact, String> {

    public static final String TABLENAME = "CHAT_CONTACT";

    /**
     * Each ordinal is the column position: the cursor offset is offset plus the ordinal, and the
     * bind index is the ordinal plus one.
     */
    public static class Properties {
        public final static Property Uid = new Property(0, String.class, "mUid", true, "UID");
        public final static Property Nick = new Property(1, String.class, "mNick", false, "NICK");
        public final static Property Avatar = new Property(2, String.class, "mAvatar", false, "AVATAR");
        public final static Property IsOfficial = new Property(3, boolean.class, "isOfficial", false, "IS_OFFICIAL");
        public final static Property SType = new Property(4, int.class, "sType", false, "S_TYPE");
        public final static Property Signature = new Property(5, String.class, "signature", false, "SIGNATURE");
        /**
         * Names no ChatContact field directly: the value lives in the Verbose holder, which
         * bindValues and readEntity move by hand.
         */
        public final static Property OpenChildAccount = new Property(6, int.class, "openChildAccount", false, "OPEN_CHILD_ACCOUNT");
        public final static Property VType = new Property(7, int.class, "vType", false, "V_TYPE");
    }

    public ContactDao(DaoConfig config) {
        super(config);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists the statement does nothing when the table already exists; booleans are
        // stored as INTEGER 0 or 1.
        db.execSQL("CREATE TABLE " + (ifNotExists ? "IF NOT EXISTS " : "") + "\"CHAT_CONTACT\" (" +
                "\"UID\" TEXT PRIMARY KEY NOT NULL ," +
                "\"NICK\" TEXT," +
                "\"AVATAR\" TEXT," +
                "\"IS_OFFICIAL\" INTEGER NOT NULL ," +
                "\"S_TYPE\" INTEGER NOT NULL ," +
                "\"SIGNATURE\" TEXT," +
                "\"OPEN_CHILD_ACCOUNT\" INTEGER NOT NULL ," +
                "\"V_TYPE\" INTEGER NOT NULL );");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, ChatContact entity) {
        // bindString leaves a null string unbound, so clearing first makes it NULL instead of a
        // value left over from an earlier bind of this statement.
        stmt.clearBindings();
        bindString(stmt, 1, entity.getmUid());
        bindString(stmt, 2, entity.getmNick());
        bindString(stmt, 3, entity.getmAvatar());
        stmt.bindLong(4, entity.isOfficial() ? 1L : 0L);
        stmt.bindLong(5, entity.getsType());
        bindString(stmt, 6, entity.getSignature());
        // A missing holder is stored as 0, the same value a plain int field has by default.
        stmt.bindLong(7, entity.getmVerbose() != null ? entity.getmVerbose().getmOpenChildAccount() : 0);
        stmt.bindLong(8, entity.getmVerification() != null ? entity.getmVerification().getvType() : 0);
    }

    static void bindString(DatabaseStatement stmt, int index, String value) {
        if (value != null) {
            stmt.bindString(index, value);
        }
    }

    /**
     * The SQLiteStatement form wraps the statement and calls the other bindValues, so both paths
     * bind alike.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, ChatContact entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset) ? null : cursor.getString(offset);
    }

    @Override
    public ChatContact readEntity(Cursor cursor, int offset) {
        ChatContact entity = new ChatContact();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, ChatContact entity, int offset) {
        entity.setmUid(cursor.isNull(offset) ? null : cursor.getString(offset));
        entity.setmNick(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setmAvatar(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        // Any nonzero integer reads as true.
        entity.setIsOfficial(cursor.getShort(offset + 3) != 0);
        entity.setsType(cursor.getInt(offset + 4));
        entity.setSignature(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        // Both holders are built even when their columns hold 0, so a loaded contact never has a
        // null holder.
        ChatContact.Verbose verbose = new ChatContact.Verbose();
        verbose.setmOpenChildAccount(cursor.getInt(offset + 6));
        entity.setmVerbose(verbose);
        ChatContact.Verification verification = new ChatContact.Verification();
        verification.setvType(cursor.getInt(offset + 7));
        entity.setmVerification(verification);
    }

    /**
     * The key is the user id the entity already has; the SQLite row id is ignored.
     */
    @Override
    protected final String updateKeyAfterInsert(ChatContact entity, long rowId) {
        return entity.getmUid();
    }

    @Override
    public String getKey(ChatContact entity) {
        return entity != null ? entity.getmUid() : null;
    }

    @Override
    public boolean hasKey(ChatContact entity) {
        return entity.getmUid() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
