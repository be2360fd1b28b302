/*
 * STAND-IN for the outside data servers of the bus app, on a free local port (runs and tests set
 * jie.http.base to its base URL). It stands in for: the TDX transport data platform (client
 * credentials token; Bus Route, StopOfRoute and EstimatedTimeOfArrival of City/{City} and
 * InterCity, with $filter "Field eq 'v'" joined by and/or, $orderby, and 401 for an unknown
 * token), Taipei's stop.jsp pages (a table of routes, or one route's page) with StopDyna and
 * StopLocationDyna, Taichung's GraphQL station query, Tainan's route list, CrossRoutes, routeinfo
 * and pathattr, and the IP-location service. Answers are built from bus.json (a few routes per
 * city, some with a route map image URL; each stop: id, name, lat, lng, seconds to arrival or -1 not started, -2 no stop, -3 last
 * bus gone, -4 no service today, and the bus plate) and the request's parameters.
 */

package com.evsafen.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Serves canned bus data over HTTP: start loads bus.json once, binds a server on a free loopback
 * port and returns its base URL, and later calls give back the same URL. Each request goes through
 * handle to answer, which dispatches on the path and builds JSON or HTML from the per-stop records
 * that getStopList derives for each city, route and direction. A Failure thrown anywhere becomes
 * its status code with a small JSON message, and any other exception becomes a 500. TDX paths
 * accept only a bearer token that an earlier token request added to the shared tokenSet.
 */
public class JieStubDataServer {
    private static final String[] STATUS_TEXT = {"未發車", "交管不停", "末班駛離", "未營運"};
    private static String base = null;
    private static JSONObject data;
    private static final Set<String> tokenSet = ConcurrentHashMap.newKeySet();

