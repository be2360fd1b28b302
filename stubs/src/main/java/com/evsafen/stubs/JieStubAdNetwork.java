/*
 * Stand-in for the ad network SDK: it loads and shows interstitial ads (a plain full-screen dialog with a close
 * button) and fills native ad views with a plain placeholder. No ad server is asked.
 */
package com.evsafen.stubs;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

public class JieStubAdNetwork {
    /**
     * Whether the network has an ad to give; a test sets it to false to see the paths without ads.
     */
    public static boolean fill = true;

    public static class InterstitialAd {
        private final String adUnitId;

        private InterstitialAd(String adUnitId) {
            this.adUnitId = adUnitId;
        }

        /**
         * Shows the ad over the activity; onClose runs when it is closed.
         */
        public void show(Activity activity, final Runnable onClose) {
            final Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
            FrameLayout layout = new FrameLayout(activity);
            TextView textView = new TextView(activity);
            textView.setText("廣告\n" + adUnitId);
            textView.setTextColor(Color.WHITE);
            textView.setGravity(Gravity.CENTER);
            layout.addView(textView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            Button closeButton = new Button(activity);
            closeButton.setText("關閉");
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            layout.addView(closeButton, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
            dialog.setContentView(layout);
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    onClose.run();
                }
            });
            dialog.show();
        }
    }

    /**
     * An interstitial for the ad unit, or null when there is no ad.
     */
    public static InterstitialAd loadInterstitialAd(String adUnitId) {
        return fill ? new InterstitialAd(adUnitId) : null;
    }

    /**
     * Fills the native ad's views with a placeholder; false when there is no ad.
     */
    public static boolean loadNativeAd(String adUnitId, TextView titleTextView, TextView descTextView, View... mediaViews) {
        if (!fill) {
            return false;
        }
        titleTextView.setText("廣告");
        descTextView.setText(adUnitId);
        for (View mediaView : mediaViews) {
            mediaView.setBackgroundColor(Color.parseColor("#FFCC80"));
        }
        return true;
    }
}
