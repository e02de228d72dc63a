package com.ralsalia.calculator.log;

import android.util.Log;

/**
 * App log wrapper. Nothing is written unless debug is on, and then only messages at or above the
 * given android.util.Log priority (2 is VERBOSE, so everything).
 */
public class NLog {

    private static boolean sDebug = false;
    private static int sLevel = Log.VERBOSE;

    public static void setDebug(boolean debug, int level) {
        sDebug = debug;
        sLevel = level;
    }

    public static void d(String tag, String msg) {
        log(Log.DEBUG, tag, msg);
    }

    public static void i(String tag, String msg) {
        log(Log.INFO, tag, msg);
    }

    public static void w(String tag, String msg) {
        log(Log.WARN, tag, msg);
    }

    public static void e(String tag, String msg) {
        log(Log.ERROR, tag, msg);
    }

    private static void log(int priority, String tag, String msg) {
        if (sDebug && priority >= sLevel) {
            Log.println(priority, tag, String.valueOf(msg));
        }
    }
}
