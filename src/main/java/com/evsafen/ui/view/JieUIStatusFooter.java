/*
 * Inflates a status row of icon, title and value and appends it to a parent, by default the
 * activity's footerLayout. The view fields are public so that callers and subclasses set the icon
 * and texts directly.
 */
package com.evsafen.ui.view;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evsafen.ui.R;

/**
 * A status bar of icon, title and value, added to the screen's footer or to the given layout.
 */
public class JieUIStatusFooter {
    public LinearLayout statusFooterLayout = null;
    public ImageView iconImageView = null;
    public TextView titleTextView = null;
    public TextView valueTextView = null;

    public JieUIStatusFooter(Activity activity) {
        this(activity, activity.findViewById(R.id.footerLayout));
    }

    public JieUIStatusFooter(Activity activity, ViewGroup parent) {
        // Inflated against the parent for its layout params, but attached only by the addView
        // below, which puts it last in the parent.
        statusFooterLayout = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.jie_ui_layout_status_footer, parent, false);
        iconImageView = statusFooterLayout.findViewById(R.id.iconImageView);
        titleTextView = statusFooterLayout.findViewById(R.id.titleTextView);
        valueTextView = statusFooterLayout.findViewById(R.id.valueTextView);
        parent.addView(statusFooterLayout);
    }
}
