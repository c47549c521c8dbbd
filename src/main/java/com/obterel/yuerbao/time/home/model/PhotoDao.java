/*
 * Maps Photo entities to and from the PHOTO SQLite table for greenDAO. Properties fixes each
 * column's ordinal, Java type and column name. createTable lays the columns out in that same
 * order. bindValues writes an entity into a statement at index ordinal + 1, and the readEntity
 * methods read a cursor at offset + ordinal, so all four must change together. An insert gets its
 * key back through updateKeyAfterInsert, which writes the SQLite row id into the entity.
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
 * DAO for table "PHOTO".
*/
public class PhotoDao extends AbstractDao<Photo, Long> {

    /**
     * Queries use this table name, while createTable and dropTable spell the name out themselves,
     * so a rename has to touch all three.
     */
    public static final String TABLENAME = "PHOTO";

    /**
     * Properties of entity Photo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
	
    public static class Properties {
    	
        /**
         * The Property arguments are ordinal, Java type, field name, primary-key flag and column
         * name. Only id is the key, and its boxed Long type lets a photo exist with no id before
         * it is inserted.
         */
        public final static Property id = new Property(0, Long.class, "id", true, "_id");
        /**
         * Primitive types here match NOT NULL columns in createTable, which is why the readers
         * below call getLong, getInt or getDouble without an isNull check.
         */
        public final static Property imgId = new Property(1, long.class, "imgId", false, "IMG_ID");
        public final static Property path = new Property(2, String.class, "path", false, "PATH");
        public final static Property url = new Property(3, String.class, "url", false, "URL");
        public final static Property createTime = new Property(4, long.class, "createTime", false, "CREATE_TIME");
        public final static Property lat = new Property(5, double.class, "lat", false, "LAT");
        public final static Property lon = new Property(6, double.class, "lon", false, "LON");
        public final static Property size = new Property(7, int.class, "size", false, "SIZE");
        public final static Property status = new Property(8, int.class, "status", false, "STATUS");
        public final static Property momentId = new Property(9, long.class, "momentId", false, "MOMENT_ID");
        public final static Property md5 = new Property(10, String.class, "md5", false, "MD5");
        public final static Property useSticker = new Property(11, int.class, "useSticker", false, "USE_STICKER");
        public final static Property faceInfos = new Property(12, String.class, "faceInfos", false, "FACE_INFOS");
    }


    public PhotoDao(DaoConfig config, TimeHomeDaoSession daoSession) {
        super(config, daoSession);
    }
    
    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement reads CREATE TABLE IF NOT EXISTS "PHOTO", so running
        // it on a database that already has the table does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id is INTEGER PRIMARY KEY, which SQLite treats as the row id: an insert that leaves it
        // NULL gets the next row id assigned. Only the TEXT columns PATH, URL, MD5 and FACE_INFOS
        // accept NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"PHOTO\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"IMG_ID\" INTEGER NOT NULL ," + // 1: imgId
                "\"PATH\" TEXT," + // 2: path
                "\"URL\" TEXT," + // 3: url
                "\"CREATE_TIME\" INTEGER NOT NULL ," + // 4: createTime
                "\"LAT\" REAL NOT NULL ," + // 5: lat
                "\"LON\" REAL NOT NULL ," + // 6: lon
                "\"SIZE\" INTEGER NOT NULL ," + // 7: size
                "\"STATUS\" INTEGER NOT NULL ," + // 8: status
                "\"MOMENT_ID\" INTEGER NOT NULL ," + // 9: momentId
                "\"MD5\" TEXT," + // 10: md5
                "\"USE_STICKER\" INTEGER NOT NULL ," + // 11: useSticker
                "\"FACE_INFOS\" TEXT);"); // 12: faceInfos
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // ifExists true gives DROP TABLE IF EXISTS "PHOTO", which does nothing when the table is
        // absent; with false, a missing table makes execSQL fail.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"PHOTO\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(DatabaseStatement stmt, Photo entity) {
        // Statements can be reused across entities, so earlier bindings are cleared first; a null
        // field is then left unbound and stored as NULL rather than as the previous row's value.
        stmt.clearBindings();
 
        // Parameter indexes are 1-based, one more than the Property ordinal: id at ordinal 0 binds
        // to 1, path at ordinal 2 binds to 3, and faceInfos at ordinal 12 binds to 13.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // Primitive getters cannot return null, so every NOT NULL column is bound unconditionally.
        stmt.bindLong(2, entity.getImgId());
 
        String path = entity.getPath();
        if (path != null) {
            stmt.bindString(3, path);
        }
 
        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(4, url);
        }
        stmt.bindLong(5, entity.getCreateTime());
        stmt.bindDouble(6, entity.getLat());
        stmt.bindDouble(7, entity.getLon());
        stmt.bindLong(8, entity.getSize());
        stmt.bindLong(9, entity.getStatus());
        stmt.bindLong(10, entity.getMomentId());
 
        String md5 = entity.getMd5();
        if (md5 != null) {
            stmt.bindString(11, md5);
        }
        stmt.bindLong(12, entity.getUseSticker());
 
        String faceInfos = entity.getFaceInfos();
        if (faceInfos != null) {
            stmt.bindString(13, faceInfos);
        }
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(SQLiteStatement stmt, Photo entity) {
        // Same binding as the DatabaseStatement overload, for a plain Android SQLiteStatement. Any
        // column change must be made in both.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getImgId());
 
        String path = entity.getPath();
        if (path != null) {
            stmt.bindString(3, path);
        }
 
        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(4, url);
        }
        stmt.bindLong(5, entity.getCreateTime());
        stmt.bindDouble(6, entity.getLat());
        stmt.bindDouble(7, entity.getLon());
        stmt.bindLong(8, entity.getSize());
        stmt.bindLong(9, entity.getStatus());
        stmt.bindLong(10, entity.getMomentId());
 
        String md5 = entity.getMd5();
        if (md5 != null) {
            stmt.bindString(11, md5);
        }
        stmt.bindLong(12, entity.getUseSticker());
 
        String faceInfos = entity.getFaceInfos();
        if (faceInfos != null) {
            stmt.bindString(13, faceInfos);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first column of the entity's block, and offset lets that block start
        // further into a wider cursor. A NULL _id yields null.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Photo readEntity(Cursor cursor, int offset) {
        // Reads the 13 columns at offset + ordinal, in constructor order. With offset 0, md5 comes
        // from column 10 and faceInfos from column 12. Only id and the TEXT columns are
        // null-checked, because only they may hold NULL.
        Photo entity = new Photo( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getLong(offset + 1), // imgId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // path
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // url
            cursor.getLong(offset + 4), // createTime
            cursor.getDouble(offset + 5), // lat
            cursor.getDouble(offset + 6), // lon
            cursor.getInt(offset + 7), // size
            cursor.getInt(offset + 8), // status
            cursor.getLong(offset + 9), // momentId
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // md5
            cursor.getInt(offset + 11), // useSticker
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12) // faceInfos
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Photo entity, int offset) {
        // Refills an existing Photo in place, using the same column positions and null handling as
        // the constructing overload.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setImgId(cursor.getLong(offset + 1));
        entity.setPath(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setUrl(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setCreateTime(cursor.getLong(offset + 4));
        entity.setLat(cursor.getDouble(offset + 5));
        entity.setLon(cursor.getDouble(offset + 6));
        entity.setSize(cursor.getInt(offset + 7));
        entity.setStatus(cursor.getInt(offset + 8));
        entity.setMomentId(cursor.getLong(offset + 9));
        entity.setMd5(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setUseSticker(cursor.getInt(offset + 11));
        entity.setFaceInfos(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(Photo entity, long rowId) {
        // Copies the row id SQLite assigned into the entity, so later updates or deletes of this
        // object address the right row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Photo entity) {
        // A null entity yields null instead of a NullPointerException.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(Photo entity) {
        // True once an id is present, whether the caller set it or updateKeyAfterInsert did.
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override    
    protected final boolean isEntityUpdateable() {
        // Returning true allows update operations on Photo rows.
        return true;
    }
    
}
