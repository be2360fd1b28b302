package com.evsafen.ui.util;

public class JieObjectTools {
    /**
     * Digits with an optional leading minus, such as "12" or "-3".
     */
    public static boolean isNumeric(String text) {
        return text != null && text.matches("-?[0-9]+");
    }
}
