/*
 * SQLite helper for a single key/value table, account3, in ei_acount.db at version 3. Keys are
 * unique with REPLACE on conflict, so inserting an existing key overwrites its value. Upgrades run
 * cumulatively: from version 1, both steps run in order, moving rows through account2 into
 * account3.
 */
package com.ralsadex.mibc.common.library.ei;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "ei_acount.db";
    private static final int DATABASE_VERSION = 3;

    public static final String FIELD_KEY = "_key";
    public static final String FIELD_VALUE = "_value";

    private static final String DATABASE_CREATE = "CREATE TABLE account3 ("
            + FIELD_KEY + " TEXT NOT NULL UNIQUE ON CONFLICT REPLACE, "
            + FIELD_VALUE + " TEXT" +     ")";

    private static final String DATABASE_CREATE_2 = "CREATE TABLE account2 ("
            + FIELD_KEY + " TEXT NOT NULL UNIQUE ON CONFLICT REPLACE, "
            + FIELD_VALUE + " TEXT" +     ")";

    private static final String DATABASE_CREATE_3 = "CREATE TABLE account3 ("
            + FIELD_KEY + " TEXT NOT NULL UNIQUE ON CONFLICT REPLACE, "
            + FIELD_VALUE + " TEXT" +     ")";

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        database.execSQL(DATABASE_CREATE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        // From version 1, only the row keyed "ei" is copied out of the old account table, whose
        // columns have no underscore prefix.
        if(oldVersion <= 1) {
            database.execSQL(DATABASE_CREATE_2);
            database.execSQL("INSERT INTO account2( _key , _value ) SELECT key ,value FROM account WHERE key = \"ei\"");
            database.execSQL("DROP TABLE IF EXISTS account");
        }

        // This also runs after the block above when upgrading from version 1. Only the "uuid" row
        // of account2 is carried into account3 before account2 is dropped.
        if(oldVersion <= 2) {
            database.execSQL(DATABASE_CREATE_3);
            database.execSQL("INSERT INTO account3( _key , _value ) SELECT _key , _value FROM account2 WHERE _key = \"uuid\"");
            database.execSQL("DROP TABLE IF EXISTS account2");
        }
    }
}
