/*
 * Turns a stop into a JieLocation carrying its name and coordinates.
 */
package com.evsafen.bus.data;

import com.evsafen.bus.vo.JieBusStop;
import com.evsafen.ui.vo.JieLocation;

public class JieBusStopDAO {
    public static JieLocation getStopLocation(JieBusStop stop) {
        return new JieLocation(stop.name, stop.lat, stop.lng);
    }
}
