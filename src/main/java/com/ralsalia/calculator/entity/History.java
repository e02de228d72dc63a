package com.ralsalia.calculator.entity;

import android.content.ContentResolver;

import java.util.Vector;

/**
 * This class holds a list of HistoryItem.
 */

public class History {

    public static final String TAG = History.class.getName();
    private ContentResolver cr;

    /**
     * Historical entries
     */
    private Vector<HistoryItem> mEntries;

    public History(ContentResolver contentResolver) {
        mEntries = new Vector<HistoryItem>();
        cr = contentResolver;
        clear();
    }

    /**
     * Remove all entries.
     */
    public void clear() {
        mEntries.clear();
    }

    /**
     * Replaces all current entries with those in data.
     */
    public void setData(Vector<HistoryItem> data) {
        clear();
        mEntries.addAll(data);
    }

    public void remove(HistoryItem item) {
        // Uses HistoryItem.equals, and removes only the first match.
        mEntries.remove(item);
    }

    /**
     * Obtain the list of existing entries.
     */
    public Vector<HistoryItem> getEntries() {
        // Returns the live Vector, not a copy, so changes made through it alter this history.
        return mEntries;
    }

}
