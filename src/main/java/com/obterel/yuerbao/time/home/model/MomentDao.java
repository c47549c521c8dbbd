/*
 * Maps Moment entities to rows of the SQLite table MOMENT for greenDAO's AbstractDao, which calls
 * these methods from its own insert, update, load and query code. Each entry in Properties has an
 * ordinal. That ordinal is the cursor offset in both readEntity methods, and the ordinal plus one
 * is the bind index in both bindValues methods. So the Properties list, the four read and bind
 * methods and the CREATE TABLE column order must change together. Nullable fields are skipped when
 * binding and read back as null. The three list fields pass through the converter fields to and
 * from single TEXT columns. The SQLite row id is written back into the entity after each insert.
 */
package com.obterel.yuerbao.time.home.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "MOMENT".
 */
public class MomentDao extends AbstractDao<Moment, Long> {

    /**
     * Must match the quoted table name used in createTable and dropTable.
     */
    public static final String TABLENAME = "MOMENT";

    /**
     * Properties of entity Moment.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The only property flagged as primary key; its column is named _id, not ID.
         */
        public final static Property id = new Property(0, Long.class, "id", true, "_id");
        public final static Property BabyAge = new Property(1, String.class, "babyAge", false, "BABY_AGE");
        public final static Property WhoSend = new Property(2, String.class, "whoSend", false, "WHO_SEND");
        public final static Property MomentId = new Property(3, String.class, "momentId", false, "MOMENT_ID");
        public final static Property MomentType = new Property(4, int.class, "momentType", false, "MOMENT_TYPE");
        public final static Property Type = new Property(5, int.class, "type", false, "TYPE");
        public final static Property IsLike = new Property(6, boolean.class, "isLike", false, "IS_LIKE");
        public final static Property LikeCount = new Property(7, int.class, "likeCount", false, "LIKE_COUNT");
        public final static Property CommentCount = new Property(8, int.class, "commentCount", false, "COMMENT_COUNT");
        public final static Property Content = new Property(9, String.class, "content", false, "CONTENT");
        public final static Property Location = new Property(10, String.class, "location", false, "LOCATION");
        public final static Property IsCanDelete = new Property(11, boolean.class, "isCanDelete", false, "IS_CAN_DELETE");
        public final static Property PhotoCount = new Property(12, int.class, "photoCount", false, "PHOTO_COUNT");
        public final static Property RecordTime = new Property(13, long.class, "recordTime", false, "RECORD_TIME");
        public final static Property ModifiedTime = new Property(14, long.class, "modifiedTime", false, "MODIFIED_TIME");
        public final static Property Comments = new Property(15, String.class, "comments", false, "COMMENTS");
        public final static Property LikeUsers = new Property(16, String.class, "likeUsers", false, "LIKE_USERS");
        public final static Property LikeAvatars = new Property(17, String.class, "likeAvatars", false, "LIKE_AVATARS");
        public final static Property EventId = new Property(18, int.class, "eventId", false, "EVENT_ID");
        public final static Property EventName = new Property(19, String.class, "eventName", false, "EVENT_NAME");
        /**
         * VideoId is a boxed Long so it can be null, matching the nullable VIDEO_ID column. The
         * same holds for id. The other numeric properties are primitives and sit on NOT NULL
         * columns.
         */
        public final static Property VideoId = new Property(20, Long.class, "videoId", false, "VIDEO_ID");
        public final static Property Status = new Property(21, int.class, "status", false, "STATUS");
        public final static Property Lat = new Property(22, double.class, "lat", false, "LAT");
        public final static Property Lon = new Property(23, double.class, "lon", false, "LON");
        public final static Property UserId = new Property(24, long.class, "userId", false, "USER_ID");
        public final static Property BabyId = new Property(25, long.class, "babyId", false, "BABY_ID");
        public final static Property ShowLocation = new Property(26, int.class, "showLocation", false, "SHOW_LOCATION");
        public final static Property ShareUrl = new Property(27, String.class, "shareUrl", false, "SHARE_URL");
        public final static Property ShareTitle = new Property(28, String.class, "shareTitle", false, "SHARE_TITLE");
        public final static Property ShareLongTitle = new Property(29, String.class, "shareLongTitle", false, "SHARE_LONG_TITLE");
        public final static Property ShareContent = new Property(30, String.class, "shareContent", false, "SHARE_CONTENT");
    }

    /**
     * Like users and like avatars each get their own StringListConverter instance; each turns an
     * ArrayList of strings into one TEXT value and back.
     */
    private final Moment.StringListConverter likeUsersConverter = new Moment.StringListConverter();
    private final Moment.StringListConverter likeAvatarsConverter = new Moment.StringListConverter();
    /**
     * Converts the comment list to and from the single COMMENTS text column.
     */
    private final Moment.CommentListConverter commentConverter = new Moment.CommentListConverter();

    /**
     * Hands the config and session to AbstractDao, which keeps them for every later read and
     * write.
     */
    public MomentDao(DaoConfig config, TimeHomeDaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS. Calling it on a
        // database that already has MOMENT then does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id is INTEGER PRIMARY KEY, so SQLite uses it as the row id and assigns one when NULL is
        // inserted. MOMENT_ID is NOT NULL UNIQUE, so a plain insert of a second row with the same
        // momentId fails on the constraint.
        db.execSQL("CREATE TABLE " + constraint + "\"MOMENT\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"BABY_AGE\" TEXT," + // 1: babyAge
                "\"WHO_SEND\" TEXT," + // 2: whoSend
                "\"MOMENT_ID\" TEXT NOT NULL UNIQUE ," + // 3: momentId
                "\"MOMENT_TYPE\" INTEGER NOT NULL ," + // 4: momentType
                "\"TYPE\" INTEGER NOT NULL ," + // 5: type
                "\"IS_LIKE\" INTEGER NOT NULL ," + // 6: isLike
                "\"LIKE_COUNT\" INTEGER NOT NULL ," + // 7: likeCount
                "\"COMMENT_COUNT\" INTEGER NOT NULL ," + // 8: commentCount
                "\"CONTENT\" TEXT," + // 9: content
                "\"LOCATION\" TEXT," + // 10: location
                "\"IS_CAN_DELETE\" INTEGER NOT NULL ," + // 11: isCanDelete
                "\"PHOTO_COUNT\" INTEGER NOT NULL ," + // 12: photoCount
                "\"RECORD_TIME\" INTEGER NOT NULL ," + // 13: recordTime
                "\"MODIFIED_TIME\" INTEGER NOT NULL ," + // 14: modifiedTime
                "\"COMMENTS\" TEXT," + // 15: comments
                "\"LIKE_USERS\" TEXT," + // 16: likeUsers
                "\"LIKE_AVATARS\" TEXT," + // 17: likeAvatars
                "\"EVENT_ID\" INTEGER NOT NULL ," + // 18: eventId
                "\"EVENT_NAME\" TEXT," + // 19: eventName
                "\"VIDEO_ID\" INTEGER," + // 20: videoId
                "\"STATUS\" INTEGER NOT NULL ," + // 21: status
                "\"LAT\" REAL NOT NULL ," + // 22: lat
                "\"LON\" REAL NOT NULL ," + // 23: lon
                "\"USER_ID\" INTEGER NOT NULL ," + // 24: userId
                "\"BABY_ID\" INTEGER NOT NULL ," + // 25: babyId
                "\"SHOW_LOCATION\" INTEGER NOT NULL ," + // 26: showLocation
                "\"SHARE_URL\" TEXT," + // 27: shareUrl
                "\"SHARE_TITLE\" TEXT," + // 28: shareTitle
                "\"SHARE_LONG_TITLE\" TEXT," + // 29: shareLongTitle
                "\"SHARE_CONTENT\" TEXT);"); // 30: shareContent
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that does not exist makes execSQL fail.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"MOMENT\"";
        db.execSQL(sql);
    }

    /**
     * Binds one entity into greenDAO's insert or update statement through its DatabaseStatement
     * wrapper. The SQLiteStatement overload below binds the same values in the same order, and the
     * two must be edited together.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, Moment entity) {
        // A statement is reused across entities. Clearing it first makes each skipped null field
        // bind as SQL NULL instead of keeping the previous entity's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // A null id leaves index 1 unbound, so on insert SQLite picks the new row id itself.
            stmt.bindLong(1, id);
        }
 
        String babyAge = entity.getBabyAge();
        if (babyAge != null) {
            stmt.bindString(2, babyAge);
        }
 
        String whoSend = entity.getWhoSend();
        if (whoSend != null) {
            stmt.bindString(3, whoSend);
        }
        // Bound without a null check because MOMENT_ID is NOT NULL; the entity must carry a
        // momentId before it is saved.
        stmt.bindString(4, entity.getMomentId());
        stmt.bindLong(5, entity.getMomentType());
        stmt.bindLong(6, entity.getType());
        // Booleans are stored as 1 or 0 in INTEGER columns and read back with getShort(...) != 0.
        stmt.bindLong(7, entity.getIsLike() ? 1L: 0L);
        stmt.bindLong(8, entity.getLikeCount());
        stmt.bindLong(9, entity.getCommentCount());
 
        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(10, content);
        }
 
        String location = entity.getLocation();
        if (location != null) {
            stmt.bindString(11, location);
        }
        stmt.bindLong(12, entity.getIsCanDelete() ? 1L: 0L);
        stmt.bindLong(13, entity.getPhotoCount());
        stmt.bindLong(14, entity.getRecordTime());
        stmt.bindLong(15, entity.getModifiedTime());
 
        ArrayList<Comment> comments = entity.getComments();
        if (comments != null) {
            // Only a non-null list goes through the converter. A null list leaves COMMENTS as
            // NULL, and readEntity turns that NULL back into a null list.
            stmt.bindString(16, commentConverter.serializeList(comments));
        }
 
        ArrayList<String> likeUsers = entity.getLikeUsers();
        if (likeUsers != null) {
            stmt.bindString(17, likeUsersConverter.serializeList(likeUsers));
        }
 
        ArrayList<String> likeAvatars = entity.getLikeAvatars();
        if (likeAvatars != null) {
            stmt.bindString(18, likeAvatarsConverter.serializeList(likeAvatars));
        }
        stmt.bindLong(19, entity.getEventId());
 
        String event_name = entity.getEventName();
        if (event_name != null) {
            stmt.bindString(20, event_name);
        }
 
        // A null videoId leaves VIDEO_ID as NULL, and reading turns it back into null rather than
        // a number.
        Long videoId = entity.getVideoId();
        if (videoId != null) {
            stmt.bindLong(21, videoId);
        }
        stmt.bindLong(22, entity.getStatus());
        // Latitude and longitude go into REAL NOT NULL columns as primitive doubles, so they are
        // always bound.
        stmt.bindDouble(23, entity.getLat());
        stmt.bindDouble(24, entity.getLon());
        stmt.bindLong(25, entity.getUserId());
        stmt.bindLong(26, entity.getBabyId());
        stmt.bindLong(27, entity.getShowLocation());
 
        String shareUrl = entity.getShareUrl();
        if (shareUrl != null) {
            stmt.bindString(28, shareUrl);
        }
 
        String shareTitle = entity.getShareTitle();
        if (shareTitle != null) {
            stmt.bindString(29, shareTitle);
        }
 
        String shareLongTitle = entity.getShareLongTitle();
        if (shareLongTitle != null) {
            stmt.bindString(30, shareLongTitle);
        }
 
        String shareContent = entity.getShareContent();
        if (shareContent != null) {
            // Index 31 is the last parameter, matching ShareContent's ordinal 30.
            stmt.bindString(31, shareContent);
        }
    }

    /**
     * Same bindings as the DatabaseStatement overload, for the platform SQLiteStatement, with
     * identical index and null rules.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, Moment entity) {
        // Cleared for the same reason as above: skipped nulls must not inherit values bound for an
        // earlier entity.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String babyAge = entity.getBabyAge();
        if (babyAge != null) {
            stmt.bindString(2, babyAge);
        }
 
        String whoSend = entity.getWhoSend();
        if (whoSend != null) {
            stmt.bindString(3, whoSend);
        }
        stmt.bindString(4, entity.getMomentId());
        stmt.bindLong(5, entity.getMomentType());
        stmt.bindLong(6, entity.getType());
        stmt.bindLong(7, entity.getIsLike() ? 1L: 0L);
        stmt.bindLong(8, entity.getLikeCount());
        stmt.bindLong(9, entity.getCommentCount());
 
        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(10, content);
        }
 
        String location = entity.getLocation();
        if (location != null) {
            stmt.bindString(11, location);
        }
        stmt.bindLong(12, entity.getIsCanDelete() ? 1L: 0L);
        stmt.bindLong(13, entity.getPhotoCount());
        stmt.bindLong(14, entity.getRecordTime());
        stmt.bindLong(15, entity.getModifiedTime());
 
        ArrayList<Comment> comments = entity.getComments();
        if (comments != null) {
            stmt.bindString(16, commentConverter.serializeList(comments));
        }
 
        ArrayList<String> likeUsers = entity.getLikeUsers();
        if (likeUsers != null) {
            stmt.bindString(17, likeUsersConverter.serializeList(likeUsers));
        }
 
        ArrayList<String> likeAvatars = entity.getLikeAvatars();
        if (likeAvatars != null) {
            stmt.bindString(18, likeAvatarsConverter.serializeList(likeAvatars));
        }
        stmt.bindLong(19, entity.getEventId());
 
        String event_name = entity.getEventName();
        if (event_name != null) {
            stmt.bindString(20, event_name);
        }
 
        Long videoId = entity.getVideoId();
        if (videoId != null) {
            stmt.bindLong(21, videoId);
        }
        stmt.bindLong(22, entity.getStatus());
        stmt.bindDouble(23, entity.getLat());
        stmt.bindDouble(24, entity.getLon());
        stmt.bindLong(25, entity.getUserId());
        stmt.bindLong(26, entity.getBabyId());
        stmt.bindLong(27, entity.getShowLocation());
 
        String shareUrl = entity.getShareUrl();
        if (shareUrl != null) {
            stmt.bindString(28, shareUrl);
        }
 
        String shareTitle = entity.getShareTitle();
        if (shareTitle != null) {
            stmt.bindString(29, shareTitle);
        }
 
        String shareLongTitle = entity.getShareLongTitle();
        if (shareLongTitle != null) {
            stmt.bindString(30, shareLongTitle);
        }
 
        String shareContent = entity.getShareContent();
        if (shareContent != null) {
            stmt.bindString(31, shareContent);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the primary key at offset+0. A NULL _id yields null rather than a number.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Moment readEntity(Cursor cursor, int offset) {
        // Builds a new Moment through its all-fields constructor. The arguments are positional, so
        // their order must stay in step with that constructor and with the column offsets.
        // Primitive fields read their columns directly because those columns are NOT NULL;
        // nullable columns are checked with isNull first.
        Moment entity = new Moment(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // babyAge
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // whoSend
            cursor.getString(offset + 3), // momentId
            cursor.getInt(offset + 4), // momentType
            cursor.getInt(offset + 5), // type
            cursor.getShort(offset + 6) != 0, // isLike
            cursor.getInt(offset + 7), // likeCount
            cursor.getInt(offset + 8), // commentCount
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // content
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // location
            cursor.getShort(offset + 11) != 0, // isCanDelete
            cursor.getInt(offset + 12), // photoCount
            cursor.getLong(offset + 13), // recordTime
            cursor.getLong(offset + 14), // modifiedTime
            cursor.isNull(offset + 15) ? null : commentConverter.parseList(cursor.getString(offset + 15)), // comments
            cursor.isNull(offset + 16) ? null : likeUsersConverter.parseList(cursor.getString(offset + 16)), // likeUsers
            cursor.isNull(offset + 17) ? null : likeAvatarsConverter.parseList(cursor.getString(offset + 17)), // likeAvatars
            cursor.getInt(offset + 18), // eventId
            cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19), // eventName
            cursor.isNull(offset + 20) ? null : cursor.getLong(offset + 20), // videoId
            cursor.getInt(offset + 21), // status
            cursor.getDouble(offset + 22), // lat
            cursor.getDouble(offset + 23), // lon
            cursor.getLong(offset + 24), // userId
            cursor.getLong(offset + 25), // babyId
            cursor.getInt(offset + 26), // showLocation
            cursor.isNull(offset + 27) ? null : cursor.getString(offset + 27), // shareUrl
            cursor.isNull(offset + 28) ? null : cursor.getString(offset + 28), // shareTitle
            cursor.isNull(offset + 29) ? null : cursor.getString(offset + 29), // shareLongTitle
            cursor.isNull(offset + 30) ? null : cursor.getString(offset + 30) // shareContent
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Moment entity, int offset) {
        // Refills an existing Moment in place, using the same offsets and null rules as the
        // constructor-based readEntity. A change to one reader must be copied to the other.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setBabyAge(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setWhoSend(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setMomentId(cursor.getString(offset + 3));
        entity.setMomentType(cursor.getInt(offset + 4));
        entity.setType(cursor.getInt(offset + 5));
        entity.setIsLike(cursor.getShort(offset + 6) != 0);
        entity.setLikeCount(cursor.getInt(offset + 7));
        entity.setCommentCount(cursor.getInt(offset + 8));
        entity.setContent(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setLocation(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setIsCanDelete(cursor.getShort(offset + 11) != 0);
        entity.setPhotoCount(cursor.getInt(offset + 12));
        entity.setRecordTime(cursor.getLong(offset + 13));
        entity.setModifiedTime(cursor.getLong(offset + 14));
        // A NULL column sets the list to null; any other value is parsed by the matching
        // converter.
        entity.setComments(cursor.isNull(offset + 15) ? null : commentConverter.parseList(cursor.getString(offset + 15)));
        entity.setLikeUsers(cursor.isNull(offset + 16) ? null : likeUsersConverter.parseList(cursor.getString(offset + 16)));
        entity.setLikeAvatars(cursor.isNull(offset + 17) ? null : likeAvatarsConverter.parseList(cursor.getString(offset + 17)));
        entity.setEventId(cursor.getInt(offset + 18));
        entity.setEventName(cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19));
        entity.setVideoId(cursor.isNull(offset + 20) ? null : cursor.getLong(offset + 20));
        entity.setStatus(cursor.getInt(offset + 21));
        entity.setLat(cursor.getDouble(offset + 22));
        entity.setLon(cursor.getDouble(offset + 23));
        entity.setUserId(cursor.getLong(offset + 24));
        entity.setBabyId(cursor.getLong(offset + 25));
        entity.setShowLocation(cursor.getInt(offset + 26));
        entity.setShareUrl(cursor.isNull(offset + 27) ? null : cursor.getString(offset + 27));
        entity.setShareTitle(cursor.isNull(offset + 28) ? null : cursor.getString(offset + 28));
        entity.setShareLongTitle(cursor.isNull(offset + 29) ? null : cursor.getString(offset + 29));
        entity.setShareContent(cursor.isNull(offset + 30) ? null : cursor.getString(offset + 30));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(Moment entity, long rowId) {
        // After an insert, the new SQLite row id is stored in the entity so that later update or
        // delete calls find the row. Example: inserting into an empty table with a null id gets
        // rowId 1, and the entity's id becomes 1.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Moment entity) {
        // Null-safe: a null entity yields a null key instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(Moment entity) {
        // Unlike getKey, this dereferences entity, so it needs a non-null argument. An entity that
        // has not been inserted has a null id and returns false.
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true marks Moment as updatable, so AbstractDao accepts update calls for it.
        return true;
    }

}
