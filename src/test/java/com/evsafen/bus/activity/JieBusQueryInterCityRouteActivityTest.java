/*
 * Drives the inter-city query from choosing a pair of cities to listing the routes between them.
 * It then checks the search filter and the backup mode set through the static
 * JieBusInterCityDAO.backupModeCount. It also checks the screen shown when no route exists.
 */
package com.evsafen.bus.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evsafen.bus.R;
import com.evsafen.bus.data.city.interCity.JieBusInterCityDAO;
import com.evsafen.bus.vo.JieBusRoute;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class JieBusQueryInterCityRouteActivityTest extends JieBusStandInTest {

    @Test
    public void queryOfChosenCitiesListsAndFiltersRoutes() throws Exception {
        JieBusQueryInterCityRouteActivity query = start(JieBusQueryInterCityRouteActivity.class);
        // The list is built after start returns, so the test waits for it before tapping.
        waitFor(() -> list(query) != null);
        ListView queryList = list(query);
        // Row 1 opens a dialog of cities, and choosing its third item makes row 2 read the chosen
        // pair.
        queryList.performItemClick(null, 1, 1);
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(2);
        assertEquals("臺北市 → 基隆市", text(queryList, 2, R.id.descTextView));

        queryList.performItemClick(null, 2, 2);
        JieBusQueryInterCityRouteResultActivity result = start(JieBusQueryInterCityRouteResultActivity.class, shadowOf(query).getNextStartedActivity());
        ListView list = list(result);
        waitFor(() -> list.getCount() == 1);
        assertEquals("1813", text(list, 0, R.id.titleTextView));

        // A query that matches no route empties the list and names the query in the empty message.
        // Clearing the query brings the route back.
        result.searchView.setQuery("9", false);
        assertEquals(0, list.getCount());
        assertEquals("查無「9」路線", ((TextView) result.findViewById(com.evsafen.ui.R.id.defaultLayout).findViewById(R.id.titleTextView)).getText().toString());
        result.searchView.setQuery("", false);
        list.performItemClick(null, 0, 0);
        assertEquals("1813", ((JieBusRoute) opened(result, JieBusTableActivity.class).getObject(0)).id);
    }

    @Test
    public void backupModeUsesLocalDataAndNoRouteShowsAd() throws Exception {
        // This field is static, so it is reset to 0 below. With 3, the same pair that gave one
        // route above lists two routes.
        JieBusInterCityDAO.backupModeCount = 3;
        JieBusQueryInterCityRouteResultActivity result = start(JieBusQueryInterCityRouteResultActivity.class, "臺北市", "基隆市");
        waitFor(() -> list(result).getCount() == 2);

        JieBusInterCityDAO.backupModeCount = 0;
        JieBusQueryInterCityRouteResultActivity empty = start(JieBusQueryInterCityRouteResultActivity.class, "臺北市", "花蓮縣");
        View defaultLayout = empty.findViewById(com.evsafen.ui.R.id.defaultLayout);
        waitFor(() -> defaultLayout.getVisibility() == View.VISIBLE);
        assertEquals("請選擇其他縣市", ((TextView) defaultLayout.findViewById(R.id.descTextView)).getText().toString());
        // When there is no route, the ad media view is shown along with the message.
        assertEquals(View.VISIBLE, empty.findViewById(com.evsafen.ui.R.id.topMediaView).getVisibility());
    }
}
