package com.evsafen.bus.activity;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evsafen.bus.data.JieBusCityDAO;
import com.evsafen.ui.activity.JieUIActivity;
import com.evsafen.ui.content.JieUIListContent;
import com.evsafen.ui.util.JiePassObject;

/**
 * Lists the cities; the chosen city's code goes back to the screen that opened this one.
 */
public class JieBusCitySelectorActivity extends JieUIActivity {

    @Override
    protected void initView(JiePassObject passObject) {
        super.initView(passObject);

        setTitle("選擇城市");

        addBodyContent(new JieUIListContent() {
            @Override
            protected int getItemCount() {
                return JieBusCityDAO.CITY_LIST.length;
            }

            @Override
            protected View getItemView(int position, View convertView, ViewGroup parent) {
                TextView view = (TextView) (convertView != null ? convertView : LayoutInflater.from(activity).inflate(android.R.layout.simple_list_item_1, parent, false));
                view.setText(JieBusCityDAO.getCityName(JieBusCityDAO.CITY_LIST[position]));
                return view;
            }

            @Override
            protected void onItemClick(int position) {
                closeActivity(JieBusCityDAO.CITY_LIST[position]);
            }
        });
    }
}
