/*
 * Provides the shared screen frame that screen subclasses fill through initView, returnView and
 * clickToolbarMenu. onCreate records the screen as current, binds the layout, hands the intent's
 * JiePassObject to initView and builds the toolbar menu. It then releases the menu queue at once
 * and the body queue on a later turn of the main looper. Screens open each other with
 * startActivityForResult and send objects back under the same extra key. Interstitial ads are
 * limited by a timestamp shared by all screens.
 */
package com.evsafen.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;
import android.widget.Toolbar;

import com.evsafen.stubs.JieStubAdNetwork;
import com.evsafen.ui.R;
import com.evsafen.ui.content.JieUIContent;
import com.evsafen.ui.handler.JieCallback;
import com.evsafen.ui.util.EvsaFenTools;
import com.evsafen.ui.util.JieAlert;
import com.evsafen.ui.util.JiePassObject;
import com.evsafen.ui.view.JieUINativeAdViewHolder;
import com.evsafen.ui.vo.JieLocation;

import java.util.ArrayList;

/**
 * The base of every screen: toolbar, header, body, footer, loading and ads. Objects come in by the intent
 * (initView) and come back from a closed child screen (returnView).
 */
public class JieUIActivity extends Activity {
    /**
     * The same key is used for the opening intent and for the result intent, so both directions
     * read objects the same way.
     */
    private static final String PASS_OBJECT = "passObject";
    /**
     * Each row holds a display name and a search URL prefix, and the encoded query is appended to
     * the prefix. A row's index is the item index the chooser returns.
     */
    private static final String[][] HOTEL_SITES = {
            {"Agoda", "https://www.agoda.com/search?textToSearch="},
            {"Booking.com", "https://www.booking.com/searchresults.html?ss="},
            {"HotelsCombined", "https://www.hotelscombined.com/hotels/"},
            {"Klook", "https://www.klook.com/search/result/?query="}};

    /**
     * Static, so the ad interval keeps counting across screens. The starting 0 lets the first
     * loaded ad show at once.
     */
    private static long lastInterstitialAdTime = 0;

    public LinearLayout headerLayout = null;
    public LinearLayout footerLayout = null;
    private LinearLayout contentLayout = null;
    private Toolbar toolbar = null;
    /**
     * Stays 0 until a header height is set. enableHeaderOrBodyBannerAd treats any value above 0 as
     * meaning the header is taken.
     */
    private int headerContentHeight = 0;
    private int bodyBannerAdIndex = 0;
    /**
     * Incremented before use, so item ids start at 1 and stay unique after removals.
     */
    private int lastMenuItemId = 0;
    private final Queue bodyContentComplete = new Queue();
    private final Queue toolbarMenuComplete = new Queue();
    /**
     * Null until loadInterstitialAd is called and again after the ad is shown, so each loaded ad
     * shows at most once.
     */
    private JieStubAdNetwork.InterstitialAd interstitialAd = null;

    /**
     * Callbacks held until complete(); later ones run at once.
     */
    private static class Queue {
        /**
         * A null list marks the queue as completed; after that, add runs callbacks directly.
         */
        private ArrayList<JieCallback> callbacks = new ArrayList<>();

        void add(JieCallback callback) {
            if (callbacks == null) {
                callback.onComplete(null);
            } else {
                callbacks.add(callback);
            }
        }

        void complete() {
            ArrayList<JieCallback> queued = callbacks;
            // The list is set to null before the loop, so a callback that adds another one runs it
            // at once instead of changing the list being iterated.
            callbacks = null;
            for (JieCallback callback : queued) {
                callback.onComplete(null);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before initView, so code run from initView that uses EvsaFenTools.currentActivity,
        // such as inflating views, already sees this screen.
        EvsaFenTools.currentActivity = this;
        setContentView(R.layout.jie_ui_layout);
        toolbar = findViewById(R.id.toolbar);
        headerLayout = findViewById(R.id.headerLayout);
        contentLayout = findViewById(R.id.contentLayout);
        footerLayout = findViewById(R.id.footerLayout);

        JiePassObject passObject = (JiePassObject) getIntent().getSerializableExtra(PASS_OBJECT);
        initView(passObject == null ? new JiePassObject() : passObject);

        // Runs after initView, so a subclass's override can use state that initView set.
        addToolbarMenu();
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                Menu menu = toolbar.getMenu();
                for (int i = 0; i < menu.size(); i++) {
                    // Items are compared by identity to find their current index. Indexes shift
                    // when earlier items are removed.
                    if (menu.getItem(i) == item) {
                        clickToolbarMenu(i, item.getTitle().toString());
                    }
                }
                return true;
            }
        });
        // Callbacks registered through addToolbarMenuComplete during initView run here, after
        // every item exists.
        toolbarMenuComplete.complete();

