package com.evsafen.bus.content;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.evsafen.bus.vo.JieBusStop;
import com.evsafen.bus.vo.JieBusTable;
import com.evsafen.ui.content.JieUIContent;
import com.evsafen.ui.util.JieColor;

/**
 * The stop's name over its route and the end the bus travels towards.
 */
public class JieBusRouteStopHeaderContent extends JieUIContent {
    public JieBusTable table = null;
    public int direction = 0;
    public JieBusStop stop = null;

    @Override
    protected View onCreateView(Activity activity) {
        View view = LayoutInflater.from(activity).inflate(android.R.layout.simple_list_item_2, null);
        view.setBackgroundColor(JieColor.primaryDark);
        TextView titleTextView = view.findViewById(android.R.id.text1);
        TextView descTextView = view.findViewById(android.R.id.text2);
        titleTextView.setTextColor(JieColor.white);
        descTextView.setTextColor(JieColor.white);
        titleTextView.setText(stop.name);
        descTextView.setText(table.route.name + " → 往" + (direction == 0 ? table.route.destinationStopName : table.route.departureStopName));
        return view;
    }
}
