/*
 * Reads the app's version name and code from the package manager and works out the device's
 * country and layout direction. Both version getters share one lookup that turns an unknown
 * package into null, so each of them returns a fallback instead of throwing.
 */
package com.ralsalia.calculator.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;

import java.util.Locale;

/**
 * App version and device locale facts.
 */
public class DeviceUtil {

    public static String getAppVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        // Empty string, never null, when the package info or its version name is missing.
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        // 0 when the package info cannot be read.
        return info == null ? 0 : info.versionCode;
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * Upper-case ISO 3166 country code of the device: the SIM's country, else the locale's, as
     * country_currency.country_name holds it (for example "US").
     */
    public static String getCountryCode(Context context) {
        String country = null;
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (manager != null) {
            country = manager.getSimCountryIso();
        }
        // A missing telephony service or an empty SIM country both fall back to the locale's
        // country.
        if (TextUtils.isEmpty(country)) {
            country = context.getResources().getConfiguration().locale.getCountry();
        }
        // Upper-casing with Locale.US keeps the result from depending on the device locale's
        // casing rules; a null country becomes "".
        return country == null ? "" : country.toUpperCase(Locale.US);
    }

    public static boolean isRtl(Context context) {
        // Reads the direction from the resource configuration, while SystemUtils.isRtl derives it
        // from the default locale.
        return context.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }
}
