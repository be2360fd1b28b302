package com.evsafen.ui.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.evsafen.ui.R;

public class EvsaFenTools {
    /**
     * The screen in front, set by JieUIActivity; the library's tools show and open from it.
     */
    public static Activity currentActivity = null;

    public static int dpToPx(int dp) {
        return Math.round(dp * currentActivity.getResources().getDisplayMetrics().density);
    }

    public static void openReport() {
        currentActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(currentActivity.getString(R.string.reportURL))));
    }
}
