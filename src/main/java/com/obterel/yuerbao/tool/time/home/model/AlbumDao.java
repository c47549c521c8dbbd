/*
 * Maps Album entities to the ALBUM table for greenDAO. The table has three nullable TEXT columns,
 * TARGET_URL, ALBUM_ID and ALBUM_IMG, and three positions must stay aligned: the bind indexes 1 to
 * 3, the cursor offsets 0 to 2, and the Properties ordinals 0 to 2. The table has no primary key,
 * so the key methods return null or false and entities cannot be found, updated or deleted by key.
 * DaoMaster calls the static createTable and dropTable when it builds or discards the schema.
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

public class AlbumDao extends AbstractDao<Album, Void>
{
    public static ChangeQuickRedirect changeQuickRedirect;

    /**
     * Must match the quoted table name used in the CREATE and DROP statements below.
     */
    public static final String TABLENAME = "ALBUM";

    public AlbumDao(DaoConfig config)
    {
        super(config);
    }

    public AlbumDao(DaoConfig config, DaoSession daoSession)
    {
        super(config, daoSession);
    }

    /**
     * Passing true adds IF NOT EXISTS, so running this against an existing schema does not fail.
     * The table gets no key column and no constraints.
     */
    public static void createTable(Database db, boolean ifNotExists)
    {
        if(changeQuickRedirect != null && PatchProxy.isSupport(new Object[] {
    db, Boolean.valueOf(ifNotExists)
}, null, changeQuickRedirect, true, 3186))
            PatchProxy.accessDispatchVoid(new Object[] {
    db, Boolean.valueOf(ifNotExists)
}, null, changeQuickRedirect, true, 3186);
        else
            db.execSQL((new StringBuilder()).append("CREATE TABLE ").append(ifNotExists ? "IF NOT EXISTS " : "").append("\"ALBUM\" (").append("\"TARGET_URL\" TEXT,").append("\"ALBUM_ID\" TEXT,").append("\"ALBUM_IMG\" TEXT);").toString());
    }

    /**
     * Without IF EXISTS, dropping a table that is not there raises an SQL error, so callers that
     * are unsure should pass true.
     */
    public static void dropTable(Database db, boolean ifExists)
    {
        if(changeQuickRedirect != null && PatchProxy.isSupport(new Object[] {
    db, Boolean.valueOf(ifExists)
}, null, changeQuickRedirect, true, 3187))
        {
            PatchProxy.accessDispatchVoid(new Object[] {
    db, Boolean.valueOf(ifExists)
}, null, changeQuickRedirect, true, 3187);
        } else
        {
            String s = (new StringBuilder()).append("DROP TABLE ").append(ifExists ? "IF EXISTS " : "").append("\"ALBUM\"").toString();
            db.execSQL(s);
        }
    }

    /**
     * clearBindings runs first, so a null field leaves its parameter unbound and it is stored as
     * SQL NULL. Without it, a reused statement would keep the previous entity's value in that
     * slot.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, Album entity)
    {
        if(changeQuickRedirect != null && PatchProxy.isSupport(new Object[] {
    stmt, entity
}, this, changeQuickRedirect, false, 3188))
        {
            PatchProxy.accessDispatchVoid(new Object[] {
    stmt, entity
}, this, changeQuickRedirect, false, 3188);
        } else
        {
            stmt.clearBindings();
            String targetUrl = entity.getTargetUrl();
            if(targetUrl != null)
                stmt.bindString(1, targetUrl);
            String albumId = entity.getAlbumId();
            if(albumId != null)
                stmt.bindString(2, albumId);
            String albumImg = entity.getAlbumImg();
            if(albumImg != null)
                stmt.bindString(3, albumImg);
        }
    }

    /**
     * Same binding as the DatabaseStatement variant, for a plain SQLiteStatement; the two must
     * bind the same fields to the same indexes.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, Album entity)
    {
        if(changeQuickRedirect != null && PatchProxy.isSupport(new Object[] {
    stmt, entity
}, this, changeQuickRedirect, false, 3189))
        {
            PatchProxy.accessDispatchVoid(new Object[] {
    stmt, entity
}, this, changeQuickRedirect, false, 3189);
        } else
        {
            stmt.clearBindings();
            String targetUrl = entity.getTargetUrl();
            if(targetUrl != null)
                stmt.bindString(1, targetUrl);
            String albumId = entity.getAlbumId();
            if(albumId != null)
                stmt.bindString(2, albumId);
            String albumImg = entity.getAlbumImg();
            if(albumImg != null)
                stmt.bindString(3, albumImg);
        }
    }

    /**
     * The key type is Void and no key exists, so there is nothing to return.
     */
    @Override
    public Void getKey(Album entity)
    {
        return null;
    }

    /**
     * The offset is the cursor index of this entity's first column. For example, offset 3 reads
     * columns 3, 4 and 5, and a NULL column becomes a null field.
     */
    @Override
    public Album readEntity(Cursor cursor, int offset)
    {
        Album album1;
        if(changeQuickRedirect != null && PatchProxy.isSupport(new Object[] {
    cursor, Integer.valueOf(offset)
}, this, changeQuickRedirect, false, 3190))
        {
            album1 = (Album)PatchProxy.accessDispatch(new Object[] {
    cursor, Integer.valueOf(offset)
}, this, changeQuickRedirect, false, 3190);
        } else
        {
            album1 = new Album(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0),
                    cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1),
                    cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        }
        return album1;
    }

    /**
     * Overwrites all three fields of an existing entity, and writes null where the column is NULL.
     */
    @Override
    public void readEntity(Cursor cursor, Album entity, int offset)
    {
        if(changeQuickRedirect != null && PatchProxy.isSupport(new Object[] {
    cursor, entity, Integer.valueOf(offset)
}, this, changeQuickRedirect, false, 3191))
        {
            PatchProxy.accessDispatchVoid(new Object[] {
    cursor, entity, Integer.valueOf(offset)
}, this, changeQuickRedirect, false, 3191);
        } else
        {
            String s;
            if(cursor.isNull(offset + 0))
                s = null;
            else
                s = cursor.getString(offset + 0);
            entity.setTargetUrl(s);
            if(cursor.isNull(offset + 1))
                s = null;
            else
                s = cursor.getString(offset + 1);
            entity.setAlbumId(s);
            if(cursor.isNull(offset + 2))
                s = null;
            else
                s = cursor.getString(offset + 2);
            entity.setAlbumImg(s);
        }
    }

    @Override
    public Void readKey(Cursor cursor, int offset)
    {
        return null;
    }

    /**
     * The SQLite row id is ignored because the entity has no key field to receive it.
     */
    @Override
    protected final Void updateKeyAfterInsert(Album entity, long rowId)
    {
        return null;
    }

    @Override
    public boolean hasKey(Album entity)
    {
        return false;
    }

    @Override
    protected final boolean isEntityUpdateable()
    {
        return true;
    }

    /**
     * Ordinals match the column positions used in readEntity; the false flag marks each property
     * as not being a primary key.
     */
    public static class Properties
    {
        public static final Property TargetUrl = new Property(0, String.class, "targetUrl", false, "TARGET_URL");
        public static final Property AlbumId = new Property(1, String.class, "albumId", false, "ALBUM_ID");
        public static final Property AlbumImg = new Property(2, String.class, "albumImg", false, "ALBUM_IMG");
    }
}
