/*
 * Fetches the routes passing a Taipei stop by scraping the city's stop HTML page, then optionally
 * fetches live arrival data for those routes. getPassList parses the page into JieBusPass entries,
 * filters them by category and reports them. If asked, it then calls getPassListStatus, which
 * reuses the same page text to find the dynamic-data endpoint. The status JSON is matched to each
 * pass by stopId. Minute codes are turned into labels by JieBusTaipeiBackupTableDAO.getStatus.
 */
package com.evsafen.bus.data.city.taipei;

import android.text.Html;

import com.evsafen.bus.data.JieBusPassDAO;
import com.evsafen.bus.vo.JieBusPass;
import com.evsafen.bus.vo.JieBusRoute;
import com.evsafen.bus.vo.JieBusStop;
import com.evsafen.ui.handler.JieResponse;
import com.evsafen.ui.util.JieDateTools;
import com.evsafen.ui.util.JieHttpClient;
import com.evsafen.ui.util.JieJSONObject;
import com.evsafen.ui.util.JiePassObject;
import com.evsafen.ui.util.JiePrint;
import com.evsafen.ui.util.JieStringTools;

import java.util.ArrayList;

// 取得備用站的路線資料
public class JieBusTaipeiBackupPassDAO {

    /**
     * When getStatus is true, the response receives two onSuccess calls: first the filtered list
     * without status, then the status-updated list. The status step may also end in onFailure
     * after the first success.
     */
    public static void getPassList(final JieBusStop stop, final String passCategory, final boolean getStatus, final JieResponse response) {
        String url = "https://pda5284.gov.taipei/MQS/stop.jsp?sid=" + stop.id;
        JiePrint.print(url);
        JieHttpClient.get(url, new JieResponse() {
            @Override
            public void onSuccess(Object result, JiePassObject passObject) {
                try {
                    String returnString = result.toString();
                    ArrayList<JieBusPass> passList = parsePassList(returnString);
                    passList = JieBusPassDAO.getPassListByCategory(passCategory, passList);
                    response.onSuccess(passList);
                    if (getStatus) {
                        // The raw page text is passed on, not re-fetched, because the status
                        // endpoint's stop id is read from it.
                        getPassListStatus(returnString, stop, passList, response);
                    }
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
     * Handles two page layouts. One is a table where each row ending in "</td></tr>" that holds a
     * route link becomes a pass. The other is a single-route page where one pass is built from the
     * whole body using different markers. Rows without a route link are ignored.
     */
    private static ArrayList<JieBusPass> parsePassList(String body) throws Exception {
        ArrayList<JieBusPass> passList = new ArrayList<>();
        if (body.contains("</td></tr>")) {
            String[] rowList = body.split("</td></tr>");
            for (String row : rowList) {
                if (row.contains("route.jsp?rid=")) {
                    JieBusPass pass = new JieBusPass();
                    pass.route  = new JieBusRoute();
                    pass.route.city = "Taipei";
                    pass.route.id = JieStringTools.substringAfterFromTo(row, "route.jsp?rid=", "\">");
                    // The name is located using the route id just extracted, so it is tied to that
                    // same link.
                    pass.route.name = JieStringTools.substringAfterFromTo(row, "route.jsp?rid=" + pass.route.id + "\">", "</a>");
                    // Html.fromHtml is used to turn HTML entities and tags in the scraped name
                    // into plain text.
                    pass.route.name = String.valueOf(Html.fromHtml(pass.route.name));
                    String info = "https://pda5284.gov.taipei/MQS/routeinfo.jsp?rid=" + pass.route.id;
                    // The info field holds a one-key JSON object mapping a timetable label to the
                    // route's info page.
                    pass.route.info = "{\"路線時刻表\":\"" + info + "\"}";
                    pass.stopId = JieStringTools.substringAfterFromTo(row, "stop.jsp?from=sl&sid=", "\">");
                    // A direction label sets either destinationStopName (direction 0) or
                    // departureStopName (direction 1). A row with neither label leaves
                    // stopDirection and both names untouched.
                    if (row.contains("去程</td>")) {
                        pass.route.destinationStopName = "去程";
                        pass.stopDirection = 0;
                    } else if (row.contains("返程</td>")) {
                        pass.route.departureStopName = "返程";
                        pass.stopDirection = 1;
                    }
                    passList.add(pass);
                }
            }
        } else {
            // Single-route layout: the stop id comes from the StopDyna script reference instead of
            // a stop link, and the direction comes from a bracketed label.
            JieBusPass pass = new JieBusPass();
            pass.route  = new JieBusRoute();
            pass.route.city = "Taipei";
            pass.route.id = JieStringTools.substringAfterFromTo(body, "route.jsp?rid=", "\"");
            pass.route.name = JieStringTools.substringAfterFromTo(body, "class=\"title3\">", "</a>");
            pass.route.name = String.valueOf(Html.fromHtml(pass.route.name));
            String info = "https://pda5284.gov.taipei/MQS/routeinfo.jsp?rid=" + pass.route.id;
            pass.route.info = "{\"路線時刻表\":\"" + info + "\"}";
            pass.stopId = JieStringTools.substringAfterFromTo(body, "StopDyna?stopid=", "'");
            if (body.contains("[去程]<br>")) {
                pass.route.destinationStopName = "去程";
                pass.stopDirection = 0;
            } else if (body.contains("[返程]<br>")) {
                pass.route.departureStopName = "返程";
                pass.stopDirection = 1;
            }
            passList.add(pass);
        }
        return passList;
    }


    private static void getPassListFailure(String message, JieResponse response) {
        JiePrint.print("無法取得路線資料：" + message);
        response.onFailure("無法取得路線資料");
    }


    /**
     * Picks the StopDyna endpoint or the StopLocationDyna endpoint, depending on which marker the
     * stop page contains, and reads the matching id from that page.
     */
    private static void getPassListStatus(String result, final JieBusStop stop, final ArrayList<JieBusPass> passList, final JieResponse response) {
        String url = "";
        if (result.contains("StopDyna")) {
            String stopId = JieStringTools.substringAfterFromTo(result, "stopid=", "'");
            // The current time is appended as nocache so that each poll gets a fresh response
            // instead of a cached one.
            url = "https://pda5284.gov.taipei/MQS/StopDyna?stopid=" + stopId + "&nocache=" + JieDateTools.getTime();
        } else if (result.contains("StopLocationDyna")) {
            String stopId = JieStringTools.substringAfterFromTo(result, "stoplocationid=", "'");
            url = "https://pda5284.gov.taipei/MQS/StopLocationDyna?stoplocationid=" + stopId + "&nocache=" + JieDateTools.getTime();
        }
        JiePrint.print(url);
        JieHttpClient.get(url, new JieResponse() {
            @Override
            public void onSuccess(Object result, JiePassObject passObject) {
                try {
                    // The statuses are written into the same JieBusPass objects already delivered
                    // in the first onSuccess, and the list is then passed through orderPassList.
                    ArrayList<JieBusPass> passListStatus = parsePassListStatus(passList, result.toString());
                    passListStatus = JieBusPassDAO.orderPassList(passListStatus);
                    response.onSuccess(passListStatus);
                } catch (Exception e) {
                    getPassListStatusFailure(e.getLocalizedMessage(), response);
                }
            }

            @Override
            public void onFailure(String message, JiePassObject passObject) {
                getPassListStatusFailure(message, response);
            }
        });
    }


    /**
     * Chooses the response shape, then updates each pass in place, keeping list positions.
     */
    private static ArrayList<JieBusPass> parsePassListStatus(ArrayList<JieBusPass> passList, String result) throws Exception {
        JieJSONObject json = new JieJSONObject(result);
        // A single pass with no bracket anywhere in the response is read as one JSON object
        // instead of a "Stop" array.
        if (passList.size() == 1 && !result.contains("[") && !result.contains("]")) {
            passList.set(0, updatePassStopStatus(passList.get(0), json));
        } else {
            ArrayList<JieJSONObject> stopList = json.getJSONArrayList("Stop");
            for (int i = 0; i < passList.size(); i++) {
                passList.set(i, updatePassStopStatus(passList.get(i), stopList));
            }
        }
        return passList;
    }

    private static JieBusPass updatePassStopStatus(JieBusPass pass, JieJSONObject stopJson) throws Exception {
        if (pass.stopId.equals(stopJson.getString("id"))) {
            // Field 7 of the comma-separated n1 value is the minute code. For example, with
            // "a,b,c,d,e,f,g,5" the code is 5. Fewer fields or a non-number throws, which becomes
            // a status failure.
            int minutes = Integer.parseInt(stopJson.getString("n1").split(",")[7]);
            pass.stopStatus = JieBusTaipeiBackupTableDAO.getStatus(minutes);
        }
        return pass;
    }

    /**
     * The stop list is scanned for the pass's stopId, and the default label is kept unless a
     * matching entry has at least 8 comma-separated fields. With an empty list the status stays
     * unchanged.
     */
    private static JieBusPass updatePassStopStatus(JieBusPass pass, ArrayList<JieJSONObject> stopJsonList) throws Exception {
        for (JieJSONObject stopJson : stopJsonList) {
            // The default is reset on every iteration, so a match that is skipped for lacking
            // fields can't leave a stale status. The loop only breaks once a full match is found.
            pass.stopStatus = "未發車";
            if (pass.stopId.equals(stopJson.getString("id"))) {
                String n1 = stopJson.getString("n1");
                if (n1.contains(",")) {
                    String[] n1Array = n1.split(",");
                    if (n1Array.length > 7) {
                        int minutes = Integer.parseInt(n1Array[7]);
                        pass.stopStatus = JieBusTaipeiBackupTableDAO.getStatus(minutes);
                        break;
                    }
                }
            }
        }
        return pass;
    }

    /**
     * Only the generic message reaches the caller; the detailed reason is logged.
     */
    private static void getPassListStatusFailure(String message, JieResponse response) {
        JiePrint.print("無法取得路線動態：" + message);
        response.onFailure("無法取得路線動態");
    }

}
