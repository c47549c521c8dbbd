/*
 * Entry point to the greenDAO schema at version 222, which covers the Album, Moment, Photo and
 * Video tables. The constructor registers the four DAO classes so that every session made by
 * newSession has a configuration for each. createAllTables and dropAllTables call each DAO's
 * static method in the same order. OpenHelper creates the tables when a new database is made;
 * DevOpenHelper handles any upgrade by dropping every table and creating it again, which loses all
 * stored rows. newDevSession opens a writable database through DevOpenHelper and returns a new
 * session on it.
 */
package com.obterel.yuerbao.tool.time.home.model;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

public class DaoMaster extends AbstractDaoMaster
{
    /**
     * Any version change discards all stored data, since the upgrade recreates the schema instead
     * of migrating it.
     */
    public static class DevOpenHelper extends OpenHelper
    {
        public static ChangeQuickRedirect changeQuickRedirect;

        @Override
        public void onUpgrade(Database db, int oldVersion, int newVersion)
        {
            if(changeQuickRedirect != null && PatchProxy.isSupport(new Object[] {
    db, Integer.valueOf(oldVersion), Integer.valueOf(newVersion)
}, this, changeQuickRedirect, false, 3195))
            {
                PatchProxy.accessDispatchVoid(new Object[] {
    db, Integer.valueOf(oldVersion), Integer.valueOf(newVersion)
}, this, changeQuickRedirect, false, 3195);
            } else
            {
                Log.i("greenDAO", (new StringBuilder()).append("Upgrading schema from version ").append(oldVersion).append(" to ").append(newVersion).append(" by dropping all tables").toString());
                // Passing true means a table that is already missing does not stop the drop;
                // onCreate then rebuilds all four tables.
                dropAllTables(db, true);
                onCreate(db);
            }
        }

        public DevOpenHelper(Context context, String name)
        {
            super(context, name);
        }

        public DevOpenHelper(Context context, String name, android.database.sqlite.SQLiteDatabase.CursorFactory factory)
        {
            super(context, name, factory);
        }
    }

    /**
     * Passes the schema version to DatabaseOpenHelper; subclasses decide what onUpgrade does.
     */
    public static abstract class OpenHelper extends DatabaseOpenHelper
    {
        public static ChangeQuickRedirect changeQuickRedirect;

        @Override
        public void onCreate(Database db)
        {
            if(changeQuickRedirect != null && PatchProxy.isSupport(new Object[] {
    db
}, this, changeQuickRedirect, false, 3196))
            {
                PatchProxy.accessDispatchVoid(new Object[] {
    db
}, this, changeQuickRedirect, false, 3196);
            } else
            {
                Log.i("greenDAO", (new StringBuilder()).append("Creating tables for schema version ").append(222).toString());
                // Uses false, so it issues plain CREATE TABLE without IF NOT EXISTS. This works
                // because onCreate runs for a fresh database or after dropAllTables; an existing
                // table here would make it throw.
                createAllTables(db, false);
            }
        }

        public OpenHelper(Context context, String name)
        {
            // This literal must stay equal to SCHEMA_VERSION, or the helper and DaoMaster would
            // disagree on the version.
            super(context, name, 222);
        }

        public OpenHelper(Context context, String name, android.database.sqlite.SQLiteDatabase.CursorFactory factory)
        {
            super(context, name, factory, 222);
        }
    }


    public static ChangeQuickRedirect changeQuickRedirect;
    public static final int SCHEMA_VERSION = 222;

    public static void createAllTables(Database db, boolean ifNotExists)
    {
        if(changeQuickRedirect != null && PatchProxy.isSupport(new Object[] {
    db, Boolean.valueOf(ifNotExists)
}, null, changeQuickRedirect, true, 3197))
        {
            PatchProxy.accessDispatchVoid(new Object[] {
    db, Boolean.valueOf(ifNotExists)
}, null, changeQuickRedirect, true, 3197);
        } else
        {
            AlbumDao.createTable(db, ifNotExists);
            MomentDao.createTable(db, ifNotExists);
            PhotoDao.createTable(db, ifNotExists);
            VideoDao.createTable(db, ifNotExists);
        }
    }

    public static void dropAllTables(Database db, boolean ifExists)
    {
        if(changeQuickRedirect != null && PatchProxy.isSupport(new Object[] {
    db, Boolean.valueOf(ifExists)
}, null, changeQuickRedirect, true, 3198))
        {
            PatchProxy.accessDispatchVoid(new Object[] {
    db, Boolean.valueOf(ifExists)
}, null, changeQuickRedirect, true, 3198);
        } else
        {
            AlbumDao.dropTable(db, ifExists);
            MomentDao.dropTable(db, ifExists);
            PhotoDao.dropTable(db, ifExists);
            VideoDao.dropTable(db, ifExists);
        }
    }

    /**
     * Makes a new DevOpenHelper on every call and opens the database writable before building the
     * session.
     */
    public static DaoSession newDevSession(Context context, String name)
    {
        DaoSession daosession;
        if(changeQuickRedirect != null && PatchProxy.isSupport(new Object[] {
    context, name
}, null, changeQuickRedirect, true, 3199))
        {
            daosession = (DaoSession)PatchProxy.accessDispatch(new Object[] {
    context, name
}, null, changeQuickRedirect, true, 3199);
        } else
        {
            Database db = (new DevOpenHelper(context, name)).getWritableDb();
            daosession = (new DaoMaster(db)).newSession();
        }
        return daosession;
    }

    /**
     * Only the DAO classes registered here get a configuration in daoConfigMap, so a new table's
     * DAO must be added both here and in the create and drop methods.
     */
    public DaoMaster(Database db)
    {
        super(db, 222);
        registerDaoClass(AlbumDao.class);
        registerDaoClass(MomentDao.class);
        registerDaoClass(PhotoDao.class);
        registerDaoClass(VideoDao.class);
    }

    /**
     * Wraps a platform SQLiteDatabase in greenDAO's StandardDatabase and hands it to the Database
     * constructor.
     */
    public DaoMaster(SQLiteDatabase db)
    {
        this(((Database) (new StandardDatabase(db))));
    }

    /**
     * The caller chooses the identity scope; newSession without an argument uses the Session
     * scope.
     */
    @Override
    public DaoSession newSession(IdentityScopeType type)
    {
        DaoSession daosession;
        if(changeQuickRedirect != null && PatchProxy.isSupport(new Object[] {
    type
}, this, changeQuickRedirect, false, 3201))
            daosession = (DaoSession)PatchProxy.accessDispatch(new Object[] {
    type
}, this, changeQuickRedirect, false, 3201);
        else
            daosession = new DaoSession(db, type, daoConfigMap);
        return daosession;
    }

    @Override
    public DaoSession newSession()
    {
        DaoSession daosession;
        if(changeQuickRedirect != null && PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 3200))
            daosession = (DaoSession)PatchProxy.accessDispatch(new Object[0], this, changeQuickRedirect, false, 3200);
        else
            daosession = new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
        return daosession;
    }
}
