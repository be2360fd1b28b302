package com.evsafen.bus.content;

import android.view.View;
import android.view.ViewGroup;

import com.evsafen.bus.activity.JieBusTableActivity;
import com.evsafen.bus.vo.JieBusRoute;
import com.evsafen.ui.R;
import com.evsafen.ui.activity.JieUIActivity;

import java.util.ArrayList;

/**
 * The intercity routes found; a row opens the route's table.
 */
public class JieBusQueryInterCityRouteResultListContent extends JieBusItemListContent {
    public ArrayList<JieBusRoute> routeList = new ArrayList<JieBusRoute>();

    public void update(String query) {
        if (routeList.size() == 0) {
            updateDefaultLayout(R.drawable.ic_bus, "查無路線", "沒有符合「" + query + "」的路線");
            showDefaultLayout();
        } else {
            hideDefaultLayout();
        }
        notifyDataSetChanged();
    }

    @Override
    protected int getItemCount() {
        return routeList.size();
    }

    @Override
    protected View getItemView(int position, View convertView, ViewGroup parent) {
        JieBusRoute route = routeList.get(position);
        return getItemView(convertView, parent, null, route.name, route.desc);
    }

    @Override
    protected void onItemClick(int position) {
        ((JieUIActivity) activity).openActivity(JieBusTableActivity.class, routeList.get(position), 0, "");
    }
}
