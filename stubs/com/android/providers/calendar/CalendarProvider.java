/*
 * Stand-in for the host's calendar provider, which Robolectric lacks: an events table in an
 * in-memory SQLite database, answering queries with the projection and selection they send. It is
 * in no manifest; a test or run that needs it registers it under the authority
 * com.android.calendar and adds the events.
 */
package com.android.providers.calendar;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public class CalendarProvider extends ContentProvider {
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY, calendar_id INTEGER, title TEXT,"
                + " dtstart INTEGER, dtend INTEGER)");
        return true;
    }

    /**
     * The uri is ignored, so every call hits events, unlike the host provider, which routes by
     * uri.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        return db.query("events", projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return ContentUris.withAppendedId(uri, db.insert("events", null, values));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db.update("events", values, selection, selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return db.delete("events", selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
