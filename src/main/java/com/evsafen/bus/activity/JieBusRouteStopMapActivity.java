/*
 * Shows the stops of one route direction on a map, together with a target stop. It takes the table
 * and direction as the stop screen does. Direction 0 picks goStopList with the destination in the
 * subtitle; any other value picks backStopList with the departure stop. When no stop is passed,
 * the first stop becomes the target. The toolbar action and the hotel action both use the target
 * stop's location.
 */
package com.evsafen.bus.activity;

import com.evsafen.bus.content.JieBusRouteStopMapContent;
import com.evsafen.bus.data.JieBusStopDAO;
import com.evsafen.bus.vo.JieBusStop;
import com.evsafen.bus.vo.JieBusTable;
import com.evsafen.ui.R;
import com.evsafen.ui.activity.JieUIActivity;
import com.evsafen.ui.activity.JieUINearbyActivity;
import com.evsafen.ui.util.JiePassObject;
import com.evsafen.ui.vo.JieLocation;

public class JieBusRouteStopMapActivity extends JieUIActivity {

    private JieBusTable table = null;
    private int direction = 0;

    private JieBusRouteStopMapContent routeStopMapContent = null;
    private JieBusStop targetStop = null;

    @Override
    protected void initView(JiePassObject passObject) {
        super.initView(passObject);

        loadInterstitialAd();

        Object object = passObject.getObject(0);
        if (checkPassObjectNotNull(object)) {
            table = (JieBusTable) object;
            direction = passObject.getInt(1);

            // Index 2 is optional, so this screen can be opened without a stop.
            if (passObject.getObject(2) != null) {
                targetStop = (JieBusStop) passObject.getObject(2);
            }

            setTitle("路線站牌地圖");
            routeStopMapContent = new JieBusRouteStopMapContent();
            if (direction == 0) {
                setSubtitle(table.route.name + " → 往" + table.route.destinationStopName);
                routeStopMapContent.stopList = table.goStopList;
            } else {
                setSubtitle(table.route.name + " → 往" + table.route.departureStopName);
                routeStopMapContent.stopList = table.backStopList;
            }

            // With no stop passed, the first stop of the chosen list becomes the target, so the
            // list must hold at least one stop here.
            if (targetStop == null) {
                targetStop = routeStopMapContent.stopList.get(0);
            }
            routeStopMapContent.targetStop = targetStop;

            addBodyContent(routeStopMapContent);
            enableBodyBannerAd();
        }
    }

    @Override
    protected void addToolbarMenu() {
        super.addToolbarMenu();
        addToolbarMenu("導航/街景與周邊服務", R.drawable.ic_directions);
    }

    @Override
    protected void clickToolbarMenu(int id, String title) {
        super.clickToolbarMenu(id, title);
        if (title.equals("導航/街景與周邊服務")) {
            // The nearby screen gets the target stop's location as produced by JieBusStopDAO.
            openActivity(JieUINearbyActivity.class, JieBusStopDAO.getStopLocation(targetStop));
            showInterstitialAd();
        }
    }

    /**
     * The location argument is ignored and the target stop's location is used in its place.
     */
    @Override
    public void openHotelSiteActivity(JieLocation location) {
        super.openHotelSiteActivity(JieBusStopDAO.getStopLocation(targetStop));
    }

}
