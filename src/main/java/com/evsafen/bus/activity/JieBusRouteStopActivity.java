/*
 * Shows one stop on a bus route and keeps its arrival data current through a timer footer. A
 * header and a stop list are built from the same table, direction and stop passed in by the
 * previous screen. Once the body is laid out, the favourite menu is synced, the timer footer is
 * created and the first refresh starts. Each successful refresh swaps in the new table, finds the
 * same stop again by id, redraws the list and arms the next refresh. Favourite state lives in
 * JieBusFavoriteDAO and is mirrored by the third toolbar item, whose title and icon flip between
 * add and remove.
 */
package com.evsafen.bus.activity;

import com.evsafen.bus.content.JieBusRouteStopHeaderContent;
import com.evsafen.bus.content.JieBusRouteStopListContent;
import com.evsafen.bus.data.JieBusFavoriteDAO;
import com.evsafen.bus.data.JieBusRouteDAO;
import com.evsafen.bus.view.JieBusReportStatusFooter;
import com.evsafen.bus.view.JieBusTableUpdateTimerStatusFooter;
import com.evsafen.bus.vo.JieBusFavorite;
import com.evsafen.bus.vo.JieBusStop;
import com.evsafen.bus.vo.JieBusTable;
import com.evsafen.ui.R;
import com.evsafen.ui.activity.JieUIActivity;
import com.evsafen.ui.handler.JieCallback;
import com.evsafen.ui.handler.JieResponse;
import com.evsafen.ui.util.JieArrayListTools;
import com.evsafen.ui.util.JieColor;
import com.evsafen.ui.util.JiePassObject;
import com.evsafen.ui.util.JieTips;

public class JieBusRouteStopActivity extends JieUIActivity {

    /**
     * Replaced on every successful refresh; the stop lists for both directions are read from it.
     */
    private JieBusTable table = null;
    /**
     * Zero selects goStopList and any other value selects backStopList.
     */
    private int direction = 0;
    /**
     * The list content is given this same object, so setting its status text changes what the list
     * shows.
     */
    private JieBusStop stop = null;

    private JieBusRouteStopHeaderContent routeStopHeaderContent = null;
    private JieBusRouteStopListContent routeStopListContent = null;

    private JieBusTableUpdateTimerStatusFooter tableUpdateTimerStatusFooter = null;
    private JieBusReportStatusFooter reportStatusFooter = null;

    @Override
    protected void initView(JiePassObject passObject) {
        super.initView(passObject);
        Object object = passObject.getObject(0);
        // Without a table at index 0 nothing below is built, and every content and footer field
        // stays null.
        if (checkPassObjectNotNull(object)) {
            loadInterstitialAd();

            table = (JieBusTable) object;
            // Index 1 carries the direction and index 2 the stop.
            direction = passObject.getInt(1);
            stop = (JieBusStop) passObject.getObject(2);

            setTitle("路線站牌資訊");

            setHeaderContentHeight(120);
            routeStopHeaderContent = new JieBusRouteStopHeaderContent();
            routeStopHeaderContent.table = table;
            routeStopHeaderContent.direction = direction;
            routeStopHeaderContent.stop = stop;
            addHeaderContent(routeStopHeaderContent);

            routeStopListContent = new JieBusRouteStopListContent();
            routeStopListContent.table = table;
            routeStopListContent.direction = direction;
            routeStopListContent.stop = stop;
            addBodyContent(routeStopListContent);

            // The favourite check and the timer footer need the list content laid out, so they
            // wait for this callback.
            addBodyContentCompleteCallback(new JieCallback() {
                @Override
                public void onComplete(Object object, JiePassObject passObject) {
                    checkFavorite();

                    tableUpdateTimerStatusFooter = new JieBusTableUpdateTimerStatusFooter(JieBusRouteStopActivity.this, table.route) {
                        @Override
                        public void loading() {
                            // The loading text replaces the stop's status only once each time the
                            // footer's isOnResume flag is raised, because the flag is cleared
                            // here; further loading() calls leave the last status on screen.
                            if (isOnResume) {
                                isOnResume = false;
                                routeStopListContent.stop.status = "載入中";
                                routeStopListContent.update();
                            }
                        }
                    };

                    setUpReportStatusFooter();
                    startUpdate();
                }
            });
        }
    }

    private void setUpReportStatusFooter() {
        reportStatusFooter = new JieBusReportStatusFooter(this);
    }

    private void startUpdate() {
        // Each startTimer call delivers one result. A success re-arms the timer through
        // updateTable. A failure sets the status text, and the footer counts down to a new try.
        tableUpdateTimerStatusFooter.startTimer(new JieResponse() {
            @Override
            public void onSuccess(Object object, JiePassObject passObject) {
                updateTable((JieBusTable) object);
            }

            @Override
            public void onFailure(String string, JiePassObject passObject) {
                routeStopListContent.stop.status = "連線逾時";
                routeStopListContent.update();
            }
        });
    }

