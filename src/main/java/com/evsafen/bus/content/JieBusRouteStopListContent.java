/*
 * Draws three fixed rows from table and stop, which must be set before the list is drawn: row 0
 * shows the stop's status and plate, row 1 is a favorite toggle, and row 2 links to every route
 * passing the stop. Only rows 1 and 2 react to taps.
 */
package com.evsafen.bus.content;

import android.view.View;
import android.view.ViewGroup;

import com.evsafen.bus.activity.JieBusPassCategoryActivity;
import com.evsafen.bus.activity.JieBusRouteStopActivity;
import com.evsafen.bus.data.JieBusFavoriteDAO;
import com.evsafen.bus.vo.JieBusFavorite;
import com.evsafen.bus.vo.JieBusStop;
import com.evsafen.bus.vo.JieBusTable;
import com.evsafen.ui.activity.JieUIActivity;

/**
 * The stop's status and plate, its favorite toggle, and the routes passing the stop.
 */
public class JieBusRouteStopListContent extends JieBusItemListContent {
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
        if (position == 0) {
            return getItemView(convertView, parent, stop.status, stop.name, stop.plateNumber);
        } else if (position == 1) {
            // The label is worked out on each draw by asking the DAO whether a favorite built from
            // this route and stop is stored, so calling update after a toggle flips the label.
            return getItemView(convertView, parent, null, JieBusFavoriteDAO.contains(new JieBusFavorite(table.route, stop)) ? "取消最愛站牌" : "加入最愛站牌", null);
        }
        return getItemView(convertView, parent, null, "站牌行經路線", "經過『" + stop.name + "』的所有路線");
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
