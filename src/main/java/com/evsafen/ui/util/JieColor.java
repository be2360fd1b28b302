/*
 * Shared colour values as packed ARGB ints, parsed once when the class loads.
 */
package com.evsafen.ui.util;

import android.graphics.Color;

public class JieColor {
    public static int primaryDark = Color.parseColor("#0D47A1");
    public static int red = Color.parseColor("#D32F2F");
    public static int orange = Color.parseColor("#EF6C00");
    public static int green = Color.parseColor("#2E7D32");
    public static int white = Color.WHITE;
}
