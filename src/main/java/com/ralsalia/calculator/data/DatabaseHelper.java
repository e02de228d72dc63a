/*
 * Opens and maintains the calculator's SQLite database at version 1003, and keeps its currency
 * data in step with the database that AssetsDatabaseManager supplies from the assets. On first
 * creation it builds the history and currency tables, replays the upgrade path from version 1000,
 * and then copies the shipped currency and country rows. On each upgrade it first refreshes stored
 * rates and times from the asset copy and advances the "when_update" preference. It then creates
 * the tables that later versions add.
 */
package com.ralsalia.calculator.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.ralsalia.calculator.CalculatorApplication;
import com.ralsalia.calculator.entity.CurrencyItemBean;
import com.ralsalia.calculator.log.NLog;
import com.ralsalia.calculator.utils.SPUtils;
import com.ralsalia.calculator.utils.TimeConverterUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class DatabaseHelper extends SQLiteOpenHelper {
    private static final String TAG = "DatabaseHelper";

    DatabaseHelper(Context context) {
        // Raising the version number makes the platform call onUpgrade with the stored version as
        // oldVersion.
        super(context, "tcl_calculator.db", null, 1003);
        NLog.i(TAG, "===XXX===DB=DatabaseHelper");
    }


    @Override
    public void onCreate(SQLiteDatabase db) {
        NLog.i(TAG, "===XXX===DB=DatabaseHelper=onCreate");
        createTable(db);
        // Replaying from 1000 means tables added by upgrade steps, such as country_currency, also
        // exist after a clean install. updateCurrency runs here too, but it finds currency_record
        // empty, so it changes no rows, though it may still set when_update.
        onUpgrade(db, 1000, 1003);
        // The shipped currencies and country map are copied in once both tables exist.
        SQLiteDatabase dbFromAssets = getDBFromAssets();
        copyTable(dbFromAssets, db, "currency_record");
        copyTable(dbFromAssets, db, "country_currency");
    }

    /**
     * Inserts every row of table, all columns, from the asset database into db.
     */
    private void copyTable(SQLiteDatabase dbFromAssets, SQLiteDatabase db, String table) {
        // A null column list selects every column, _id included, so copied rows keep their asset
        // ids. A row whose columns are missing from the target table fails, insert returns -1, and
        // the copy goes on.
        Cursor cursor = dbFromAssets.query(table, null, null, null, null, null, null);
        try {
            while (cursor.moveToNext()) {
                ContentValues values = new ContentValues();
                DatabaseUtils.cursorRowToContentValues(cursor, values);
                db.insert(table, null, values);
            }
        } finally {
            cursor.close();
        }
    }


    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        NLog.w(TAG, "Upgrading database from version " + oldVersion + " to "
                + newVersion + ", which will destroy all old data");
        NLog.i(TAG, "===XXX===DB=DatabaseHelper=onUpgrade");

        // Runs before the version steps and touches only currency_record; country_currency,
        // created below, is filled only in onCreate.
        updateCurrency(db);

        // Visits each version after oldVersion up to newVersion. For example, going from 1000 to
        // 1003 visits 1001, 1002 and 1003, and only 1003 acts. Starting at 1003 or above, nothing
        // runs.
        for (int i = oldVersion; i < newVersion; i++) {
            int version = i + 1;
            switch (version) {
                case 1003:
                    upgradeToVersion1003(db);
                    break;
                default:
                    break;
            }
        }
    }

    private void createTable(SQLiteDatabase db) {
        // Columns keep their spellings, such as timestap and currency_alphabat. The queries below
        // name shorterform, currency_time, currency_tousd and currency_alphabat literally, so any
        // rename must change both places. LONG gets SQLite's numeric affinity, while every
        // currency_record column is TEXT, so rates are stored as strings.
        final String CREATE_HISTORY_TABLE = "CREATE TABLE history (" +
                "_id INTEGER PRIMARY KEY," +
                "formula TEXT," +
                "result TEXT, " +
                "timestap LONG" + ");";

        final String CREATE_CURRENCY_HISTORY_TABLE = "CREATE TABLE currency_history (" +
                "_id INTEGER PRIMARY KEY," +
                "fromcountry TEXT," +
                "toconutry TEXT," +
                "timestap LONG" + "); ";

        final String CREATE_CONVERTER_HISTORY_TABLE = "CREATE TABLE converter_history (" +
                "_id INTEGER PRIMARY KEY," +
                "convert_from_unit TEXT," +
                "convert_to_unit TEXT," +
                "coverter_type TEXT," +
                "coverter_img_id TEXT," +
                "coverter_time_stamp TEXT" + ");";

        final String CREATE_CURRENCY_RECORD_TABLE = "CREATE TABLE currency_record (" +
                "_id INTEGER PRIMARY KEY," +
                "currency_name TEXT," +
                "currency_flag TEXT," +
                "currency_tousd TEXT," +
                "currency_signal TEXT," +
                "islocal TEXT," +
                "shorterform TEXT," +
                "currency_time TEXT," +
                "currency_area TEXT," +
                "currency_is_select TEXT," +
                "currency_select_position TEXT," +
                "currency_alphabat TEXT" + ");";
        db.execSQL(CREATE_HISTORY_TABLE);
        db.execSQL(CREATE_CURRENCY_HISTORY_TABLE);
        db.execSQL(CREATE_CONVERTER_HISTORY_TABLE);
        db.execSQL(CREATE_CURRENCY_RECORD_TABLE);
    }

    private void upgradeToVersion1003(SQLiteDatabase db) {
        final String CREATE_COUNTRY_CURRENCY_TABLE = "CREATE TABLE country_currency (" +
                "_id INTEGER PRIMARY KEY," +
                "country_name TEXT," +
                "currency_short TEXT" + ");";
        db.execSQL(CREATE_COUNTRY_CURRENCY_TABLE);
        NLog.i(TAG, "upgradeToVersion1003 complete");
    }

    private SQLiteDatabase getDBFromAssets() {
        AssetsDatabaseManager.initManager(CalculatorApplication.getInstance());
        return AssetsDatabaseManager.getManager().getDatabase("tcl_calculator.db");
    }

    /**
     * Any exception, including a failed date parse, is swallowed and leaves the preference
     * unchanged; rate updates already written stay in place.
     */
    private void updateCurrency(SQLiteDatabase db) {
        try {
            SQLiteDatabase dbFromAssets = getDBFromAssets();
            List<CurrencyItemBean> allCurrencyItemList = queryAllCurrencyItemList(dbFromAssets);
            if (allCurrencyItemList != null && !allCurrencyItemList.isEmpty()) {
                //External database `currency_time` and `currency_tousd` update to DB.
                updateCurrencyFromAsset(db, allCurrencyItemList);
                //Update `when_update` from `currency_time`.
                String storedTime = SPUtils.getInstance().getString("when_update", "");
                // The first asset row's currency_time stands for the whole table. If no time is
                // stored yet, it is saved as is. If the stored time parses to an earlier date, it
                // is replaced. An equal or later stored date is kept, so the preference never
                // moves backwards here.
                String assetTime = queryTimeByCurrency(dbFromAssets);
                if (!TextUtils.isEmpty(assetTime)) {
                    if (TextUtils.isEmpty(storedTime)) {
                        SPUtils.getInstance().put("when_update", assetTime);
                    } else {
                        Date storedDate = getDate(storedTime);
                        Date assetDate = getDate(assetTime);
                        if (storedDate.before(assetDate)) {
                            SPUtils.getInstance().put("when_update", assetTime);
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Formats the stamp with TimeConverterUtil, appends the getTimeZoneByNumExpress suffix,
     * converts from UTC to local text and parses that with a US-locale pattern. Both sides of the
     * comparison take this same path, so their order stays consistent; unparsable text throws to
     * the caller.
     */
    private Date getDate(String timestamp) throws Exception {
        String timestampToDate = TimeConverterUtil.stampToDate(timestamp);
        String localTimeStr = TimeConverterUtil.utc2Local(timestampToDate + TimeConverterUtil.getTimeZoneByNumExpress(), "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        return f.parse(localTimeStr);
    }

    //Update external database to DB.
    private synchronized void updateCurrencyFromAsset(SQLiteDatabase db, List<CurrencyItemBean> currencyItemBeans) {
        try {
            // One ContentValues is reused, and both keys are overwritten on each pass, so nothing
            // carries over between currencies. A null getter result sets that column to NULL.
            ContentValues contentValues = new ContentValues();
            for (int i = 0; i < currencyItemBeans.size(); i++) {
                CurrencyItemBean currencyItemBean = currencyItemBeans.get(i);
                contentValues.put("currency_time", currencyItemBean.getCurrencyTime());
                contentValues.put("currency_tousd", currencyItemBean.getCurrencyTousd());
                // Rows are matched by shorterform. Only rows already in currency_record change, so
                // on a fresh, empty table nothing is updated; onCreate then inserts the asset rows.
                // An exception stops the remaining rows.
                db.update("currency_record",
                        contentValues,
                        "shorterform = ? ",
                        new String[]{currencyItemBean.getShortedform()});
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The query has no ORDER BY, so the row read is whichever one SQLite returns first. The method
     * returns null for an empty table or when reading fails.
     */
    private synchronized String queryTimeByCurrency(SQLiteDatabase db) {
        Cursor cursor = db.query("currency_record", null, null, null, null, null, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    int columnIndex = cursor.getColumnIndex("currency_time");
                    return cursor.getString(columnIndex);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return null;
    }

    /**
     * The result of moveToFirst is ignored, so an empty table still enters the do block. The read
     * there throws and the method returns null rather than an empty list, and updateCurrency
     * treats that as nothing to update. A missing column does the same.
     */
    private synchronized List<CurrencyItemBean> queryAllCurrencyItemList(SQLiteDatabase db) {
        List<CurrencyItemBean> currencyItemBeans = null;
        Cursor cursor = db.query("currency_record",
                null,
                null,
                null,
                null,
                null,
                "currency_alphabat desc");
        if (cursor != null) {
            try {
                currencyItemBeans = new ArrayList<CurrencyItemBean>();
                cursor.moveToFirst();
                do {
                    CurrencyItemBean currencyItemBean = new CurrencyItemBean();
                    int currencyTousdIndex = cursor.getColumnIndex("currency_tousd");
                    currencyItemBean.setCurrencyTousd(cursor.getString(currencyTousdIndex));
                    int shorterformIndex = cursor.getColumnIndex("shorterform");
                    currencyItemBean.setShortedform(cursor.getString(shorterformIndex));
                    int currencyTimeIndex = cursor.getColumnIndex("currency_time");
                    currencyItemBean.setCurrencyTime(cursor.getString(currencyTimeIndex));
                    currencyItemBeans.add(currencyItemBean);
                } while (cursor.moveToNext());
                // The final order comes from CurrencyItemBean's natural ordering and replaces the
                // query's descending currency_alphabat order. Updates match rows by shorterform,
                // so this order does not change their result.
                Collections.sort(currencyItemBeans);
            } catch (Exception e) {
                e.printStackTrace();
                currencyItemBeans = null;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return currencyItemBeans;
    }
}
