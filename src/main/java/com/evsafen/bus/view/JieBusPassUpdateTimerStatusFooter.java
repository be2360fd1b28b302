/*
 * Timer footer that fetches, through JieBusPassDAO, the routes of one pass category at a stop. The
 * stop and category are fixed when the footer is made.
 */
package com.evsafen.bus.view;

import android.app.Activity;

import com.evsafen.bus.data.JieBusPassDAO;
import com.evsafen.bus.vo.JieBusStop;
import com.evsafen.ui.handler.JieResponse;
import com.evsafen.ui.view.JieUIUpdateTimerStatusFooter;

/**
 * Refreshes the routes of one category passing a stop, with their status.
 */
public class JieBusPassUpdateTimerStatusFooter extends JieUIUpdateTimerStatusFooter {
    private final JieBusStop stop;
    private final String passCategory;

    public JieBusPassUpdateTimerStatusFooter(Activity activity, JieBusStop stop, String passCategory) {
        super(activity);
        this.stop = stop;
        this.passCategory = passCategory;
    }

    @Override
    protected void getData(JieResponse response) {
        JieBusPassDAO.getPassList(stop, passCategory, true, response);
    }
}
