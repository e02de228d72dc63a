package com.ralsalia.calculator.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Opens databases shipped in the app's assets, read-only. On first use each one is copied out of
 * the assets into the private "assets_db" folder, apart from the app's own databases, which may
 * carry the same name.
 */
public class AssetsDatabaseManager {

    private static AssetsDatabaseManager sManager;

    private final Context mContext;

    private final Map<String, SQLiteDatabase> mDatabases = new HashMap<>();

    private AssetsDatabaseManager(Context context) {
        mContext = context;
    }

    public static void initManager(Context context) {
        if (sManager == null) {
            sManager = new AssetsDatabaseManager(context.getApplicationContext());
        }
    }

    public static AssetsDatabaseManager getManager() {
        return sManager;
    }

    public synchronized SQLiteDatabase getDatabase(String name) {
        SQLiteDatabase db = mDatabases.get(name);
        if (db == null) {
            File file = new File(mContext.getDir("assets_db", Context.MODE_PRIVATE), name);
            if (!file.exists()) {
                copyFromAssets(name, file);
            }
            db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
            mDatabases.put(name, db);
        }
        return db;
    }

    /**
     * Copies through a temporary file, so an interrupted copy is never taken for a finished one.
     */
    private void copyFromAssets(String name, File file) {
        File tmp = new File(file.getPath() + ".tmp");
        try (InputStream in = mContext.getAssets().open(name);
             OutputStream out = new FileOutputStream(tmp)) {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) > 0) {
                out.write(buffer, 0, count);
            }
        } catch (IOException e) {
            throw new IllegalStateException("Cannot copy asset database " + name, e);
        }
        if (!tmp.renameTo(file)) {
            throw new IllegalStateException("Cannot copy asset database " + name);
        }
    }
}
