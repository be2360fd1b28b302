package com.evsafen.bus.data.city.interCity;

import com.evsafen.bus.data.city.tdx.JieBusTDXRouteDAO;
import com.evsafen.bus.vo.JieBusRoute;
import com.evsafen.ui.handler.JieResponse;
import com.evsafen.ui.util.EvsaFenTools;
import com.evsafen.ui.util.JiePrint;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Scanner;

/**
 * Intercity routes between two cities from the TDX InterCity routes saved in the app's assets.
 */
public class JieBusInterCityRouteDAO {
    public static void queryRouteListByCityFromLocalData(String fromCity, String toCity, JieResponse response) {
        try (InputStream in = EvsaFenTools.currentActivity.getAssets().open("interCityRoute.json")) {
            String json = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
            response.onSuccess(queryRouteListByCity(fromCity, toCity, JieBusTDXRouteDAO.parseRouteList("InterCity", json)));
        } catch (Exception e) {
            JiePrint.print("無法取得路線資料：" + e.getLocalizedMessage());
            response.onFailure("無法取得路線資料");
        }
    }

    /**
     * The routes whose departure and destination start with the two cities' names without 市/縣
     * ("臺北市" matches "臺北轉運站"), in either order, since a route runs both ways.
     */
    static ArrayList<JieBusRoute> queryRouteListByCity(String fromCity, String toCity, ArrayList<JieBusRoute> routeList) {
        String from = fromCity.substring(0, fromCity.length() - 1);
        String to = toCity.substring(0, toCity.length() - 1);
        ArrayList<JieBusRoute> resultList = new ArrayList<>();
        for (JieBusRoute route : routeList) {
            if ((route.departureStopName.startsWith(from) && route.destinationStopName.startsWith(to))
                    || (route.departureStopName.startsWith(to) && route.destinationStopName.startsWith(from))) {
                resultList.add(route);
            }
        }
        return resultList;
    }
}
