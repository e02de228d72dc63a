/*
 * Gives the app one shared object for its currency records, calculation history and
 * country-to-currency table. Some reads use raw SQL on the database opened in the constructor,
 * while every write and several lookups go through the ContentResolver at HistoryContentUri's
 * record and history URIs. Currency rows are keyed by shorterform: selection state and position
 * mark the chosen currencies, and rate saves only update rows that already exist. History saves
 * refresh the timestamp of a matching formula and result pair instead of adding a duplicate.
 * Failures are mostly printed and turned into empty lists, null, false or no change.
 */
package com.ralsalia.calculator.data;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.ralsalia.calculator.entity.CurrencyItemBean;
import com.ralsalia.calculator.entity.History;
import com.ralsalia.calculator.entity.HistoryItem;
import com.ralsalia.calculator.log.NLog;
import com.ralsalia.calculator.utils.MResource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public class DBOperation {

    private static final String TAG = "DBOperation";

    /**
     * Created by the first getInstance call and reused afterwards, so only that first context is
     * kept.
     */
    private static DBOperation mDBOperation;

    /**
     * Opened once in the constructor and used by the raw-SQL queries for the life of the instance.
     */
    private final SQLiteDatabase mSQLiteDatabase;

    private ContentResolver mContentResolver;

    private Context mContext;

    private DatabaseHelper mDatabaseHelper;

    /**
     * currency update time
     */
    private String updateTime;

    /**
     * private construction
     */
    private DBOperation(Context context) {
        this.mContext = context;
        this.mDatabaseHelper = new DatabaseHelper(context);
        // The database is opened on the calling thread while the first getInstance runs.
        this.mSQLiteDatabase = this.mDatabaseHelper.getWritableDatabase();
        this.mContentResolver = context.getContentResolver();
    }

    /**
     * Single instance
     */
    public static DBOperation getInstance(Context context) {
        // Later calls return the existing instance and ignore the context they pass.
        if (mDBOperation == null) {
            mDBOperation = new DBOperation(context);
        }
        return mDBOperation;
    }

    /**
     * Each selected row becomes a bean; currency_name holds a string resource name that MResource
     * turns into display text. The same row-to-bean mapping appears in the next two queries, so a
     * column change must be made in all three. A missing column gives index -1, getString throws,
     * and the catch returns only the rows read so far.
     */
    public synchronized List<CurrencyItemBean> queryCurrencyItemIsSelected() {
        // The position column is TEXT: it is ordered as a number, so 10 follows 9, not 1.
        String sql = "SELECT * FROM currency_record WHERE " + "currency_is_select = '1'" + " ORDER BY " + "CAST(currency_select_position AS INTEGER)";
        Cursor cursor = this.mSQLiteDatabase.rawQuery(sql, null);
        List<CurrencyItemBean> currencies = new ArrayList<>();
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    CurrencyItemBean bean = new CurrencyItemBean();
                    String currencyName = cursor.getString(cursor.getColumnIndex("currency_name"));
                    bean.setCurrencyName(MResource.getStringByResIdName(mContext, currencyName));
                    bean.setCurrencyFlag(cursor.getString(cursor.getColumnIndex("currency_flag")));
                    bean.setCurrencyTousd(cursor.getString(cursor.getColumnIndex("currency_tousd")));
                    bean.setCurrencySignal(cursor.getString(cursor.getColumnIndex("currency_signal")));
                    bean.setShortedform(cursor.getString(cursor.getColumnIndex("shorterform")));
                    bean.setCurrencyTime(cursor.getString(cursor.getColumnIndex("currency_time")));
                    bean.setCurrencyArea(cursor.getString(cursor.getColumnIndex("currency_area")));
                    bean.setCurrencyAlphabet(cursor.getString(cursor.getColumnIndex("currency_alphabat")));
                    bean.setCurrencyIsSelected(cursor.getInt(cursor.getColumnIndex("currency_is_select")));
                    bean.setCurrencySelectedPosition(cursor.getInt(cursor.getColumnIndex("currency_select_position")));
                    currencies.add(bean);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                cursor.close();
            }
        }
        return currencies;
    }

    /**
     * Unselected currencies whose short name starts with any character of the input
     */
    public synchronized List<CurrencyItemBean> queryCurrencyItemByShort(String str) {
        // One "shorterform LIKE ?" is added per input character, joined by OR. For "UE" the
        // arguments are "U%" and "E%". The characters are bound, so '%' or '_' in the input act as
        // LIKE wildcards. An empty input has no character to match, and would leave "()".
        if (str.isEmpty()) {
            return new ArrayList<>();
        }
        StringBuilder selectionBuilder = new StringBuilder();
        String[] selectionArgs = new String[str.length()];
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            // 'OR ' goes before every term but the first; the trailing spaces keep the pieces
            // apart once joined.
            if (i != 0)
                selectionBuilder.append("OR ");
            selectionBuilder.append("shorterform LIKE ? ");
            selectionArgs[i] = c + "%";
        }

        // The ')' closes the '(' that the sql string puts before the selection, so for "UE" the
        // WHERE reads (shorterform LIKE ? OR shorterform LIKE ? ) AND (...). SQLite's LIKE ignores
        // ASCII case, so "u" matches a row "USD".
        selectionBuilder.append(") AND (currency_is_select IS NULL OR currency_is_select = '0') ");
        String selection = selectionBuilder.toString();

        String sql = "SELECT * FROM currency_record WHERE " + "(" + selection + "ORDER BY " + "shorterform";
        // The args bind in order to the LIKE placeholders, one per input character.
        Cursor cursor = this.mSQLiteDatabase.rawQuery(sql, selectionArgs);
        List<CurrencyItemBean> currencies = new ArrayList<>();
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    CurrencyItemBean bean = new CurrencyItemBean();
                    String currencyName = cursor.getString(cursor.getColumnIndex("currency_name"));
                    bean.setCurrencyName(MResource.getStringByResIdName(mContext, currencyName));
                    bean.setCurrencyFlag(cursor.getString(cursor.getColumnIndex("currency_flag")));
                    bean.setCurrencyTousd(cursor.getString(cursor.getColumnIndex("currency_tousd")));
                    bean.setCurrencySignal(cursor.getString(cursor.getColumnIndex("currency_signal")));
                    bean.setShortedform(cursor.getString(cursor.getColumnIndex("shorterform")));
                    bean.setCurrencyTime(cursor.getString(cursor.getColumnIndex("currency_time")));
                    bean.setCurrencyArea(cursor.getString(cursor.getColumnIndex("currency_area")));
                    bean.setCurrencyAlphabet(cursor.getString(cursor.getColumnIndex("currency_alphabat")));
                    bean.setCurrencyIsSelected(cursor.getInt(cursor.getColumnIndex("currency_is_select")));
                    bean.setCurrencySelectedPosition(cursor.getInt(cursor.getColumnIndex("currency_select_position")));
                    currencies.add(bean);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                cursor.close();
            }
        }
        return currencies;
    }

    /**
     * A NULL or '0' in currency_is_select both count as unselected, as in queryCurrencyItemByShort.
     */
    public synchronized List<CurrencyItemBean> queryCurrencyItemNotSelected() {
        // Unlike queryCurrencyItemIsSelected there is no CAST, so rows follow
        // currency_select_position as SQLite compares its stored values.
        String sql = "SELECT * FROM currency_record "
                + " WHERE " + "(currency_is_select IS NULL OR currency_is_select = '0')" + " ORDER BY "
                + "currency_select_position";
        Cursor cursor = this.mSQLiteDatabase.rawQuery(sql,
                null);
        List<CurrencyItemBean> currencies = new ArrayList<>();
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    CurrencyItemBean bean = new CurrencyItemBean();
                    String currencyName = cursor.getString(cursor.getColumnIndex("currency_name"));
                    bean.setCurrencyName(MResource.getStringByResIdName(mContext, currencyName));
                    bean.setCurrencyFlag(cursor.getString(cursor.getColumnIndex("currency_flag")));
                    bean.setCurrencyTousd(cursor.getString(cursor.getColumnIndex("currency_tousd")));
                    bean.setCurrencySignal(cursor.getString(cursor.getColumnIndex("currency_signal")));
                    bean.setShortedform(cursor.getString(cursor.getColumnIndex("shorterform")));
                    bean.setCurrencyTime(cursor.getString(cursor.getColumnIndex("currency_time")));
                    bean.setCurrencyArea(cursor.getString(cursor.getColumnIndex("currency_area")));
                    bean.setCurrencyAlphabet(cursor.getString(cursor.getColumnIndex("currency_alphabat")));
                    bean.setCurrencyIsSelected(cursor.getInt(cursor.getColumnIndex("currency_is_select")));
                    bean.setCurrencySelectedPosition(cursor.getInt(cursor.getColumnIndex("currency_select_position")));
                    currencies.add(bean);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                cursor.close();
            }
        }
        return currencies;
    }

    /**
     * Query update time by currency shortName
     */
    public synchronized String queryCurrencyTimeByShortName(String shortName) {
        String[] columns = new String[]{"currency_time"};
        String[] selectionArgs = new String[]{shortName};
        Cursor cursor = this.mContentResolver.query(HistoryContentUri.CONTENT_RECORD_URI, columns, "shorterform=?", selectionArgs, null);
        if (cursor != null) {
            try {
                // Reads the first matching row. With no match, moveToFirst fails and getString
                // throws; the catch logs and falls through to null, as happens for a null cursor.
                cursor.moveToFirst();
                return cursor.getString(cursor.getColumnIndex("currency_time"));
            } catch (Exception e) {
                e.printStackTrace();
                NLog.d(TAG, "queryCurrencyTimeByShortName exception : " + e);
            } finally {
                cursor.close();
            }
        }
        return null;
    }

    /*
     * update the isSelected and selectPosition fields of a currency
     */
    public synchronized void updateCurrencyIsSelected(int isSelected,
                                                      int selectPosition, String shortName) {
        // Every row with this shorterform is changed; the positions of other rows are not shifted
        // here. Errors are printed, not thrown.
        try {
            ContentValues values = new ContentValues();
            values.put("currency_is_select", isSelected);
            values.put("currency_select_position", selectPosition);
            this.mContentResolver.update(HistoryContentUri.CONTENT_RECORD_URI, values,
                    "shorterform = ?", new String[]{shortName});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the USD row's rate as the sign that rates were saved. True comes only from a null
     * cursor or a NULL rate; a missing USD row makes getString throw, and the catch returns false.
     */
    public boolean isCurrencyRecordInDbEmpty() {
        boolean empty = true;
        String[] columns = new String[]{"currency_tousd"};
        String[] selectionArgs = new String[]{"USD"};
        Cursor cursor = this.mContentResolver.query(HistoryContentUri.CONTENT_RECORD_URI, columns, "shorterform = ?", selectionArgs, null);
        if (cursor != null) {
            try {
                cursor.moveToFirst();
                String rate = cursor.getString(cursor.getColumnIndex("currency_tousd"));
                if (rate != null) {
                    empty = false;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            } finally {
                cursor.close();
            }
        }
        return empty;
    }

    /**
     * Query currency update time
     */
    public synchronized String queryUpdateTime() {
        // The CNY row's time is read as the time of the whole rate set, since both save methods
        // write one time to every row they touch. The value is also kept in updateTime; no row or
        // a failure gives null and leaves the old updateTime.
        String[] columns = new String[]{"currency_time"};
        String[] selectionArgs = new String[]{"CNY"};
        Cursor cursor = this.mContentResolver.query(HistoryContentUri.CONTENT_RECORD_URI, columns, "shorterform=?", selectionArgs, null);
        if (cursor != null) {
            try {
                cursor.moveToFirst();
                updateTime = cursor.getString(cursor.getColumnIndex("currency_time"));
                return updateTime;
            } catch (Exception e) {
                e.printStackTrace();
                Log.d(TAG, "queryUpdateTime exception : " + e);
            } finally {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * True when the first selected row has a non-empty shorterform; only that first row is
     * checked, and errors or a null cursor give false.
     */
    public synchronized boolean isHasDefaultCurrency() {
        boolean hasDefault = false;
        Cursor cursor = this.mSQLiteDatabase.rawQuery(
                "SELECT * FROM currency_record WHERE " + "currency_is_select = '1'", null);
        if (cursor != null) {
            try {
                if(cursor.moveToFirst()){
                    String shortName = cursor.getString(cursor.getColumnIndex("shorterform"));
                    if (!TextUtils.isEmpty(shortName)) {
                        hasDefault =  true;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                NLog.d(TAG, "isHasDefaultCurrency exception : " + e);
            } finally {
                cursor.close();
            }
        }
        return hasDefault;
    }

    /**
     * isStanderPoint picks the decimal separator: true turns ',' into '.', false turns '.' into ','.
     * For example, "1,5+2" becomes "1.5+2". Rows come newest first. If the formula or result
     * column is missing, the History has no data set.
     */
    History getHistory(boolean isStanderPoint) {
        History history = new History(this.mContentResolver);
        Cursor cursor = this.mContentResolver.query(
                HistoryContentUri.CONTENT_URI, null, null, null, "timestap DESC");
        if (cursor != null) {
            try {
                int formulaIndex = cursor.getColumnIndex("formula");
                int resultIndex = cursor.getColumnIndex("result");
                int timeIndex = cursor.getColumnIndex("timestap");
                Vector<HistoryItem> items = new Vector<HistoryItem>();
                // Without both columns no row is read and setData is never called. A NULL formula
                // or result cell throws inside the loop, and the catch drops every item read so
                // far.
                if (formulaIndex != -1 && resultIndex != -1) {
                    while (cursor.moveToNext()) {
                        HistoryItem item = new HistoryItem();
                        if (isStanderPoint) {
                            item.formula = cursor.getString(
                                    formulaIndex).replaceAll(",", ".");
                            item.result = cursor.getString(
                                    resultIndex).replaceAll(",", ".");
                        } else {
                            // The pattern is a regex, so the dot is escaped; unescaped it would
                            // match every character.
                            item.formula = cursor.getString(
                                    formulaIndex).replaceAll("\\.", ",");
                            item.result = cursor.getString(
                                    resultIndex).replaceAll("\\.", ",");
                        }
                        item.timeStap = cursor
                                .getLong(timeIndex);
                        items.add(item);
                    }
                    history.setData(items);
                }
            } catch (Exception e) {
                e.printStackTrace();
                NLog.d(TAG, "getHistory exception : " + e);
            } finally {
                cursor.close();
            }
        }
        NLog.i(TAG, "getHistory end " + history.getEntries().size());
        return history;
    }

    /**
     * Save currency from network
     */
    public synchronized void saveCurrencyFromNet(JSONArray quotes, String time) {
        JSONObject quote;
        try {
            // One ContentValues is reused; each pass overwrites both keys before its update.
            ContentValues values = new ContentValues();
            // Each quote updates the rows whose shorterform equals quotecurrency; an unknown code
            // matches nothing and no row is inserted. optString gives "" for a missing key, so
            // such a quote writes an empty rate. A non-object element makes quote null, the NPE
            // ends the loop, and quotes saved before it stay saved.
            for (int i = 0; i < quotes.length(); i++) {
                quote = quotes.optJSONObject(i);
                String quotecurrency = quote.optString("quotecurrency");//currency shortName
                String mid = quote.optString("mid");//currency rate
                //Save currency
                values.put("currency_time", time);
                // mid is stored as text in currency_tousd, the same column
                // isCurrencyRecordInDbEmpty checks for USD.
                values.put("currency_tousd", mid);
                String[] selectionArgs = new String[]{quotecurrency};
                this.mContentResolver.update(HistoryContentUri.CONTENT_RECORD_URI, values, "shorterform = ? ", selectionArgs);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * save currency from layer
     */
    public synchronized void saveCurrencyFromLayer(String quotes, String time, String source) {
        // A null quotes throws here.
        if (quotes.isEmpty()) {
            return;
        }
        ContentValues values = new ContentValues();
        // Braces and quotes are stripped and the rest is split on commas. With source "USD",
        // {"USDEUR":1.5,"USDGBP":2} gives entries "USDEUR:1.5" and "USDGBP:2", and the EUR row
        // gets rate "1.5" and the time.
        List<String> entries = Arrays.asList(quotes.replace("{", "").replace("}", "").replace("\"", "").split(","));
        for (int i = 0; ; i++) {
            if (i >= entries.size())
                return;
            String entry = entries.get(i);
            // Each entry must start with source and hold a colon; otherwise substring throws out
            // of this method, with earlier entries already saved, since nothing here catches.
            String quotecurrency = entry.substring(source.length(), entry.indexOf(":"));
            String mid = entry.substring(entry.indexOf(":") + 1);
            //Save currency into database
            values.put("currency_time", time);
            values.put("currency_tousd", mid);
            String[] selectionArgs = new String[]{quotecurrency};
            this.mContentResolver.update(HistoryContentUri.CONTENT_RECORD_URI, values, "shorterform = ? ", selectionArgs);
        }
    }

    /**
     * Deletes through the history URI with an empty selection and returns the row count the
     * provider reports.
     */
    public int clearHistory() {
        return this.mContentResolver.delete(HistoryContentUri.CONTENT_URI, "", null);
    }

    /**
     * Looks up a row with the same formula and result. If one exists, only its timestap changes,
     * which moves it to the top of getHistory's newest-first list; otherwise a new row is
     * inserted. A null cursor also leads to an insert. Only the first match is updated, and
     * failures are printed and dropped.
     */
    void insertOrUpdateHistory(String formula, String result) {
        try {
            HistoryItem item = new HistoryItem(formula, result, System.currentTimeMillis());
            ContentValues values = new ContentValues();
            values.put("formula", item.formula);
            values.put("result", item.result);
            values.put("timestap", item.timeStap);
            // The _id lookup compares formula and result as stored text, so "1+1" and "1 + 1" are
            // separate entries.
            Cursor cursor = this.mContentResolver.query(HistoryContentUri.CONTENT_URI,
                    new String[]{"_id"}, "formula=? and result=?",
                    new String[]{item.formula, item.result}, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    String id = cursor.getString(cursor
                            .getColumnIndexOrThrow("_id"));
                    this.mContentResolver.update(HistoryContentUri.CONTENT_URI,
                            values, "_id=?", new String[]{id});
                } else {
                    this.mContentResolver.insert(HistoryContentUri.CONTENT_URI,
                            values);
                }
                cursor.close();
            } else {
                this.mContentResolver.insert(HistoryContentUri.CONTENT_URI,
                        values);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Public entry for saving a calculation; it adds nothing to insertOrUpdateHistory, which stays
     * package-private.
     */
    public void saveHistory(String formula, String result) {
        insertOrUpdateHistory(formula, result);
    }

    /**
     * Returns currency_short from the first row whose country_name matches, or null when none
     * matches, the cursor is null or reading fails.
     */
    public synchronized String queryCurrencyForCountry(String countryName) {
        String[] selectionArgs = new String[]{countryName};
        Cursor cursor = this.mSQLiteDatabase.rawQuery(
                "SELECT currency_short FROM country_currency WHERE country_name=?",
                selectionArgs);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    return cursor.getString(cursor.getColumnIndex("currency_short"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                cursor.close();
            }
        }
        return null;
    }
}
