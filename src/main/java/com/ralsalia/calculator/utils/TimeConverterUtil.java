package com.ralsalia.calculator.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Time conversions used as DatabaseHelper.getDate chains them: a stamp becomes a UTC date string,
 * which utc2Local turns into local time.
 */
public class TimeConverterUtil {

    private static final String PATTERN = "yyyy-MM-dd HH:mm:ss";

    /**
     * Milliseconds since the epoch, as a decimal string, to a UTC "yyyy-MM-dd HH:mm:ss" string.
     * Anything that is not a number throws NumberFormatException.
     */
    public static String stampToDate(String stamp) {
        SimpleDateFormat format = new SimpleDateFormat(PATTERN, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(Long.parseLong(stamp.trim())));
    }

    /**
     * Reads utcTime as UTC with utcPattern and writes it in the device's time zone with
     * localPattern. Text after what the pattern reads, such as a zone suffix, is ignored.
     */
    public static String utc2Local(String utcTime, String utcPattern, String localPattern) throws ParseException {
        SimpleDateFormat utcFormat = new SimpleDateFormat(utcPattern, Locale.US);
        utcFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date date = utcFormat.parse(utcTime);
        SimpleDateFormat localFormat = new SimpleDateFormat(localPattern, Locale.US);
        localFormat.setTimeZone(TimeZone.getDefault());
        return localFormat.format(date);
    }

    /**
     * The device's current offset from UTC, for example "+08:00" or "-05:30".
     */
    public static String getTimeZoneByNumExpress() {
        int offsetMinutes = TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 60000;
        char sign = offsetMinutes < 0 ? '-' : '+';
        offsetMinutes = Math.abs(offsetMinutes);
        return String.format(Locale.US, "%c%02d:%02d", sign, offsetMinutes / 60, offsetMinutes % 60);
    }
}
