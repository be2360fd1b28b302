/*
 * Loads a Tainan bus route's stop list and then refreshes each stop's live status and plate number
 * from the city's route-info JSON endpoints. getTable issues the forward request and then a
 * goback=1 request, and merges both into one JieBusTable. If the forward request fails, it falls
 * back to JieBusTainanBackupTableDAO. getTableStatus expects a table built by getTable, because it
 * matches the live records to the stops by id. Every request is a POST carrying the headers from
 * getHeaders, and each result is delivered asynchronously through the caller's JieResponse.
 */
package com.evsafen.bus.data.city.tainan;

import com.evsafen.bus.vo.JieBusRoute;
import com.evsafen.bus.vo.JieBusStop;
import com.evsafen.bus.vo.JieBusTable;
import com.evsafen.ui.handler.JieResponse;
import com.evsafen.ui.util.JieDateTools;
import com.evsafen.ui.util.JieHttpClient;
import com.evsafen.ui.util.JieJSONObject;
import com.evsafen.ui.util.JiePassObject;
import com.evsafen.ui.util.JiePrint;

import java.util.ArrayList;
import java.util.HashMap;

public class JieBusTainanTableDAO {

    /**
     * Chains two requests so that the return direction is only requested after the forward one has
     * parsed. The caller receives exactly one onSuccess, or is handed over to the backup DAO.
     */
    public void getTable(final JieBusRoute route, final JieResponse response) {
        String url = "https://2384.tainan.gov.tw/IMP/jsp/rwd_api/ajax_routeinfo.jsp?prj=tn&id=" + route.id + "&lang=cht";
        JiePrint.print(url);
        JieHttpClient.post(url, getHeaders(), null, new JieResponse() {
            @Override
            public void onSuccess(Object result, JiePassObject passObject) {
                try {
                    // A forward parse error jumps to the outer catch, and so to the backup source,
                    // before any return request is made.
                    final JieBusTable table = parseTable(route, (String) result, 0);
                    JieHttpClient.post("https://2384.tainan.gov.tw/IMP/jsp/rwd_api/ajax_routeinfo.jsp?prj=tn&id=" + route.id + "&lang=cht&goback=1", getHeaders(), null, new JieResponse() {
                        @Override
                        public void onSuccess(Object result, JiePassObject passObject) {
                            try {
                                // The return response is parsed as a direction-1 table; its stops
                                // land in goStopList and are then copied into the forward table's
                                // backStopList.
                                JieBusTable backTable = parseTable(route, (String) result, 1);
                                if (!backTable.goStopList.isEmpty()) {
                                    table.backStopList.addAll(backTable.goStopList);
                                }
                                response.onSuccess(table);
                            } catch (Exception e) {
                                // Any error in the return direction still reports success, with a
                                // table that has forward stops only.
                                response.onSuccess(table);
                            }
                        }

                        @Override
                        public void onFailure(String message, JiePassObject passObject) {
                            // A failed return request is treated the same way: the caller gets the
                            // forward-only table rather than an error.
                            response.onSuccess(table);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    // Parse failures and network failures on the forward request both route to the
                    // backup DAO, so the caller never sees onFailure from this step.
                    getTableFailure(e.getLocalizedMessage(), route, response);
                }
            }

            @Override
            public void onFailure(String message, JiePassObject passObject) {
                getTableFailure(message, route, response);
            }
        });
    }

    /**
     * Builds one stop per element of the "data" array, copying id, name, coordinates ("lon"
     * becomes lng), status, plate and sequence. Every stop goes into goStopList whatever the
     * direction. A missing field or malformed JSON throws to the caller's catch.
     */
    private JieBusTable parseTable(JieBusRoute route, String result, int direction) throws Exception {
        JieBusTable table  = new JieBusTable();
        table.route = route;
        JieJSONObject json = new JieJSONObject(result);
        ArrayList<JieJSONObject> stopJsonArrayList = json.getJSONArrayList("data");
        for (JieJSONObject stopJson : stopJsonArrayList) {
            JieBusStop stop = new JieBusStop();
            stop.city = route.city;
            stop.id = stopJson.getString("id");
            stop.name = stopJson.getString("name");
            stop.lat = stopJson.getDouble("lat");
            stop.lng = stopJson.getDouble("lon");
            stop.status = stopJson.getString("stopStatus");
            stop.plateNumber = stopJson.getString("busNo");
            stop.sequence = stopJson.getInt("stopSeq");
            stop.routeId = route.id;
            // The direction is only recorded on each stop here, because both directions use
            // goStopList at this point.
            stop.direction = direction;
            table.goStopList.add(stop);
        }
        // The table is stamped with today's date string at parse time, not with a time from the
        // server.
        table.updateTime = JieDateTools.getTodayString();
        return table;
    }

    /**
     * Turns a minutes-to-arrival code into a display label. 0, the range 1 to 3, and each code
     * from -1 to -7 have fixed labels; the -6 label contains a line break.
     */
    public static String getStatus(int minutes) {
        switch (minutes) {
            case 0:
                return "進站中";
            case 1:
            case 2:
            case 3:
                return "將到站";
            case -1:
                return "未發車";
            case -2:
                return "交管不停";
            case -3:
                return "末班駛離";
            case -4:
                return "未營運";
            case -5:
                return "來車誤點";
            case -6:
                return "請查看\n時刻表";
            case -7:
                return "僅供預約";
        }
        // Any other value is shown as the number followed by 分. For example, 12 gives "12分", and a
        // code such as -8 that has no case gives "-8分".
        return minutes + "分";
    }

    /**
     * Logs the reason and delegates the whole request to the backup DAO with the same response, so
     * the backup source decides the final callback.
     */
    private static void getTableFailure(String message, JieBusRoute route, JieResponse response) {
        JiePrint.print("無法取得公車動態：" + message);
        JiePrint.print("無法取得公車動態，使用備用站。");
        new JieBusTainanBackupTableDAO().getTable(route, response);
    }


    /**
     * Updates the stops of an existing table in place, then returns that same table object. Only a
     * failure on the forward request yields onFailure; once the forward stops are updated, a
     * failure on the return request still returns the table.
     */
    public void getTableStatus(final JieBusTable table, final JieResponse response) {
        String urlGo = "https://2384.tainan.gov.tw/IMP/jsp/rwd_api/ajax_routeinfo_pathattr.jsp?prj=tn&id=" + table.route.id + "&Lang=cht";
        JieHttpClient.post(urlGo, getHeaders(), null, new JieResponse() {
            @Override
            public void onSuccess(Object result, JiePassObject passObject) {
                try {
                    JieJSONObject routeInfoJson = new JieJSONObject((String) result);
                    ArrayList<JieJSONObject> goDataJsonArrayList = routeInfoJson.getJSONArrayList("data");
                    for (JieBusStop stop : table.goStopList) {
                        // Stops with no matching id in the response keep whatever status and plate
                        // they already had.
                        updateTableStopStatus(stop, 0, goDataJsonArrayList);
                    }
                    // The return request is skipped for one-way routes whose table has no
                    // backStopList entries, which saves a round trip.
                    if (table.backStopList.size() > 0) {
                        String urlBack = "https://2384.tainan.gov.tw/IMP/jsp/rwd_api/ajax_routeinfo_pathattr.jsp?prj=tn&id=" + table.route.id + "&Lang=cht&goback=1";
                        JieHttpClient.post(urlBack, getHeaders(), null, new JieResponse() {
                            @Override
                            public void onSuccess(Object result, JiePassObject passObject) {
                                try {
                                    JieJSONObject routeInfoJson = new JieJSONObject((String) result);
                                    ArrayList<JieJSONObject> backDataJsonArrayList = routeInfoJson.getJSONArrayList("data");
                                    for (JieBusStop stop : table.backStopList) {
                                        updateTableStopStatus(stop, 1, backDataJsonArrayList);
                                    }
                                    response.onSuccess(table);
                                } catch (Exception e) {
                                    response.onSuccess(table);
                                }
                            }

                            @Override
                            public void onFailure(String message, JiePassObject passObject) {
                                response.onSuccess(table);
                            }
                        });
                    } else {
                        // One-way route: the forward update alone completes the call.
                        response.onSuccess(table);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // The stack trace is printed and the generic failure callback is used, with no
                    // backup fallback for status.
                    getTableStatusFailure(e.getLocalizedMessage(), response);
                }
            }

            @Override
            public void onFailure(String message, JiePassObject passObject) {
                getTableStatusFailure(message, response);
            }
        });
    }

    /**
     * Builds a fresh map per request with a Referer pointing at the city's bus info page and a
     * mobile-browser User-Agent, which are sent on every POST in this class.
     */
    private HashMap<String, String> getHeaders() {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Referer", "https://2384.tainan.gov.tw/newtnbusweb/ebusInfo.html?Lang=cht");
        headers.put("User-Agent", "Mozilla/5.0 (Linux; Android 6.0; Nexus 5 Build/MRA58N) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/145.0.0.0 Mobile Safari/537.36");
        return headers;
    }

    /**
     * Linear scan where the first record whose id equals the stop's id wins. Its stopInfo and
     * carNo overwrite the stop's status and plate.
     */
    private void updateTableStopStatus(JieBusStop stop, int direction, ArrayList<JieJSONObject> dataJsonArrayList) throws Exception {
        for (JieJSONObject stopJson : dataJsonArrayList) {
            if (stopJson.getString("id").equals(stop.id)) {
                stop.status = stopJson.getString("stopInfo");
                stop.plateNumber = stopJson.getString("carNo");
                break;
            }
        }
    }



    /**
     * Public so other code can report the same generic status failure message; the detailed reason
     * only goes to the log.
     */
    public static void getTableStatusFailure(String message, JieResponse response) {
        JiePrint.print("無法取得公車動態：" + message);
        response.onFailure("無法取得公車動態");
    }

}
