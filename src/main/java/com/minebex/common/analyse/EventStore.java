/*
 * SQLite-backed queue of tracked events in the event table, guarded by the instance lock so that
 * saves, loads, counts and deletes never interleave. saveEvent gives each row a serial number that
 * continues across restarts by keeping the last value in preferences. AnalyseManager batches the
 * rows from loadEvents and removes sent rows by _id through deleteEvents. Errors are swallowed:
 * saves return -1, loads return the rows read so far, and counts return 0.
 */
package com.minebex.common.analyse;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.minebex.common.analyse.bean.AnalyseEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

class EventStore {
    /**
     * Created on the first save from the stored event_num, so the sequence resumes where the last
     * process stopped.
     */
    private AtomicLong seqCounter;
    private SQLiteOpenHelper dbHelper;
    private SharedPreferences prefs;

    public EventStore(Context context) {
        this.dbHelper = EventDbHelper.getInstance(context);
        this.prefs = PrefsUtils.getPrefs(context);
    }

    /**
     * 存储 event 后返回 serial number
     *
     * @return serial number if success, otherwise -1 returned
     */
    public synchronized long saveEvent(AnalyseEvent event) {
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("eventType", event.getEventName());
            values.put("tm", event.getTimestamp());
            values.put("kv", event.getEventCategory());
            if (seqCounter == null) {
                long ts = prefs.getLong("event_num", 0L);
                seqCounter = new AtomicLong(ts);
            }
            long serial = seqCounter.incrementAndGet();
            // Wraps to 1 when the counter reaches Long.MAX_VALUE or goes non-positive. For
            // example, a stored Long.MAX_VALUE - 1 increments to MAX_VALUE here and is replaced by
            // 1.
            if (serial == Long.MAX_VALUE || serial <= 0) {
                seqCounter = new AtomicLong(1L);
                serial = 1L;
            }
            values.put("seq", serial);
            values.put("loc", event.getExtra());
            // The serial is stored before the insert, so a failed insert still uses up that
            // number.
            PrefsUtils.apply(prefs.edit().putLong("event_num", serial));
            if (db.insert("event", null, values) == -1) {
                return -1;
            }
            return serial;
        } catch (Exception e) {
        }
        return -1;
    }

    public synchronized List<AnalyseEvent> loadEvents() {
        List<AnalyseEvent> events = new ArrayList<>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            // There is no ORDER BY, so the row order is whatever SQLite returns; the batch
            // splitting in AnalyseManager follows that order.
            cursor = db.query("event", null, null, null, null, null, null);
            if (cursor != null && cursor.getCount() != 0) {
                // go to first row
                cursor.moveToFirst();
                // loop through the rows
                do {
                    // Columns are read by position, so the table's column order must match this
                    // constructor's argument order; null columns become 0 or an empty string.
                    AnalyseEvent event = new AnalyseEvent(
                            cursor.isNull(0) ? 0 : cursor.getLong(0),
                            cursor.isNull(1) ? "" : cursor.getString(1),
                            cursor.isNull(2) ? "" : cursor.getString(2),
                            cursor.isNull(3) ? "" : cursor.getString(3),
                            cursor.isNull(4) ? 0 : cursor.getLong(4),
                            cursor.isNull(5) ? 0 : cursor.getLong(5));
                    events.add(event);
                } while (cursor.moveToNext());
            }
        } catch (Exception ignored) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return events;
    }

    public synchronized int countEvents() {
        int count = 0;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            // An error gives 0, which never exceeds maxEvents and so never triggers a size-based
            // upload.
            cursor = db.rawQuery("SELECT COUNT(0) FROM event", null);
            if (cursor != null && cursor.getCount() != 0) {
                // go to first row
                cursor.moveToFirst();
                count = cursor.getInt(0);
            }
        } catch (Exception e) {

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return count;
    }

    /**
     * The deletes run in one transaction; if any of them throws, the transaction ends without
     * being marked successful and none of the deletions are kept.
     */
    public synchronized void deleteEvents(List<AnalyseEvent> events) {
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            db.beginTransaction();
            try {
                for (AnalyseEvent event : events) {
                    db.delete("event", "_id=?", new String[]{String.valueOf(event.getId())});
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        } catch (Exception e) {
        }
    }

}
