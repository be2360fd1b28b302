/*
 * These tests cover JieUIActivity and the screens built on it. They check the order of initView,
 * body content creation and completion callbacks, and the toolbar items left on a stop screen
 * without a position. They also check the intents the nearby list's rows start and the marker that
 * the location map places.
 */
package com.evsafen.ui.activity;

import static com.evsafen.bus.activity.JieBusStandInTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toolbar;

import com.evsafen.bus.activity.JieBusPassCategoryActivity;
import com.evsafen.bus.vo.JieBusStop;
import com.evsafen.stubs.JieStubDataServer;
import com.evsafen.stubs.JieStubMapView;
import com.evsafen.ui.R;
import com.evsafen.ui.content.JieUIContent;
import com.evsafen.ui.handler.JieCallback;
import com.evsafen.ui.util.JiePassObject;
import com.evsafen.ui.vo.JieLocation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class JieUIActivityTest {
    /**
     * The coordinates of this one location appear in the expected URIs and the marker check.
     */
    private static final JieLocation LOCATION = new JieLocation("臺北車站", 25.0478, 121.517);

    /** A screen with a body content and a log of the order things run in. */
    public static class Screen extends JieUIActivity {
        /**
         * The log records, in call order, initView, content creation and each callback name.
         */
        final ArrayList<String> log = new ArrayList<>();

        @Override
        protected void initView(JiePassObject passObject) {
            super.initView(passObject);
            addBodyContent(new JieUIContent() {
                @Override
                protected View onCreateView(Activity activity) {
                    log.add("create");
                    return new View(activity);
                }
            });
            // This callback is registered inside initView, yet the log shows it fires only after
            // the content view is created.
            addBodyContentCompleteCallback(callback("complete"));
            log.add("initView");
        }

        JieCallback callback(final String name) {
            return new JieCallback() {
                @Override
                public void onComplete(Object sender, JiePassObject passObject) {
                    log.add(name);
                }
            };
        }
    }

    private static View body(Activity activity) {
        // The body is the first child of contentLayout.
        return ((ViewGroup) activity.findViewById(R.id.contentLayout)).getChildAt(0);
    }

    @Test
    public void bodyContentCompletesAfterInitView() {
        Screen screen = Robolectric.setupActivity(Screen.class);
        // A callback added after setup fires at once, since the assertion follows with no looper
        // idle and still sees "later".
        screen.addBodyContentCompleteCallback(screen.callback("later"));
        assertEquals(Arrays.asList("initView", "create", "complete", "later"), screen.log);
    }

    @Test
    public void toolbarKeepsTheBaseItem() {
        // A stop without a position removes its map items 2 then 1.
        System.setProperty("jie.http.base", JieStubDataServer.start());
        // A bare stop has no position, which leaves a single toolbar item.
        JieBusStop stop = new JieBusStop();
        Activity screen = start(JieBusPassCategoryActivity.class, stop);
        Menu menu = ((Toolbar) screen.findViewById(R.id.toolbar)).getMenu();
        assertEquals(1, menu.size());
        assertEquals("住宿", menu.getItem(0).getTitle().toString());

        // Performing that remaining item shows an alert dialog.
        menu.performIdentifierAction(menu.getItem(0).getItemId(), 0);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void nearbyRowsOpenTheMapsAppAndHotelSites() {
        JieUINearbyActivity nearby = start(JieUINearbyActivity.class, LOCATION);
        // The body is a group whose first child is the list of nearby actions.
        ListView listView = (ListView) ((ViewGroup) body(nearby)).getChildAt(0);
        // Row 0 starts navigation and row 1 opens street view. Row 2 is a geo URI with a
        // percent-encoded search keyword.
        String[] uris = {"google.navigation:q=25.0478,121.517", "google.streetview:cbll=25.0478,121.517",
                "geo:25.0478,121.517?q=%E9%A4%90%E5%BB%B3"};
        for (int i = 0; i < uris.length; i++) {
            listView.performItemClick(null, i, i);
            Intent intent = shadowOf(nearby).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertEquals(uris[i], intent.getDataString());
        }

        // Row 3 opens a dialog instead of starting a screen. Its item 1 opens a hotel search URL
        // containing the percent-encoded location name.
        listView.performItemClick(null, 3, 3);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(dialog).clickOnItem(1);
        assertEquals("https://www.booking.com/searchresults.html?ss=%E8%87%BA%E5%8C%97%E8%BB%8A%E7%AB%99",
                shadowOf(nearby).getNextStartedActivity().getDataString());
    }

    @Test
    public void mapShowsTheLocation() {
        JieUILocationMapActivity map = start(JieUILocationMapActivity.class, LOCATION, "站牌地圖");
        assertEquals("站牌地圖", ((Toolbar) map.findViewById(R.id.toolbar)).getTitle().toString());
        JieStubMapView.Marker marker = ((JieStubMapView) body(map)).markers.get(0);
        assertEquals(25.0478, marker.lat, 0);
        assertEquals(121.517, marker.lng, 0);
        assertTrue(marker.target);
    }
}
