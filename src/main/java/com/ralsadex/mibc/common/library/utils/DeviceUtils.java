/*
 * Reads device identifiers. getMacAddress first scans the network interfaces for one named wlan0
 * and formats its hardware address. Only when that yields null or an empty string does it fall
 * back to the Wi-Fi system service, and it calls that service only when the Wi-Fi state permission
 * is granted. getSerialNumber reads the build serial field. Both public methods swallow every
 * failure and return an empty string, while the private scan returns null.
 */
package com.ralsadex.mibc.common.library.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import java.net.NetworkInterface;
import java.util.Collections;

public class DeviceUtils {

    /**
     * Each byte becomes two uppercase hex digits and a colon, the last colon is removed and the
     * text lowercased, so bytes 0x02 and 0xAB give "02:ab". Returns null if wlan0 is absent or has
     * no hardware address, and also if enumeration throws.
     */
    private static String getWlanMacFromInterfaces() {
        try {
            for (NetworkInterface intf : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!intf.getName().equalsIgnoreCase("wlan0")) continue;

                byte[] mac = intf.getHardwareAddress();
                if (mac==null){
                    return null;
                }

                StringBuilder buf = new StringBuilder();
                for (byte aMac : mac) {
                    buf.append(String.format("%02X:",aMac));
                }
                // An empty address leaves the buffer empty, where lastIndexOf would give -1, so
                // the guard avoids deleting at that invalid index and an empty string is returned.
                if (buf.length()>0) {
                    buf.deleteCharAt(buf.lastIndexOf(":"));
                }
                return buf.toString().toLowerCase();
            }
        } catch (Exception ex) {
            // pass
        }
        return null;
    }

    @SuppressLint("MissingPermission")
    public static String getSerialNumber(Context context) {
        String serialNumber = "";
        try {
            serialNumber = Build.SERIAL;
        } catch (Throwable e) {
            // pass
        }
        return serialNumber;
    }

    @SuppressLint("MissingPermission")
    public static String getMacAddress(Context context) {
        try {
			String macAddress = getWlanMacFromInterfaces();
			if(!TextUtils.isEmpty(macAddress)){
                return macAddress;
            }
            WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            // Without the permission the service is skipped and the method ends with an empty
            // string.
            if (ContextCompat.checkSelfPermission(context,
                    Manifest.permission.ACCESS_WIFI_STATE) == PackageManager.PERMISSION_GRANTED) {
                return wm.getConnectionInfo().getMacAddress();
            }
        } catch (Throwable e) {
            // pass
        }
        return "";
    }

}
