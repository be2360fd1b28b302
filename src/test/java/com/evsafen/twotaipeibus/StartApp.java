package com.evsafen.twotaipeibus;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toolbar;

import com.evsafen.stubs.JieStubDataServer;
import com.evsafen.twotaipeibus.activity.MainActivity;
import com.evsafen.ui.util.JieIpTools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start, not a test (surefire leaves it out unless asked by name): the host's part only. It starts the
 * stand-in data server, points jie.http.base at it, launches MainActivity, lets it settle and prints the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        String base = JieStubDataServer.start();
        System.setProperty("jie.http.base", base);
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The wait is fixed rather than tied to a condition, so any data arriving after three
        // seconds is missing from the printout.
        for (long end = System.currentTimeMillis() + 3000; System.currentTimeMillis() < end; Thread.sleep(50)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        // countryCode is read after the settle, so the print shows the value the app set while
        // starting.
        System.out.println("jie.http.base=" + base + " countryCode=" + JieIpTools.countryCode);
        print(activity.getWindow().getDecorView(), "");
    }

    /**
     * Checking Toolbar and ListView before ViewGroup matters because both are ViewGroups. A
     * ListView's rows are rebuilt through its adapter, so even rows that are not laid out get
     * printed.
     */
    private static void print(View view, String indent) {
        // A view that is not visible is skipped together with all its children, even when a
        // child's own visibility is set to visible.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof Toolbar) {
            CharSequence subtitle = ((Toolbar) view).getSubtitle();
            System.out.println(indent + "[" + ((Toolbar) view).getTitle() + "]" + (subtitle == null ? "" : " " + subtitle));
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        } else if (view instanceof ListView) {
            ListView list = (ListView) view;
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                print(list.getAdapter().getView(i, null, list), indent + "  ");
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Children are indented only under groups that have an id, which keeps anonymous
                // wrapper layouts from deepening the indent.
                print(((ViewGroup) view).getChildAt(i), indent + (view.getId() == View.NO_ID ? "" : "  "));
            }
        }
    }
}
