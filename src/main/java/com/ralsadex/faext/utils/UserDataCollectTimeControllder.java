/*
 * Keeps two timestamps in the default shared preferences, a delete time and a "comple" time, and
 * answers window questions by measuring elapsed time since the stored delete time. saveDeleteTime
 * records the current time and resets the comple time to 0. The checks compare the elapsed time
 * against 4-hour and 47-hour thresholds, and autoCompleTime stores the delete time plus 47 hours.
 * Both string getters format stored milliseconds as "dd.MM.yyyy HH:mm" and return null when the
 * stored value is 0.
 */
package com.ralsadex.faext.utils;

import android.content.Context;
import android.preference.PreferenceManager;

import java.text.SimpleDateFormat;
import java.util.Date;

public class UserDataCollectTimeControllder {
  private static long HOUR = 3600 * 1000;
  private static final String PRIVACY_PROLICY_USER_DATA_DELETE_TIME = "privacy_prolicy_user_data_delete_time";
  private static final String PRIVACY_PROLICY_USER_DATA_COMPLE_TIME = "privacy_prolicy_user_data_comple_time";

  public static void saveDeleteTime(Context context) {
    PreferenceManager.getDefaultSharedPreferences(context).edit().
        putLong(PRIVACY_PROLICY_USER_DATA_DELETE_TIME, System.currentTimeMillis()).commit();
    saveCompleTime(context, 0);
  }

  /**
   * True only when more than 4 hours have passed since the stored delete time; with nothing
   * stored, the default 0 makes the elapsed value huge, so it is true.
   */
  public static boolean isDeleteEnable(Context context) {
    long minInterval = 4 * HOUR;
    long deleteTime = getDeleteTime(context);
    long current = System.currentTimeMillis();
    return current - deleteTime > minInterval;
  }

  /**
   * The window is open at both ends. An elapsed time of 46h59m gives true and exactly 47h gives
   * false. With no delete time stored (0), the interval far exceeds 47h, so the result is false.
   */
  public static boolean isCompleEnable(Context context) {
    long deleteTime = getDeleteTime(context);
    long current = System.currentTimeMillis();

    long interval = current - deleteTime;
    return interval > 0 && interval < 47 * HOUR;
  }

  /**
   * Complements isCompleEnable for positive intervals, at 47 hours or more; it is also true when
   * nothing was stored, since the default is 0.
   */
  public static boolean isMustComple(Context context) {
    long deleteTime = getDeleteTime(context);
    long current = System.currentTimeMillis();
    return current - deleteTime >= 47 * HOUR;
  }

  public static long getDeleteTime(Context context) {
    return PreferenceManager.getDefaultSharedPreferences(context)
        .getLong(PRIVACY_PROLICY_USER_DATA_DELETE_TIME, 0);
  }

  public static String getDeleteData(Context context) {
    long deleteTime = getDeleteTime(context);
    if(deleteTime != 0) {
      return new SimpleDateFormat("dd.MM.yyyy HH:mm").format(new Date(deleteTime));
    } else {
      return null;
    }
  }

  public static String getCompleData(Context context) {
    long compleTime = PreferenceManager.getDefaultSharedPreferences(context).getLong(PRIVACY_PROLICY_USER_DATA_COMPLE_TIME, 0);
    if(compleTime != 0) {
      return new SimpleDateFormat("dd.MM.yyyy HH:mm").format(new Date(compleTime));
    } else {
      return null;
    }
  }

  public static void saveCompleTime(Context context, long time) {
    PreferenceManager.getDefaultSharedPreferences(context).edit().
        putLong(PRIVACY_PROLICY_USER_DATA_COMPLE_TIME, time).commit();
  }

  /**
   * Stores the moment isMustComple turns true; if no delete time exists, this yields 47 hours
   * after the epoch.
   */
  public static void autoCompleTime(Context context) {
    long deleteTime = getDeleteTime(context);
    deleteTime += 47 * HOUR;
    PreferenceManager.getDefaultSharedPreferences(context).edit()
        .putLong(PRIVACY_PROLICY_USER_DATA_COMPLE_TIME, deleteTime).commit();
  }
}
