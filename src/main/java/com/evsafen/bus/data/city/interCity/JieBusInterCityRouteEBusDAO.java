/*
 * Fetches every InterCity route from TDX on each call and narrows them to the two cities. It uses
 * the same filter as the copy in the assets, and failures pass TDX's message through unchanged.
 */
package com.evsafen.bus.data.city.interCity;

import com.evsafen.bus.data.city.tdx.JieBusTDXRouteDAO;
import com.evsafen.bus.vo.JieBusRoute;
import com.evsafen.ui.handler.JieResponse;
import com.evsafen.ui.util.JiePassObject;

import java.util.ArrayList;

/**
 * Intercity routes between two cities, online from TDX.
 */
public class JieBusInterCityRouteEBusDAO {
    public static void queryRouteListByCity(final String fromCity, final String toCity, final JieResponse response) {
        JieBusTDXRouteDAO.getRouteList("InterCity", new JieResponse() {
            @Override
            public void onSuccess(Object result, JiePassObject passObject) {
                // The cast relies on getRouteList answering with the list it parsed.
                response.onSuccess(JieBusInterCityRouteDAO.queryRouteListByCity(fromCity, toCity, (ArrayList<JieBusRoute>) result));
            }

            @Override
            public void onFailure(String message, JiePassObject passObject) {
                response.onFailure(message);
            }
        });
    }
}
