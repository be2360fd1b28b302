/*
 * Feeds the update timer footer so each getData call delivers the route's JieBusTable, with
 * current statuses, through the given response. The same table object is reused across fetches.
 */
package com.evsafen.bus.view;

import android.app.Activity;

import com.evsafen.bus.data.JieBusTableDAO;
import com.evsafen.bus.vo.JieBusRoute;
import com.evsafen.bus.vo.JieBusTable;
import com.evsafen.ui.handler.JieResponse;
import com.evsafen.ui.util.JiePassObject;
import com.evsafen.ui.view.JieUIUpdateTimerStatusFooter;

/**
 * Loads the route's table once, then refreshes its statuses.
 */
public class JieBusTableUpdateTimerStatusFooter extends JieUIUpdateTimerStatusFooter {
    private final JieBusRoute route;
    /**
     * Stays null until the first getTable success. A failed load leaves it null, so the next fetch
     * tries to load the stops again.
     */
    private JieBusTable table = null;

    public JieBusTableUpdateTimerStatusFooter(Activity activity, JieBusRoute route) {
        super(activity);
        this.route = route;
    }

    /**
     * Statuses come with every fetch; the stops are loaded only by the first.
     */
    @Override
    protected void getData(final JieResponse response) {
        if (table != null) {
            JieBusTableDAO.getTableStatus(table, response);
            return;
        }
        JieBusTableDAO.getTable(route, new JieResponse() {
            @Override
            public void onSuccess(Object object, JiePassObject passObject) {
                // The table is cached before statuses are requested, so a later status failure
                // does not force the stops to be loaded again.
                table = (JieBusTable) object;
                JieBusTableDAO.getTableStatus(table, response);
            }

            @Override
            public void onFailure(String string, JiePassObject passObject) {
                response.onFailure(string);
            }
        });
    }
}
