/*
 * Keeps the chosen departure and arrival names in cities and shows them as three rows: departure,
 * arrival, and a query row that sums up both. Tapping either of the first two opens a picker over
 * every Taiwan city name and writes the pick into the matching slot. Tapping the third passes both
 * names to the result screen.
 */
package com.evsafen.bus.activity;

import android.view.View;
import android.view.ViewGroup;

import com.evsafen.bus.content.JieBusItemListContent;
import com.evsafen.ui.activity.JieUIActivity;
import com.evsafen.ui.data.JieTaiwanCityLocationDAO;
import com.evsafen.ui.handler.JieCallback;
import com.evsafen.ui.util.JieAlert;
import com.evsafen.ui.util.JiePassObject;

import java.util.ArrayList;

/**
 * Chooses the cities an intercity route runs from and to, then lists the routes between them.
 */
public class JieBusQueryInterCityRouteActivity extends JieUIActivity {

    private final String[] titles = {"出發縣市", "抵達縣市", "查詢路線"};
    private final String[] cities = new String[2];     // 出發、抵達縣市

    private JieBusItemListContent queryListContent = null;

    @Override
    protected void initView(JiePassObject passObject) {
        super.initView(passObject);

        setTitle("查詢客運路線");

        final ArrayList<String> cityNameList = JieTaiwanCityLocationDAO.getTaiwanCityNameList();
        // The first two names of the list are the defaults, so the list must hold at least two
        // entries.
        cities[0] = cityNameList.get(0);
        cities[1] = cityNameList.get(1);

        queryListContent = new JieBusItemListContent() {
            @Override
            protected int getItemCount() {
                return titles.length;
            }

            @Override
            protected View getItemView(int position, View convertView, ViewGroup parent) {
                // Rows 0 and 1 show their own slot's city; row 2 joins both, so departure A and
                // arrival B read "A → B".
                String desc = position < 2 ? cities[position] : cities[0] + " → " + cities[1];
                return getItemView(convertView, parent, null, titles[position], desc);
            }

            @Override
            protected void onItemClick(final int position) {
                if (position == 2) {
                    openActivity(JieBusQueryInterCityRouteResultActivity.class, cities[0], cities[1]);
                    return;
                }
                final String[] names = cityNameList.toArray(new String[0]);
                JieAlert.showItems("請選擇" + titles[position], names, new JieCallback() {
                    @Override
                    public void onComplete(Object object, JiePassObject passObject) {
                        // A negative index means the list was dismissed.
                        int which = getInt(object);
                        if (which >= 0) {
                            // Here position is 0 or 1, which is the same index into cities as the
                            // tapped row, and the redraw shows the new name in that row and in the
                            // query row.
                            cities[position] = names[which];
                            notifyDataSetChanged();
                        }
                    }
                });
            }
        };
        addBodyContent(queryListContent);
    }
}
