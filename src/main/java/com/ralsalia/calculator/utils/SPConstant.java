/*
 * Keys for values stored through SPUtils, plus a shortcut key built from the app's version code.
 */
package com.ralsalia.calculator.utils;

import android.content.Context;

public class SPConstant {

  public static final String IS_FIRST_RUN = "is_first_run";

  public static final String IS_SHOW_NOTIFICATION = "is_show_notification";

  public static final String IS_CLICK_NOTIFICATION = "is_first_notification";

  public static final String WHEN_UPDATE = "when_update";

  public static final String IS_DEFAULT_CURRENCY = "is_default_currency";

  public static final String IS_EXIST_SHORT_CUT = "is_exist_short_cut";


  public static String getShortCutName(Context context) {
    // With version code 5 the key is "is_exist_short_cut_5", so a new version reads a different
    // key that is absent at first.
    return "is_exist_short_cut_" + DeviceUtil.getVersionCode(context);

  }
}
