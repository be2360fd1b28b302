package com.evsafen.bus.activity;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import com.evsafen.bus.R;
import com.evsafen.bus.data.JieBusRouteDAO;
import com.evsafen.bus.vo.JieBusRoute;
import com.evsafen.bus.vo.JieBusStop;
import com.evsafen.ui.util.JiePassObject;

import org.junit.Test;

public class JieBusTableActivityTest extends JieBusStandInTest {

    @Test
    public void tableShowsStopsScrollsSwitchesDirectionAndOpensAStop() throws Exception {
        loadRoutes();
        // The passed objects are the route, direction 0 and stop id "1003". The assertion on the
        // selected position below shows that the table opens with row 2 selected.
        JieBusTableActivity activity = start(JieBusTableActivity.class, JieBusRouteDAO.getRouteById("10132"), 0, "1003");
        ListView list = list(activity);
        waitFor(() -> list.getCount() == 3);
        assertEquals("往捷運市政府站", subtitle(activity));
        assertEquals("進站中", text(list, 0, R.id.tagTextView));
        assertEquals("捷運劍潭站", text(list, 0, R.id.titleTextView));
        assertEquals("KKA-0001", text(list, 0, R.id.descTextView));
        assertEquals(2, list.getSelectedItemPosition());

        clickMenu(activity, 1);
        assertEquals("往捷運劍潭站", subtitle(activity));
        assertEquals("市政府", text(list, 0, R.id.titleTextView));
        assertEquals("將到站", text(list, 0, R.id.tagTextView));

        // After the switch the list shows the back direction, and row 2 there is 捷運劍潭站. The opened
        // screen receives direction 1 at index 1 and that stop at index 2.
        list.performItemClick(null, 2, 2);
        JiePassObject passObject = opened(activity, JieBusRouteStopActivity.class);
        assertEquals(1, passObject.getInt(1));
        assertEquals("捷運劍潭站", ((JieBusStop) passObject.getObject(2)).name);
    }

    /** 307 runs 莒光新村 → 市政府 → 忠孝復興 and back 忠孝敦化 → 市政府 → 莒光新村. */
    @Test
    public void directionMinusOneFollowsStopNameAndDescription() throws Exception {
        loadRoutes();
        JieBusRoute route = JieBusRouteDAO.getRouteById("10417");
        // Each case holds a stop name, a description and the expected subtitle. 市政府 lies on both
        // legs, so the description decides the direction. 忠孝敦化 lies only on the way back, so an
        // empty description still yields 往莒光新村.
        String[][] cases = {{"市政府", "往莒光新村", "往莒光新村"}, {"市政府", "往撫遠街", "往撫遠街"}, {"忠孝敦化", "", "往莒光新村"}};
        for (String[] c : cases) {
            // The stop name is passed twice, followed by the description, after direction -1.
            JieBusTableActivity activity = start(JieBusTableActivity.class, route, -1, c[0], c[0], c[1]);
            waitFor(() -> list(activity).getCount() == 3);
            assertEquals(c[0], c[2], subtitle(activity));
        }
    }
}
