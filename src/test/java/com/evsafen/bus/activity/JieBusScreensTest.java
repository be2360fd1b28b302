/*
 * Walks through the bus app's screens as a user would, against JieStubDataServer with ads from
 * JieStubAdNetwork. Static state shared across tests is set per test: the default city, DAO
 * timeouts, ad fill and the jie.http.base property. Setup and teardown restore the ad fill and
 * default city. Timed refreshes are driven by idling the main looper for a set time, and waitFor
 * polls for results that arrive asynchronously.
 */
package com.evsafen.bus.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.evsafen.bus.data.JieBusCityDAO;
import com.evsafen.bus.data.JieBusFavoriteDAO;
import com.evsafen.bus.data.JieBusRouteDAO;
import com.evsafen.bus.data.JieBusTableDAO;
import com.evsafen.bus.data.city.taichung.JieBusTaichungDAO;
import com.evsafen.bus.data.city.taipei.JieBusTaipeiDAO;
import com.evsafen.bus.vo.JieBusFavorite;
import com.evsafen.bus.vo.JieBusRoute;
import com.evsafen.bus.vo.JieBusStop;
import com.evsafen.bus.vo.JieBusTable;
import com.evsafen.stubs.JieStubAdNetwork;
import com.evsafen.stubs.JieStubDataServer;
import com.evsafen.stubs.JieStubMapView;
import com.evsafen.twotaipeibus.activity.MainActivity;
import com.evsafen.ui.R;
import com.evsafen.ui.activity.JieUINearbyActivity;
import com.evsafen.ui.util.JiePassObject;
import com.evsafen.ui.vo.JieLocation;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;

/**
 * The bus screens as a user goes through them, on the stand-in data server (ads off unless a case
 * turns them on).
 */
@RunWith(RobolectricTestRunner.class)
public class JieBusScreensTest extends JieBusStandInTest {

    /**
     * Ads start off and the default city starts as Taiwan, since some tests change both.
     */
    @Before
    public void setUpScreens() {
        JieStubAdNetwork.fill = false;
        JieBusCityDAO.defaultCity = "Taiwan";
    }

    /**
     * The ad fill flag is static, so it is turned back on for later tests.
     */
    @After
    public void tearDownScreens() {
        JieStubAdNetwork.fill = true;
    }

    /** Taipei's 紅5 with its stops. */
    static JieBusTable table() throws InterruptedException {
        // The first route in the list is the one whose table is fetched.
        JieBusRoute route = ((ArrayList<JieBusRoute>) answer(JieBusRouteDAO::getRouteList)).get(0);
        return answer(r -> JieBusTableDAO.getTable(route, r));
    }

    /**
     * Taps the second child of the tip text's parent, which is the action shown beside the tip.
     */
    static void clickTipAction(Activity activity) {
        ((ViewGroup) activity.findViewById(R.id.tipsTextView).getParent()).getChildAt(1).performClick();
    }

