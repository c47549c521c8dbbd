/*
 * Maps Video entities to and from the VIDEO SQLite table for greenDAO. Properties fixes each
 * column's ordinal, Java type and column name. createTable lays out the 16 columns in that order.
 * bindValues puts a field at statement index ordinal + 1, and both readEntity forms read it at
 * cursor index offset + ordinal, so any change to columns must be applied in all four places. On
 * insert, updateKeyAfterInsert copies the SQLite row id back into the entity, and getKey or hasKey
 * then report it.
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
 * DAO for table "VIDEO".
*/
public class VideoDao extends AbstractDao<Video, Long> {

    /**
     * Queries use this table name, while createTable and dropTable spell the name out themselves,
     * so a rename has to touch all three.
     */
    public static final String TABLENAME = "VIDEO";

    /**
     * Properties of entity Video.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
	
    public static class Properties {
    	
        /**
         * The Property arguments are ordinal, Java type, field name, primary-key flag and column
         * name. id is the only key, and it is a boxed Long, so an unsaved video can have a null
         * id.
         */
        public final static Property id = new Property(0, Long.class, "id", true, "_id");
        /**
         * vid is an int while size and duration are longs; the getInt and getLong calls in
         * readEntity must match these types.
         */
        public final static Property vid = new Property(1, int.class, "vid", false, "VID");
        public final static Property videoPath = new Property(2, String.class, "videoPath", false, "VIDEO_PATH");
        public final static Property highRateUrl = new Property(3, String.class, "highRateUrl", false, "HIGH_RATE_URL");
        public final static Property mediumRateUrl = new Property(4, String.class, "mediumRateUrl", false, "MEDIUM_RATE_URL");
        /**
         * Eight String properties (ordinals 2 to 8 and 15) map to nullable TEXT columns; every
         * other property maps to a NOT NULL column.
         */
        public final static Property lowRateUrl = new Property(5, String.class, "lowRateUrl", false, "LOW_RATE_URL");
        public final static Property originRateUrl = new Property(6, String.class, "originRateUrl", false, "ORIGIN_RATE_URL");
        public final static Property thumbPath = new Property(7, String.class, "thumbPath", false, "THUMB_PATH");
        public final static Property thumbUrl = new Property(8, String.class, "thumbUrl", false, "THUMB_URL");
        public final static Property createTime = new Property(9, long.class, "createTime", false, "CREATE_TIME");
        public final static Property lat = new Property(10, double.class, "lat", false, "LAT");
        public final static Property lon = new Property(11, double.class, "lon", false, "LON");
        public final static Property size = new Property(12, long.class, "size", false, "SIZE");
        public final static Property duration = new Property(13, long.class, "duration", false, "DURATION");
        public final static Property status = new Property(14, int.class, "status", false, "STATUS");
        public final static Property imageUrl = new Property(15, String.class, "imageUrl", false, "IMAGE_URL");
    }


    public VideoDao(DaoConfig config, TimeHomeDaoSession daoSession) {
        super(config, daoSession);
    }
    
    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the SQL becomes CREATE TABLE IF NOT EXISTS "VIDEO", so running it
        // on an existing table does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id INTEGER PRIMARY KEY acts as the SQLite row id: an insert that leaves it NULL gets a
        // new row id. The eight TEXT columns accept NULL, and the rest are NOT NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"VIDEO\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"VID\" INTEGER NOT NULL ," + // 1: vid
                "\"VIDEO_PATH\" TEXT," + // 2: videoPath
                "\"HIGH_RATE_URL\" TEXT," + // 3: highRateUrl
                "\"MEDIUM_RATE_URL\" TEXT," + // 4: mediumRateUrl
                "\"LOW_RATE_URL\" TEXT," + // 5: lowRateUrl
                "\"ORIGIN_RATE_URL\" TEXT," + // 6: originRateUrl
                "\"THUMB_PATH\" TEXT," + // 7: thumbPath
                "\"THUMB_URL\" TEXT," + // 8: thumbUrl
                "\"CREATE_TIME\" INTEGER NOT NULL ," + // 9: createTime
                "\"LAT\" REAL NOT NULL ," + // 10: lat
                "\"LON\" REAL NOT NULL ," + // 11: lon
                "\"SIZE\" INTEGER NOT NULL ," + // 12: size
                "\"DURATION\" INTEGER NOT NULL ," + // 13: duration
                "\"STATUS\" INTEGER NOT NULL ," + // 14: status
                "\"IMAGE_URL\" TEXT);"); // 15: imageUrl
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // ifExists true gives DROP TABLE IF EXISTS "VIDEO", which does nothing when the table is
        // absent; with false, a missing table makes execSQL fail.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"VIDEO\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(DatabaseStatement stmt, Video entity) {
        // Clears previous bindings because statements can be reused; any null field below is then
        // skipped and stored as NULL, not as the last entity's value.
        stmt.clearBindings();
 
        // Indexes are 1-based and one above the ordinal: id at 0 binds to 1, videoPath at 2 binds
        // to 3, and imageUrl at 15 binds to 16.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // Primitive getters cannot be null, so vid, createTime, lat, lon, size, duration and
        // status are always bound.
        stmt.bindLong(2, entity.getVid());
 
        String videoPath = entity.getVideoPath();
        if (videoPath != null) {
            stmt.bindString(3, videoPath);
        }
 
        // The four rate URLs each take their own slot, 4 to 7, in the high, medium, low, origin
        // order that createTable uses.
        String highRateUrl = entity.getHighRateUrl();
        if (highRateUrl != null) {
            stmt.bindString(4, highRateUrl);
        }
 
        String mediumRateUrl = entity.getMediumRateUrl();
        if (mediumRateUrl != null) {
            stmt.bindString(5, mediumRateUrl);
        }
 
        String lowRateUrl = entity.getLowRateUrl();
        if (lowRateUrl != null) {
            stmt.bindString(6, lowRateUrl);
        }
 
        String originRateUrl = entity.getOriginRateUrl();
        if (originRateUrl != null) {
            stmt.bindString(7, originRateUrl);
        }
 
        String thumbPath = entity.getThumbPath();
        if (thumbPath != null) {
            stmt.bindString(8, thumbPath);
        }
 
        String thumbUrl = entity.getThumbUrl();
        if (thumbUrl != null) {
            stmt.bindString(9, thumbUrl);
        }
        // Index 10 is ordinal 9 (createTime). From here the bound columns are all NOT NULL, except
        // imageUrl at the end.
        stmt.bindLong(10, entity.getCreateTime());
        stmt.bindDouble(11, entity.getLat());
        stmt.bindDouble(12, entity.getLon());
        stmt.bindLong(13, entity.getSize());
        stmt.bindLong(14, entity.getDuration());
        stmt.bindLong(15, entity.getStatus());
 
        String imageUrl = entity.getImageUrl();
        if (imageUrl != null) {
            stmt.bindString(16, imageUrl);
        }
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(SQLiteStatement stmt, Video entity) {
        // Same binding as the DatabaseStatement overload, for a plain Android SQLiteStatement. Any
        // column change must be made in both.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getVid());
 
        String videoPath = entity.getVideoPath();
        if (videoPath != null) {
            stmt.bindString(3, videoPath);
        }
 
        String highRateUrl = entity.getHighRateUrl();
        if (highRateUrl != null) {
            stmt.bindString(4, highRateUrl);
        }
 
        String mediumRateUrl = entity.getMediumRateUrl();
        if (mediumRateUrl != null) {
            stmt.bindString(5, mediumRateUrl);
        }
 
        String lowRateUrl = entity.getLowRateUrl();
        if (lowRateUrl != null) {
            stmt.bindString(6, lowRateUrl);
        }
 
        String originRateUrl = entity.getOriginRateUrl();
        if (originRateUrl != null) {
            stmt.bindString(7, originRateUrl);
        }
 
        String thumbPath = entity.getThumbPath();
        if (thumbPath != null) {
            stmt.bindString(8, thumbPath);
        }
 
        String thumbUrl = entity.getThumbUrl();
        if (thumbUrl != null) {
            stmt.bindString(9, thumbUrl);
        }
        stmt.bindLong(10, entity.getCreateTime());
        stmt.bindDouble(11, entity.getLat());
        stmt.bindDouble(12, entity.getLon());
        stmt.bindLong(13, entity.getSize());
        stmt.bindLong(14, entity.getDuration());
        stmt.bindLong(15, entity.getStatus());
 
        String imageUrl = entity.getImageUrl();
        if (imageUrl != null) {
            stmt.bindString(16, imageUrl);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first column of the entity's block, read at offset so the block can sit
        // anywhere in a wider cursor. A NULL _id yields null.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Video readEntity(Cursor cursor, int offset) {
        // Reads the 16 columns at offset + ordinal, in constructor order. With offset 5, for
        // example, thumbUrl (ordinal 8) is cursor column 13 and imageUrl (ordinal 15) is column
        // 20. Only id and the TEXT columns are null-checked.
        Video entity = new Video( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getInt(offset + 1), // vid
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // videoPath
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // highRateUrl
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // mediumRateUrl
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // lowRateUrl
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // originRateUrl
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // thumbPath
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // thumbUrl
            cursor.getLong(offset + 9), // createTime
            cursor.getDouble(offset + 10), // lat
            cursor.getDouble(offset + 11), // lon
            cursor.getLong(offset + 12), // size
            cursor.getLong(offset + 13), // duration
            cursor.getInt(offset + 14), // status
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15) // imageUrl
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Video entity, int offset) {
        // Refills an existing Video in place, using the same positions and null handling as the
        // constructing overload.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setVid(cursor.getInt(offset + 1));
        entity.setVideoPath(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setHighRateUrl(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setMediumRateUrl(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setLowRateUrl(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setOriginRateUrl(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setThumbPath(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setThumbUrl(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setCreateTime(cursor.getLong(offset + 9));
        entity.setLat(cursor.getDouble(offset + 10));
        entity.setLon(cursor.getDouble(offset + 11));
        entity.setSize(cursor.getLong(offset + 12));
        entity.setDuration(cursor.getLong(offset + 13));
        entity.setStatus(cursor.getInt(offset + 14));
        entity.setImageUrl(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(Video entity, long rowId) {
        // Stores the row id SQLite assigned, so the in-memory object now addresses its row for
        // later updates and deletes.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Video entity) {
        // A null entity yields null instead of a NullPointerException.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(Video entity) {
        // True once an id is present, whether the caller set it or updateKeyAfterInsert did.
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override    
    protected final boolean isEntityUpdateable() {
        // Returning true allows update operations on Video rows.
        return true;
    }
    
}
