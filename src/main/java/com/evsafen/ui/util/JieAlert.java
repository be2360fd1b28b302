/*
 * Shows a titled list dialog on the current screen and reports the choice through a callback, so
 * EvsaFenTools.currentActivity must be set before the call.
 */
package com.evsafen.ui.util;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.evsafen.ui.handler.JieCallback;

public class JieAlert {
    /**
     * Lists the items on the current screen; the callback gets the chosen index, or -1 when dismissed.
     */
    public static void showItems(String title, String[] items, final JieCallback callback) {
        new AlertDialog.Builder(EvsaFenTools.currentActivity)
                .setTitle(title)
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the tapped item's index into items, handed on as the sender; a
                        // tap closes the dialog without firing the cancel listener.
                        callback.onComplete(which);
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        callback.onComplete(-1);
                    }
                })
                .show();
    }
}