    private void updateTable(JieBusTable newTable) {
        table = newTable;

        // The stop is looked up again by id so the list shows the stop object from the latest
        // table; for example, direction 1 searches backStopList for the stop whose id matches the
        // previous one.
        if (direction == 0) {
            stop = (JieBusStop) JieArrayListTools.getObjectByKey("id", stop.id, table.goStopList);
        } else {
            stop = (JieBusStop) JieArrayListTools.getObjectByKey("id", stop.id, table.backStopList);
        }

        routeStopListContent.table = table;
        routeStopListContent.stop = stop;
        routeStopListContent.update();

        // Re-arming only after a success turns the refreshes into a chain.
        startUpdate();
    }

    @Override
    protected void addToolbarMenu() {
        // Order matters: the favourite item is index 2, the index that updateToolbarMenu changes
        // in clickFavorite, cancelFavorite and checkFavorite.
        addToolbarMenu("路線站牌地圖", R.drawable.ic_map);
        addToolbarMenu("路線時刻表資訊", R.drawable.ic_info);
        addToolbarMenu("加入最愛站牌", R.drawable.ic_favorite_border);
    }

    @Override
    protected void clickToolbarMenu(int id, String title) {
        super.clickToolbarMenu(id, title);
        if (title.equals("路線站牌地圖")) {
            openActivity(JieBusRouteStopMapActivity.class, table, direction, stop);
        } else if (title.equals("路線時刻表資訊")) {
            JieBusRouteDAO.openInfo(this, table.route);
        } else if (title.contains("最愛站牌")) {
            clickFavorite();
        }
    }

    public void clickFavorite() {
        if (JieBusFavoriteDAO.contains(new JieBusFavorite(table.route, stop))) {
            JieTips.show("『" + stop.name + "』\n確定要取消最愛站牌嗎？", "取消最愛", JieColor.red, new JieCallback() {
                @Override
                public void onComplete(Object object, JiePassObject passObject) {
                    // showInterstitialAd gets the removal as a callback; when it returns false the
                    // removal runs directly instead.
                    if (!showInterstitialAd(new JieCallback() {
                        @Override
                        public void onComplete(Object object, JiePassObject passObject) {
                            cancelFavorite();
                        }
                    })) {
                        cancelFavorite();
                    }
                }
            });
        } else {
            // Adding needs no confirmation; the list is redrawn and the menu item switches to its
            // remove form before the tip offers a jump to the favourites screen.
            JieBusFavoriteDAO.insert(new JieBusFavorite(table.route, stop));
            routeStopListContent.update();
            updateToolbarMenu(2, "取消最愛站牌", R.drawable.ic_favorite);
            JieTips.show("『" + stop.name + "』\n已加入最愛站牌", "查看最愛站牌", JieColor.green, new JieCallback() {
                @Override
                public void onComplete(Object object, JiePassObject passObject) {
                    openActivity(JieBusFavoriteActivity.class);
                    showInterstitialAd();
                }
            });
        }
    }

    private void cancelFavorite() {
        // Entries are matched by a new JieBusFavorite built from the current route and stop, the
        // same way clickFavorite stores them.
        JieBusFavoriteDAO.remove(new JieBusFavorite(table.route, stop));
        routeStopListContent.update();
        updateToolbarMenu(2, "加入最愛站牌", R.drawable.ic_favorite_border);
        JieTips.show("已取消最愛站牌『" + stop.name + "』", JieColor.orange);
    }

    private void checkFavorite() {
        // Called after layout and on each resume, so the menu item matches the stored favourites
        // even if they changed while another screen was in front.
        if (JieBusFavoriteDAO.contains(new JieBusFavorite(table.route, stop))) {
            updateToolbarMenu(2, "取消最愛站牌", R.drawable.ic_favorite);
        } else {
            updateToolbarMenu(2, "加入最愛站牌", R.drawable.ic_favorite_border);
        }
        routeStopListContent.update();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The field is null when initView found no table, and then there is no content to sync.
        if (routeStopListContent != null) {
            addBodyContentCompleteCallback(new JieCallback() {
                @Override
                public void onComplete(Object object, JiePassObject passObject) {
                    checkFavorite();
                }
            });
        }

        // The timer restarts only when the footer exists and its isOnResume flag is set; onStop
        // halted it.
        if (tableUpdateTimerStatusFooter != null && tableUpdateTimerStatusFooter.isOnResume) {
            startUpdate();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stopping here keeps the timer from refreshing a screen that is no longer visible; the
        // footer is null when initView built nothing.
        if (tableUpdateTimerStatusFooter != null) {
            tableUpdateTimerStatusFooter.stop();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Leaving by the back key stops the timer the same way onStop does.
        if (tableUpdateTimerStatusFooter != null) {
            tableUpdateTimerStatusFooter.stop();
        }
    }

}
