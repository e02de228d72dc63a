package com.ralsalia.calculator.data;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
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

/**
 * Reads currency_record and country_currency directly through SQLite, and history and currency
 * rows through the ContentResolver URIs.
 */
public class DBOperation {

    private static final String TAG = "DBOperation";

    private static DBOperation mDBOperation;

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
    private DBOperation(Context paramContext) {
        this.mContext = paramContext;
        this.mDatabaseHelper = new DatabaseHelper(paramContext);
        // This runs on the thread of the first getInstance call and may create or upgrade the
        // database.
        this.mSQLiteDatabase = this.mDatabaseHelper.getWritableDatabase();
        this.mContentResolver = paramContext.getContentResolver();
    }

    /**
     * Single instance
     */
    public static DBOperation getInstance(Context context) {
        // The instance keeps the Context from the first call; contexts passed later are ignored.
        if (mDBOperation == null) {
            mDBOperation = new DBOperation(context);
        }
        return mDBOperation;
    }

    /**
     * currency_name holds a string resource name, resolved through MResource. If a row fails, the
     * rows read before it are still returned.
     */
    public synchronized List<CurrencyItemBean> queryCurrencyItemIsSelected() {
        // The position column is TEXT: it is ordered as a number, so 10 follows 9, not 1.
        String localStringBuilder = "SELECT * FROM currency_record WHERE " + "currency_is_select = '1'" + " ORDER BY " + "CAST(currency_select_position AS INTEGER)";
        Cursor localCursor = this.mSQLiteDatabase.rawQuery(localStringBuilder, null);
        List<CurrencyItemBean> localArrayList = new ArrayList<>();
        if (localCursor != null) {
            try {
                while (localCursor.moveToNext()) {
                    CurrencyItemBean bean = new CurrencyItemBean();
                    String currencyName = localCursor.getString(localCursor.getColumnIndex("currency_name"));
                    bean.setCurrencyName(MResource.getStringByResIdName(mContext, currencyName));
                    bean.setCurrencyFlag(localCursor.getString(localCursor.getColumnIndex("currency_flag")));
                    bean.setCurrencyTousd(localCursor.getString(localCursor.getColumnIndex("currency_tousd")));
                    bean.setCurrencySignal(localCursor.getString(localCursor.getColumnIndex("currency_signal")));
                    bean.setShortedform(localCursor.getString(localCursor.getColumnIndex("shorterform")));
                    bean.setCurrencyTime(localCursor.getString(localCursor.getColumnIndex("currency_time")));
                    bean.setCurrencyArea(localCursor.getString(localCursor.getColumnIndex("currency_area")));
                    bean.setCurrencyAlphabet(localCursor.getString(localCursor.getColumnIndex("currency_alphabat")));
                    bean.setCurrencyIsSelected(localCursor.getInt(localCursor.getColumnIndex("currency_is_select")));
                    bean.setCurrencySelectedPosition(localCursor.getInt(localCursor.getColumnIndex("currency_select_position")));
                    localArrayList.add(bean);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                localCursor.close();
            }
        }
        return localArrayList;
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
        StringBuilder localStringBuilder2 = new StringBuilder();
        String[] selectionArgs = new String[str.length()];
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            if (i != 0)
                localStringBuilder2.append("OR ");
            localStringBuilder2.append("shorterform LIKE ? ");
            selectionArgs[i] = c + "%";
        }

        // This closing parenthesis pairs with the "(" added when the full statement is built. A
        // NULL or '0' in currency_is_select both count as unselected.
        localStringBuilder2.append(") AND (currency_is_select IS NULL OR currency_is_select = '0') ");
        String pSelection = localStringBuilder2.toString();

        String localStringBuilder = "SELECT * FROM currency_record WHERE " + "(" + pSelection + "ORDER BY " + "shorterform";
        Cursor localCursor = this.mSQLiteDatabase.rawQuery(localStringBuilder, selectionArgs);
        List<CurrencyItemBean> localArrayList = new ArrayList<>();
        if (localCursor != null) {
            try {
                while (localCursor.moveToNext()) {
                    CurrencyItemBean bean = new CurrencyItemBean();
                    String currencyName = localCursor.getString(localCursor.getColumnIndex("currency_name"));
                    bean.setCurrencyName(MResource.getStringByResIdName(mContext, currencyName));
                    bean.setCurrencyFlag(localCursor.getString(localCursor.getColumnIndex("currency_flag")));
                    bean.setCurrencyTousd(localCursor.getString(localCursor.getColumnIndex("currency_tousd")));
                    bean.setCurrencySignal(localCursor.getString(localCursor.getColumnIndex("currency_signal")));
                    bean.setShortedform(localCursor.getString(localCursor.getColumnIndex("shorterform")));
                    bean.setCurrencyTime(localCursor.getString(localCursor.getColumnIndex("currency_time")));
                    bean.setCurrencyArea(localCursor.getString(localCursor.getColumnIndex("currency_area")));
                    bean.setCurrencyAlphabet(localCursor.getString(localCursor.getColumnIndex("currency_alphabat")));
                    bean.setCurrencyIsSelected(localCursor.getInt(localCursor.getColumnIndex("currency_is_select")));
                    bean.setCurrencySelectedPosition(localCursor.getInt(localCursor.getColumnIndex("currency_select_position")));
                    localArrayList.add(bean);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                localCursor.close();
            }
        }
        return localArrayList;
    }

    /**
     * A NULL or '0' in currency_is_select both count as unselected, as in queryCurrencyItemByShort.
     */
    public synchronized List<CurrencyItemBean> queryCurrencyItemNotSelected() {
        String localStringBuilder = "SELECT * FROM currency_record "
                + " WHERE " + "(currency_is_select IS NULL OR currency_is_select = '0')" + " ORDER BY "
                + "currency_select_position";
        Cursor localCursor = this.mSQLiteDatabase.rawQuery(localStringBuilder,
                null);
        List<CurrencyItemBean> localArrayList = new ArrayList<>();
        if (localCursor != null) {
            try {
                while (localCursor.moveToNext()) {
                    CurrencyItemBean bean = new CurrencyItemBean();
                    String currencyName = localCursor.getString(localCursor.getColumnIndex("currency_name"));
                    bean.setCurrencyName(MResource.getStringByResIdName(mContext, currencyName));
                    bean.setCurrencyFlag(localCursor.getString(localCursor.getColumnIndex("currency_flag")));
                    bean.setCurrencyTousd(localCursor.getString(localCursor.getColumnIndex("currency_tousd")));
                    bean.setCurrencySignal(localCursor.getString(localCursor.getColumnIndex("currency_signal")));
                    bean.setShortedform(localCursor.getString(localCursor.getColumnIndex("shorterform")));
                    bean.setCurrencyTime(localCursor.getString(localCursor.getColumnIndex("currency_time")));
                    bean.setCurrencyArea(localCursor.getString(localCursor.getColumnIndex("currency_area")));
                    bean.setCurrencyAlphabet(localCursor.getString(localCursor.getColumnIndex("currency_alphabat")));
                    bean.setCurrencyIsSelected(localCursor.getInt(localCursor.getColumnIndex("currency_is_select")));
                    bean.setCurrencySelectedPosition(localCursor.getInt(localCursor.getColumnIndex("currency_select_position")));
                    localArrayList.add(bean);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                localCursor.close();
            }
        }
        return localArrayList;
    }

    /**
     * Query update time by currency shortName
     */
    public synchronized String queryCurrencyTimeByShortName(String paramString) {
        String[] columns = new String[]{"currency_time"};
        String[] selectionArgs = new String[]{paramString};
        // With no matching row, the read after moveToFirst throws, is caught, and null is
        // returned.
        Cursor cursor = this.mContentResolver.query(HistoryContentUri.CONTENT_RECORD_URI, columns, "shorterform=?", selectionArgs, null);
        if (cursor != null) {
            try {
                cursor.moveToFirst();
                String update_time = cursor.getString(cursor.getColumnIndex("currency_time"));
                return update_time;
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
    public synchronized void updateCurrencyIsSelected(int paramInt1,
                                                      int paramInt2, String paramString) {
        try {
            ContentValues localContentValues = new ContentValues();
            localContentValues.put("currency_is_select", Integer.valueOf(paramInt1));
            localContentValues.put("currency_select_position", Integer.valueOf(paramInt2));
            ContentResolver localContentResolver = this.mContentResolver;
            Uri localUri = HistoryContentUri.CONTENT_RECORD_URI;
            String[] arrayOfString = {paramString};
            localContentResolver.update(localUri, localContentValues,
                    "shorterform = ?", arrayOfString);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * "Empty" means the USD row has a null rate. A null cursor gives true. A missing USD row
     * throws on read and gives false.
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
        // The CNY row's time stands for the update time of all rates, and it is also cached in
        // updateTime.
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
     * Only the first selected row is checked, and it must have a non-empty shorterform.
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
     * paramBoolean picks the decimal separator: true turns ',' into '.', false turns '.' into ','.
     * For example, "1,5+2" becomes "1.5+2". Rows come newest first. If the formula or result
     * column is missing, the History has no data set.
     */
    History getHistory(boolean paramBoolean) {
        History localHistory = new History(this.mContentResolver);
        Cursor localCursor = this.mContentResolver.query(
                HistoryContentUri.CONTENT_URI, null, null, null, "timestap DESC");
        if (localCursor != null) {
            try {
                int formulaCount = localCursor.getColumnIndex("formula");
                int resultCount = localCursor.getColumnIndex("result");
                int timeCount = localCursor.getColumnIndex("timestap");
                Vector<HistoryItem> localVector = new Vector<HistoryItem>();
                if (formulaCount != -1 && resultCount != -1) {
                    while (localCursor.moveToNext()) {
                        HistoryItem localHistoryEntry = new HistoryItem();
                        if (paramBoolean) {
                            localHistoryEntry.formula = localCursor.getString(
                                    formulaCount).replaceAll(",", ".");
                            localHistoryEntry.result = localCursor.getString(
                                    resultCount).replaceAll(",", ".");
                        } else {
                            localHistoryEntry.formula = localCursor.getString(
                                    formulaCount).replaceAll("\\.", ",");
                            localHistoryEntry.result = localCursor.getString(
                                    resultCount).replaceAll("\\.", ",");
                        }
                        localHistoryEntry.timeStap = localCursor
                                .getLong(timeCount);
                        localVector.add(localHistoryEntry);
                    }
                    localHistory.setData(localVector);
                }
            } catch (Exception e) {
                e.printStackTrace();
                NLog.d(TAG, "getHistory exception : " + e);
            } finally {
                localCursor.close();
            }
        }
        NLog.i(TAG, "getHistory end " + localHistory.getEntries().size());
        return localHistory;
    }

    /**
     * Save currency from network
     */
    public synchronized void saveCurrencyFromNet(JSONArray paramJSONArray, String paramString) {
        JSONObject localJSONObject;
        try {
            // values is reused across iterations, which is fine because both keys are overwritten
            // each time.
            ContentValues values = new ContentValues();
            for (int i = 0; i < paramJSONArray.length(); i++) {
                localJSONObject = paramJSONArray.optJSONObject(i);
                String quotecurrency = localJSONObject.optString("quotecurrency");//currency shortName
                String mid = localJSONObject.optString("mid");//currency rate
                //Save currency
                values.put("currency_time", paramString);
                values.put("currency_tousd", mid);
                ContentResolver contentResolver = this.mContentResolver;
                Uri uri = HistoryContentUri.CONTENT_RECORD_URI;
                String[] selectionArgs = new String[]{quotecurrency};
                contentResolver.update(uri, values, "shorterform = ? ", selectionArgs);
            }
        } catch (Exception localException) {
            localException.printStackTrace();
        }
    }

    /**
     * save currency from layer
     */
    public synchronized void saveCurrencyFromLayer(String paramNetData, String paramString1, String paramString2) {
        // A null paramNetData throws here.
        if (paramNetData.isEmpty()) {
            return;
        }
        ContentValues localContentValues = new ContentValues();
        List localList = Arrays.asList(paramNetData.replace("{", "").replace("}", "").replace("\"", "").split(","));
        for (int i = 0; ; i++) {
            if (i >= localList.size())
                return;
            String str1 = (String) localList.get(i);
            // An entry without ':' or shorter than the prefix throws out of this method, and the
            // entries before it stay updated.
            String quotecurrency = str1.substring(paramString2.length(), str1.indexOf(":"));
            String mid = str1.substring(str1.indexOf(":") + 1);
            //Save currency into database
            localContentValues.put("currency_time", paramString1);
            localContentValues.put("currency_tousd", mid);
            ContentResolver contentResolver = this.mContentResolver;
            Uri uri = HistoryContentUri.CONTENT_RECORD_URI;
            String[] selectionArgs = new String[]{quotecurrency};
            contentResolver.update(uri, localContentValues, "shorterform = ? ", selectionArgs);
        }
    }

    public int clearHistory() {
        return this.mContentResolver.delete(HistoryContentUri.CONTENT_URI, "", null);
    }

    /**
     * An existing row with the same formula and result gets only its timestamp refreshed. This
     * moves it to the top of getHistory's order without adding a duplicate. Only the first match
     * is updated.
     */
    void insertOrUpdateHistory(String paramString1, String paramString2) {
        try {
            HistoryItem localHistoryEntry = new HistoryItem(paramString1, paramString2, System.currentTimeMillis());
            ContentValues localContentValues = new ContentValues();
            localContentValues.put("formula", localHistoryEntry.formula);
            localContentValues.put("result", localHistoryEntry.result);
            localContentValues.put("timestap", Long.valueOf(localHistoryEntry.timeStap));
            Cursor localCursor = this.mContentResolver.query(HistoryContentUri.CONTENT_URI,
                    new String[]{"_id"}, "formula=? and result=?",
                    new String[]{localHistoryEntry.formula, localHistoryEntry.result}, null);
            if (localCursor != null) {
                if (localCursor.moveToFirst()) {
                    String id = localCursor.getString(localCursor
                            .getColumnIndexOrThrow("_id"));
                    this.mContentResolver.update(HistoryContentUri.CONTENT_URI,
                            localContentValues, "_id=?", new String[]{id});
                } else {
                    this.mContentResolver.insert(HistoryContentUri.CONTENT_URI,
                            localContentValues);
                }
                localCursor.close();
            } else {
                this.mContentResolver.insert(HistoryContentUri.CONTENT_URI,
                        localContentValues);
            }
        } catch (Exception localException) {
            localException.printStackTrace();
        }
    }

    public void saveHistory(String paramString1, String paramString2) {
        insertOrUpdateHistory(paramString1, paramString2);
    }

    /**
     * Exact match on country_name. Returns null when no row exists or the read fails.
     */
    public synchronized String queryCurrencyForCountry(String paramString) {
        String[] arrayOfString = new String[]{paramString};
        Cursor localCursor = this.mSQLiteDatabase.rawQuery(
                "SELECT currency_short FROM country_currency WHERE country_name=?",
                arrayOfString);
        if (localCursor != null) {
            try {
                if (localCursor.moveToFirst()) {
                    String str = localCursor.getString(localCursor.getColumnIndex("currency_short"));
                    return str;
                }
            } catch (Exception localException) {
                localException.printStackTrace();
            } finally {
                localCursor.close();
            }
        }
        return null;
    }
}
