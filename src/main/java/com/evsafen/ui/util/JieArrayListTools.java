package com.evsafen.ui.util;

import java.util.ArrayList;

public class JieArrayListTools {
    /**
     * The first item whose public field equals the value, or null.
     */
    public static Object getObjectByKey(String field, Object value, ArrayList<?> list) {
        try {
            for (Object object : list) {
                if (value.equals(object.getClass().getField(field).get(object))) {
                    return object;
                }
            }
        } catch (Exception e) {
            JiePrint.print(e);
        }
        return null;
    }
}
