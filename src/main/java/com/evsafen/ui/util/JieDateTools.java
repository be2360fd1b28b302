/*
 * Date helpers built on SimpleDateFormat with the US locale, so digits and names do not follow the
 * device language.
 */
package com.evsafen.ui.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class JieDateTools {
    public static long getTime() {
        return new Date().getTime();
    }

    /**
     * Throws ParseException when the start of text does not match the pattern; a new formatter per
     * call means none is shared between threads.
     */
    public static Date getDateFromString(String text, String format) throws ParseException {
        return new SimpleDateFormat(format, Locale.US).parse(text);
    }

    public static String getStringFromDate(Date date, String format) {
        return new SimpleDateFormat(format, Locale.US).format(date);
    }

    public static String getTodayString() {
        return getStringFromDate(new Date(), "yyyy-MM-dd HH:mm:ss");
    }
}