    public static synchronized String start() {
        if (base == null) {
            try {
                data = new JSONObject(new String(JieStubDataServer.class.getResourceAsStream("bus.json").readAllBytes(), StandardCharsets.UTF_8));
                HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
                server.createContext("/", JieStubDataServer::handle);
                server.setExecutor(Executors.newCachedThreadPool());
                server.start();
                base = "http://127.0.0.1:" + server.getAddress().getPort();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        return base;
    }

    private static class Failure extends RuntimeException {
        final int code;

        Failure(int code) {
            this.code = code;
        }
    }

    private static void handle(HttpExchange exchange) throws IOException {
        int code = 200;
        String text;
        try {
            text = answer(exchange);
        } catch (Failure failure) {
            code = failure.code;
            text = "{\"message\":\"" + code + "\"}";
        } catch (Exception e) {
            code = 500;
            text = "{\"message\":\"" + e + "\"}";
        }
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", text.startsWith("<") ? "text/html; charset=utf-8" : "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String answer(HttpExchange exchange) throws Exception {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        switch (path) {
            case "/auth/realms/TDXConnect/protocol/openid-connect/token":
                // Only grant_type is checked, and the answer holds just access_token. The OAuth
                // 2.0 client credentials grant also authenticates the client's id and secret and
                // returns a token_type. Tokens issued here never expire.
                if (!"client_credentials".equals(parse(body).get("grant_type"))) throw new Failure(400);
                String token = UUID.randomUUID().toString();
                tokenSet.add(token);
                return new JSONObject().put("access_token", token).toString();
            case "/MQS/stop.jsp":
                return getTaipeiStopPage(params.get("sid"));
            case "/MQS/StopDyna":
                return getTaipeiDyna(find("Taipei", params.get("stopid"))).toString();
            case "/MQS/StopLocationDyna": {
                JSONArray stopList = new JSONArray();
                for (JSONObject record : getSameNameList("Taipei", params.get("stoplocationid"))) stopList.put(getTaipeiDyna(record));
                return new JSONObject().put("Stop", stopList).toString();
            }
            case "/ebus/graphql":
                return getTaichungStation(new JSONObject(body).getString("query"));
            case "/IMP/jsp/rwd_api/ajax_ParamInfo.jsp": {
                if (!"GetPathList".equals(parse(body).get("paramType"))) throw new Failure(400);
                JSONArray routeList = new JSONArray();
                for (JSONObject route : getRouteList("Tainan")) routeList.put(new JSONObject().put("id", route.get("id")).put("name", route.get("name")).put("Dept", route.get("dep")).put("Dest", route.get("dest")));
                return routeList.toString();
            }
            case "/NewTNBusAPI_V2/API/CrossRoutesV2.ashx":
                return getTainanCrossRoutes(params.get("stopnamecht"));
            case "/IMP/jsp/rwd_api/ajax_routeinfo.jsp":
            case "/IMP/jsp/rwd_api/ajax_routeinfo_pathattr.jsp": {
                JSONArray stopList = new JSONArray();
                for (JSONObject record : getStopList("Tainan")) {
                    if (record.get("RouteID").equals(params.get("id")) && record.getInt("Direction") == ("1".equals(params.get("goback")) ? 1 : 0)) {
                        stopList.put(path.endsWith("pathattr.jsp") ? new JSONObject().put("id", record.get("StopID")).put("stopInfo", getText(record)).put("carNo", record.optString("PlateNumb"))
                                : new JSONObject().put("id", record.get("StopID")).put("name", getName(record)).put("lat", record.get("lat")).put("lon", record.get("lon"))
                                .put("stopStatus", getText(record)).put("busNo", record.optString("PlateNumb")).put("stopSeq", record.get("StopSequence")));
                    }
                }
                if (stopList.length() == 0) throw new Failure(404);
                return new JSONObject().put("data", stopList).toString();
            }
            case "/json/":
                return new JSONObject().put("countryCode", data.getJSONObject("ipCountry").optString(exchange.getRemoteAddress().getAddress().getHostAddress(), "US")).toString();
        }
        if (path.startsWith("/api/basic/v2/Bus/")) {
            String authorization = String.valueOf(exchange.getRequestHeaders().getFirst("Authorization"));
            if (!tokenSet.contains(authorization.replace("Bearer ", ""))) throw new Failure(401);
            return getTDX(path.substring("/api/basic/v2/Bus/".length()).split("/"), params);
        }
        throw new Failure(404);
    }

    /**
     * TDX records of Bus/{type}/City/{city} or Bus/{type}/InterCity, filtered and ordered.
     */
    private static String getTDX(String[] part, Map<String, String> params) throws Exception {
        String city = part[1].equals("InterCity") ? "InterCity" : part[2];
        ArrayList<JSONObject> recordList = new ArrayList<>();
        if (part[0].equals("EstimatedTimeOfArrival")) {
            recordList = getStopList(city);
        } else {
            for (JSONObject route : getRouteList(city)) {
                if (part[0].equals("Route")) {
                    recordList.add(new JSONObject().put("RouteID", route.get("id")).put("RouteName", new JSONObject().put("Zh_tw", route.get("name")))
                            .put("DepartureStopNameZh", route.get("dep")).put("DestinationStopNameZh", route.get("dest")).put("RouteMapImageUrl", route.opt("map")));
                } else if (part[0].equals("StopOfRoute")) {
                    for (int direction = 0; direction < 2; direction++) {
                        JSONArray stopList = new JSONArray();
                        for (JSONObject record : getStopList(city)) {
                            if (record.get("RouteID").equals(route.get("id")) && record.getInt("Direction") == direction) {
                                stopList.put(new JSONObject().put("StopID", record.get("StopID")).put("StopName", record.get("StopName")).put("StopSequence", record.get("StopSequence"))
                                        .put("StopPosition", new JSONObject().put("PositionLat", record.get("lat")).put("PositionLon", record.get("lon"))));
                            }
                        }
                        if (stopList.length() > 0) {
                            recordList.add(new JSONObject().put("RouteID", route.get("id")).put("Direction", direction).put("Stops", stopList));
                        }
                    }
                } else {
                    throw new Failure(404);
                }
            }
        }
        JSONArray resultList = new JSONArray();
        String orderBy = params.get("$orderby");
        if (orderBy != null) {
            // Sorts only by the integer value of the first word, so a trailing desc is ignored,
            // and text or missing fields all rank as Integer.MAX_VALUE. OData sorts descending on
            // desc and orders strings too.
            recordList.sort(Comparator.comparingInt(record -> record.optInt(orderBy.split(" ")[0], Integer.MAX_VALUE)));
        }
        for (JSONObject record : recordList) {
            // Query options other than $filter and $orderby, such as OData's $top, $skip or
            // $select, are ignored here, so every matching record is returned.
            if (!params.containsKey("$filter") || matches(record, params.get("$filter"))) resultList.put(record);
        }
        return resultList.toString();
    }

    /**
     * OData filter of "Field eq 'value'" terms (Field may be a path like StopName/Zh_tw) joined by
     * "and", and those joined by "or".
     */
    private static boolean matches(JSONObject record, String filter) throws Exception {
        for (String clause : filter.split(" or ")) {
            boolean all = true;
            for (String term : clause.split(" and ")) {
                // Only equality to a quoted value is understood, and values are compared as text.
                // A number written without quotes, as OData writes it, fails this pattern, and so
                // do ne, gt, parentheses and functions, all giving 400 here although OData defines
                // them.
                Matcher matcher = Pattern.compile("(\\S+) eq '(.*)'").matcher(term.trim());
                if (!matcher.matches()) throw new Failure(400);
                Object value = record;
                for (String key : matcher.group(1).split("/")) value = value instanceof JSONObject ? ((JSONObject) value).opt(key) : null;
                all &= matcher.group(2).equals(String.valueOf(value));
            }
            if (all) return true;
        }
        return false;
    }

    private static ArrayList<JSONObject> getRouteList(String city) throws Exception {
        JSONArray routeList = data.getJSONObject("cities").optJSONArray(city);
        if (routeList == null) throw new Failure(404);
        ArrayList<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < routeList.length(); i++) list.add(routeList.getJSONObject(i));
        return list;
    }

    /**
     * Every stop of the city's routes as a TDX EstimatedTimeOfArrival record, with its lat/lon.
     */
    private static ArrayList<JSONObject> getStopList(String city) throws Exception {
        ArrayList<JSONObject> recordList = new ArrayList<>();
        for (JSONObject route : getRouteList(city)) {
            for (int direction = 0; direction < 2; direction++) {
                JSONArray stopList = route.getJSONArray(direction == 0 ? "go" : "back");
                for (int i = 0; i < stopList.length(); i++) {
                    JSONArray stop = stopList.getJSONArray(i);
                    int time = stop.getInt(4);
                    JSONObject record = new JSONObject().put("RouteID", route.get("id")).put("RouteName", new JSONObject().put("Zh_tw", route.get("name")))
                            .put("StopID", stop.get(0)).put("StopName", new JSONObject().put("Zh_tw", stop.get(1))).put("Direction", direction).put("StopSequence", i + 1)
                            .put("StopStatus", time >= 0 ? 0 : -time).put("lat", stop.get(2)).put("lon", stop.get(3));
                    if (time >= 0) record.put("EstimateTime", time);
                    if (!stop.getString(5).isEmpty()) record.put("PlateNumb", stop.get(5));
                    recordList.add(record);
                }
            }
        }
        return recordList;
    }

    private static JSONObject find(String city, String stopId) throws Exception {
        for (JSONObject record : getStopList(city)) {
            if (record.get("StopID").equals(stopId)) return record;
        }
        throw new Failure(404);
    }

    /**
     * The records at the stop's place: the stops of the same name.
     */
    private static ArrayList<JSONObject> getSameNameList(String city, String stopId) throws Exception {
        String name = getName(find(city, stopId));
        ArrayList<JSONObject> recordList = new ArrayList<>();
        for (JSONObject record : getStopList(city)) {
            if (getName(record).equals(name)) recordList.add(record);
        }
        return recordList;
    }

    private static String getName(JSONObject record) throws Exception {
        return record.getJSONObject("StopName").getString("Zh_tw");
    }

    private static String getRouteName(JSONObject record) throws Exception {
        return record.getJSONObject("RouteName").getString("Zh_tw");
    }

    /**
     * Minutes to arrival, or the negative status code.
     */
    private static int getMinutes(JSONObject record) throws Exception {
        return record.has("EstimateTime") ? record.getInt("EstimateTime") / 60 : -record.getInt("StopStatus");
    }

    private static String getText(JSONObject record) throws Exception {
        int minutes = getMinutes(record);
        return minutes < 0 ? STATUS_TEXT[-minutes - 1] : minutes == 0 ? "進站中" : minutes + "分";
    }

    /**
     * A stop's place with several routes gives the table page; a place with one route gives
     * that route's page.
     */
    private static String getTaipeiStopPage(String sid) throws Exception {
        ArrayList<JSONObject> recordList = getSameNameList("Taipei", sid);
        StringBuilder page = new StringBuilder("<html><body>");
        if (recordList.size() == 1) {
            JSONObject record = recordList.get(0);
            page.append("<a href=\"route.jsp?rid=").append(record.get("RouteID")).append("\" class=\"title3\">").append(getRouteName(record)).append("</a>")
                    .append(record.getInt("Direction") == 0 ? "[去程]<br>" : "[返程]<br>").append(getName(record))
                    .append("<script>var url='StopDyna?stopid=").append(record.get("StopID")).append("';</script>");
        } else {
            page.append("<table><tr><th>路線</th><th>方向</th><th>站牌</th></tr>");
            for (JSONObject record : recordList) {
                page.append("<tr><td><a href=\"route.jsp?rid=").append(record.get("RouteID")).append("\">").append(getRouteName(record)).append("</a></td><td>")
                        .append(record.getInt("Direction") == 0 ? "去程" : "返程").append("</td><td><a href=\"stop.jsp?from=sl&sid=").append(record.get("StopID")).append("\">")
                        .append(getName(record)).append("</a></td></tr>");
            }
            page.append("</table><script>var url='StopLocationDyna?stoplocationid=").append(sid).append("';</script>");
        }
        return page.append("</body></html>").toString();
    }

    /**
     * n1's eighth field holds the minutes (negative: status code).
     */
    private static JSONObject getTaipeiDyna(JSONObject record) throws Exception {
        String n1 = String.join(",", record.getString("StopID"), record.getString("RouteID"), getRouteName(record), String.valueOf(record.get("Direction")),
                record.optString("PlateNumb"), "0", "0", String.valueOf(getMinutes(record)));
        return new JSONObject().put("id", record.get("StopID")).put("n1", n1);
    }

    /**
     * The routes at the station's place, one node per route with an estimate per stop of it.
     */
    private static String getTaichungStation(String query) throws Exception {
        Matcher matcher = Pattern.compile("station\\(id: *([^,\\s]+)").matcher(query);
        if (!matcher.find()) throw new Failure(400);
        LinkedHashMap<String, JSONObject> nodeMap = new LinkedHashMap<>();
        for (JSONObject record : getSameNameList("Taichung", matcher.group(1))) {
            String routeId = record.getString("RouteID");
            if (!nodeMap.containsKey(routeId)) {
                for (JSONObject route : getRouteList("Taichung")) {
                    if (route.get("id").equals(routeId)) {
                        nodeMap.put(routeId, new JSONObject().put("id", routeId).put("estimateTimes", new JSONObject().put("edges", new JSONArray())));
                    }
                }
            }
            int minutes = getMinutes(record);
            JSONArray etas = new JSONArray();
            if (minutes >= 0) etas.put(new JSONObject().put("etaTime", minutes));
            nodeMap.get(routeId).getJSONObject("estimateTimes").getJSONArray("edges").put(new JSONObject().put("node", new JSONObject()
                    .put("goBack", record.getInt("Direction") + 1).put("comeTime", "").put("isSuspended", minutes == -3)
                    .put("isOperationDay", minutes != -4).put("etas", etas)));
        }
        JSONArray edges = new JSONArray();
        for (JSONObject node : nodeMap.values()) edges.put(new JSONObject().put("node", node));
        return new JSONObject().put("data", new JSONObject().put("station", new JSONObject().put("routes", new JSONObject().put("edges", edges)))).toString();
    }

    /**
     * The routes with a stop of that name, each with an entry per stop of it.
     */
    private static String getTainanCrossRoutes(String stopName) throws Exception {
        LinkedHashMap<String, JSONObject> routeMap = new LinkedHashMap<>();
        for (JSONObject record : getStopList("Tainan")) {
            if (getName(record).equals(stopName)) {
                String routeId = record.getString("RouteID");
                if (!routeMap.containsKey(routeId)) routeMap.put(routeId, new JSONObject().put("info", new JSONArray()));
                int minutes = getMinutes(record);
                routeMap.get(routeId).getJSONArray("info").put(new JSONObject().put("RouteID", routeId).put("GoBack", record.get("Direction"))
                        .put("TimeId", minutes < 0 ? getText(record) : String.valueOf(minutes)));
            }
        }
        if (routeMap.isEmpty()) throw new Failure(404);
        return new JSONArray(routeMap.values()).toString();
    }

    private static Map<String, String> parse(String text) {
        Map<String, String> map = new HashMap<>();
        if (text != null) {
            for (String pair : text.split("&")) {
                int index = pair.indexOf('=');
                if (index > 0) map.put(URLDecoder.decode(pair.substring(0, index), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(index + 1), StandardCharsets.UTF_8));
            }
        }
        return map;
    }
}
