/*
 * Shows one direction of a route as a list of stops, polls for a fresh table through the timer
 * footer, and lets the toolbar flip the direction. Polling starts only after the body content is
 * in place, because startUpdate needs the footer made in that callback. Each successful load
 * replaces table, resolves a direction of -1 once, picks the matching stop list and scrolls once
 * to the requested stop. onStop halts the footer, and onResume restarts polling when the footer's
 * isOnResume flag is set.
 */
package com.evsafen.bus.activity;

import android.view.View;
import android.view.ViewGroup;

import com.evsafen.bus.R;
import com.evsafen.bus.content.JieBusItemListContent;
import com.evsafen.bus.view.JieBusReportStatusFooter;
import com.evsafen.bus.view.JieBusTableUpdateTimerStatusFooter;
import com.evsafen.bus.vo.JieBusRoute;
import com.evsafen.bus.vo.JieBusStop;
import com.evsafen.bus.vo.JieBusTable;
import com.evsafen.ui.activity.JieUIActivity;
import com.evsafen.ui.handler.JieCallback;
import com.evsafen.ui.handler.JieResponse;
import com.evsafen.ui.util.JieArrayListTools;
import com.evsafen.ui.util.JiePassObject;

import java.util.ArrayList;

/**
 * The stops of one direction of a route with status and plate. Objects: route, direction, stop id
 * or name to scroll to, and for direction -1 the stop name and direction description that choose
 * the direction.
 */
public class JieBusTableActivity extends JieUIActivity {

    private JieBusRoute route = null;
    /**
     * A value of 0 shows goStopList and any other value shows backStopList; -1 asks updateTable to
     * choose on the first load, after which the value is 0 or 1.
     */
    private int direction = 0;
    private String stopIdOrName = null;     // 捲動目標，捲動後清除
    /**
     * This is the stop name used to choose the direction; without object 3 it is the scroll target
     * itself, as when only the route, direction and stop id are passed.
     */
    private String stopName = null;
    private String directionDesc = "";

    private JieBusTable table = null;
    /**
     * After the first load this is the same list object as one of table's lists, so status changes
     * made here write into the table's stops.
     */
    private ArrayList<JieBusStop> stopList = new ArrayList<JieBusStop>();

    private JieBusItemListContent tableListContent = null;
    private JieBusTableUpdateTimerStatusFooter tableUpdateTimerStatusFooter = null;

    @Override
    protected void initView(JiePassObject passObject) {
        super.initView(passObject);
        Object object = passObject.getObject(0);
        // Nothing is set up and no polling starts unless checkPassObjectNotNull accepts the route
        // object.
        if (checkPassObjectNotNull(object)) {
            route = (JieBusRoute) object;
            if (passObject.contains(1)) {
                direction = passObject.getInt(1);
            }
            stopIdOrName = passObject.getString(2);
            stopName = passObject.contains(3) ? passObject.getString(3) : stopIdOrName;
            if (passObject.contains(4)) {
                directionDesc = passObject.getString(4);
            }

            setTitle(route.name);

            showLoading();

            tableListContent = new JieBusItemListContent() {
                @Override
                protected int getItemCount() {
                    return stopList.size();
                }

                @Override
                protected View getItemView(int position, View convertView, ViewGroup parent) {
                    JieBusStop stop = stopList.get(position);
                    View view = getItemView(convertView, parent, stop.status, stop.name, stop.plateNumber);
                    // The route line runs from the first stop to the last.
                    view.findViewById(R.id.iconLayout).setVisibility(View.VISIBLE);
                    // With a single stop both line halves are hidden; with three stops, row 0
                    // hides the top half, row 2 hides the bottom half and row 1 shows both.
                    view.findViewById(R.id.topLineLayout).setVisibility(position == 0 ? View.INVISIBLE : View.VISIBLE);
                    view.findViewById(R.id.bottomLineLayout).setVisibility(position == stopList.size() - 1 ? View.INVISIBLE : View.VISIBLE);
                    return view;
                }

                @Override
                protected void onItemClick(int position) {
                    openActivity(JieBusRouteStopActivity.class, table, direction, stopList.get(position));
                }
            };
            addBodyContent(tableListContent);
            // The footers are built only once the body content is complete, and startUpdate runs
            // after them because it calls into tableUpdateTimerStatusFooter.
            addBodyContentCompleteCallback(new JieCallback() {
                @Override
                public void onComplete(Object object, JiePassObject passObject) {
                    tableUpdateTimerStatusFooter = new JieBusTableUpdateTimerStatusFooter(JieBusTableActivity.this, route);
                    new JieBusReportStatusFooter(JieBusTableActivity.this);
                    startUpdate();
                }
            });
        }
    }

