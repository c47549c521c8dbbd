/*
 * Opens one shared, writable SQLite database that holds the message, conversation and contact
 * tables, and builds the DAO configs on top of it. getDatabase creates the helper lazily and
 * caches its Database, so every DAO built through config writes to the same connection. Any change
 * of schema version drops all three tables and recreates them empty.
 */
package com.valsaro.im.xmppsdk.db;

import android.content.Context;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * The IM database: messages, conversations and contacts.
 */
public class DBHelper extends DatabaseOpenHelper {

    private static final String NAME = "bb_im.db";
    private static final int SCHEMA_VERSION = 1;

    private static Database database;

    private DBHelper(Context context) {
        // The application context is passed, so the process-wide database keeps no shorter-lived
        // context.
        super(context.getApplicationContext(), NAME, SCHEMA_VERSION);
    }

    public static synchronized Database getDatabase(Context context) {
        if (database == null) {
            // Creation is lazy and synchronized: the first caller's context opens the file, and
            // later contexts are ignored.
            database = new DBHelper(context).getWritableDb();
        }
        return database;
    }

    /** The config of a DAO on the IM database, without an identity scope, so reads are fresh. */
    static DaoConfig config(Context context, Class<? extends AbstractDao<?, ?>> daoClass) {
        DaoConfig config = new DaoConfig(getDatabase(context), daoClass);
        config.initIdentityScope(IdentityScopeType.None);
        return config;
    }

    @Override
    public void onCreate(Database db) {
        MessageDao.createTable(db, false);
        ConversationDao.createTable(db, false);
        ContactDao.createTable(db, false);
    }

    @Override
    public void onUpgrade(Database db, int oldVersion, int newVersion) {
        // Raising SCHEMA_VERSION lands here and discards every stored row, because nothing is
        // migrated.
        db.execSQL("DROP TABLE IF EXISTS \"" + MessageDao.TABLENAME + "\"");
        db.execSQL("DROP TABLE IF EXISTS \"" + ConversationDao.TABLENAME + "\"");
        db.execSQL("DROP TABLE IF EXISTS \"" + ContactDao.TABLENAME + "\"");
        onCreate(db);
    }

    /** Deletes every message, conversation and contact (on logout). */
    public static void delectAllIMData(Context context) {
        MessageDao.getInstant(context).deleteAll();
        ConversationDao.getInstant(context).deleteAll();
        ConversationDao.getInstant(context).getContactDao().deleteAll();
    }
}
