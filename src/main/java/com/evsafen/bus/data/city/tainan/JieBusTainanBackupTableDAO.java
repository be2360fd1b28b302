package com.evsafen.bus.data.city.tainan;

import com.evsafen.bus.data.city.tdx.JieBusTDXTableDAO;
import com.evsafen.bus.vo.JieBusRoute;
import com.evsafen.ui.handler.JieResponse;
import com.evsafen.ui.util.JieJSONObject;

/**
 * A Tainan route's table from TDX when the city's own service fails.
 */
public class JieBusTainanBackupTableDAO {
    public void getTable(JieBusRoute route, JieResponse response) {
        new JieBusTDXTableDAO().getTable("Tainan", route, response);
    }

    /**
     * A TDX record is on the given direction of the route when its Direction equals it.
     */
    public static boolean checkDirection(String routeId, int stopSequence, JieJSONObject record, int direction) throws Exception {
        return record.getInt("Direction") == direction;
    }
}
