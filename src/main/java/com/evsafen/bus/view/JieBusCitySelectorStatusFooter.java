/*
 * Status footer that shows the current city's name and opens JieBusCitySelectorActivity when
 * clicked. update() reads the shared JieBusCityDAO.currentCity again each time it is called, so it
 * has to be called after the city changes to refresh the shown name.
 */
package com.evsafen.bus.view;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.evsafen.bus.activity.JieBusCitySelectorActivity;
import com.evsafen.bus.data.JieBusCityDAO;
import com.evsafen.ui.R;
import com.evsafen.ui.activity.JieUIActivity;
import com.evsafen.ui.view.JieUIStatusFooter;

/**
 * Shows the current city; a click opens the city selector, whose choice reaches the screen's
 * returnView.
 */
public class JieBusCitySelectorStatusFooter extends JieUIStatusFooter {

    public JieBusCitySelectorStatusFooter(Activity activity) {
        // This form needs the activity's layout to contain footerLayout, as the JieUIActivity
        // layout does.
        this(activity, (ViewGroup) activity.findViewById(R.id.footerLayout));
    }

    public JieBusCitySelectorStatusFooter(final Activity activity, ViewGroup parent) {
        super(activity, parent);
        iconImageView.setImageResource(R.drawable.ic_bus);
        titleTextView.setText("切換城市");
        statusFooterLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((JieUIActivity) activity).openActivity(JieBusCitySelectorActivity.class);
            }
        });
        update();
    }

    public void update() {
        valueTextView.setText(JieBusCityDAO.getCityName(JieBusCityDAO.currentCity));
    }
}
