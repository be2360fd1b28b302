package com.evsafen.bus.view;

import android.app.Activity;

import com.evsafen.bus.data.JieBusTableDAO;
import com.evsafen.bus.vo.JieBusRoute;
import com.evsafen.bus.vo.JieBusTable;
import com.evsafen.ui.handler.JieResponse;
import com.evsafen.ui.util.JiePassObject;
import com.evsafen.ui.view.JieUIUpdateTimerStatusFooter;

/**
 * Loads the route's table once, then refreshes the status of the last table answered.
 */
public class JieBusTableUpdateTimerStatusFooter extends JieUIUpdateTimerStatusFooter {
    private final JieBusRoute route;
    private JieBusTable table = null;

    public JieBusTableUpdateTimerStatusFooter(Activity activity, JieBusRoute route) {
        super(activity);
        this.route = route;
    }

    @Override
    protected void getData(final JieResponse response) {
        JieResponse keepTable = new JieResponse() {
            @Override
            public void onSuccess(Object object, JiePassObject passObject) {
                table = (JieBusTable) object;
                response.onSuccess(object);
            }

            @Override
            public void onFailure(String string, JiePassObject passObject) {
                response.onFailure(string);
            }
        };
        if (table == null) {
            JieBusTableDAO.getTable(route, keepTable);
        } else {
            JieBusTableDAO.getTableStatus(table, keepTable);
        }
    }
}
