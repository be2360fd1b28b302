/*
 * Every TDX request in the package goes through get. It fetches a token from JieTDXTools, builds
 * the basic v2 Bus URL for the type and city, and calls JieHttpClient with that city's timeout. On
 * a 401 it asks once more with a refreshed token. getRouteList uses get for Route records, and
 * parseRouteList turns them into JieBusRoute objects tagged with the city name they were asked
 * for. That parser is also used for the InterCity file in the assets.
 */
package com.evsafen.bus.data.city.tdx;

import com.evsafen.bus.data.city.interCity.JieBusInterCityDAO;
import com.evsafen.bus.data.city.kaohsiung.JieBusKaohsiungDAO;
import com.evsafen.bus.data.city.taichung.JieBusTaichungDAO;
import com.evsafen.bus.data.city.taipei.JieBusTaipeiDAO;
import com.evsafen.bus.vo.JieBusRoute;
import com.evsafen.ui.handler.JieResponse;
import com.evsafen.ui.util.JieHttpClient;
import com.evsafen.ui.util.JieJSONObject;
import com.evsafen.ui.util.JiePassObject;
import com.evsafen.ui.util.JiePrint;
import com.evsafen.ui.util.JieTDXTools;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Routes of a city (or "InterCity") from TDX basic v2, and the TDX request the TDX DAOs share.
 */
public class JieBusTDXRouteDAO {

    /**
     * An empty query fetches all of the city's routes. A parse exception and a request failure
     * both end in the same fixed message.
     */
    public static void getRouteList(final String city, final JieResponse response) {
        get(city, "Route", "", new JieResponse() {
            @Override
            public void onSuccess(Object result, JiePassObject passObject) {
                try {
                    response.onSuccess(parseRouteList(city, result.toString()));
                } catch (Exception e) {
                    getRouteListFailure(e.getLocalizedMessage(), response);
                }
            }

            @Override
            public void onFailure(String message, JiePassObject passObject) {
                getRouteListFailure(message, response);
            }
        });
    }

    /**
     * Reads TDX Route records; desc is "departure-destination" and info links the route map when
     * TDX has one.
     */
    public static ArrayList<JieBusRoute> parseRouteList(String city, String json) throws Exception {
        ArrayList<JieBusRoute> routeList = new ArrayList<>();
        for (JieJSONObject joRoute : new JieJSONObject(json).getJSONArrayList()) {
            JieBusRoute route = new JieBusRoute();
            route.city = city;
            route.id = joRoute.getString("RouteID");
            route.name = joRoute.getObject("RouteName").getString("Zh_tw");
            route.departureStopName = joRoute.getString("DepartureStopNameZh");
            route.destinationStopName = joRoute.getString("DestinationStopNameZh");
            // For example, departure 臺北轉運站 and destination 臺中 give "臺北轉運站-臺中".
            route.desc = route.departureStopName + "-" + route.destinationStopName;
            JSONObject info = new JSONObject();
            if (joRoute.contains("RouteMapImageUrl")) {
                info.put("路線簡圖", joRoute.getString("RouteMapImageUrl"));
            }
            // info is always the text of a JSON object, "{}" when there is no map, so
            // JieBusRouteDAO.openInfo can parse it.
            route.info = info.toString();
            routeList.add(route);
        }
        return routeList;
    }

    private static void getRouteListFailure(String message, JieResponse response) {
        JiePrint.print("無法取得路線資料：" + message);
        response.onFailure("無法取得路線資料");
    }

    /**
     * Asks TDX for the type's records of the city, query being "" or "$filter=...&". A 401 asks
     * once more with a new token.
     */
    static void get(String city, String type, String query, JieResponse response) {
        get(city, type, query, response, false);
    }

    /**
     * The retry passes true to getToken. The retry condition also checks
     * JieTDXTools.alreadyUpdatedToken, so another attempt is made only while that flag is false.
     */
    private static void get(final String city, final String type, final String query, final JieResponse response, boolean updateToken) {
        JieTDXTools.getToken(new JieResponse() {
            @Override
            public void onSuccess(Object result, JiePassObject passObject) {
                // For example, type Route, city Taipei and query "" give
                // .../Bus/Route/City/Taipei?$format=JSON. A filter query "$filter=X&" gives
                // ...?$filter=X&$format=JSON.
                String url = "https://tdx.transportdata.tw/api/basic/v2/Bus/" + type + (city.equals("InterCity") ? "/InterCity" : "/City/" + city) + "?" + query + "$format=JSON";
                JiePrint.print(url);
                // Here result is the token from getToken, which is turned into request headers.
                JieHttpClient.get(url, JieTDXTools.getHeadersMap(result.toString()), new JieResponse() {
                    @Override
                    public void onSuccess(Object result, JiePassObject passObject) {
                        response.onSuccess(result);
                    }

                    @Override
                    public void onFailure(String message, JiePassObject passObject) {
                        // A 401 is recognised by searching the failure message for that text, so a
                        // message without it ends in onFailure.
                        if (message.contains("401") && !JieTDXTools.alreadyUpdatedToken) {
                            get(city, type, query, response, true);
                        } else {
                            response.onFailure(message);
                        }
                    }
                }, getTimeOut(city));
            }

            @Override
            public void onFailure(String message, JiePassObject passObject) {
                response.onFailure(message);
            }
        }, updateToken);
    }

    /**
     * The city's own timeout; 0 (the client's default) for a city without settings.
     */
    private static int getTimeOut(String city) {
        // Tainan, Keelung and any other city fall through to 0.
        switch (city) {
            case "Taipei":
                return JieBusTaipeiDAO.timeOut;
            case "Taichung":
                return JieBusTaichungDAO.timeOut;
            case "Kaohsiung":
                return JieBusKaohsiungDAO.timeOut;
            case "InterCity":
                return JieBusInterCityDAO.timeOut;
        }
        return 0;
    }
}
