/*
 * Lists routeList by name and description, and opens a tapped route's table, passing the four
 * scroll and direction fields as its objects 1 to 4. updating shows a loading layout, and
 * update(query) then shows either the rows or a not-found message that names the query.
 */
package com.evsafen.bus.content;

import android.view.View;
import android.view.ViewGroup;

import com.evsafen.bus.activity.JieBusTableActivity;
import com.evsafen.bus.vo.JieBusRoute;
import com.evsafen.ui.R;
import com.evsafen.ui.activity.JieUIActivity;

import java.util.ArrayList;

/**
 * The routes found; a route opens its table, scrolled to the stop given to the search screen.
 */
public class JieBusSearchRouteListContent extends JieBusItemListContent {
    public ArrayList<JieBusRoute> routeList = new ArrayList<>();
    /**
     * The defaults ask the table for direction 0 and no scroll target.
     */
    public int scrollDirection = 0;
    public String scrollStopIdOrName = null;
    public String targetStopName = null;
    public String directionDesc = null;

    public void update(String query) {
        notifyDataSetChanged();
        if (routeList.size() > 0) {
            hideDefaultLayout();
        } else {
            updateDefaultLayout(R.drawable.ic_bus, "查無「" + query + "」路線", "請輸入其他路線編號");
            showDefaultLayout();
        }
    }

    /**
     * The loading layout replaces whatever message was showing, and its desc button is turned off.
     */
    public void updating() {
        updateDefaultLayout(R.drawable.ic_get_app, "正在載入路線中", "請稍候");
        showDefaultLayout(false);
        disableDefaultLayoutDescButton();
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
        ((JieUIActivity) activity).openActivity(JieBusTableActivity.class, routeList.get(position), scrollDirection, scrollStopIdOrName, targetStopName, directionDesc);
    }
}
