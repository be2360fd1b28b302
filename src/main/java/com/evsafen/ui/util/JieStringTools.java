package com.evsafen.ui.util;

public class JieStringTools {
    /**
     * The text before the first "to"; the whole text when "to" is absent.
     */
    public static String substringTo(String text, String to) {
        int index = text.indexOf(to);
        return index < 0 ? text : text.substring(0, index);
    }

    /**
     * The text after the first "from"; "" when "from" is absent.
     */
    public static String substringAfterFrom(String text, String from) {
        int index = text.indexOf(from);
        return index < 0 ? "" : text.substring(index + from.length());
    }

    /**
     * The text between the first "from" and the next "to" after it.
     */
    public static String substringAfterFromTo(String text, String from, String to) {
        return substringTo(substringAfterFrom(text, from), to);
    }
}
