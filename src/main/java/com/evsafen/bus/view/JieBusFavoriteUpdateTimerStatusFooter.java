/*
 * Timer footer whose fetch asks JieBusFavoriteDAO for the statuses of its favorite list.
 */
package com.evsafen.bus.view;

import android.app.Activity;

import com.evsafen.bus.data.JieBusFavoriteDAO;
import com.evsafen.ui.handler.JieResponse;
import com.evsafen.ui.view.JieUIUpdateTimerStatusFooter;

/**
 * Refreshes the statuses of the current city's favorite stops.
 */
public class JieBusFavoriteUpdateTimerStatusFooter extends JieUIUpdateTimerStatusFooter {

    public JieBusFavoriteUpdateTimerStatusFooter(Activity activity) {
        super(activity);
    }

    @Override
    protected void getData(JieResponse response) {
        // The list is read again on every fetch, so favorites added or removed since the last
        // fetch are included.
        JieBusFavoriteDAO.getFavoriteStatus(JieBusFavoriteDAO.getList(), response);
    }
}
