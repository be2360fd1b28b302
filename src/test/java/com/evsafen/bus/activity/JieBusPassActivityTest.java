/*
 * Tests the screens that list the routes passing one stop. The first screen groups those routes
 * into categories; the second shows one category's routes with arrival tags that a footer
 * countdown refreshes. The jie.http.base system property chooses where requests go. Switching it
 * mid-test between JieStubDataServer and DEAD_SERVER makes the next fetch succeed or fail.
 */
package com.evsafen.bus.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evsafen.bus.R;
import com.evsafen.bus.vo.JieBusStop;
import com.evsafen.stubs.JieStubDataServer;

import org.junit.Test;

import java.time.Duration;

public class JieBusPassActivityTest extends JieBusStandInTest {
    /**
     * Requests sent to this address are expected to fail, which puts the screens into their error
     * states.
     */
    private static final String DEAD_SERVER = "http://127.0.0.1:1";

    /** 紅5 and 307 pass 市政府 in both directions. */
    private static JieBusStop stop() {
        // A new stop is built on each call, so no test sees another's changes.
        JieBusStop stop = new JieBusStop();
        stop.city = "Taipei";
        stop.id = "1003";
        stop.name = "市政府";
        return stop;
    }

    @Test
    public void categoriesOpenRoutesWithStatusesThatRefresh() throws Exception {
        loadRoutes();
        JieBusPassCategoryActivity category = start(JieBusPassCategoryActivity.class, stop());
        ListView categoryList = list(category);
        // Categories load asynchronously, hence the wait. The first category, 紅, lists its routes
        // in the description, and the second is 一般.
        waitFor(() -> categoryList.getCount() == 2);
        assertEquals("紅", text(categoryList, 0, R.id.titleTextView));
        assertEquals("紅5", text(categoryList, 0, R.id.descTextView));
        assertEquals("一般", text(categoryList, 1, R.id.titleTextView));

        categoryList.performItemClick(null, 0, 0);
        // A tap only queues an intent, so start launches the activity it names and the test can
        // drive that activity.
        JieBusPassActivity pass = start(JieBusPassActivity.class, shadowOf(category).getNextStartedActivity());
        ListView list = list(pass);
        waitFor(() -> list.getCount() == 2);
        assertEquals("將到站", text(list, 0, R.id.tagTextView));
        assertEquals("紅5", text(list, 0, R.id.titleTextView));
        assertEquals("往捷運劍潭站", text(list, 0, R.id.descTextView));
        assertEquals("未發車", text(list, 1, R.id.tagTextView));

        // After the countdown the footer fetches again and counts down anew.
        TextView valueTextView = pass.footerLayout.getChildAt(0).findViewById(com.evsafen.ui.R.id.valueTextView);
        // 21 seconds is one more than the countdown, which is long enough for one refetch to fire.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
        waitFor(() -> valueTextView.getText().toString().equals("20 秒後更新"));

        // A failed refresh keeps the rows, marked as timed out.
        System.setProperty("jie.http.base", DEAD_SERVER);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
        waitFor(() -> text(list, 0, R.id.tagTextView).equals("連線逾時"));
        // The failure changes only the tags, not the number of rows.
        assertEquals(2, list.getCount());
    }

    @Test
    public void categoryErrorRetries() throws Exception {
        loadRoutes();
        // Pointing at DEAD_SERVER before start makes the very first load fail.
        System.setProperty("jie.http.base", DEAD_SERVER);
        JieBusPassCategoryActivity category = start(JieBusPassCategoryActivity.class, stop());
        View defaultLayout = category.findViewById(com.evsafen.ui.R.id.defaultLayout);
        TextView descTextView = defaultLayout.findViewById(com.evsafen.ui.R.id.descTextView);
        waitFor(() -> descTextView.getText().toString().equals("按此重試"));

        System.setProperty("jie.http.base", JieStubDataServer.start());
        descTextView.performClick();
        // Clicking the retry text reloads from the server that is now running, and success hides
        // the error layout.
        waitFor(() -> list(category).getCount() == 2);
        assertEquals(View.GONE, defaultLayout.getVisibility());

        // The routes screen's error layout points at the footer below, which reconnects.
        System.setProperty("jie.http.base", DEAD_SERVER);
        // The routes screen is opened directly with a category, skipping the category list.
        JieBusPassActivity pass = start(JieBusPassActivity.class, stop(), "紅");
        View passDefaultLayout = pass.findViewById(com.evsafen.ui.R.id.defaultLayout);
        TextView passDescTextView = passDefaultLayout.findViewById(com.evsafen.ui.R.id.descTextView);
        waitFor(() -> passDescTextView.getText().toString().equals("請按下方按鈕重新連線"));
        System.setProperty("jie.http.base", JieStubDataServer.start());
        pass.footerLayout.getChildAt(0).performClick();
        waitFor(() -> list(pass).getCount() == 2);
        assertEquals(View.GONE, passDefaultLayout.getVisibility());
    }
}
