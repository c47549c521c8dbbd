/*
 * Maps Video entities to rows of the SQLite table VIDEO for greenDAO's AbstractDao, which calls
 * these methods when it saves and loads entities. createTable and dropTable manage the schema,
 * bindValues writes an entity's fields into statement parameters 1 to 16, and readKey and
 * readEntity read cursor columns offset+0 to offset+15 back out. updateKeyAfterInsert copies the
 * row id SQLite assigns into the entity. The column order in Properties, the CREATE TABLE text,
 * bindValues and readEntity must stay identical, because every one of them addresses columns by
 * position and not by name. Every method except isEntityUpdateable first asks PatchProxy whether
 * to hand the call off, and runs its own body only when it does not.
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
 * The key type is Long, taken from the "_id" column, and it is null until the entity has been
 * inserted.
 */
public class VideoDao extends AbstractDao<Video, Long> {

    /**
     * While this static field is null, every method runs its own body. Once it is set, each method
     * calls PatchProxy.isSupport with its arguments and, on true, returns PatchProxy's result
     * instead.
     */
    public static ChangeQuickRedirect changeQuickRedirect;
    public static final String TABLENAME = "VIDEO";

    /**
     * The first argument of each Property is its column position. It equals the cursor offset used
     * in readEntity and is one less than the bind index used in bindValues. For example, Vid is 1,
     * so it is read at offset+1 and bound at index 2.
     */
    public static class Properties {
        /**
         * Only Id is marked as primary key (true). It is a boxed Long so that null can mean the
         * entity is not yet stored.
         */
        public static final Property Id = new Property(0, Long.class, "id", true, "_id");
        public static final Property Vid = new Property(1, Integer.TYPE, "vid", false, "VID");
        public static final Property VideoPath = new Property(2, String.class, "videoPath", false, "VIDEO_PATH");
        public static final Property HighRateUrl = new Property(3, String.class, "highRateUrl", false, "HIGH_RATE_URL");
        public static final Property MediumRateUrl = new Property(4, String.class, "mediumRateUrl", false, "MEDIUM_RATE_URL");
        public static final Property LowRateUrl = new Property(5, String.class, "lowRateUrl", false, "LOW_RATE_URL");
        public static final Property OriginRateUrl = new Property(6, String.class, "originRateUrl", false, "ORIGIN_RATE_URL");
        public static final Property ThumbPath = new Property(7, String.class, "thumbPath", false, "THUMB_PATH");
        public static final Property ThumbUrl = new Property(8, String.class, "thumbUrl", false, "THUMB_URL");
        /**
         * The primitive types from here on match the NOT NULL columns in createTable, so these
         * values can never be absent.
         */
        public static final Property CreateTime = new Property(9, Long.TYPE, "createTime", false, "CREATE_TIME");
        public static final Property Lat = new Property(10, Double.TYPE, "lat", false, "LAT");
        public static final Property Lon = new Property(11, Double.TYPE, "lon", false, "LON");
        public static final Property Size = new Property(12, Long.TYPE, "size", false, "SIZE");
        public static final Property Duration = new Property(13, Long.TYPE, "duration", false, "DURATION");
        public static final Property Status = new Property(14, Integer.TYPE, "status", false, "STATUS");
        public static final Property ImageUrl = new Property(15, String.class, "imageUrl", false, "IMAGE_URL");
    }

    public VideoDao(DaoConfig daoConfig) {
        super(daoConfig);
    }

    public VideoDao(DaoConfig daoConfig, DaoSession daoSession) {
        super(daoConfig, daoSession);
    }