        // Body contents are made here, so a screen's own code after addBodyContent runs first.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                bodyContentComplete.complete();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resets the shared reference when this screen comes back to the front over a closed
        // child.
        EvsaFenTools.currentActivity = this;
    }

    protected void initView(JiePassObject passObject) {
        setTitle(getString(R.string.appName));
    }

    /**
     * Runs on coming back from a screen opened here, with the objects it closed with (none after Back).
     */
    protected void returnView(JiePassObject passObject) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request and result codes are ignored, so every return from a child calls returnView.
        JiePassObject passObject = data == null ? null : (JiePassObject) data.getSerializableExtra(PASS_OBJECT);
        returnView(passObject == null ? new JiePassObject() : passObject);
    }

    public void setTitle(String title) {
        toolbar.setTitle(title);
    }

    public void setSubtitle(String subtitle) {
        toolbar.setSubtitle(subtitle);
    }

    // Header, body and footer

    public void addHeaderContent(JieUIContent content) {
        // The view fills headerLayout; updateHeaderContentHeight sets the visible height.
        headerLayout.addView(content.create(this), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void addBodyContent(final JieUIContent content) {
        addBodyContentCompleteCallback(new JieCallback() {
            @Override
            public void onComplete(Object sender, JiePassObject passObject) {
                // Zero height with weight 1 makes body contents share the body height equally. The
                // queue keeps them in the order addBodyContent was called.
                contentLayout.addView(content.create(JieUIActivity.this), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
            }
        });
    }

    public void addBodyContentCompleteCallback(JieCallback callback) {
        bodyContentComplete.add(callback);
    }

    public int getHeaderContentHeight() {
        return headerContentHeight;
    }

    public void setHeaderContentHeight(int dp) {
        // The dp value is converted to pixels here; getHeaderContentHeight later returns that
        // pixel value.
        updateHeaderContentHeight(EvsaFenTools.dpToPx(dp));
    }

    public void updateHeaderContentHeight(int px) {
        headerContentHeight = px;
        headerLayout.getLayoutParams().height = px;
        // Setting any height also makes the header visible.
        headerLayout.setVisibility(View.VISIBLE);
        headerLayout.requestLayout();
    }

    public void enableHeaderLayout(int dp) {
        setHeaderContentHeight(dp);
    }

    public void showLoading() {
        findViewById(R.id.loadingLayout).setVisibility(View.VISIBLE);
    }

    public void closeLoading() {
        findViewById(R.id.loadingLayout).setVisibility(View.GONE);
    }

    // Screens

    /**
     * Shows a toast and closes the screen when the object it needs was not passed.
     */
    public boolean checkPassObjectNotNull(Object object) {
        if (object == null) {
            Toast.makeText(this, "資料錯誤，請重新開啟", Toast.LENGTH_SHORT).show();
            // finish() does not end initView, so callers must act on the returned false and stop
            // setting up.
            finish();
        }
        return object != null;
    }

    /**
     * Shows the interstitial first, when one may show, and opens the screen when it closes.
     */
    public void openActivity(final Class<?> activityClass, final Object... objects) {
        // When an ad is shown, the screen opens from its close callback; otherwise it opens here.
        // Only one of the two paths runs.
        if (!showInterstitialAd(new JieCallback() {
            @Override
            public void onComplete(Object sender, JiePassObject passObject) {
                openActivityWithoutShowInterstitialAd(activityClass, objects);
            }
        })) {
            openActivityWithoutShowInterstitialAd(activityClass, objects);
        }
    }

    public void openActivityWithoutShowInterstitialAd(Class<?> activityClass, Object... objects) {
        // Every child is started with request code 0, so onActivityResult cannot tell children
        // apart.
        startActivityForResult(new Intent(this, activityClass).putExtra(PASS_OBJECT, new JiePassObject(objects)), 0);
    }

    public void closeActivity(Object... objects) {
        // The parent gets these objects through returnView.
        setResult(RESULT_OK, new Intent().putExtra(PASS_OBJECT, new JiePassObject(objects)));
        finish();
    }

    public int getInt(Object object) {
        // Wraps one object and reads it back at index 0, which lets a callback's sender be read as
        // an int or a String.
        return new JiePassObject(object).getInt(0);
    }

    public String getString(Object object) {
        return new JiePassObject(object).getString(0);
    }

    // Toolbar menu

    /**
     * Adds the base item 住宿 at index 0; screens add theirs after calling this.
     */
    protected void addToolbarMenu() {
        addToolbarMenu("住宿", R.drawable.ic_hotel);
    }

    public void addToolbarMenu(String title, int icon) {
        // SHOW_AS_ACTION_IF_ROOM shows the icon in the bar when there is space and otherwise moves
        // the item to the overflow menu.
        toolbar.getMenu().add(Menu.NONE, ++lastMenuItemId, Menu.NONE, title).setIcon(icon)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
    }

    /**
     * Runs once the menu is built, or at once after that.
     */
    public void addToolbarMenuComplete(JieCallback callback) {
        toolbarMenuComplete.add(callback);
    }

    public void removeToolbarMenu(int index) {
        // The index is turned into the item's id because removeItem takes an id.
        toolbar.getMenu().removeItem(toolbar.getMenu().getItem(index).getItemId());
    }

    public void updateToolbarMenu(int index, String title, int icon) {
        toolbar.getMenu().getItem(index).setTitle(title).setIcon(icon);
    }

    public void updateToolbarMenuColor(int index, int color) {
        MenuItem item = toolbar.getMenu().getItem(index);
        // mutate() keeps the color filter from reaching other users of the same drawable.
        Drawable icon = item.getIcon().mutate();
        icon.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        item.setIcon(icon);
    }

    protected void clickToolbarMenu(int index, String title) {
        // Matched by title rather than index, so the item works at any position. Overrides keep it
        // only if they call super.
        if (title.equals("住宿")) {
            openHotelSiteActivity(null);
        }
    }

    /**
     * Lists the hotel sites and opens the chosen one's search for the location (no location: the site's search).
     */
    public void openHotelSiteActivity(JieLocation location) {
        // A null location gives an empty query, so the site's plain search page opens.
        final String query = Uri.encode(location == null ? "" : location.name);
        String[] names = new String[HOTEL_SITES.length];
        for (int i = 0; i < names.length; i++) {
            names[i] = HOTEL_SITES[i][0];
        }
        JieAlert.showItems("住宿", names, new JieCallback() {
            @Override
            public void onComplete(Object sender, JiePassObject passObject) {
                int which = getInt(sender);
                // Only a non-negative index opens a site.
                if (which >= 0) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(HOTEL_SITES[which][1] + query)));
                }
            }
        });
    }

    // Ads

    public void loadInterstitialAd() {
        interstitialAd = JieStubAdNetwork.loadInterstitialAd(getString(R.string.interstitialId));
    }

    public boolean showInterstitialAd() {
        return showInterstitialAd(null);
    }

    /**
     * True when an ad was shown, at most once per showAdTimeInterval seconds; the callback runs when it closes.
     */
    public boolean showInterstitialAd(final JieCallback callback) {
        // The resource holds seconds. For example, "60" gives 60000 ms, and a value that is not a
        // number throws NumberFormatException.
        long interval = Long.parseLong(getString(R.string.showAdTimeInterval)) * 1000;
        // For example, with a 60 s interval and the last ad shown 30 s ago, this returns false and
        // the caller opens the screen directly.
        if (interstitialAd == null || System.currentTimeMillis() - lastInterstitialAdTime < interval) {
            return false;
        }
        interstitialAd.show(this, new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onComplete(JieUIActivity.this);
                }
            }
        });
        interstitialAd = null;
        // The time is taken when the ad is shown, not when it closes.
        lastInterstitialAdTime = System.currentTimeMillis();
        return true;
    }

    public void enableBodyBannerAd() {
        enableBodyBannerAd(0);
    }

    /**
     * Puts a native ad at that index of the body once the body contents are made.
     */
    public void enableBodyBannerAd(final int index) {
        addBodyContentCompleteCallback(new JieCallback() {
            @Override
            public void onComplete(Object sender, JiePassObject passObject) {
                // The index is stored only when the queue releases this callback, and
                // setBodyBannerAdViewHolder reads it then.
                bodyBannerAdIndex = index;
                setBodyBannerAdViewHolder(new JieUINativeAdViewHolder(JieUIActivity.this));
            }
        });
    }

    /**
     * Puts the ad into the header when no header content uses it, otherwise at the end of the body; true when in
     * the body.
     */
    public boolean enableHeaderOrBodyBannerAd() {
        if (headerContentHeight > 0) {
            // Integer.MAX_VALUE is clamped in setBodyBannerAdViewHolder, which places the ad after
            // the last body content.
            enableBodyBannerAd(Integer.MAX_VALUE);
            return true;
        }
        // WRAP_CONTENT sizes the header to the ad, replacing any earlier fixed height.
        headerLayout.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        headerLayout.setVisibility(View.VISIBLE);
        headerLayout.addView(new JieUINativeAdViewHolder(this).nativeAdLayout);
        return false;
    }

    /**
     * Inserts the made ad view into the body; screens set its media after calling this.
     */
    protected void setBodyBannerAdViewHolder(JieUINativeAdViewHolder adViewHolder) {
        // The index is clamped to the child count. For example, with two contents, 0 puts the ad
        // first and Integer.MAX_VALUE puts it at position 2, the end.
        contentLayout.addView(adViewHolder.nativeAdLayout, Math.min(bodyBannerAdIndex, contentLayout.getChildCount()));
    }

    /**
     * Shows the floating button; over a body ad it moves to the top of the body.
     */
    public void enableFloatingActionButton(boolean bodyBannerAd, final JieCallback callback) {
        View fab = findViewById(R.id.fab);
        if (bodyBannerAd) {
            ((FrameLayout.LayoutParams) fab.getLayoutParams()).gravity = Gravity.TOP | Gravity.END;
        }
        fab.setVisibility(View.VISIBLE);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The callback receives the button view as its sender.
                callback.onComplete(view);
            }
        });
    }
}
