/*
 * Shows one row per code in JieBusCityDAO.CITY_LIST, in that array's order and labelled with the
 * city's display name, and closes the screen with the tapped code as its result.
 */
package com.evsafen.bus.activity;

import android.view.View;
import android.view.ViewGroup;

import com.evsafen.bus.content.JieBusItemListContent;
import com.evsafen.bus.data.JieBusCityDAO;
import com.evsafen.ui.activity.JieUIActivity;
import com.evsafen.ui.util.JiePassObject;

/**
 * Lists the cities; the chosen city's code goes back to the screen that opened this one.
 */
public class JieBusCitySelectorActivity extends JieUIActivity {

    @Override
    protected void initView(JiePassObject passObject) {
        super.initView(passObject);

        setTitle("選擇城市");

        addBodyContent(new JieBusItemListContent() {
            @Override
            protected int getItemCount() {
                return JieBusCityDAO.CITY_LIST.length;
            }

            @Override
            protected View getItemView(int position, View convertView, ViewGroup parent) {
                // No tag and no description are given, so each row shows only the city name;
                // getCityName finds that name by the code's index in CITY_LIST.
                return getItemView(convertView, parent, null, JieBusCityDAO.getCityName(JieBusCityDAO.CITY_LIST[position]), null);
            }

            @Override
            protected void onItemClick(int position) {
                closeActivity(JieBusCityDAO.CITY_LIST[position]);
            }
        });
    }
}
