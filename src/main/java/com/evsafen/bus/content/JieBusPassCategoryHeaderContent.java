/*
 * Builds a vertical, centred header on the dark primary colour: the stop's name in 24 sp white
 * text over a 14 sp line from getDesc. stop must be set before the view is created, and subclasses
 * replace getDesc to describe a category or a route and its direction.
 */
package com.evsafen.bus.content;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evsafen.bus.vo.JieBusStop;
import com.evsafen.ui.content.JieUIContent;
import com.evsafen.ui.util.JieColor;

/**
 * The stop's name over a line of description.
 */
public class JieBusPassCategoryHeaderContent extends JieUIContent {
    public JieBusStop stop = null;

    @Override
    protected View onCreateView(Activity activity) {
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setBackgroundColor(JieColor.primaryDark);
        layout.addView(newTextView(activity, stop.name, 24));
        layout.addView(newTextView(activity, getDesc(), 14));
        return layout;
    }

    protected String getDesc() {
        // Subclasses override this; the text is read only once, when the view is built.
        return "請選擇路線分類";
    }

    private TextView newTextView(Activity activity, String text, int size) {
        TextView textView = new TextView(activity);
        textView.setText(text);
        textView.setTextSize(size);
        textView.setTextColor(JieColor.white);
        return textView;
    }
}
