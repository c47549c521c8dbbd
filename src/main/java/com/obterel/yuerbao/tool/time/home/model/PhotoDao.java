/*
 * Maps Photo objects to the PHOTO table through greenDAO: createTable and dropTable issue the DDL,
 * bindValues copies an entity into a statement, readEntity and readKey build or refill one from a
 * cursor row, and updateKeyAfterInsert writes the new row id back. The ten columns keep one fixed
 * order shared by the DDL, the 1-based bind indexes, the cursor offsets and the Properties
 * ordinals, so changing a column means changing all four together. Every method except the
 * constructors and isEntityUpdateable first hands the call to PatchProxy when changeQuickRedirect
 * is set and the call is supported.
 */
package com.obterel.yuerbao.tool.time.home.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * Keys are Long ids; a null id marks a Photo that has not been stored yet, as hasKey shows.
 */
public class PhotoDao extends AbstractDao<Photo, Long> {

    public static final String TABLENAME = "PHOTO";
    public static ChangeQuickRedirect changeQuickRedirect;


    public PhotoDao(DaoConfig config) {
        super(config);
    }

    public PhotoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        if (changeQuickRedirect != null
                && PatchProxy.isSupport(new Object[]{db, new Boolean(ifNotExists)}, null, changeQuickRedirect, true, 3243)) {
            PatchProxy.accessDispatchVoid(new Object[]{db, new Boolean(ifNotExists)}, null, changeQuickRedirect, true, 3243);
            return;
        }

        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS "PHOTO" (...), so
        // running it against an existing table does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id is INTEGER PRIMARY KEY, so in SQLite it is the rowid and a NULL id on insert gets a
        // new value; every other column except PATH and URL is NOT NULL and maps to a primitive
        // field.
        db.execSQL("CREATE TABLE " + constraint + "\"PHOTO\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"IMG_ID\" INTEGER NOT NULL ," + // 1: imgId
                "\"PATH\" TEXT," + // 2: path
                "\"URL\" TEXT," + // 3: url
                "\"CREATE_TIME\" INTEGER NOT NULL ," + // 4: createTime
                "\"LAT\" REAL NOT NULL ," + // 5: lat
                "\"LON\" REAL NOT NULL ," + // 6: lon
                "\"SIZE\" INTEGER NOT NULL ," + // 7: size
                "\"STATUS\" INTEGER NOT NULL ," + // 8: status
                "\"MOMENT_ID\" INTEGER NOT NULL );"); // 9: momentId
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        if (changeQuickRedirect != null
                && PatchProxy.isSupport(new Object[]{db, new Boolean(ifExists)}, null, changeQuickRedirect, true, 3244)) {
            PatchProxy.accessDispatchVoid(new Object[]{db, new Boolean(ifExists)}, null, changeQuickRedirect, true, 3244);
            return;
        }

        // With ifExists false, dropping a table that is not there makes execSQL fail.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"PHOTO\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Photo entity) {
        if (changeQuickRedirect != null
                && PatchProxy.isSupport(new Object[]{stmt, entity}, this, changeQuickRedirect, false, 3245)) {
            PatchProxy.accessDispatchVoid(new Object[]{stmt, entity}, this, changeQuickRedirect, false, 3245);
            return;
        }

