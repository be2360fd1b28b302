/*
 * Lists intercity bus routes between two cities and filters them as the user types. initView reads
 * the two city names from the pass object and, once the body is added, queries either the EBus
 * source or local data, depending on the DAO's backup mode. An EBus failure raises the shared
 * backup counter and falls back to the local query. Both paths end in update, which stores the
 * routes or shows a no-routes message. The search box filters the stored routeList by name or
 * description, and the banner ad changes its media depending on whether any route is shown.
 */
package com.evsafen.bus.activity;

import com.evsafen.bus.content.JieBusQueryInterCityRouteResultListContent;
import com.evsafen.bus.data.city.interCity.JieBusInterCityDAO;
import com.evsafen.bus.data.city.interCity.JieBusInterCityRouteDAO;
import com.evsafen.bus.data.city.interCity.JieBusInterCityRouteEBusDAO;
import com.evsafen.bus.vo.JieBusRoute;
import com.evsafen.ui.activity.JieUISearchActivity;
import com.evsafen.ui.data.JieTaiwanCityLocationDAO;
import com.evsafen.ui.handler.JieCallback;
import com.evsafen.ui.handler.JieResponse;
import com.evsafen.ui.util.JiePassObject;
import com.evsafen.ui.util.JiePrint;
import com.evsafen.ui.view.JieUINativeAdViewHolder;
import com.evsafen.ui.vo.JieLocation;

import java.util.ArrayList;

public class JieBusQueryInterCityRouteResultActivity extends JieUISearchActivity {

    private String fromCity = "";                                   // 出發縣市
    private String toCity = "";                                     // 終點縣市

    /**
     * Holds the full result of the last query; filtering builds a new list for the content from
     * it, so clearing the search restores every route.
     */
    private ArrayList<JieBusRoute> routeList = new ArrayList<JieBusRoute>();    // 路線列表
    private JieBusQueryInterCityRouteResultListContent queryInterCityRouteResultListContent = null;  // 查詢路線列表內容

    protected void initView(JiePassObject passObject) {
        super.initView(passObject);

        Object object = passObject.getObject(0);
        // Only slot 0 is null-checked; both cities are then read as strings from slots 0 and 1.
        if (checkPassObjectNotNull(object)) {
            fromCity = passObject.getString(0);
            toCity = passObject.getString(1);
            setTitle(fromCity + " → " + toCity);

            // 搜尋
            searchView.setQueryHint("請輸入搜尋路線編號或關鍵字");

            // 查詢路線列表內容
            queryInterCityRouteResultListContent = new JieBusQueryInterCityRouteResultListContent();
            // The content starts out sharing this empty list, so the ad check sees size zero
            // before any result.
            queryInterCityRouteResultListContent.routeList = routeList;
            addBodyContent(queryInterCityRouteResultListContent);
            addBodyContentCompleteCallback(new JieCallback() {
                public void onComplete(Object sender, JiePassObject passObject) {
                    showLoading();
                    // In backup mode the EBus query is skipped entirely and local data is used
                    // straight away.
                    if (!JieBusInterCityDAO.isBackupMode()) {
                        query();
                    } else {
                        queryBackup();
                    }
                }
            });
        }
    }

    // 使用 EBus 查詢
    private void query() {
        JieBusInterCityRouteEBusDAO.queryRouteListByCity(fromCity, toCity, new JieResponse() {
            public void onSuccess(Object sender, JiePassObject passObject) {
                update(sender);
            }

            public void onFailure(String errorMessage, JiePassObject passObject) {
                // The counter is static on JieBusInterCityDAO, so this failure still counts after
                // the screen closes; the local query then runs.
                JieBusInterCityDAO.backupModeCount++;
                JiePrint.print("使用本地資料查詢 JieBusInterCityDAO.backupModeCount = " + JieBusInterCityDAO.backupModeCount);
                queryBackup();
            }
        });
    }

    // 使用備援模式查詢
    private void queryBackup() {
        JieBusInterCityRouteDAO.queryRouteListByCityFromLocalData(fromCity, toCity, new JieResponse() {
            public void onSuccess(Object sender, JiePassObject passObject) {
                update(sender);
            }

            public void onFailure(String errorMessage, JiePassObject passObject) {
                // A local failure is passed on as null, which update treats the same as an empty
                // result.
                update(null);
            }
        });
    }

    private void update(Object object) {
        closeLoading();
        if (object != null) {
            routeList = (ArrayList<JieBusRoute>) object;
            // An empty result still replaces routeList, so later searches find nothing; ad slot 1
            // is enabled only in the two no-route branches.
            if (routeList.size() > 0) {
                queryInterCityRouteResultListContent.routeList = routeList;
                queryInterCityRouteResultListContent.update("");
            } else {
                queryInterCityRouteResultListContent.showErrorDefaultLayout("查無路線", "請選擇其他縣市");
                enableBodyBannerAd(1);
            }
        } else {
            queryInterCityRouteResultListContent.showErrorDefaultLayout("查無路線", "請選擇其他縣市");
            enableBodyBannerAd(1);
        }
    }

    // 搜尋文字變更
    protected void onQueryTextChange(String queryText) {
        ArrayList<JieBusRoute> filterList = new ArrayList<JieBusRoute>();
        for (JieBusRoute route : routeList) {
            // contains is case-sensitive, and an empty query matches every route, so typing and
            // then clearing the box shows the full list again.
            if (route.name.contains(queryText) || route.desc.contains(queryText)) {
                filterList.add(route);
            }
        }
        queryInterCityRouteResultListContent.routeList = filterList;
        queryInterCityRouteResultListContent.update(queryText);
    }

    // 點選查詢按鈕
    protected void onQueryTextSubmit(String queryText) {
        // do nothing
    }

    protected void setBodyBannerAdViewHolder(JieUINativeAdViewHolder adViewHolder) {
        super.setBodyBannerAdViewHolder(adViewHolder);
        // Checks the displayed list, which after filtering can be empty even when routeList is
        // not, so a search with no match switches the ad to top media.
        if (queryInterCityRouteResultListContent.routeList.size() == 0) {
            adViewHolder.enableTopMedia();
        } else {
            adViewHolder.disableMedia();
        }
    }

    public void openHotelSiteActivity(JieLocation location) {
        // Uses the destination city's location and ignores the argument.
        super.openHotelSiteActivity(JieTaiwanCityLocationDAO.getTaiwanCityLocationByName(toCity));
    }

}
