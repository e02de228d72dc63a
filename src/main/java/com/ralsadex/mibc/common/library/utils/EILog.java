/*
 * Static logging facade that forwards each call to a replaceable Logger. The built-in default
 * reports isDebug as false, so it drops every message. Output appears only after setLogger
 * installs a Logger that logs. The methods ending in If add a caller-supplied condition before
 * delegating. The Throwable overloads render the stack trace only when the current logger's
 * isDebug is true. Messages that have arguments are expanded with String.format before reaching
 * Logcat.
 */
package com.ralsadex.mibc.common.library.utils;

import android.support.annotation.Keep;
import android.util.Log;

@Keep
public final class EILog {

    /**
     * Each level method checks isDebug first, and since isDebug returns false here, this default
     * never writes to Logcat.
     */
    private static final Logger DEFAULT = new Logger() {
        @Override
        public void d(String tag, String msg, Object... args) {
            if (isDebug()) {
                Log.d(tag, buildWholeMessage(msg, args));
            }
        }

        @Override
        public void e(String tag, String msg, Object... args) {
            if (isDebug()) {
                Log.e(tag, buildWholeMessage(msg, args));
            }
        }

        @Override
        public void i(String tag, String msg, Object... args) {
            if (isDebug()) {
                Log.i(tag, buildWholeMessage(msg, args));
            }
        }

        @Override
        public boolean isDebug() {
            return false;
        }

        @Override
        public void v(String tag, String msg, Object... args) {
            if (isDebug()) {
                Log.v(tag, buildWholeMessage(msg, args));
            }
        }

        @Override
        public void w(String tag, String msg, Object... args) {
            if (isDebug()) {
                Log.w(tag, buildWholeMessage(msg, args));
            }
        }
    };

    /**
     * setLogger never stores null here, because it substitutes DEFAULT for a null argument.
     */
    static Logger logger = DEFAULT;

    /**
     * Build message.
     */
    private static String buildWholeMessage(String msg, Object... args) {
        if (args == null || args.length == 0) {
            return msg;
        }
        // With no arguments the message is returned untouched, so a literal "%" is not parsed as a
        // format specifier. With arguments, "took %d ms" and 12 give "took 12 ms".
        return String.format(msg, args);
    }

    public static void d(String tag, String msg, Object... args) {
        logger.d(tag, msg, args);
    }

    public static void dIf(boolean condition, String tag, String msg, Object... args) {
        if (condition) {
            logger.d(tag, msg, args);
        }
    }

    public static void e(String tag, String msg, Object... args) {
        logger.e(tag, msg, args);
    }

    /**
     * The stack trace string is built only in debug mode. It is passed with no format arguments,
     * so the default logger does not run it through String.format, and any "%" in the trace is
     * left alone.
     */
    public static void e(String tag, Throwable tr) {
        if (logger.isDebug()) {
            String msg = Log.getStackTraceString(tr);
            logger.e(tag, msg);
        }
    }

    public static void eIf(boolean condition, String tag, String msg, Object... args) {
        if (condition) {
            logger.e(tag, msg, args);
        }
    }

    public static void i(String tag, String msg, Object... args) {
        logger.i(tag, msg, args);
    }

    public static void iIf(boolean condition, String tag, String msg, Object... args) {
        if (condition) {
            logger.i(tag, msg, args);
        }
    }

    public static boolean isDebug() {
        return logger.isDebug();
    }

    /**
     * Same path as e(tag, Throwable), but with the fixed tag "EIException".
     */
    public static void printStackTrace(Throwable e) {
        if (logger.isDebug()) {
            String msg = Log.getStackTraceString(e);
            logger.e("EIException", msg);
        }
    }

    /**
     * Passing null restores the silent default rather than leaving no logger in place.
     */
    public static void setLogger(Logger logger) {
        EILog.logger = logger != null ? logger : DEFAULT;
    }

    public static void v(String tag, String msg, Object... args) {
        logger.v(tag, msg, args);
    }

    public static void vIf(boolean condition, String tag, String msg, Object... args) {
        if (condition) {
            logger.v(tag, msg, args);
        }
    }

    public static void w(String tag, String msg, Object... args) {
        logger.w(tag, msg, args);
    }

    public static void wIf(boolean condition, String tag, String msg, Object... args) {
        if (condition) {
            logger.w(tag, msg, args);
        }
    }

    /**
     * Pluggable backend. EILog itself consults isDebug only in the Throwable paths, so each
     * implementation decides for its level methods whether to filter.
     */
    @Keep
    public interface Logger {

        void d(String tag, String msg, Object... args);

        void e(String tag, String msg, Object... args);

        void i(String tag, String msg, Object... args);

        boolean isDebug();

        void v(String tag, String msg, Object... args);

        void w(String tag, String msg, Object... args);
    }
}
