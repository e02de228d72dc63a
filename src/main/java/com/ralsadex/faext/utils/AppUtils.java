package com.ralsadex.faext.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;

import com.ralsadex.faext.R;

public class AppUtils {

    public static String getAppName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * The privacy policy for appName, offered by userName, for the given activity (what the app is used for),
     * with the GDPR part appended when isShowGdpr. Its links open when the TextView has LinkMovementMethod.
     */
    public static Spanned getGdprSpanned(Context context, String activity, String appName, String userName,
                                         boolean isShowGdpr) {
        String html = context.getString(R.string.pps_policy_text, TextUtils.htmlEncode(appName),
                TextUtils.htmlEncode(userName), TextUtils.htmlEncode(activity));
        if (isShowGdpr) {
            html += context.getString(R.string.pps_policy_gdpr);
        }
        return Html.fromHtml(html);
    }
}
