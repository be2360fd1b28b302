package com.evsafen.bus.data.city.tdx;

import com.evsafen.bus.vo.JieBusFavorite;
import com.evsafen.ui.handler.JieResponse;
import com.evsafen.ui.util.JieJSONObject;
import com.evsafen.ui.util.JiePassObject;
import com.evsafen.ui.util.JiePrint;

import java.util.ArrayList;

public class JieBusTDXFavoriteDAO {

    /**
     * One EstimatedTimeOfArrival request for every favorite's route and stop; each favorite takes
     * the status of the record with its route, stop and direction, and the list is the answer. An
     * empty list is the answer at once, with no request.
     */
    public static void getFavoriteStatus(String city, final ArrayList<JieBusFavorite> favoriteList, final JieResponse response) {
        if (favoriteList.isEmpty()) {
            response.onSuccess(favoriteList);
            return;
        }
        String filter = "";
        for (JieBusFavorite favorite : favoriteList) {
            filter += (filter.isEmpty() ? "" : "%20or%20") + "RouteID%20eq%20%27" + favorite.routeId + "%27%20and%20StopID%20eq%20%27" + favorite.stopId + "%27";
        }
        JieBusTDXRouteDAO.get(city, "EstimatedTimeOfArrival", "$filter=" + filter + "&", new JieResponse() {
            @Override
            public void onSuccess(Object result, JiePassObject passObject) {
                try {
                    ArrayList<JieJSONObject> joList = new JieJSONObject(result.toString()).getJSONArrayList();
                    for (JieBusFavorite favorite : favoriteList) {
                        for (JieJSONObject jo : joList) {
                            if (favorite.routeId.equals(jo.getString("RouteID")) && favorite.stopId.equals(jo.getString("StopID")) && favorite.stopDirection == jo.getInt("Direction")) {
                                favorite.stopStatus = JieBusTDXTableDAO.getStatus(jo);
                                break;
                            }
                        }
                        // As in Tainan: a favorite that never found its record is told to be re-added.
                        if (favorite.stopStatus.equals("載入中")) {
                            favorite.stopStatus = "路線已更新請移除重加";
                        }
                    }
                    response.onSuccess(favoriteList);
                } catch (Exception e) {
                    getFavoriteStatusFailure(e.getLocalizedMessage(), response);
                }
            }

            @Override
            public void onFailure(String message, JiePassObject passObject) {
                getFavoriteStatusFailure(message, response);
            }
        });
    }

    private static void getFavoriteStatusFailure(String message, JieResponse response) {
        JiePrint.print("無法取得公車動態：" + message);
        response.onFailure("無法取得公車動態");
    }
}