    private void startUpdate() {
        // A success re-arms the timer; a failure marks the stops as timed out, or offers a retry
        // when no table was loaded yet.
        tableUpdateTimerStatusFooter.startTimer(new JieResponse() {
            @Override
            public void onSuccess(Object object, JiePassObject passObject) {
                closeLoading();
                updateTable((JieBusTable) object);
                startUpdate();
            }

            @Override
            public void onFailure(String string, JiePassObject passObject) {
                closeLoading();
                if (table == null) {
                    tableListContent.showErrorDefaultLayout(string, "按此重試");
                    tableListContent.enableDefaultLayoutDescButton(new JieCallback() {
                        @Override
                        public void onComplete(Object object, JiePassObject passObject) {
                            // The retry button is turned off before loading starts again, and the
                            // footer's last update time is reset before startUpdate re-arms the
                            // timer.
                            tableListContent.disableDefaultLayoutDescButton();
                            showLoading();
                            tableUpdateTimerStatusFooter.resetLastUpdateTime();
                            startUpdate();
                        }
                    });
                } else {
                    for (JieBusStop stop : stopList) {
                        stop.status = "連線逾時";
                    }
                    tableListContent.notifyDataSetChanged();
                }
            }
        });
    }

    private void updateTable(JieBusTable newTable) {
        table = newTable;
        tableListContent.hideDefaultLayout();
        // Example: if stopName is found in both lists, directionDesc is "往Y" and backStopList ends
        // at stop Y, the result is 1; if the name is found only in goStopList, or in neither list,
        // the result is 0.
        if (direction == -1) {
            // The return direction when only its stops hold the name, or when both do and the
            // description names its last stop; otherwise the outbound one.
            ArrayList<JieBusStop> back = table.backStopList;
            boolean backHolds = JieArrayListTools.getObjectByKey("name", stopName, back) != null;
            boolean goHolds = JieArrayListTools.getObjectByKey("name", stopName, table.goStopList) != null;
            direction = backHolds && (!goHolds || directionDesc.contains(back.get(back.size() - 1).name)) ? 1 : 0;
        }
        showDirection();
        // The first row whose id or name equals the target is selected. The target is cleared even
        // when nothing matches, so later polls never scroll.
        if (stopIdOrName != null) {
            for (int i = 0; i < stopList.size(); i++) {
                if (stopList.get(i).id.equals(stopIdOrName) || stopList.get(i).name.equals(stopIdOrName)) {
                    tableListContent.listView.setSelection(i);
                    break;
                }
            }
            stopIdOrName = null;
        }
    }

    // Direction 0 reads goStopList and heads to the destination; any other reads backStopList.
    private void showDirection() {
        stopList = direction == 0 ? table.goStopList : table.backStopList;
        setSubtitle("往" + (direction == 0 ? route.destinationStopName : route.departureStopName));
        tableListContent.notifyDataSetChanged();
    }

    @Override
    protected void addToolbarMenu() {
        super.addToolbarMenu();
        // The title string is also the key that clickToolbarMenu matches, so the two must stay
        // identical.
        addToolbarMenu("切換方向", com.evsafen.ui.R.drawable.ic_up_down_arrows);
    }

    @Override
    protected void clickToolbarMenu(int id, String title) {
        super.clickToolbarMenu(id, title);
        // Ignored until a table has loaded, since showDirection reads table; flipping maps 0 to 1
        // and any other value to 0, then scrolls to the first stop.
        if (title.equals("切換方向") && table != null) {
            direction = direction == 0 ? 1 : 0;
            showDirection();
            tableListContent.listView.setSelection(0);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is cleared before polling restarts, so a later resume restarts polling again
        // only if the flag has been set anew.
        if (tableUpdateTimerStatusFooter != null && tableUpdateTimerStatusFooter.isOnResume) {
            tableUpdateTimerStatusFooter.isOnResume = false;
            startUpdate();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (tableUpdateTimerStatusFooter != null) {
            tableUpdateTimerStatusFooter.stop();
        }
    }
}
