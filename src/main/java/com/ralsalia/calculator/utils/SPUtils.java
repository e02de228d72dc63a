/*
 * Keeps one wrapper per SharedPreferences file name in a static map and forwards typed reads and
 * writes to that file. getInstance() with no name, or with a null or blank name, uses
 * "calculator_convert_recorder". Each write takes an isCommit flag: true writes synchronously with
 * commit, false queues the write with apply, and the overloads without the flag use apply. Reads
 * return -1, -1L, -1f, false, "" or an empty set when the key is absent, unless a default is
 * given.
 */
package com.ralsalia.calculator.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.support.v4.util.SimpleArrayMap;

import com.ralsalia.calculator.CalculatorApplication;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

@SuppressLint("ApplySharedPref")
public final class SPUtils {

  /**
   * Keyed by file name, so repeated getInstance calls for the same name return the same wrapper
   * and SharedPreferences.
   */
  private static SimpleArrayMap<String, SPUtils> SP_UTILS_MAP = new SimpleArrayMap();

  private SharedPreferences sp;

  public static SPUtils getInstance() {
    return getInstance("");
  }

  public static SPUtils getInstance(String spName) {
    // isSpace is true for null, for "" and for all-whitespace names, so all three map to the
    // default file.
    if (isSpace(spName)) {
      spName = "calculator_convert_recorder";
    }
    SPUtils spUtils = SP_UTILS_MAP.get(spName);
    if (spUtils == null) {
      spUtils = new SPUtils(spName);
      SP_UTILS_MAP.put(spName, spUtils);
    }
    return spUtils;
  }

  private SPUtils(String spName) {
    // Reads the application instance, so CalculatorApplication must be created before the first
    // getInstance call.
    sp = CalculatorApplication.getInstance().getApplicationContext().getSharedPreferences(spName, Context.MODE_PRIVATE);
  }

  public void put(@NonNull final String key, @NonNull final String value) {
    put(key, value, false);
  }

  public void put(@NonNull final String key, @NonNull final String value, final boolean isCommit) {
    if (isCommit) {
      // commit blocks until the write is on disk and returns success, which is not used here;
      // apply returns at once and writes in the background.
      sp.edit().putString(key, value).commit();
    } else {
      sp.edit().putString(key, value).apply();
    }
  }

  public String getString(@NonNull final String key) {
    return getString(key, "");
  }

  public String getString(@NonNull final String key, @NonNull final String defaultValue) {
    return sp.getString(key, defaultValue);
  }

  public void put(@NonNull final String key, final int value) {
    put(key, value, false);
  }

  public void put(@NonNull final String key, final int value, final boolean isCommit) {
    if (isCommit) {
      sp.edit().putInt(key, value).commit();
    } else {
      sp.edit().putInt(key, value).apply();
    }
  }

  public int getInt(@NonNull final String key) {
    // A stored -1 cannot be told apart from a missing key through this default; contains()
    // distinguishes them.
    return getInt(key, -1);
  }

  public int getInt(@NonNull final String key, final int defaultValue) {
    return sp.getInt(key, defaultValue);
  }

  public void put(@NonNull final String key, final long value) {
    put(key, value, false);
  }

  public void put(@NonNull final String key, final long value, final boolean isCommit) {
    if (isCommit) {
      sp.edit().putLong(key, value).commit();
    } else {
      sp.edit().putLong(key, value).apply();
    }
  }

  public long getLong(@NonNull final String key) {
    return getLong(key, -1L);
  }

  public long getLong(@NonNull final String key, final long defaultValue) {
    return sp.getLong(key, defaultValue);
  }

  public void put(@NonNull final String key, final float value) {
    put(key, value, false);
  }

  public void put(@NonNull final String key, final float value, final boolean isCommit) {
    if (isCommit) {
      sp.edit().putFloat(key, value).commit();
    } else {
      sp.edit().putFloat(key, value).apply();
    }
  }

  public float getFloat(@NonNull final String key) {
    return getFloat(key, -1f);
  }

  public float getFloat(@NonNull final String key, final float defaultValue) {
    return sp.getFloat(key, defaultValue);
  }

  public void put(@NonNull final String key, final boolean value) {
    put(key, value, false);
  }

  public void put(@NonNull final String key, final boolean value, final boolean isCommit) {
    if (isCommit) {
      sp.edit().putBoolean(key, value).commit();
    } else {
      sp.edit().putBoolean(key, value).apply();
    }
  }

  public boolean getBoolean(@NonNull final String key) {
    return getBoolean(key, false);
  }

  public boolean getBoolean(@NonNull final String key, final boolean defaultValue) {
    return sp.getBoolean(key, defaultValue);
  }

  public void put(@NonNull final String key, @NonNull final Set<String> value) {
    put(key, value, false);
  }

  public void put(@NonNull final String key, @NonNull final Set<String> value, final boolean isCommit) {
    if (isCommit) {
      sp.edit().putStringSet(key, value).commit();
    } else {
      sp.edit().putStringSet(key, value).apply();
    }
  }

  public Set<String> getStringSet(@NonNull final String key) {
    // The default is the immutable Collections.emptySet().
    return getStringSet(key, Collections.<String>emptySet());
  }

  public Set<String> getStringSet(@NonNull final String key, @NonNull final Set<String> defaultValue) {
    // Under the SharedPreferences contract the returned set must not be modified by the caller.
    return sp.getStringSet(key, defaultValue);
  }

  public Map<String, ?> getAll() {
    return sp.getAll();
  }

  public boolean contains(@NonNull final String key) {
    return sp.contains(key);
  }

  public void remove(@NonNull final String key) {
    remove(key, false);
  }

  public void remove(@NonNull final String key, final boolean isCommit) {
    if (isCommit) {
      sp.edit().remove(key).commit();
    } else {
      sp.edit().remove(key).apply();
    }
  }

  public void clear() {
    clear(false);
  }

  /**
   * Removes every key in this wrapper's file only; other file names keep their values.
   */
  public void clear(final boolean isCommit) {
    if (isCommit) {
      sp.edit().clear().commit();
    } else {
      sp.edit().clear().apply();
    }
  }

  private static boolean isSpace(final String s) {
    if (s == null) return true;
    // Stops at the first non-whitespace character, so a name like " a " is not treated as blank.
    for (int i = 0, len = s.length(); i < len; ++i) {
      if (!Character.isWhitespace(s.charAt(i))) {
        return false;
      }
    }
    return true;
  }
}
