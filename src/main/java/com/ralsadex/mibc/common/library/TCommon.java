/*
 * Static facade that caches two identifiers read through the EIAccountManager singleton and holds
 * an optional event listener that the fetch task reads directly. The cached strings are only
 * reused once non-empty, so an empty or null result leads to a fresh lookup on the next call.
 * encodeData returns the Md5Utils hex digest of its input.
 */
package com.ralsadex.mibc.common.library;

import android.text.TextUtils;

import com.ralsadex.mibc.common.library.ei.EIAccountManager;
import com.ralsadex.mibc.common.library.utils.Md5Utils;

import java.util.HashMap;

public class TCommon {

    private static final String TAG = "TCommon";

    private static String ei = "";

    private static String uuid = "";

    public static StatisticsListener mStatisticsListener;

    public static String getVersionName() {
        return "1.0.8.08";
    }


    public interface StatisticsListener {
        void onEvent(String key, HashMap<String, String> map);
    }

    public static String encodeData(String str) {
        return Md5Utils.md5Hex(str);
    }

    /**
     * @deprecated 由于获取可能需要网络访问，建议使用 {@link #getEI(EIAccountManager.EiListener listener)} 替换
     */
    @Deprecated
    public static String getEI() {
        // The manager's getEi() returns "" and starts a background fetch when nothing is stored,
        // so this cache stays empty until a later call finds a stored value.
        if(TextUtils.isEmpty(ei)) {
            ei = EIAccountManager.getInstance().getEi();
        }

        return ei;
    }

    /**
     * The callback may run on the caller's thread (cached or stored value) or later on the
     * executor thread, and may receive null or "" on failure. Whatever arrives is cached, and an
     * empty value causes another lookup next time.
     */
    public static void getEI(final EIAccountManager.EiListener listener) {
        if(TextUtils.isEmpty(ei)) {
            EIAccountManager.getInstance().getEi(new EIAccountManager.EiListener() {
                @Override
                public void onEi(String _ei) {
                    ei = _ei;
                    if(listener != null) {
                        listener.onEi(_ei);
                    }
                }
            });
        } else if(listener != null) {
            listener.onEi(ei);
        }
    }

    public static String getUUID() {
        if(TextUtils.isEmpty(uuid)) {
            uuid = EIAccountManager.getInstance().getUuid();
            return uuid;
        }

        return uuid;
    }

    public static void registerEI() {
    }

    /**
     * Stored in a public static field that FetchTask reads each time it builds a request URL.
     */
    public static void setStatisticsListener(StatisticsListener listener) {
        mStatisticsListener = listener;
    }

}
