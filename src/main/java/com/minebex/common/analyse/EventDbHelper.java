/*
 * Keeps one shared SQLite helper for the analytics event database, and creates the event table
 * when the file is first created at version 1.
 */
package com.minebex.common.analyse;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Database of pending events. The column order is the one EventStore.loadEvents reads:
 * _id, eventType, kv, loc, tm, seq.
 */
class EventDbHelper extends SQLiteOpenHelper {
    private static EventDbHelper instance;

    static synchronized EventDbHelper getInstance(Context context) {
        if (instance == null) {
            // Passing the application context keeps the singleton from holding on to whichever
            // activity called first.
            instance = new EventDbHelper(context.getApplicationContext());
        }
        return instance;
    }

    private EventDbHelper(Context context) {
        super(context, "minebex_analyse.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE event (_id INTEGER PRIMARY KEY AUTOINCREMENT, eventType TEXT, kv TEXT, loc TEXT, "
                + "tm INTEGER, seq INTEGER)");
    }

    /**
     * With the version fixed at 1 there is nothing to migrate here; changing the table needs both
     * a higher version and steps in this method.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
