/*
 * Maps Album objects to the ALBUM table through greenDAO, as three nullable TEXT columns and no
 * key column. The column order targetUrl, albumId, albumImg is fixed and shared by Properties,
 * createTable, bindValues and readEntity. The key type is Void and each key method returns null or
 * false, so rows carry no key on the Java side.
 */
package com.obterel.yuerbao.time.home.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
* DAO for table "ALBUM".
*/ 
public class AlbumDao extends AbstractDao<Album, Void> {

    public static final String TABLENAME = "ALBUM";

    /**
     * Properties of entity Album.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the column ordinal; it matches the cursor offset, and adding one
         * gives the statement's bind index.
         */
        public final static Property TargetUrl = new Property(0, String.class, "targetUrl", false, "TARGET_URL");
        public final static Property AlbumId = new Property(1, String.class, "albumId", false, "ALBUM_ID");
        public final static Property AlbumImg = new Property(2, String.class, "albumImg", false, "ALBUM_IMG");
    }


    public AlbumDao(DaoConfig config, TimeHomeDaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement reads CREATE TABLE IF NOT EXISTS "ALBUM", so running
        // it on an existing table does nothing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"ALBUM\" (" + //
                "\"TARGET_URL\" TEXT," + // 0: targetUrl
                "\"ALBUM_ID\" TEXT," + // 1: albumId
                "\"ALBUM_IMG\" TEXT);"); // 2: albumImg
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"ALBUM\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(DatabaseStatement stmt, Album entity) {
        // Bindings are cleared first, so a null field is bound as SQL NULL and does not keep the
        // previous entity's value; bind indexes start at 1.
        stmt.clearBindings();
 
        String targetUrl = entity.getTargetUrl();
        if (targetUrl != null) {
            stmt.bindString(1, targetUrl);
        }
 
        String albumId = entity.getAlbumId();
        if (albumId != null) {
            stmt.bindString(2, albumId);
        }
 
        String albumImg = entity.getAlbumImg();
        if (albumImg != null) {
            stmt.bindString(3, albumImg);
        }
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(SQLiteStatement stmt, Album entity) {
        // Same binding as the DatabaseStatement variant, for the platform SQLiteStatement.
        stmt.clearBindings();
 
        String targetUrl = entity.getTargetUrl();
        if (targetUrl != null) {
            stmt.bindString(1, targetUrl);
        }
 
        String albumId = entity.getAlbumId();
        if (albumId != null) {
            stmt.bindString(2, albumId);
        }
 
        String albumImg = entity.getAlbumImg();
        if (albumImg != null) {
            stmt.bindString(3, albumImg);
        }
    }

    /** @inheritdoc */
    @Override
    public Void readKey(Cursor cursor, int offset) {
        // There is no key column, so no key is read.
        return null;
    }    

    /** @inheritdoc */
    @Override
    public Album readEntity(Cursor cursor, int offset) {
        // offset is the index of the first Album column in the cursor; with offset 2, for example,
        // albumImg comes from column 4.
        Album entity = new Album( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // targetUrl
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // albumId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2) // albumImg
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Album entity, int offset) {
        // Fills an existing entity in place using the same offsets.
        entity.setTargetUrl(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setAlbumId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setAlbumImg(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
     }
    
    /** @inheritdoc */
    @Override
    protected final Void updateKeyAfterInsert(Album entity, long rowId) {
        // The SQLite row id is discarded because Album has no key field.
        return null;
    }
    
    /** @inheritdoc */
    @Override
    public Void getKey(Album entity) {
        return null;
    }

    /** @inheritdoc */
    @Override    
    public boolean hasKey(Album entity) {
        // Each entity reports that it has no key.
        return false;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
