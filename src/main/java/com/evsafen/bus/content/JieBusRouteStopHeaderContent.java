package com.evsafen.bus.content;

import com.evsafen.bus.vo.JieBusTable;

/**
 * The stop's name over its route and the end the bus travels towards.
 */
public class JieBusRouteStopHeaderContent extends JieBusPassCategoryHeaderContent {
    public JieBusTable table = null;
    public int direction = 0;

    @Override
    protected String getDesc() {
        return table.route.name + " → 往" + (direction == 0 ? table.route.destinationStopName : table.route.departureStopName);
    }
}
