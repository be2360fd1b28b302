package com.evsafen.bus.content;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evsafen.bus.activity.JieBusPassCategoryActivity;
import com.evsafen.bus.activity.JieBusRouteStopActivity;
import com.evsafen.bus.data.JieBusFavoriteDAO;
import com.evsafen.bus.vo.JieBusFavorite;
import com.evsafen.bus.vo.JieBusStop;
import com.evsafen.bus.vo.JieBusTable;
import com.evsafen.ui.activity.JieUIActivity;
import com.evsafen.ui.content.JieUIListContent;

/**
 * The stop's status and plate, its favourite toggle, and the routes passing the stop.
 */
public class JieBusRouteStopListContent extends JieUIListContent {
    public JieBusTable table = null;
    public int direction = 0;
    public JieBusStop stop = null;

    public void update() {
        notifyDataSetChanged();
    }

    @Override
    protected int getItemCount() {
        return 3;
    }

    @Override
    protected View getItemView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : LayoutInflater.from(activity).inflate(android.R.layout.simple_list_item_2, parent, false);
        String title;
        String desc;
        if (position == 0) {
            title = stop.status;
            desc = "往" + (direction == 0 ? table.route.destinationStopName : table.route.departureStopName) + (stop.plateNumber == null || stop.plateNumber.equals("") ? "" : "｜" + stop.plateNumber);
        } else if (position == 1) {
            title = JieBusFavoriteDAO.contains(new JieBusFavorite(table.route, stop)) ? "取消最愛站牌" : "加入最愛站牌";
            desc = "最愛站牌";
        } else {
            title = "站牌行經路線";
            desc = "經過『" + stop.name + "』的所有路線";
        }
        ((TextView) view.findViewById(android.R.id.text1)).setText(title);
        ((TextView) view.findViewById(android.R.id.text2)).setText(desc);
        return view;
    }

    @Override
    protected void onItemClick(int position) {
        if (position == 1) {
            ((JieBusRouteStopActivity) activity).clickFavorite();
        } else if (position == 2) {
            ((JieUIActivity) activity).openActivity(JieBusPassCategoryActivity.class, stop);
        }
    }
}