    public static void createTable(Database database, boolean ifNotExists) {
        // The flag is boxed so it can sit in the Object[] argument array that PatchProxy receives.
        if (changeQuickRedirect == null || !PatchProxy.isSupport(new Object[]{database, new Boolean(ifNotExists)}, null, changeQuickRedirect, true, 3259)) {
            // With ifNotExists true the SQL starts CREATE TABLE IF NOT EXISTS "VIDEO", so a second
            // call is harmless. With false it fails if the table already exists. "_id INTEGER
            // PRIMARY KEY" makes the column SQLite's rowid, which is what updateKeyAfterInsert
            // stores.
            database.execSQL("CREATE TABLE " + (ifNotExists ? "IF NOT EXISTS " : "") + "\"VIDEO\" (\"_id\" INTEGER PRIMARY KEY ,\"VID\" INTEGER NOT NULL ,\"VIDEO_PATH\" TEXT,\"HIGH_RATE_URL\" TEXT,\"MEDIUM_RATE_URL\" TEXT,\"LOW_RATE_URL\" TEXT,\"ORIGIN_RATE_URL\" TEXT,\"THUMB_PATH\" TEXT,\"THUMB_URL\" TEXT,\"CREATE_TIME\" INTEGER NOT NULL ,\"LAT\" REAL NOT NULL ,\"LON\" REAL NOT NULL ,\"SIZE\" INTEGER NOT NULL ,\"DURATION\" INTEGER NOT NULL ,\"STATUS\" INTEGER NOT NULL ,\"IMAGE_URL\" TEXT);");
        } else {
            PatchProxy.accessDispatchVoid(new Object[]{database, new Boolean(ifNotExists)}, null, changeQuickRedirect, true, 3259);
        }
    }

