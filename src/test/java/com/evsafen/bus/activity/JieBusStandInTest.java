package com.evsafen.bus.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toolbar;

import com.evsafen.bus.data.JieBusCityDAO;
import com.evsafen.bus.data.JieBusDataTestBase;
import com.evsafen.bus.data.JieBusRouteDAO;
import com.evsafen.bus.data.city.interCity.JieBusInterCityDAO;
import com.evsafen.ui.activity.JieUIActivity;
import com.evsafen.ui.util.JiePassObject;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.function.BooleanSupplier;

/**
 * Screens of Taipei against the stand-in data server.
 */
public abstract class JieBusStandInTest extends JieBusDataTestBase {

    /**
     * JUnit 4 runs the base class's setUp first, so the values set here win over anything that
     * setUp leaves behind.
     */
    @Before
    public void setUpStandIn() throws Exception {
        JieBusCityDAO.currentCity = "Taipei";
        // Resetting the count keeps one test's failed requests from steering a later test's
        // inter-city requests.
        JieBusInterCityDAO.backupModeCount = 0;
        // No interstitial has shown lately.
        setStatic(JieUIActivity.class, "lastInterstitialAdTime", 0L);
    }

    /** The route list that route search loads first; the passes and tables look routes up in it. */
    static void loadRoutes() throws InterruptedException {
        // This blocks until getRouteList answers once, and the assertion inside answer fails if no
        // answer arrives within ten seconds.
        answer(JieBusRouteDAO::getRouteList);
    }

    /**
     * setup() drives the activity through its lifecycle up to a visible, resumed screen before it
     * is returned, so initView has already run.
     */
    public static <T extends Activity> T start(Class<T> activityClass, Object... objects) {
        return build(activityClass, objects).get();
    }

    /**
     * The extra key "passObject" is the same one that opened() reads back, so objects passed here
     * and objects passed between screens travel the same way.
     */
    static <T extends Activity> ActivityController<T> build(Class<T> activityClass, Object... objects) {
        return Robolectric.buildActivity(activityClass, new Intent().putExtra("passObject", new JiePassObject(objects))).setup();
    }

    static <T extends Activity> T start(Class<T> activityClass, Intent intent) {
        return Robolectric.buildActivity(activityClass, intent).setup().get();
    }

    /**
     * The condition is checked before each idle, so one that already holds returns at once.
     * Otherwise the loop runs queued main-looper work every 5 ms and fails with "timed out" after
     * ten seconds.
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }

    /**
     * This returns the first ListView found depth first, or null while the screen has none yet.
     */
    static ListView list(Activity activity) {
        return find(activity.getWindow().getDecorView(), ListView.class);
    }

    /** The list once it holds count rows. */
    static ListView rows(Activity activity, int count) throws InterruptedException {
        // list(activity) is looked up again on each poll because the list may not exist when
        // waiting starts, and the null check guards that case.
        waitFor(() -> list(activity) != null && list(activity).getCount() == count);
        return list(activity);
    }

    /** The screen the activity opened last, with the objects it passed. */
    static JiePassObject opened(Activity activity, Class<?> type) {
        // getNextStartedActivity consumes the recorded intent, so a second call returns the one
        // after it. If nothing was started the intent is null and the next line throws.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return (JiePassObject) intent.getSerializableExtra("passObject");
    }

    /**
     * This is a depth-first search in which a matching view returns itself before its children are
     * searched. The loop condition checks for ViewGroup before casting, so a leaf simply yields
     * null.
     */
    static <T> T find(View view, Class<T> viewClass) {
        if (viewClass.isInstance(view)) {
            return viewClass.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), viewClass);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The text of a row's view (com.evsafen.bus.R ids). */
    static String text(ListView list, int position, int id) {
        // The adapter builds a fresh row with no recycled view, so any position can be read even
        // if it is not on screen.
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    static Menu menu(Activity activity) {
        return find(activity.getWindow().getDecorView(), Toolbar.class).getMenu();
    }

    static void clickMenu(Activity activity, int index) {
        // index is the item's position in menu order, and it is turned into that item's id before
        // the action is performed.
        menu(activity).performIdentifierAction(menu(activity).getItem(index).getItemId(), 0);
    }

    static String subtitle(Activity activity) {
        return find(activity.getWindow().getDecorView(), Toolbar.class).getSubtitle().toString();
    }
}