        // Statements are reused, so the previous entity's bindings are cleared first; a parameter
        // left unbound after this is NULL, which is how a null id, path or url reaches the row.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            // Leaving index 1 unbound lets SQLite assign the id on insert, and
            // updateKeyAfterInsert then stores it on the entity.
            stmt.bindLong(1, id);
        }
        // Bind indexes are 1-based column positions: imgId at index 2 is Properties.ImgId ordinal
        // 1 and is read back at cursor offset + 1.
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
    }

    /**
     * Same bindings as the DatabaseStatement overload above, for an Android SQLiteStatement; the
     * two must stay identical or a row's contents would depend on which statement type wrote it.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, Photo entity) {
        if (changeQuickRedirect != null
                && PatchProxy.isSupport(new Object[]{stmt, entity}, this, changeQuickRedirect, false, 3246)) {
            PatchProxy.accessDispatchVoid(new Object[]{stmt, entity}, this, changeQuickRedirect, false, 3246);
            return;
        }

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
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        if (changeQuickRedirect != null
                && PatchProxy.isSupport(new Object[]{cursor, new Integer(offset)}, this, changeQuickRedirect, false, 3247)) {
            return (Long) PatchProxy.accessDispatch(new Object[]{cursor, new Integer(offset)}, this,
                    changeQuickRedirect, false, 3247);
        }

        // offset is the index of this entity's first column in the cursor, so column k is read at
        // offset + k; a NULL _id gives null rather than 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    
    
    @Override
    public Photo readEntity(Cursor cursor, int offset) {
        if (changeQuickRedirect != null
                && PatchProxy.isSupport(new Object[]{cursor, new Integer(offset)}, this, changeQuickRedirect, false, 3248)) {
            return (Photo) PatchProxy.accessDispatch(new Object[]{cursor, new Integer(offset)}, this,
                    changeQuickRedirect, false, 3248);
        }

        // Nullable columns are checked with isNull first because Cursor getters give
        // implementation-defined results for NULL; NOT NULL columns are read directly.
        Photo entity = new Photo(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getLong(offset + 1), // imgId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // path
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // url
            cursor.getLong(offset + 4), // createTime
            cursor.getDouble(offset + 5), // lat
            cursor.getDouble(offset + 6), // lon
            (int) cursor.getInt(offset + 7), // size
            (int) cursor.getInt(offset + 8), // status
            cursor.getLong(offset + 9) // momentId
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, Photo entity, int offset) {
        if (changeQuickRedirect != null && PatchProxy.isSupport(new Object[]{cursor, entity, new Integer(offset)}, this,
                changeQuickRedirect, false, 3249)) {
            PatchProxy.accessDispatchVoid(new Object[]{cursor, entity, new Integer(offset)}, this, changeQuickRedirect,
                    false, 3249);
            return;
        }

        // Refills an existing Photo in place, with the same column order and NULL handling as the
        // constructor path above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setImgId(cursor.getLong(offset + 1));
        entity.setPath(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setUrl(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setCreateTime(cursor.getLong(offset + 4));
        entity.setLat(cursor.getDouble(offset + 5));
        entity.setLon(cursor.getDouble(offset + 6));
        entity.setSize((int) cursor.getInt(offset + 7));
        entity.setStatus((int) cursor.getInt(offset + 8));
        entity.setMomentId(cursor.getLong(offset + 9));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(Photo entity, long rowId) {
        if (changeQuickRedirect != null
                && PatchProxy.isSupport(new Object[]{entity, new Long(rowId)}, this, changeQuickRedirect, false, 3250)) {
            return (Long) PatchProxy.accessDispatch(new Object[]{entity, new Long(rowId)}, this, changeQuickRedirect,
                    false, 3250);
        }

        // rowId is the value SQLite gave the INTEGER PRIMARY KEY column, so the entity's id now
        // matches its row and hasKey turns true.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(Photo entity) {
        if (changeQuickRedirect != null
                && PatchProxy.isSupport(new Object[]{entity}, this, changeQuickRedirect, false, 3251)) {
            return (Long) PatchProxy.accessDispatch(new Object[]{entity}, this, changeQuickRedirect, false, 3251);
        }

        // A null entity gives a null key instead of an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Photo entity) {
        if (changeQuickRedirect != null
                && PatchProxy.isSupport(new Object[]{entity}, this, changeQuickRedirect, false, 3252)) {
            return (Boolean) PatchProxy.accessDispatch(new Object[]{entity}, this, changeQuickRedirect, false, 3252);
        }

        // Unlike getKey this reads entity without a null check, so entity must not be null; an id
        // of 0 still counts as a key.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true tells AbstractDao it may write into Photo objects, such as storing the
        // row id after an insert.
        return true;
    }

    /** Properties of entity Photo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Arguments are ordinal, Java type, property name, primary-key flag and column name; Id
         * uses Long so it can be null before insert, and the rest use primitives to match their
         * NOT NULL columns.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property ImgId = new Property(1, long.class, "imgId", false, "IMG_ID");
        public final static Property Path = new Property(2, String.class, "path", false, "PATH");
        public final static Property Url = new Property(3, String.class, "url", false, "URL");
        public final static Property CreateTime = new Property(4, long.class, "createTime", false, "CREATE_TIME");
        public final static Property Lat = new Property(5, double.class, "lat", false, "LAT");
        public final static Property Lon = new Property(6, double.class, "lon", false, "LON");
        public final static Property Size = new Property(7, int.class, "size", false, "SIZE");
        public final static Property Status = new Property(8, int.class, "status", false, "STATUS");
        public final static Property MomentId = new Property(9, long.class, "momentId", false, "MOMENT_ID");
    }

}
