/*
 * Maps each content URI to a table by its last path segment and passes the call on to a database
 * from DatabaseHelper. The database's result is returned unchanged. Any segment other than history
 * or currency_record throws before the database is opened. The helper is created in onCreate,
 * which Android runs before any other provider call.
 */
package com.ralsalia.calculator.data;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

/**
 * Serves the history and currency_record tables of DatabaseHelper's database through
 * HistoryContentUri. Selections, arguments and sort orders are passed to SQLite as given; an
 * empty selection means every row.
 */
public class HistoryProvider extends ContentProvider {

    private DatabaseHelper mDatabaseHelper;

    @Override
    public boolean onCreate() {
        mDatabaseHelper = new DatabaseHelper(getContext());
        return true;
    }

    /**
     * A URI with an appended id ends in that id, so it is rejected here; this includes the URIs
     * that insert returns.
     */
    private static String getTable(Uri uri) {
        String table = uri.getLastPathSegment();
        if (!"history".equals(table) && !"currency_record".equals(table)) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return table;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        // There is no grouping or having clause, and the caller owns and closes the cursor.
        return mDatabaseHelper.getReadableDatabase().query(getTable(uri), projection, selection,
                selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long rowId = mDatabaseHelper.getWritableDatabase().insert(getTable(uri), null, values);
        // SQLiteDatabase.insert returns -1 when the row was not written, and this method reports
        // that as null.
        return rowId < 0 ? null : ContentUris.withAppendedId(uri, rowId);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return mDatabaseHelper.getWritableDatabase().update(getTable(uri), values, selection,
                selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return mDatabaseHelper.getWritableDatabase().delete(getTable(uri), selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
