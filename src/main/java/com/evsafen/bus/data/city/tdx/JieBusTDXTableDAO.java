/*
 * Builds a route's stop table and then fills in live statuses, from records fetched through
 * JieBusTDXRouteDAO.get with a RouteID filter. getTable turns the StopOfRoute records into a
 * JieBusTable with one stop list per direction. getTableStatus then writes status and plate onto
 * those same stop objects from EstimatedTimeOfArrival records, so it needs a table from getTable
 * first. Both send any request or parse failure through getTableFailure.
 */
package com.evsafen.bus.data.city.tdx;

import com.evsafen.bus.data.city.tainan.JieBusTainanTableDAO;
import com.evsafen.bus.vo.JieBusRoute;
import com.evsafen.bus.vo.JieBusStop;
import com.evsafen.bus.vo.JieBusTable;
import com.evsafen.ui.handler.JieResponse;
import com.evsafen.ui.util.JieDateTools;
import com.evsafen.ui.util.JieJSONObject;
import com.evsafen.ui.util.JiePassObject;
import com.evsafen.ui.util.JiePrint;

import java.util.ArrayList;

public class JieBusTDXTableDAO {

    /**
     * The stops of both directions from StopOfRoute. A route with sub-routes lists each of them;
     * the first one of each direction is used.
     */
    public void getTable(String city, final JieBusRoute route, final JieResponse response) {
        // The query is the percent-encoded filter RouteID eq '<route id>' followed by '&'. The
        // city argument chooses only what is requested; the stops take their city from the route.
        JieBusTDXRouteDAO.get(city, "StopOfRoute", "$filter=RouteID%20eq%20%27" + route.id + "%27&", new JieResponse() {
            @Override
            public void onSuccess(Object result, JiePassObject passObject) {
                try {
                    JieBusTable table = new JieBusTable();
                    table.route = route;
                    for (JieJSONObject joSubRoute : new JieJSONObject(result.toString()).getJSONArrayList()) {
                        int direction = joSubRoute.getInt("Direction");
                        // Direction 0 fills the go list, and any other value fills the back list.
                        ArrayList<JieBusStop> stopList = direction == 0 ? table.goStopList : table.backStopList;
                        // A list that is already filled makes later sub-routes of that direction
                        // skip. A sub-route whose Stops array is empty leaves the list empty, so
                        // the next sub-route of that direction can still fill it.
                        if (!stopList.isEmpty()) {
                            continue;
                        }
                        for (JieJSONObject joStop : joSubRoute.getJSONArrayList("Stops")) {
                            JieBusStop stop = new JieBusStop();
                            stop.city = route.city;
                            stop.id = joStop.getString("StopID");
                            stop.name = joStop.getObject("StopName").getString("Zh_tw");
                            stop.lat = joStop.getObject("StopPosition").getDouble("PositionLat");
                            stop.lng = joStop.getObject("StopPosition").getDouble("PositionLon");
                            // Stops are kept in record order and are not sorted by this sequence.
                            stop.sequence = joStop.getInt("StopSequence");
                            stop.routeId = route.id;
                            stop.direction = direction;
                            stopList.add(stop);
                        }
                    }
                    table.updateTime = JieDateTools.getTodayString();
                    response.onSuccess(table);
                } catch (Exception e) {
                    // A missing key or bad JSON ends up here, and the caller gets no partial
                    // table.
                    getTableFailure(e.getLocalizedMessage(), response);
                }
            }

            @Override
            public void onFailure(String message, JiePassObject passObject) {
                getTableFailure(message, response);
            }
        });
    }

    /**
     * Fills status and plate of every stop from the route's EstimatedTimeOfArrival records,
     * matched by stop id and direction; unmatched stops keep theirs.
     */
    public void getTableStatus(String city, final JieBusTable table, final JieResponse response) {
        JieBusTDXRouteDAO.get(city, "EstimatedTimeOfArrival", "$filter=RouteID%20eq%20%27" + table.route.id + "%27&", new JieResponse() {
            @Override
            public void onSuccess(Object result, JiePassObject passObject) {
                try {
                    ArrayList<JieJSONObject> joList = new JieJSONObject(result.toString()).getJSONArrayList();
                    // The merged list holds the same stop objects as the table, so setting them
                    // here updates the table in place.
                    ArrayList<JieBusStop> stopList = new ArrayList<>(table.goStopList);
                    stopList.addAll(table.backStopList);
                    for (JieBusStop stop : stopList) {
                        for (JieJSONObject jo : joList) {
                            // A record counts only when both stop id and direction match. The
                            // break keeps the first matching record, and every stop scans the
                            // whole record list.
                            if (stop.id.equals(jo.getString("StopID")) && stop.direction == jo.getInt("Direction")) {
                                stop.status = getStatus(jo);
                                // A missing PlateNumb sets "", which clears any plate left from an
                                // earlier refresh.
                                stop.plateNumber = jo.contains("PlateNumb") ? jo.getString("PlateNumb") : "";
                                break;
                            }
                        }
                    }
                    table.updateTime = JieDateTools.getTodayString();
                    response.onSuccess(table);
                } catch (Exception e) {
                    // An exception part way through leaves the stops already visited updated, even
                    // though the caller is told of failure.
                    getTableFailure(e.getLocalizedMessage(), response);
                }
            }

            @Override
            public void onFailure(String message, JiePassObject passObject) {
                getTableFailure(message, response);
            }
        });
    }

    /**
     * EstimateTime (seconds) wins; without it the next bus time "HH:mm", else the StopStatus code
     * (1 未發車, 2 交管不停, 3 末班駛離, 4 未營運).
     */
    static String getStatus(JieJSONObject jo) throws Exception {
        if (jo.contains("EstimateTime")) {
            // Integer division turns seconds into whole minutes, for example 185 s gives 3 and 59
            // s gives 0.
            return JieBusTainanTableDAO.getStatus(jo.getInt("EstimateTime") / 60);
        }
        if (jo.contains("NextBusTime")) {
            // Only the time of day is kept, for example a value ending in T07:05:00 gives 07:05.
            return JieDateTools.getStringFromDate(JieDateTools.getDateFromString(jo.getString("NextBusTime"), "yyyy-MM-dd'T'HH:mm:ss"), "HH:mm");
        }
        // Status codes are passed negated, which keeps them apart from minute counts. StopStatus 3
        // gives -3, while 0, a negative code or a missing field all give -1.
        int code = jo.contains("StopStatus") ? jo.getInt("StopStatus") : 1;
        return JieBusTainanTableDAO.getStatus(code > 0 ? -code : -1);
    }

    private static void getTableFailure(String message, JieResponse response) {
        // The full message only goes to the log; the caller always gets the fixed text.
        JiePrint.print("無法取得公車動態：" + message);
        response.onFailure("無法取得公車動態");
    }
}
