package com.ralsadex.faext.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.ralsadex.mibc.common.library.TCommon;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class NetworkUtils {

    public enum NetworkStatus {
        NetworkNotReachable, NetworkReachableViaWiFi, NetworkReachableViaWWAN
    }

    public static NetworkStatus getNetworkStatus(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return NetworkStatus.NetworkNotReachable;
        }
        return info.getType() == ConnectivityManager.TYPE_WIFI ? NetworkStatus.NetworkReachableViaWiFi
                : NetworkStatus.NetworkReachableViaWWAN;
    }

    /**
     * Sends the data deletion request (isComple false) or its completion request (true) for this app and device
     * to the deletion host named by the system property privacy.url. Blocks, so it runs off the main thread.
     *
     * @return true when the host accepted the request; false when it did not, could not be reached or no
     * address is set (then nothing is sent)
     */
    public static boolean submitRequest(Context context, boolean isComple) {
        String address = System.getProperty("privacy.url");
        if (TextUtils.isEmpty(address)) {
            return false;
        }
        HttpURLConnection connection = null;
        try {
            String si = TCommon.getUUID();
            String body = "pkg=" + URLEncoder.encode(context.getPackageName(), "UTF-8")
                    + "&si=" + URLEncoder.encode(si == null ? "" : si, "UTF-8")
                    + "&type=" + (isComple ? "complete" : "delete");
            connection = (HttpURLConnection) new URL(address).openConnection();
            connection.setConnectTimeout(10 * 1000);
            connection.setReadTimeout(10 * 1000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = connection.getOutputStream();
            out.write(body.getBytes("UTF-8"));
            out.close();
            if (connection.getResponseCode() / 100 != 2) {
                return false;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            for (int len; (len = in.read(buffer)) != -1; ) {
                bytes.write(buffer, 0, len);
            }
            in.close();
            return new JSONObject(bytes.toString("UTF-8")).optBoolean("success");
        } catch (Exception e) {
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
