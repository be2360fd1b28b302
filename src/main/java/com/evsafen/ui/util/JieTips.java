/*
 * Puts a coloured bar with a message, and an optional action, at the bottom of the current
 * screen's content view. Only one bar is kept: a new one removes the one before, found by the id
 * of its message view. The bar removes itself after 3 seconds, or after 6 when it has an action. A
 * tap on the action removes the bar at once, then runs the callback.
 */
package com.evsafen.ui.util;

import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evsafen.ui.R;
import com.evsafen.ui.handler.JieCallback;

/**
 * A tip bar at the bottom of the current screen that goes away by itself; its action text runs the callback.
 */
public class JieTips {
    public static void show(String text) {
        show(text, JieColor.primaryDark);
    }

    public static void show(String text, int color) {
        show(text, null, color, null);
    }

    public static void show(String text, String actionText, int color, final JieCallback callback) {
        final ViewGroup root = EvsaFenTools.currentActivity.findViewById(android.R.id.content);
        View oldTipsTextView = root.findViewById(R.id.tipsTextView);
        if (oldTipsTextView != null) {
            // The id sits on the message view, so its parent is the bar to remove.
            root.removeView((View) oldTipsTextView.getParent());
        }

        final LinearLayout tipsLayout = new LinearLayout(root.getContext());
        tipsLayout.setBackgroundColor(color);
        tipsLayout.setGravity(Gravity.CENTER_VERTICAL);
        // 16 dp pads all four sides of the bar, for example 48 px at density 3; the action view
        // gets the same amount on its left only.
        int padding = EvsaFenTools.dpToPx(16);
        tipsLayout.setPadding(padding, padding, padding, padding);
        TextView tipsTextView = new TextView(root.getContext());
        tipsTextView.setId(R.id.tipsTextView);
        tipsTextView.setText(text);
        tipsTextView.setTextColor(JieColor.white);
        // Width 0 with weight 1 lets the message take all the space the action leaves over.
        tipsLayout.addView(tipsTextView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        if (actionText != null) {
            TextView actionTextView = new TextView(root.getContext());
            actionTextView.setText(actionText);
            actionTextView.setTextColor(JieColor.white);
            actionTextView.setTypeface(Typeface.DEFAULT_BOLD);
            actionTextView.setPadding(padding, 0, 0, 0);
            actionTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    root.removeView(tipsLayout);
                    callback.onComplete(view);
                }
            });
            tipsLayout.addView(actionTextView);
        }
        root.addView(tipsLayout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        // If the bar has already gone, by a tap or a newer bar, removeView finds nothing to
        // remove.
        tipsLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                root.removeView(tipsLayout);
            }
        }, actionText == null ? 3000 : 6000);
    }
}
