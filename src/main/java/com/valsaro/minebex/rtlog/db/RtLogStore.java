/*
 * Stores report events and history strings in the SQLite tables "event" and "history" through
 * dbHelper, and reads and deletes them by _id. Every method is synchronized on the store, so
 * within one instance inserts, full-table reads and deletes never interleave. Reads return lists
 * built from all rows, and the delete methods take records from those lists, using each record's
 * id as the _id key.
 */
package com.valsaro.minebex.rtlog.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.valsaro.minebex.rtlog.bean.HistoryRecord;
import com.valsaro.minebex.rtlog.bean.ReportRecord;

import java.util.ArrayList;
import java.util.List;

public class RtLogStore {
    private SQLiteOpenHelper dbHelper;

    /**
     * Returns the new row id, or -1 when the insert fails or any exception is thrown; the record's
     * type, name and timestamp fill event_Type, ad_track and ts.
     */
    public synchronized long insertEvent(ReportRecord log) {
        long insert = -1;
        try {
            SQLiteDatabase writableDatabase = dbHelper.getWritableDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put("event_Type", log.getType());
            contentValues.put("ad_track", log.getEventName());
            contentValues.put("ts", log.getTimestamp());
            insert = writableDatabase.insert("event", null, contentValues);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return insert;
    }

    public synchronized long insertHistory(String content) {
        long insert = -1;
        try {
            SQLiteDatabase writableDatabase = dbHelper.getWritableDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put("content", content);
            insert = writableDatabase.insert("history", null, contentValues);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return insert;
    }

    public synchronized List<ReportRecord> queryEvents() {
        List<ReportRecord> events = new ArrayList<>();
        Cursor cursor = null;
        try {
            SQLiteDatabase readableDatabase = dbHelper.getReadableDatabase();
            // Reads all columns and all rows, with no filter or order.
            cursor = readableDatabase.query("event", null, null, null, null, null, null);
            // An empty table returns the empty list, and the finally block still closes the
            // cursor.
            if (cursor == null || cursor.getCount() == 0) {
                return events;
            }
            cursor.moveToFirst();
            while (true) {
                // Columns are read by position, so the row layout must match the ReportRecord
                // constructor's argument order; a NULL number becomes 0 and a NULL string becomes
                // "".
                events.add(new ReportRecord(
                        cursor.isNull(0)
                                ? 0
                                : cursor.getLong(0),
                        cursor.isNull(1)
                                ? ""
                                : cursor.getString(1),
                        cursor.isNull(2)
                                ? ""
                                : cursor.getString(2),
                        cursor.isNull(3)
                                ? ""
                                : cursor.getString(3)
                ));
                if (!cursor.moveToNext()) {
                    break;
                }
            }
        } catch (Exception e) {
            // An exception during the read returns the rows collected so far.
            e.printStackTrace();
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return events;
    }

    public synchronized List<HistoryRecord> queryHistory() {
        List<HistoryRecord> histories = new ArrayList<>();
        Cursor cursor = null;
        try {
            SQLiteDatabase readableDatabase = dbHelper.getReadableDatabase();
            cursor = readableDatabase.query("history", null, null, null, null, null, null);
            if (cursor == null || cursor.getCount() == 0) {
                return histories;
            }
            cursor.moveToFirst();
            while (true) {
                // Position 0 is read as the id and position 1 as the content, with NULL mapped to
                // 0 and "".
                histories.add(new HistoryRecord(
                        cursor.isNull(0)
                                ? 0
                                : cursor.getLong(0),
                        cursor.isNull(1)
                                ? ""
                                : cursor.getString(1)
                ));
                if (!cursor.moveToNext()) {
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return histories;
    }

    public synchronized void deleteEvents(List<ReportRecord> events) {
        // Opened outside the try, so a failure to open the database reaches the caller, unlike in
        // the other methods.
        SQLiteDatabase writableDatabase = dbHelper.getWritableDatabase();
        // All deletes share one transaction: if any throws, setTransactionSuccessful is skipped
        // and endTransaction rolls back the whole batch.
        writableDatabase.beginTransaction();
        try {
            for (ReportRecord event : events) {
                // An id that is not in the table deletes nothing and raises no error.
                writableDatabase.delete("event", "_id=?", new String[]{String.valueOf(event.getId())});
            }
            writableDatabase.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            writableDatabase.endTransaction();
        }
    }

    public synchronized void deleteHistory(HistoryRecord history) {
        try {
            SQLiteDatabase writableDatabase = dbHelper.getWritableDatabase();
            // Deletes the row whose _id matches; errors are printed and ignored.
            writableDatabase.delete("history", "_id=?", new String[]{String.valueOf(history.getId())});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