    static void key(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    @Test
    public void mainScreenOpensSearchFavoritesAndIntercityAndSetsTimeouts() throws Exception {
        // Timeouts are static. Taipei starts at 0, and Taichung starts at a value the main screen
        // should leave alone. InterCity as default city is expected to be replaced by Taiwan
        // during setup.
        JieBusTaipeiDAO.timeOut = 0;
        JieBusTaichungDAO.timeOut = 10001;
        JieBusCityDAO.defaultCity = "InterCity";
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        assertEquals("Taiwan", JieBusCityDAO.defaultCity);
        // The stand-in places 127.0.0.1 in Taiwan; Taichung keeps its own timeout.
        waitFor(() -> JieBusTaipeiDAO.timeOut == 10000);
        assertEquals(10001, JieBusTaichungDAO.timeOut);
        // Restored to 10000 because the static value outlives this test.
        JieBusTaichungDAO.timeOut = 10000;

        // Row 1 opens favorites with 1 as its first passed value, and row 0 opens the route
        // search.
        rows(main, 2).performItemClick(null, 1, 1);
        assertEquals(1, opened(main, JieBusFavoriteActivity.class).getInt(0));
        rows(main, 2).performItemClick(null, 0, 0);
        opened(main, JieBusSearchRouteActivity.class);

        // The button opens the route search for a city, and the inter-city query when the default
        // city is InterCity.
        main.findViewById(R.id.fab).performClick();
        opened(main, JieBusSearchRouteActivity.class);
        JieBusCityDAO.defaultCity = "InterCity";
        main.findViewById(R.id.fab).performClick();
        opened(main, JieBusQueryInterCityRouteActivity.class);
    }

    @Test
    public void searchRouteKeysFilterAndCitySelectorReloads() throws Exception {
        JieBusSearchRouteActivity search = Robolectric.setupActivity(JieBusSearchRouteActivity.class);
        ListView list = rows(search, 2);
        // Keys 3, 10 and 7 type 307, which leaves one route. Key 11 then drops the last character.
        key(search, com.evsafen.bus.R.id.keyTextView3);
        key(search, com.evsafen.bus.R.id.keyTextView10);
        key(search, com.evsafen.bus.R.id.keyTextView7);
        assertEquals("307", search.searchView.getQuery().toString());
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("307", text(list, 0, R.id.titleTextView));
        key(search, com.evsafen.bus.R.id.keyTextView11);
        assertEquals("30", search.searchView.getQuery().toString());
        key(search, com.evsafen.bus.R.id.keyTextView12);
        // After key 12 the list shows both routes again.
        assertEquals(2, list.getAdapter().getCount());
        // Key 14 holds the commonest prefix, which replaces the query.
        key(search, com.evsafen.bus.R.id.keyTextView14);
        assertEquals("紅", search.searchView.getQuery().toString());
        assertEquals("紅5", text(list, 0, R.id.titleTextView));

        // Nine prefixes: seven on keys, H and I under 更多.
        ArrayList<JieBusRoute> routeList = new ArrayList<>();
        // Names A1 to I1 give nine distinct first letters, and setStatic puts this list in
        // JieBusRouteDAO's routeList field.
        for (char c = 'A'; c <= 'I'; c++) {
            routeList.add(new JieBusRoute());
            routeList.get(routeList.size() - 1).name = c + "1";
        }
        setStatic(JieBusRouteDAO.class, "routeList", routeList);
        key(search, com.evsafen.bus.R.id.keyTextView13);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals("I", search.searchView.getQuery().toString());
        assertEquals("I1", text(list, 0, R.id.titleTextView));

        search.footerLayout.getChildAt(0).performClick();
        opened(search, JieBusCitySelectorActivity.class);
        // The selector is started separately, and receiveResult hands its result code and intent
        // to the search screen as if the selector had returned.
        JieBusCitySelectorActivity selector = start(JieBusCitySelectorActivity.class);
        ListView cities = rows(selector, 5);
        assertEquals("基隆市", text(cities, 1, R.id.titleTextView));
        cities.performItemClick(null, 1, 1);
        shadowOf(search).receiveResult(new Intent(search, JieBusCitySelectorActivity.class), shadowOf(selector).getResultCode(), shadowOf(selector).getResultIntent());
        // Choosing 基隆市 sets the last queried city to Keelung and shows it in the footer. It also
        // clears the query and loads three routes.
        assertEquals("Keelung", JieBusCityDAO.getLastQueryCity());
        assertEquals("基隆市", ((TextView) search.footerLayout.getChildAt(0).findViewById(R.id.valueTextView)).getText().toString());
        assertEquals("", search.searchView.getQuery().toString());
        rows(search, 3);

        // A city whose routes fail: a tap on the error layout reaches none of the rows below it.
        System.setProperty("jie.http.base", "http://127.0.0.1:9");
        // Kaohsiung with a failing base makes the route load fail.
        shadowOf(search).receiveResult(new Intent(search, JieBusCitySelectorActivity.class), Activity.RESULT_OK, new Intent().putExtra("passObject", new JiePassObject("Kaohsiung")));
        TextView retry = search.findViewById(R.id.defaultLayout).findViewById(R.id.descTextView);
        waitFor(() -> retry.getText().toString().equals("按此重試"));
        View row = list.getChildAt(0);
        long time = SystemClock.uptimeMillis();
        // A down and an up at the center of the first row are sent to the list's parent. Idling a
        // second lets any pending click run, and no activity starts.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            ((View) list.getParent()).dispatchTouchEvent(MotionEvent.obtain(time, time, action, row.getWidth() / 2f, row.getHeight() / 2f, 0));
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(shadowOf(search).getNextStartedActivity());
    }

    @Test
    public void searchRouteRetriesAfterAFailure() throws Exception {
        // Ads are filled here so the banner's layout can be checked after the retry.
        JieStubAdNetwork.fill = true;
        System.setProperty("jie.http.base", "http://127.0.0.1:9");
        JieBusSearchRouteActivity search = Robolectric.setupActivity(JieBusSearchRouteActivity.class);
        View defaultLayout = search.findViewById(R.id.defaultLayout);
        TextView retry = defaultLayout.findViewById(R.id.descTextView);
        waitFor(() -> retry.getText().toString().equals("按此重試"));
        // The search view is hidden while the load has failed.
        assertEquals(View.GONE, search.searchView.getVisibility());

        System.setProperty("jie.http.base", JieStubDataServer.start());
        retry.performClick();
        rows(search, 2);
        assertEquals(View.GONE, defaultLayout.getVisibility());
        assertEquals(View.VISIBLE, search.searchView.getVisibility());
        // The body banner shows its media above the text.
        assertEquals(View.VISIBLE, search.findViewById(R.id.topMediaView).getVisibility());
    }

    @Test
    public void routeStopRefreshesTogglesFavoriteAndOpensMapInfoAndPasses() throws Exception {
        JieBusTable table = table();
        // JieBusFavoriteDAO.contains is checked against this favorite, built from the same route
        // and stop.
        JieBusStop stop = table.goStopList.get(1);
        JieBusFavorite favorite = new JieBusFavorite(table.route, stop);
        // Ads are on, so toggling the favorite can show an interstitial.
        JieStubAdNetwork.fill = true;
        // build returns the controller, so the test can step the activity's lifecycle below.
        ActivityController<JieBusRouteStopActivity> controller = build(JieBusRouteStopActivity.class, table, 0, stop);
        JieBusRouteStopActivity screen = controller.get();
        ListView list = rows(screen, 3);
        assertEquals(stop.name, text(list, 0, R.id.titleTextView));
        // Row 0 is the stop, and its status tag arrives after the first fetch.
        waitFor(() -> text(list, 0, R.id.tagTextView).equals("5分"));

        // Back on the screen the refresh resumes; a failed one marks the stop as timed out, and the next one comes.
        controller.pause().stop().restart().start().resume();
        System.setProperty("jie.http.base", "http://127.0.0.1:9");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
        waitFor(() -> text(list, 0, R.id.tagTextView).equals("連線逾時"));
        System.setProperty("jie.http.base", JieStubDataServer.start());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
        // The refresh keeps going after a failure, so the following one succeeds again.
        waitFor(() -> text(list, 0, R.id.tagTextView).equals("5分"));

        // Menu item 2 adds the favorite at once, and both its title and row 1 switch to the cancel
        // label.
        clickMenu(screen, 2);
        assertTrue(JieBusFavoriteDAO.contains(favorite));
        assertEquals("取消最愛站牌", menu(screen).getItem(2).getTitle().toString());
        assertEquals("取消最愛站牌", text(list, 1, R.id.titleTextView));
        // The first cancel waits for the interstitial to close; the second has no ad left.
        clickMenu(screen, 2);
        // The tip action starts the removal, but it takes effect only after the ad dialog is
        // dismissed and the looper idles.
        clickTipAction(screen);
        assertTrue(JieBusFavoriteDAO.contains(favorite));
        ShadowDialog.getLatestDialog().dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(JieBusFavoriteDAO.contains(favorite));
        assertEquals("加入最愛站牌", menu(screen).getItem(2).getTitle().toString());
        // Row 1 toggles the same favorite as the menu item, and this time the tip action removes
        // it at once.
        list.performItemClick(null, 1, 1);
        assertTrue(JieBusFavoriteDAO.contains(favorite));
        list.performItemClick(null, 1, 1);
        clickTipAction(screen);
        assertFalse(JieBusFavoriteDAO.contains(favorite));

        clickMenu(screen, 0);
        // The map gets the stop as its third passed value.
        assertEquals(stop.id, ((JieBusStop) opened(screen, JieBusRouteStopMapActivity.class).getObject(2)).id);
        clickMenu(screen, 1);
        // Dialog item 0 starts a view intent for a map image URL.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals("https://example.com/map/10132.png", shadowOf(screen).getNextStartedActivity().getDataString());
        list.performItemClick(null, 2, 2);
        // Row 2 opens the routes that pass this stop.
        assertEquals(stop.id, ((JieBusStop) opened(screen, JieBusPassCategoryActivity.class).getObject(0)).id);

        // The interstitial that showed a moment ago keeps the map's own from showing.
        clickMenu(start(JieBusRouteStopMapActivity.class, table, 0, stop), 1);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void mapMarksTheTargetAndOpensNearby() throws Exception {
        JieBusTable table = table();
        // Direction 1 is the back direction, as the subtitle and the markers show.
        JieBusRouteStopMapActivity map = start(JieBusRouteStopMapActivity.class, table, 1);
        assertEquals("紅5 → 往捷運劍潭站", subtitle(map));
        // The map view is added asynchronously, so the wait lasts until find locates it in the
        // content tree.
        waitFor(() -> find(map.findViewById(android.R.id.content), JieStubMapView.class) != null);
        ArrayList<JieStubMapView.Marker> markers = find(map.findViewById(android.R.id.content), JieStubMapView.class).markers;
        assertEquals(3, markers.size());
        // Without a stop passed, the first of the direction's stops is the target.
        assertEquals(table.backStopList.get(0).name, markers.get(0).title);
        assertTrue(markers.get(0).target);
        assertFalse(markers.get(1).target || markers.get(2).target);

        // Menu item 1 opens the nearby screen at the target stop's position, and a delta of 0
        // demands the exact latitude.
        clickMenu(map, 1);
        JieLocation location = (JieLocation) opened(map, JieUINearbyActivity.class).getObject(0);
        assertEquals(table.backStopList.get(0).lat, location.lat, 0);
    }

    @Test
    public void favoritesRefreshReorderAndDelete() throws Exception {
        // Two favorites come from the first two go stops and are inserted before the screen
        // starts.
        JieBusTable table = table();
        for (int i = 0; i < 2; i++) {
            JieBusFavoriteDAO.insert(new JieBusFavorite(table.route, table.goStopList.get(i)));
        }
        JieBusFavoriteActivity screen = start(JieBusFavoriteActivity.class, 1);
        ListView list = rows(screen, 2);
        // Row 1's tag is the stop status fetched by the screen.
        waitFor(() -> text(list, 1, R.id.tagTextView).equals("5分"));
        assertEquals(table.goStopList.get(1).name, text(list, 1, R.id.titleTextView));

        // A favorite added elsewhere shows on the timer's next refresh.
        JieBusFavoriteDAO.insert(new JieBusFavorite(table.route, table.goStopList.get(2)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
        rows(screen, 3);

        // A long press on the first row and a drag onto the second swap them, and the order is kept.
        View second = list.getChildAt(1);
        // x is the center column of a row and y is half a row's height. So y lands in row 0, and
        // second.getTop() + y lands in row 1.
        float x = second.getWidth() / 2f, y = list.getChildAt(0).getHeight() / 2f;
        long time = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        // Holding for a second turns the press into a long press, which starts the drag.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_MOVE, x, second.getTop() + y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, x, second.getTop() + y, 0));
        // The swap is written to the DAO, so its list order changes.
        assertEquals(table.goStopList.get(1).id, JieBusFavoriteDAO.getList().get(0).stopId);
        assertEquals(table.goStopList.get(0).id, JieBusFavoriteDAO.getList().get(1).stopId);

        // Menu item 2 enters delete mode: the footer hides and each row is tagged 刪除.
        clickMenu(screen, 2);
        assertEquals(View.GONE, screen.footerLayout.getVisibility());
        assertEquals("刪除", text(list, 0, R.id.tagTextView));
        list.performItemClick(null, 0, 0);
        // After the swap row 0 held stop 1, so deleting it leaves stop 0 first.
        assertEquals(table.goStopList.get(0).id, JieBusFavoriteDAO.getList().get(0).stopId);
        // The same item leaves delete mode, and the footer returns with its timer.
        clickMenu(screen, 2);
        assertEquals(View.VISIBLE, screen.footerLayout.getVisibility());
        View timerFooter = screen.footerLayout.getChildAt(0);
        assertEquals(View.VISIBLE, timerFooter.getVisibility());

        // Deleting the last ones leaves delete mode, and an empty list hides the footer.
        clickMenu(screen, 2);
        list.performItemClick(null, 0, 0);
        list.performItemClick(null, 0, 0);
        assertEquals(0, JieBusFavoriteDAO.getList().size());
        // The footer stays visible but its timer child is gone, since the list is empty.
        assertEquals(View.VISIBLE, screen.footerLayout.getVisibility());
        assertEquals(View.GONE, timerFooter.getVisibility());
        assertEquals("目前沒有最愛站牌", ((TextView) screen.findViewById(R.id.defaultLayout).findViewById(R.id.titleTextView)).getText().toString());
    }

    @Test
    public void favoritesRetryWithOneBannerAndSwitchToACityWithout() throws Exception {
        JieBusTable table = table();
        for (int i = 0; i < 2; i++) {
            JieBusFavoriteDAO.insert(new JieBusFavorite(table.route, table.goStopList.get(i)));
        }
        // With a failing base from the start, loading the favorites fails and the loading layout
        // gives way to the retry message.
        System.setProperty("jie.http.base", "http://127.0.0.1:9");
        ActivityController<JieBusFavoriteActivity> controller = build(JieBusFavoriteActivity.class, 1);
        JieBusFavoriteActivity screen = controller.get();
        TextView retry = screen.findViewById(R.id.defaultLayout).findViewById(R.id.descTextView);
        waitFor(() -> retry.getText().toString().equals("按此重試"));
        assertEquals(View.GONE, screen.findViewById(R.id.loadingLayout).getVisibility());

        // The banner comes with the favorites, and with two of them keeps its media below the text.
        JieStubAdNetwork.fill = true;
        System.setProperty("jie.http.base", JieStubDataServer.start());
        retry.performClick();
        // After the retry the body holds two children, and the top media view stays gone since the
        // banner media sits below the text.
        rows(screen, 2);
        ViewGroup body = screen.findViewById(R.id.contentLayout);
        assertEquals(2, body.getChildCount());
        assertEquals(View.GONE, screen.findViewById(R.id.topMediaView).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));

        // Back from the city selector with a city without favorites: no failed status request, no second banner.
        screen.headerLayout.getChildAt(0).performClick();
        controller.pause().stop();
        shadowOf(screen).receiveResult(new Intent(screen, JieBusCitySelectorActivity.class), Activity.RESULT_OK, new Intent().putExtra("passObject", new JiePassObject("Kaohsiung")));
        controller.restart().start().resume();
        // Kaohsiung has no favorites, so the list is empty.
        rows(screen, 0);
        // Half a second of real time passes, so a late status request or banner load would have
        // had time to show.
        long end = System.currentTimeMillis() + 500;
        waitFor(() -> System.currentTimeMillis() > end);
        assertNull(screen.findViewById(R.id.tipsTextView));
        assertEquals(2, body.getChildCount());
    }
}