    public static void dropTable(Database database, boolean ifExists) {
        if (changeQuickRedirect == null || !PatchProxy.isSupport(new Object[]{database, new Boolean(ifExists)}, null, changeQuickRedirect, true, 3260)) {
            // With ifExists false, SQLite raises an error when VIDEO is absent, and with true the
            // call quietly does nothing.
            database.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"VIDEO\"");
        } else {
            PatchProxy.accessDispatchVoid(new Object[]{database, new Boolean(ifExists)}, null, changeQuickRedirect, true, 3260);
        }
    }

    /**
     * Bind index equals the Property ordinal plus one. Nullable object fields are bound only when
     * non-null, and primitives are always bound.
     */
    protected final void bindValues(DatabaseStatement databaseStatement, Video video) {
        if (changeQuickRedirect == null || !PatchProxy.isSupport(new Object[]{databaseStatement, video}, this, changeQuickRedirect, false, 3261)) {
            // Clearing first leaves any skipped null field as SQL NULL. Without it, a reused
            // statement would keep the value bound for the previous entity.
            databaseStatement.clearBindings();
            Long id = video.getId();
            // A null id leaves parameter 1 as NULL, so SQLite picks a new rowid on insert.
            if (id != null) {
                databaseStatement.bindLong(1, id.longValue());
            }
            databaseStatement.bindLong(2, (long) video.getVid());
            String videoPath = video.getVideoPath();
            if (videoPath != null) {
                databaseStatement.bindString(3, videoPath);
            }
            String highRateUrl = video.getHighRateUrl();
            if (highRateUrl != null) {
                databaseStatement.bindString(4, highRateUrl);
            }
            String mediumRateUrl = video.getMediumRateUrl();
            if (mediumRateUrl != null) {
                databaseStatement.bindString(5, mediumRateUrl);
            }
            String lowRateUrl = video.getLowRateUrl();
            if (lowRateUrl != null) {
                databaseStatement.bindString(6, lowRateUrl);
            }
            String originRateUrl = video.getOriginRateUrl();
            if (originRateUrl != null) {
                databaseStatement.bindString(7, originRateUrl);
            }
            String thumbPath = video.getThumbPath();
            if (thumbPath != null) {
                databaseStatement.bindString(8, thumbPath);
            }
            String thumbUrl = video.getThumbUrl();
            if (thumbUrl != null) {
                databaseStatement.bindString(9, thumbUrl);
            }
            // These primitive getters cannot return null, so they are bound without checks and
            // satisfy the NOT NULL columns.
            databaseStatement.bindLong(10, video.getCreateTime());
            databaseStatement.bindDouble(11, video.getLat());
            databaseStatement.bindDouble(12, video.getLon());
            databaseStatement.bindLong(13, video.getSize());
            databaseStatement.bindLong(14, video.getDuration());
            databaseStatement.bindLong(15, (long) video.getStatus());
            String imageUrl = video.getImageUrl();
            if (imageUrl != null) {
                databaseStatement.bindString(16, imageUrl);
            }
        } else {
            PatchProxy.accessDispatchVoid(new Object[]{databaseStatement, video}, this, changeQuickRedirect, false, 3261);
        }
    }

    /**
     * Mirrors the DatabaseStatement overload for a raw Android SQLiteStatement, and any column
     * change must be made in both.
     */
    protected final void bindValues(SQLiteStatement sQLiteStatement, Video video) {
        if (changeQuickRedirect == null || !PatchProxy.isSupport(new Object[]{sQLiteStatement, video}, this, changeQuickRedirect, false, 3262)) {
            sQLiteStatement.clearBindings();
            Long id = video.getId();
            if (id != null) {
                sQLiteStatement.bindLong(1, id.longValue());
            }
            sQLiteStatement.bindLong(2, (long) video.getVid());
            String videoPath = video.getVideoPath();
            if (videoPath != null) {
                sQLiteStatement.bindString(3, videoPath);
            }
            String highRateUrl = video.getHighRateUrl();
            if (highRateUrl != null) {
                sQLiteStatement.bindString(4, highRateUrl);
            }
            String mediumRateUrl = video.getMediumRateUrl();
            if (mediumRateUrl != null) {
                sQLiteStatement.bindString(5, mediumRateUrl);
            }
            String lowRateUrl = video.getLowRateUrl();
            if (lowRateUrl != null) {
                sQLiteStatement.bindString(6, lowRateUrl);
            }
            String originRateUrl = video.getOriginRateUrl();
            if (originRateUrl != null) {
                sQLiteStatement.bindString(7, originRateUrl);
            }
            String thumbPath = video.getThumbPath();
            if (thumbPath != null) {
                sQLiteStatement.bindString(8, thumbPath);
            }
            String thumbUrl = video.getThumbUrl();
            if (thumbUrl != null) {
                sQLiteStatement.bindString(9, thumbUrl);
            }
            sQLiteStatement.bindLong(10, video.getCreateTime());
            sQLiteStatement.bindDouble(11, video.getLat());
            sQLiteStatement.bindDouble(12, video.getLon());
            sQLiteStatement.bindLong(13, video.getSize());
            sQLiteStatement.bindLong(14, video.getDuration());
            sQLiteStatement.bindLong(15, (long) video.getStatus());
            String imageUrl = video.getImageUrl();
            if (imageUrl != null) {
                sQLiteStatement.bindString(16, imageUrl);
            }
        } else {
            PatchProxy.accessDispatchVoid(new Object[]{sQLiteStatement, video}, this, changeQuickRedirect, false, 3262);
        }
    }

    public Long readKey(Cursor cursor, int offset) {
        // Reads only column offset+0 and returns null when it holds SQL NULL, so a row with no id
        // yields a null key.
        return (changeQuickRedirect == null || !PatchProxy.isSupport(new Object[]{cursor, new Integer(offset)}, this, changeQuickRedirect, false, 3263)) ? cursor.isNull(offset + 0) ? null : Long.valueOf(cursor.getLong(offset + 0)) : (Long) PatchProxy.accessDispatch(new Object[]{cursor, new Integer(offset)}, this, changeQuickRedirect, false, 3263);
    }

    /**
     * Builds a fresh Video whose constructor arguments follow the column order. Text columns and
     * the id are null-checked, while the NOT NULL numeric columns are read directly.
     */
    public Video readEntity(Cursor cursor, int offset) {
        if (changeQuickRedirect == null || !PatchProxy.isSupport(new Object[]{cursor, new Integer(offset)}, this, changeQuickRedirect, false, 3264)) {
            return new Video(cursor.isNull(offset + 0) ? null : Long.valueOf(cursor.getLong(offset + 0)), cursor.getInt(offset + 1), cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), cursor.getLong(offset + 9), cursor.getDouble(offset + 10), cursor.getDouble(offset + 11), cursor.getLong(offset + 12), cursor.getLong(offset + 13), cursor.getInt(offset + 14), cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        }
        // Reached only when PatchProxy supports the call, since the non-patched path returns
        // above.
        return (Video) PatchProxy.accessDispatch(new Object[]{cursor, new Integer(offset)}, this, changeQuickRedirect, false, 3264);
    }

    /**
     * Overwrites every field of an existing Video from the row at offset, using the same
     * per-column null handling as the constructing overload.
     */
    public void readEntity(Cursor cursor, Video video, int offset) {
        if (changeQuickRedirect == null || !PatchProxy.isSupport(new Object[]{cursor, video, new Integer(offset)}, this, changeQuickRedirect, false, 3265)) {
            video.setId(cursor.isNull(offset + 0) ? null : Long.valueOf(cursor.getLong(offset + 0)));
            video.setVid(cursor.getInt(offset + 1));
            video.setVideoPath(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
            video.setHighRateUrl(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
            video.setMediumRateUrl(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
            video.setLowRateUrl(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
            video.setOriginRateUrl(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
            video.setThumbPath(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
            video.setThumbUrl(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
            video.setCreateTime(cursor.getLong(offset + 9));
            video.setLat(cursor.getDouble(offset + 10));
            video.setLon(cursor.getDouble(offset + 11));
            video.setSize(cursor.getLong(offset + 12));
            video.setDuration(cursor.getLong(offset + 13));
            video.setStatus(cursor.getInt(offset + 14));
            video.setImageUrl(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
            // Returns early so the patch dispatch below runs only when PatchProxy claimed the
            // call.
            return;
        }
        PatchProxy.accessDispatchVoid(new Object[]{cursor, video, new Integer(offset)}, this, changeQuickRedirect, false, 3265);
    }

    protected final Long updateKeyAfterInsert(Video video, long rowId) {
        // The condition is the inverse of the other methods' check, so the patched path comes
        // first, but the outcome is the same.
        if (changeQuickRedirect != null && PatchProxy.isSupport(new Object[]{video, new Long(rowId)}, this, changeQuickRedirect, false, 3266)) {
            return (Long) PatchProxy.accessDispatch(new Object[]{video, new Long(rowId)}, this, changeQuickRedirect, false, 3266);
        }
        // Stores SQLite's new rowid as the id so the entity is now keyed. For example, an insert
        // returning rowId 42 sets id to 42 and returns 42, and hasKey then reports true.
        video.setId(Long.valueOf(rowId));
        return Long.valueOf(rowId);
    }

    public Long getKey(Video video) {
        if (changeQuickRedirect == null || !PatchProxy.isSupport(new Object[]{video}, this, changeQuickRedirect, false, 3267)) {
            // Tolerates a null entity by returning null, whereas hasKey below calls getId
            // directly.
            return video != null ? video.getId() : null;
        } else {
            return (Long) PatchProxy.accessDispatch(new Object[]{video}, this, changeQuickRedirect, false, 3267);
        }
    }

    public boolean hasKey(Video video) {
        // True exactly when the id is non-null, which holds after an insert or after reading a row
        // with a non-NULL _id.
        return (changeQuickRedirect == null || !PatchProxy.isSupport(new Object[]{video}, this, changeQuickRedirect, false, 3268)) ? video.getId() != null : ((Boolean) PatchProxy.accessDispatch(new Object[]{video}, this, changeQuickRedirect, false, 3268)).booleanValue();
    }

    /**
     * Has no patch check, so it always reports to AbstractDao that Video rows may be updated.
     */
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
