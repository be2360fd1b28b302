package com.evsafen.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toolbar;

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
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class JieUIActivityTest {
    private static final JieLocation LOCATION = new JieLocation("臺北車站", 25.0478, 121.517);

    /** A screen with a body content, two menu items that it removes again, and a log. */
    public static class Screen extends JieUIActivity {
        final ArrayList<String> log = new ArrayList<>();
        JiePassObject returned = null;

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
            addBodyContentCompleteCallback(callback("complete"));
            log.add("initView");
        }

        @Override
        protected void addToolbarMenu() {
            super.addToolbarMenu();
            addToolbarMenu("A", R.drawable.ic_map);
            addToolbarMenu("B", R.drawable.ic_info);
            addToolbarMenuComplete(new JieCallback() {
                @Override
                public void onComplete(Object sender, JiePassObject passObject) {
                    removeToolbarMenu(2);
                    removeToolbarMenu(1);
                }
            });
        }

        @Override
        protected void returnView(JiePassObject passObject) {
            returned = passObject;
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

    private static <T extends Activity> T open(Screen parent, Class<T> activityClass, Object... objects) {
        parent.openActivity(activityClass, objects);
        return Robolectric.buildActivity(activityClass, shadowOf(parent).getNextStartedActivity()).setup().get();
    }

    private static View body(Activity activity) {
        return ((ViewGroup) activity.findViewById(R.id.contentLayout)).getChildAt(0);
    }

    @Test
    public void passesObjectsInAndResultsBack() {
        Screen parent = Robolectric.setupActivity(Screen.class);
        JieUINearbyActivity child = open(parent, JieUINearbyActivity.class, LOCATION);
        assertEquals("臺北車站", ((Toolbar) child.findViewById(R.id.toolbar)).getSubtitle().toString());

        child.closeActivity("Keelung", 2);
        Intent request = new Intent(parent, JieUINearbyActivity.class);
        shadowOf(parent).receiveResult(request, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        assertEquals("Keelung", parent.returned.getString(0));
        assertEquals(2, parent.returned.getInt(1));
    }

    @Test
    public void bodyContentCompletesAfterInitView() {
        Screen screen = Robolectric.setupActivity(Screen.class);
        screen.addBodyContentCompleteCallback(screen.callback("later"));
        assertEquals(Arrays.asList("initView", "create", "complete", "later"), screen.log);
    }

    @Test
    public void toolbarKeepsTheBaseItem() {
        Screen screen = Robolectric.setupActivity(Screen.class);
        Menu menu = ((Toolbar) screen.findViewById(R.id.toolbar)).getMenu();
        assertEquals(1, menu.size());
        assertEquals("住宿", menu.getItem(0).getTitle().toString());

        menu.performIdentifierAction(menu.getItem(0).getItemId(), 0);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void interstitialCallsBackOnClose() {
        Screen parent = Robolectric.setupActivity(Screen.class);
        JieUINearbyActivity nearby = open(parent, JieUINearbyActivity.class, LOCATION);
        assertFalse(nearby.showInterstitialAd(parent.callback("closed")));

        nearby.loadInterstitialAd();
        assertTrue(nearby.showInterstitialAd(parent.callback("closed")));
        assertFalse(parent.log.contains("closed"));
        ShadowDialog.getLatestDialog().dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(parent.log.contains("closed"));
    }

    @Test
    public void nearbyRowsOpenTheMapsAppAndHotelSites() {
        JieUINearbyActivity nearby = open(Robolectric.setupActivity(Screen.class), JieUINearbyActivity.class, LOCATION);
        ListView listView = (ListView) ((ViewGroup) body(nearby)).getChildAt(0);
        String[] uris = {"google.navigation:q=25.0478,121.517", "google.streetview:cbll=25.0478,121.517",
                "geo:25.0478,121.517?q=%E9%A4%90%E5%BB%B3"};
        for (int i = 0; i < uris.length; i++) {
            listView.performItemClick(null, i, i);
            Intent intent = shadowOf(nearby).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertEquals(uris[i], intent.getDataString());
        }

        listView.performItemClick(null, 3, 3);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(dialog).clickOnItem(1);
        assertEquals("https://www.booking.com/searchresults.html?ss=%E8%87%BA%E5%8C%97%E8%BB%8A%E7%AB%99",
                shadowOf(nearby).getNextStartedActivity().getDataString());
    }

    @Test
    public void mapShowsTheLocation() {
        JieUILocationMapActivity map = open(Robolectric.setupActivity(Screen.class), JieUILocationMapActivity.class, LOCATION, "站牌地圖");
        assertEquals("站牌地圖", ((Toolbar) map.findViewById(R.id.toolbar)).getTitle().toString());
        JieStubMapView.Marker marker = ((JieStubMapView) body(map)).markers.get(0);
        assertEquals(25.0478, marker.lat, 0);
        assertEquals(121.517, marker.lng, 0);
        assertTrue(marker.target);
    }
}
