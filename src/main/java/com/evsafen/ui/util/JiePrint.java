/*
 * Writes any object, null included, to the debug log under the tag JiePrint.
 */
package com.evsafen.ui.util;

import android.util.Log;

public class JiePrint {
    public static void print(Object object) {
        Log.d("JiePrint", String.valueOf(object));
    }
}
