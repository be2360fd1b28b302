/*
 * Finds the routes passing a stop by asking TDX EstimatedTimeOfArrival for records whose stop name
 * equals the stop's name. Each record becomes a JieBusPass, and JieBusPassDAO narrows the list to
 * the category and sorts it soonest first. Matching by name, not by id, gathers the routes of
 * every stop that shares the name. JieBusRouteDAO's list must already hold the city's routes: with
 * nothing loaded, every record is dropped and the answer is an empty list.
 */
package com.evsafen.bus.data.city.tdx;

import com.evsafen.bus.data.JieBusPassDAO;
import com.evsafen.bus.data.JieBusRouteDAO;
import com.evsafen.bus.vo.JieBusPass;
import com.evsafen.bus.vo.JieBusStop;
import com.evsafen.ui.handler.JieResponse;
import com.evsafen.ui.util.JieJSONObject;
import com.evsafen.ui.util.JiePassObject;
import com.evsafen.ui.util.JiePrint;

import java.util.ArrayList;

public class JieBusTDXPassDAO {

    /**
     * The routes with a stop of the same name, from EstimatedTimeOfArrival. Records of routes that
     * JieBusRouteDAO does not hold are left out.
     */
    public static void getPassList(String city, JieBusStop stop, final String passCategory, final JieResponse response) {
        // The name sits between %27 quotes in the OData filter, and the trailing & lets get append
        // $format.
        JieBusTDXRouteDAO.get(city, "EstimatedTimeOfArrival", "$filter=StopName/Zh_tw%20eq%20%27" + stop.name + "%27&", new JieResponse() {
            @Override
            public void onSuccess(Object result, JiePassObject passObject) {
                try {
                    ArrayList<JieBusPass> passList = new ArrayList<>();
                    for (JieJSONObject jo : new JieJSONObject(result.toString()).getJSONArrayList()) {
                        JieBusPass pass = new JieBusPass();
                        pass.route = JieBusRouteDAO.getRouteById(jo.getString("RouteID"));
                        // A null route means the record's RouteID is missing from the loaded list,
                        // so the record is skipped.
                        if (pass.route != null) {
                            pass.stopId = jo.getString("StopID");
                            pass.stopDirection = jo.getInt("Direction");
                            pass.stopStatus = JieBusTDXTableDAO.getStatus(jo);
                            passList.add(pass);
                        }
                    }
                    // Filtering comes before sorting, so only the kept passes are ordered.
                    // orderPassList sorts in place and returns that same list.
                    passList = JieBusPassDAO.getPassListByCategory(passCategory, passList);
                    response.onSuccess(JieBusPassDAO.orderPassList(passList));
                } catch (Exception e) {
                    getPassListFailure(e.getLocalizedMessage(), response);
                }
            }

            @Override
            public void onFailure(String message, JiePassObject passObject) {
                getPassListFailure(message, response);
            }
        });
    }

    /**
     * The caller always gets the same fixed text; the detail goes only to the log.
     */
    private static void getPassListFailure(String message, JieResponse response) {
        JiePrint.print("無法取得路線資料：" + message);
        response.onFailure("無法取得路線資料");
    }
}
