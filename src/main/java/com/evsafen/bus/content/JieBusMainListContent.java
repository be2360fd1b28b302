/*
 * Shows two fixed rows built from the parallel titles and descs arrays: row 0 opens route search,
 * and any other row opens the favorites screen, passing 1.
 */
package com.evsafen.bus.content;

import android.view.View;
import android.view.ViewGroup;

import com.evsafen.bus.activity.JieBusFavoriteActivity;
import com.evsafen.bus.activity.JieBusSearchRouteActivity;
import com.evsafen.ui.activity.JieUIActivity;

/**
 * The main screen's list: route search and the favorite stops (entered with the city selector).
 */
public class JieBusMainListContent extends JieBusItemListContent {
    private final String[] titles = {"路線搜尋", "最愛站牌"};
    /**
     * descs is indexed by the same position as titles, so both arrays need the same length;
     * getItemCount counts only titles.
     */
    private final String[] descs = {"輸入路線編號查詢公車動態", "查看最愛站牌的公車動態"};

    @Override
    protected int getItemCount() {
        return titles.length;
    }

    @Override
    protected View getItemView(int position, View convertView, ViewGroup parent) {
        return getItemView(convertView, parent, null, titles[position], descs[position]);
    }

    @Override
    protected void onItemClick(int position) {
        if (position == 0) {
            ((JieUIActivity) activity).openActivity(JieBusSearchRouteActivity.class);
        } else {
            ((JieUIActivity) activity).openActivity(JieBusFavoriteActivity.class, 1);
        }
    }
}
