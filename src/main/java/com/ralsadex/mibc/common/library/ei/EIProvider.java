/*
 * Content provider exposing the account3 key/value table at a URI path of exactly one segment
 * naming that table. Delete, query and update ignore the caller's selection string and match rows
 * with "_key = ?" bound to selectionArgs, so those arguments must supply one key. onCreate hands
 * the provider's context to the EIAccountManager singleton, which is how the manager obtains one.
 * Wrong paths give -1 from delete and update and null from insert and query.
 */
package com.ralsadex.mibc.common.library.ei;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

public class EIProvider extends ContentProvider {

    private static final String TABLE_ACCOUNT = "account3";

    private DatabaseHelper dbHelper;

    public EIProvider() {
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        if(uri.getPathSegments().size() != 1) {
            return -1;
        }

        String table = uri.getPathSegments().get(0);
        if(!TABLE_ACCOUNT.equals(table)) {
            return -1;
        }

        SQLiteDatabase db = dbHelper.getWritableDatabase();

        int rows = db.delete(table, DatabaseHelper.FIELD_KEY + " = ?", selectionArgs);

        return rows;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if(uri.getPathSegments().size() != 1) {
            return null;
        }

        String table = uri.getPathSegments().get(0);
        if(!TABLE_ACCOUNT.equals(table)) {
            return null;
        }

        SQLiteDatabase db = dbHelper.getWritableDatabase();

        // Because of the REPLACE conflict rule, inserting an existing key removes the old row and
        // returns a new row id.
        long rowId = db.insert(table, null, values);

        // Covers the -1 that SQLiteDatabase.insert returns on error.
        if(rowId <= 0) {
            return null;
        }

        // The request URI with the row id appended, for example .../account3/5.
        Uri newRowUri = ContentUris.withAppendedId(uri, rowId);
        return newRowUri;
    }

    @Override
    public boolean onCreate() {
        // Without this context, requestEi refuses to fetch and manager lookups return null or
        // empty values.
        EIAccountManager.getInstance().setContext(getContext());
        dbHelper = new DatabaseHelper(getContext());

        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        if(uri.getPathSegments().size() != 1) {
            return null;
        }

        String table = uri.getPathSegments().get(0);
        if(!TABLE_ACCOUNT.equals(table)) {
            return null;
        }

        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        queryBuilder.setTables(table);

        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // Projection and sort order pass through unchanged; the selection arguments are bound to
        // the fixed key clause.
        Cursor cursor = queryBuilder.query(db, projection, DatabaseHelper.FIELD_KEY + " = ?",
                selectionArgs, null, null, sortOrder);

        // Registers the URI so the cursor can observe change notifications posted for it.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        if(uri.getPathSegments().size() != 1) {
            return -1;
        }

        String table = uri.getPathSegments().get(0);
        if(!TABLE_ACCOUNT.equals(table)) {
            return -1;
        }

        SQLiteDatabase db = dbHelper.getWritableDatabase();

        // Rows are matched the same way as in query and delete, by the fixed key clause.
        int rows = db.update(table, values, DatabaseHelper.FIELD_KEY + " = ?",
                selectionArgs);

        return rows;
    }
}
