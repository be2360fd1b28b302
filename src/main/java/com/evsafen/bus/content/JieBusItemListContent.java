package com.evsafen.bus.content;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evsafen.bus.R;
import com.evsafen.ui.content.JieUIListContent;

/**
 * A list whose rows are jie_bus_layout_table_list_item: a status tag (hidden when null), a title and
 * a description (hidden when empty). The route line beside the title is hidden; the table shows it.
 */
public abstract class JieBusItemListContent extends JieUIListContent {

    protected View getItemView(View convertView, ViewGroup parent, String tag, String title, String desc) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(activity).inflate(R.layout.jie_bus_layout_table_list_item, parent, false);
        }
        TextView tagTextView = view.findViewById(R.id.tagTextView);
        tagTextView.setText(tag);
        view.findViewById(R.id.tagLayout).setVisibility(tag == null ? View.GONE : View.VISIBLE);
        view.findViewById(R.id.iconLayout).setVisibility(View.GONE);
        ((TextView) view.findViewById(R.id.titleTextView)).setText(title);
        TextView descTextView = view.findViewById(R.id.descTextView);
        descTextView.setText(desc);
        descTextView.setVisibility(desc == null || desc.equals("") ? View.GONE : View.VISIBLE);
        return view;
    }
}
