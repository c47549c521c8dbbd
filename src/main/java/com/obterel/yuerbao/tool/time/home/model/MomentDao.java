/*
 * Maps Moment entities to the thirty-column MOMENT table for greenDAO. createTable and dropTable
 * run the table DDL, the two bindValues methods write an entity's fields into a statement, and
 * readKey and the two readEntity methods rebuild keys and entities from cursor rows. A column's
 * position is shared by its Properties ordinal, its place in the CREATE TABLE text, its 1-based
 * bind index and its 0-based cursor offset, so adding or moving a column means changing all four
 * together. The comments and likeUsers lists are stored as text through the two converter fields,
 * and the Long _id key is written back into the entity after an insert.
 */
package com.obterel.yuerbao.tool.time.home.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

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
	 * When set, every method below first asks PatchProxy.isSupport whether to dispatch the call;
	 * if it agrees, PatchProxy.accessDispatch or accessDispatchVoid runs instead and the method's
	 * own body is skipped.
	 */
	public static ChangeQuickRedirect changeQuickRedirect;

    public static final String TABLENAME = "MOMENT";

    /**
     * Properties of entity Moment.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 is the only property flagged as primary key, and it maps to the _id column
         * rather than an upper-case name.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property BabyAge = new Property(1, String.class, "babyAge", false, "BABY_AGE");
        public final static Property WhoSend = new Property(2, String.class, "whoSend", false, "WHO_SEND");
        /**
         * momentId is the field the table declares NOT NULL UNIQUE, so two Moment rows cannot
         * share one.
         */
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
        /**
         * Comments and LikeUsers are typed String because the column holds converter text, while
         * the entity field is an ArrayList.
         */
        public final static Property Comments = new Property(15, String.class, "comments", false, "COMMENTS");
        public final static Property LikeUsers = new Property(16, String.class, "likeUsers", false, "LIKE_USERS");
        public final static Property EventId = new Property(17, int.class, "eventId", false, "EVENT_ID");
        public final static Property EventName = new Property(18, String.class, "eventName", false, "EVENT_NAME");
        /**
         * VideoId is a boxed Long, unlike the other numeric properties, so its column may be NULL.
         */
        public final static Property VideoId = new Property(19, Long.class, "videoId", false, "VIDEO_ID");
        public final static Property Status = new Property(20, int.class, "status", false, "STATUS");
        public final static Property Lat = new Property(21, double.class, "lat", false, "LAT");
        public final static Property Lon = new Property(22, double.class, "lon", false, "LON");
        public final static Property UserId = new Property(23, long.class, "userId", false, "USER_ID");
        public final static Property BabyId = new Property(24, long.class, "babyId", false, "BABY_ID");
        public final static Property ShowLocation = new Property(25, int.class, "showLocation", false, "SHOW_LOCATION");
        public final static Property ShareUrl = new Property(26, String.class, "shareUrl", false, "SHARE_URL");
        public final static Property ShareTitle = new Property(27, String.class, "shareTitle", false, "SHARE_TITLE");
        public final static Property ShareLongTitle = new Property(28, String.class, "shareLongTitle", false, "SHARE_LONG_TITLE");
        public final static Property ShareContent = new Property(29, String.class, "shareContent", false, "SHARE_CONTENT");
    }

    /**
     * One converter of each kind is kept per DAO and shared by both bindValues methods and both
     * readEntity methods.
     */
    private final Moment.CommentListConverter commentsConverter = new Moment.CommentListConverter();
    private final Moment.StringListConverter likeUsersConverter = new Moment.StringListConverter();

    /**
     * This constructor passes no session, so the DAO is not tied to a DaoSession.
     */
    public MomentDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * DaoSession uses this constructor, passing its own cloned config and itself.
     */
    public MomentDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
		if(changeQuickRedirect != null && PatchProxy.isSupport(new Object[]{db, new Boolean(ifNotExists)}, null, changeQuickRedirect, true, 3225)){
			PatchProxy.accessDispatchVoid(new Object[]{db, new Boolean(ifNotExists)}, null, changeQuickRedirect, true, 3225);
			return;
		}
        // The trailing space keeps IF NOT EXISTS apart from the quoted table name that follows.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Only the TEXT columns, VIDEO_ID and _id may hold NULL, matching the fields that
        // bindValues null-checks; every other column is NOT NULL and is bound unconditionally.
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
                "\"EVENT_ID\" INTEGER NOT NULL ," + // 17: eventId
                "\"EVENT_NAME\" TEXT," + // 18: eventName
                "\"VIDEO_ID\" INTEGER," + // 19: videoId
                "\"STATUS\" INTEGER NOT NULL ," + // 20: status
                "\"LAT\" REAL NOT NULL ," + // 21: lat
                "\"LON\" REAL NOT NULL ," + // 22: lon
                "\"USER_ID\" INTEGER NOT NULL ," + // 23: userId
                "\"BABY_ID\" INTEGER NOT NULL ," + // 24: babyId
                "\"SHOW_LOCATION\" INTEGER NOT NULL ," + // 25: showLocation
                "\"SHARE_URL\" TEXT," + // 26: shareUrl
                "\"SHARE_TITLE\" TEXT," + // 27: shareTitle
                "\"SHARE_LONG_TITLE\" TEXT," + // 28: shareLongTitle
                "\"SHARE_CONTENT\" TEXT);"); // 29: shareContent
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
		if(changeQuickRedirect != null && PatchProxy.isSupport(new Object[]{db, new Boolean(ifExists)}, null, changeQuickRedirect, true, 3226)){
			PatchProxy.accessDispatchVoid(new Object[]{db, new Boolean(ifExists)}, null, changeQuickRedirect, true, 3226);
			return;
		}
        // With ifExists false, dropping a table that is absent makes SQLite report an error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"MOMENT\"";
        db.execSQL(sql);
    }

    /**
     * Each field is bound at its property ordinal plus one, since statement indices start at 1;
     * for example momentId, ordinal 3, goes to index 4 and shareContent, ordinal 29, goes to index
     * 30.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, Moment entity) {
		if(changeQuickRedirect != null && PatchProxy.isSupport(new Object[]{stmt, entity}, this, changeQuickRedirect, false, 3227)){
			PatchProxy.accessDispatchVoid(new Object[]{stmt, entity}, this, changeQuickRedirect, false, 3227);
			return;
		}
        // Clearing first makes every skipped null field bind as NULL instead of keeping a value
        // left on the statement by an earlier entity.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id leaves _id as NULL, so on insert SQLite assigns a new rowid to this INTEGER
        // PRIMARY KEY column.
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
        // getMomentId must not be null here: the column is NOT NULL UNIQUE and this binding has no
        // null check.
        stmt.bindString(4, entity.getMomentId());
        stmt.bindLong(5, entity.getMomentType());
        stmt.bindLong(6, entity.getType());
        // Booleans are stored as 1 or 0; readEntity turns any non-zero value back into true.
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
 
        // A null list leaves the column NULL, which reads back as null, while an empty list is
        // stored as "" and reads back as an empty list, so the two cases stay distinct.
        ArrayList<Comment> comments = entity.getComments();
        if (comments != null) {
            stmt.bindString(16, commentsConverter.convertToDatabaseValue(comments));
        }
 
        ArrayList<String> likeUsers = entity.getLikeUsers();
        if (likeUsers != null) {
            stmt.bindString(17, likeUsersConverter.convertToDatabaseValue(likeUsers));
        }
        stmt.bindLong(18, entity.getEventId());
 
        String eventName = entity.getEventName();
        if (eventName != null) {
            stmt.bindString(19, eventName);
        }
 
        // The videoId binding skips null, so the nullable VIDEO_ID column receives NULL for an
        // entity with no video.
        Long videoId = entity.getVideoId();
        if (videoId != null) {
            stmt.bindLong(20, videoId);
        }
        stmt.bindLong(21, entity.getStatus());
        // Latitude and longitude are bound as doubles into the REAL columns and must be given,
        // since both are NOT NULL.
        stmt.bindDouble(22, entity.getLat());
        stmt.bindDouble(23, entity.getLon());
        stmt.bindLong(24, entity.getUserId());
        stmt.bindLong(25, entity.getBabyId());
        stmt.bindLong(26, entity.getShowLocation());
 
        String shareUrl = entity.getShareUrl();
        if (shareUrl != null) {
            stmt.bindString(27, shareUrl);
        }
 
        String shareTitle = entity.getShareTitle();
        if (shareTitle != null) {
            stmt.bindString(28, shareTitle);
        }
 
        String shareLongTitle = entity.getShareLongTitle();
        if (shareLongTitle != null) {
            stmt.bindString(29, shareLongTitle);
        }
 
        String shareContent = entity.getShareContent();
        if (shareContent != null) {
            stmt.bindString(30, shareContent);
        }
    }

    /**
     * Same column order and null handling as the DatabaseStatement version, for the Android
     * SQLiteStatement type; the two must be kept in step when a column changes.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, Moment entity) {
		if(changeQuickRedirect != null && PatchProxy.isSupport(new Object[]{stmt, entity}, this, changeQuickRedirect, false, 3228)){
			PatchProxy.accessDispatchVoid(new Object[]{stmt, entity}, this, changeQuickRedirect, false, 3228);
			return;
		}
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
 
        // Null lists again leave the column NULL rather than passing through the converter.
        ArrayList<Comment> comments = entity.getComments();
        if (comments != null) {
            stmt.bindString(16, commentsConverter.convertToDatabaseValue(comments));
        }
 
        ArrayList<String> likeUsers = entity.getLikeUsers();
        if (likeUsers != null) {
            stmt.bindString(17, likeUsersConverter.convertToDatabaseValue(likeUsers));
        }
        stmt.bindLong(18, entity.getEventId());
 
        String eventName = entity.getEventName();
        if (eventName != null) {
            stmt.bindString(19, eventName);
        }
 
        Long videoId = entity.getVideoId();
        if (videoId != null) {
            stmt.bindLong(20, videoId);
        }
        stmt.bindLong(21, entity.getStatus());
        stmt.bindDouble(22, entity.getLat());
        stmt.bindDouble(23, entity.getLon());
        stmt.bindLong(24, entity.getUserId());
        stmt.bindLong(25, entity.getBabyId());
        stmt.bindLong(26, entity.getShowLocation());
 
        String shareUrl = entity.getShareUrl();
        if (shareUrl != null) {
            stmt.bindString(27, shareUrl);
        }
 
        String shareTitle = entity.getShareTitle();
        if (shareTitle != null) {
            stmt.bindString(28, shareTitle);
        }
 
        String shareLongTitle = entity.getShareLongTitle();
        if (shareLongTitle != null) {
            stmt.bindString(29, shareLongTitle);
        }
 
        String shareContent = entity.getShareContent();
        if (shareContent != null) {
            stmt.bindString(30, shareContent);
        }
    }

    /**
     * offset is the cursor index where this entity's columns begin, so the key is read at offset
     * plus 0; a NULL _id gives a null key.
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
		if(changeQuickRedirect != null && PatchProxy.isSupport(new Object[]{cursor, new Integer(offset)}, this, changeQuickRedirect, false, 3229)){
			return (Long)PatchProxy.accessDispatch(new Object[]{cursor, new Integer(offset)}, this, changeQuickRedirect, false, 3229);
		}
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /**
     * Each field is read at offset plus its property ordinal, and the Moment constructor's
     * arguments must follow that order; with offset 5, for example, momentId is read from index 8.
     */
    @Override
    public Moment readEntity(Cursor cursor, int offset) {
		if(changeQuickRedirect != null && PatchProxy.isSupport(new Object[]{cursor, new Integer(offset)}, this, changeQuickRedirect, false, 3230)){
			return (Moment) PatchProxy.accessDispatch(new Object[]{cursor, new Integer(offset)}, this, changeQuickRedirect, false, 3230);
		}
        // NOT NULL columns are read without an isNull check, while each nullable column maps SQL
        // NULL to a Java null.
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
            cursor.isNull(offset + 15) ? null : commentsConverter.convertToEntityProperty(cursor.getString(offset + 15)), // comments
            cursor.isNull(offset + 16) ? null : likeUsersConverter.convertToEntityProperty(cursor.getString(offset + 16)), // likeUsers
            cursor.getInt(offset + 17), // eventId
            cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18), // eventName
            cursor.isNull(offset + 19) ? null : cursor.getLong(offset + 19), // videoId
            cursor.getInt(offset + 20), // status
            cursor.getDouble(offset + 21), // lat
            cursor.getDouble(offset + 22), // lon
            cursor.getLong(offset + 23), // userId
            cursor.getLong(offset + 24), // babyId
            cursor.getInt(offset + 25), // showLocation
            cursor.isNull(offset + 26) ? null : cursor.getString(offset + 26), // shareUrl
            cursor.isNull(offset + 27) ? null : cursor.getString(offset + 27), // shareTitle
            cursor.isNull(offset + 28) ? null : cursor.getString(offset + 28), // shareLongTitle
            cursor.isNull(offset + 29) ? null : cursor.getString(offset + 29) // shareContent
        );
        return entity;
    }
     
    /**
     * Overwrites every field of an existing entity from the current row, in the same
     * offset-plus-ordinal layout as the constructor path.
     */
    @Override
    public void readEntity(Cursor cursor, Moment entity, int offset) {
		if(changeQuickRedirect != null && PatchProxy.isSupport(new Object[]{cursor, entity, new Integer(offset)}, this, changeQuickRedirect, false, 3231)){
			PatchProxy.accessDispatchVoid(new Object[]{cursor, entity, new Integer(offset)}, this, changeQuickRedirect, false, 3231);
			return;
		}
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setBabyAge(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setWhoSend(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setMomentId(cursor.getString(offset + 3));
        entity.setMomentType(cursor.getInt(offset + 4));
        entity.setType(cursor.getInt(offset + 5));
        // Any non-zero stored value reads back as true, not only 1.
        entity.setIsLike(cursor.getShort(offset + 6) != 0);
        entity.setLikeCount(cursor.getInt(offset + 7));
        entity.setCommentCount(cursor.getInt(offset + 8));
        entity.setContent(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setLocation(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setIsCanDelete(cursor.getShort(offset + 11) != 0);
        entity.setPhotoCount(cursor.getInt(offset + 12));
        entity.setRecordTime(cursor.getLong(offset + 13));
        entity.setModifiedTime(cursor.getLong(offset + 14));
        // A NULL column sets the list to null without calling the converter; "" reaches the
        // converter and becomes an empty list.
        entity.setComments(cursor.isNull(offset + 15) ? null : commentsConverter.convertToEntityProperty(cursor.getString(offset + 15)));
        entity.setLikeUsers(cursor.isNull(offset + 16) ? null : likeUsersConverter.convertToEntityProperty(cursor.getString(offset + 16)));
        entity.setEventId(cursor.getInt(offset + 17));
        entity.setEventName(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
        // VIDEO_ID is the only integer column checked for NULL, because videoId is a boxed Long.
        entity.setVideoId(cursor.isNull(offset + 19) ? null : cursor.getLong(offset + 19));
        entity.setStatus(cursor.getInt(offset + 20));
        entity.setLat(cursor.getDouble(offset + 21));
        entity.setLon(cursor.getDouble(offset + 22));
        entity.setUserId(cursor.getLong(offset + 23));
        entity.setBabyId(cursor.getLong(offset + 24));
        entity.setShowLocation(cursor.getInt(offset + 25));
        entity.setShareUrl(cursor.isNull(offset + 26) ? null : cursor.getString(offset + 26));
        entity.setShareTitle(cursor.isNull(offset + 27) ? null : cursor.getString(offset + 27));
        entity.setShareLongTitle(cursor.isNull(offset + 28) ? null : cursor.getString(offset + 28));
        entity.setShareContent(cursor.isNull(offset + 29) ? null : cursor.getString(offset + 29));
     }
    
    /**
     * For an INTEGER PRIMARY KEY table the insert's rowId equals the _id value, so storing it
     * gives the entity its key; an entity inserted with a null id that receives rowId 42 then
     * reports getId() as 42.
     */
    @Override
    protected final Long updateKeyAfterInsert(Moment entity, long rowId) {
		if(changeQuickRedirect != null && PatchProxy.isSupport(new Object[]{entity, new Long(rowId)}, this, changeQuickRedirect, false, 3232)){
			return (Long)PatchProxy.accessDispatch(new Object[]{entity, new Long(rowId)}, this, changeQuickRedirect, false, 3232);
		}
        entity.setId(rowId);
        return rowId;
    }
    
    /**
     * Returns null both for a null entity and for one that has not been given an id.
     */
    @Override
    public Long getKey(Moment entity) {
		if(changeQuickRedirect != null && PatchProxy.isSupport(new Object[]{entity}, this, changeQuickRedirect, false, 3233)){
			return (Long)PatchProxy.accessDispatch(new Object[]{entity}, this, changeQuickRedirect, false, 3233);
		}
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /**
     * Unlike getKey, this needs a non-null entity; it reports whether an id has been set.
     */
    @Override    
    public boolean hasKey(Moment entity) {
		if(changeQuickRedirect != null && PatchProxy.isSupport(new Object[]{entity}, this, changeQuickRedirect, false, 3234)){
			return (Boolean) PatchProxy.accessDispatch(new Object[]{entity}, this, changeQuickRedirect, false, 3234);
		}
        return entity.getId() != null;
    }

    /**
     * Returning true lets AbstractDao run update and refresh operations on Moment entities through
     * this DAO.
     */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
