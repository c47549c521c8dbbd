/*
 * Sets up the greenDAO schema for albums, moments, photos and videos. The constructor registers
 * the four DAO classes, which fills daoConfigMap. Each new TimeHomeDaoSession builds its DAOs from
 * that map, so a master must exist before any session. The open helpers create the tables on a
 * fresh database, and the dev helper rebuilds them on a version change.
 */
package com.obterel.yuerbao.time.home.model;

import android.content.Context;
import android.util.Log;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

public class TimeHomeDaoMaster extends AbstractDaoMaster {
    /**
     * Passed both to the master and to the open helper; a stored database with a different version
     * makes the helper run onUpgrade.
     */
    public static final int SCHEMA_VERSION = 227;

    @Override
    public AbstractDaoSession newSession() {
        return newDaoSession();
    }

    @Override
    public AbstractDaoSession newSession(IdentityScopeType type) {
        return newDaoSession(type);
    }

    public static void createAllTables(Database database, boolean ifNotExists) {
        AlbumDao.createTable(database, ifNotExists);
        MomentDao.createTable(database, ifNotExists);
        PhotoDao.createTable(database, ifNotExists);
        VideoDao.createTable(database, ifNotExists);
    }

    public static void dropAllTables(Database database, boolean ifExists) {
        AlbumDao.dropTable(database, ifExists);
        MomentDao.dropTable(database, ifExists);
        PhotoDao.dropTable(database, ifExists);
        VideoDao.dropTable(database, ifExists);
    }

    public TimeHomeDaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(AlbumDao.class);
        registerDaoClass(MomentDao.class);
        registerDaoClass(PhotoDao.class);
        registerDaoClass(VideoDao.class);
    }

    public TimeHomeDaoSession newDaoSession() {
        // The no-argument form uses a session-wide identity scope, so an entity loaded twice in
        // one session comes back as the same object.
        return new TimeHomeDaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public TimeHomeDaoSession newDaoSession(IdentityScopeType type) {
        return new TimeHomeDaoSession(db, type, daoConfigMap);
    }

    public static abstract class SchemaOpenHelper extends DatabaseOpenHelper {
        public SchemaOpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // ifNotExists is false because onCreate runs only for a newly created database that
            // has no tables yet.
            createAllTables(db, false);
        }
    }

    public static class DevOpenHelper extends SchemaOpenHelper {

        public DevOpenHelper(Context context, String name) {
            super(context, name);
        }

        @Override
        public void onUpgrade(Database db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // Every row in all four tables is lost here, and the tables are then recreated empty.
            dropAllTables(db, true);
            onCreate(db);
        }
    }

}
