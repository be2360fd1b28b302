package com.evsafen.bus.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.evsafen.bus.data.city.keelung.JieBusKeelungBackupRouteDAO;
import com.evsafen.bus.data.city.taichung.JieBusTaichungDAO;
import com.evsafen.bus.data.city.taipei.JieBusTaipeiDAO;
import com.evsafen.bus.vo.JieBusFavorite;
import com.evsafen.bus.vo.JieBusPass;
import com.evsafen.bus.vo.JieBusRoute;
import com.evsafen.bus.vo.JieBusStop;
import com.evsafen.bus.vo.JieBusTable;
import com.evsafen.ui.util.EvsaFenTools;
import com.evsafen.ui.util.JieTDXTools;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

public class JieBusDataRulesTest extends JieBusDataTestBase {

    /**
     * Only id and name are set, and every other field keeps its default.
     */
    private static JieBusRoute route(String id, String name) {
        JieBusRoute route = new JieBusRoute();
        route.id = id;
        route.name = name;
        return route;
    }

    private static JieBusStop stop(String id, int direction) {
        JieBusStop stop = new JieBusStop();
        stop.id = id;
        stop.direction = direction;
        return stop;
    }

    /**
     * The unchecked cast means the argument must be a list of JieBusPass. Passes built in this
     * class without a direction print 0, as the expected strings show.
     */
    private static String text(Object passList) {
        ArrayList<String> textList = new ArrayList<>();
        for (JieBusPass pass : (ArrayList<JieBusPass>) passList) textList.add(pass.route.name + " " + pass.stopDirection + " " + pass.stopStatus);
        return String.join("|", textList);
    }

    /**
     * Taipei in backup mode reads the stop page: a table of routes (StopLocationDyna) or one route's
     * page (StopDyna); it answers the passes, then the same passes with statuses, soonest first.
     */
    @Test
    public void taipeiStopPagesInBothShapesAnswerPassesThenStatuses() throws Exception {
        JieBusCityDAO.currentCity = "Taipei";
        // Setting the count directly puts Taipei in backup mode without first having to fail any
        // requests.
        JieBusTaipeiDAO.backupModeCount = 3;
        // One call answers twice: first the passes, then the same passes with statuses. Here they
        // are filtered to the 紅 category with the flag set to true.
        ArrayList<Object> tableAnswers = answers(2, r -> JieBusPassDAO.getPassList(stop("1003", 0), "紅", true, r));
        assertEquals(2, ((ArrayList<?>) tableAnswers.get(0)).size());
        // Direction 1 (將到站) comes before direction 0 (未發車) because arriving sorts before not
        // departed.
        assertEquals("紅5 1 將到站|紅5 0 未發車", text(tableAnswers.get(1)));

        // Stop 2003 with no category filter reads the other page shape, one route's StopDyna page.
        ArrayList<Object> routeAnswers = answers(2, r -> JieBusPassDAO.getPassList(stop("2003", 0), "", true, r));
        JieBusPass pass = ((ArrayList<JieBusPass>) routeAnswers.get(1)).get(0);
        assertEquals("307 0 25分", text(routeAnswers.get(1)));
        // The pass carries the route id 10417 and the stop id, and its info holds a timetable link
        // built from that route id.
        assertEquals("10417 2003 {\"路線時刻表\":\"https://pda5284.gov.taipei/MQS/routeinfo.jsp?rid=10417\"}", pass.route.id + " " + pass.stopId + " " + pass.route.info);
    }

    /**
     * Taichung's TDX failures count towards backup mode and ask the GraphQL backup, where an eta
     * wins over non-operation, which wins over suspension, which wins over comeTime.
     */
    @Test
    public void taichungFailuresTurnToBackupModeAndItsStatusOrder() throws Exception {
        JieBusCityDAO.currentCity = "Taichung";
        // Routes a to d are seeded by hand. Node x in the station JSON has no matching route, and
        // the expected text lists only four passes.
        JieBusRouteDAO.routeList = new ArrayList<>(Arrays.asList(route("a", "A1"), route("b", "B2"), route("c", "C3"), route("d", "D4")));
        // The placeholders are, in order: route id, goBack, comeTime, isSuspended, isOperationDay
        // and the etas array body.
        String node = "{\"node\":{\"id\":\"%s\",\"estimateTimes\":{\"edges\":[{\"node\":{\"goBack\":%d,\"comeTime\":\"%s\",\"isSuspended\":%b,\"isOperationDay\":%b,\"etas\":[%s]}}]}}}";
        // Traced against the expected text, goBack 1 maps to direction 0 and goBack 2 to direction
        // 1. a has no eta, is not suspended and is operating, so it shows comeTime 08:30. b is
        // suspended, so it shows 末班駛離. c is suspended and not operating, so 未營運 wins. d has eta 5,
        // which wins over everything, so it shows 5分.
        String station = "{\"data\":{\"station\":{\"routes\":{\"edges\":[" + String.format(node, "a", 1, "08:30", false, true, "") + ","
                + String.format(node, "b", 2, "08:30", true, true, "") + "," + String.format(node, "c", 1, "", true, false, "") + ","
                + String.format(node, "d", 2, "08:30", true, false, "{\"etaTime\":5}") + "," + String.format(node, "x", 1, "", false, true, "") + "]}}}}";
        script(Map.of("/api/basic/v2/Bus/EstimatedTimeOfArrival", 500, "/ebus/graphql", station));
        // Four identical calls give the same text whether TDX was tried first or skipped.
        for (int i = 1; i <= 4; i++) {
            assertEquals("D4 1 5分|A1 0 08:30|B2 1 末班駛離|C3 0 未營運", text(answer(r -> JieBusPassDAO.getPassList(stop("T002", 0), "", false, r))));
        }
        assertTrue(JieBusTaichungDAO.isBackupMode());
        // Four calls reach the TDX path only three times, so once backup mode is on the fourth
        // call goes straight to GraphQL.
        assertEquals(3, hits.get("/api/basic/v2/Bus/EstimatedTimeOfArrival").get());
    }

    /**
     * When Tainan's own service fails, routes, table and passes come from TDX, and a failed status
     * refresh answers its failure.
     */
    @Test
    public void tainanFallsBackToTDXAndAFailedStatusAnswers() throws Exception {
        JieBusCityDAO.currentCity = "Tainan";
        script(Map.of("/IMP/", 500, "/NewTNBusAPI_V2/", 500));
        ArrayList<JieBusRoute> routeList = answer(r -> JieBusRouteDAO.getRouteList(r));
        assertEquals("紅1 臺南火車站-安平", routeList.get(0).name + " " + routeList.get(0).desc);
        JieBusTable table = answer(r -> JieBusTableDAO.getTable(routeList.get(0), r));
        assertEquals("臺南火車站 安平古堡 2", table.goStopList.get(0).name + " " + table.goStopList.get(1).name + " " + table.backStopList.size());
        // The refresh is reported through onFailure, so the answer is the "failure:" prefix
        // followed by the message.
        assertEquals("failure:無法取得公車動態", answer(r -> JieBusTableDAO.getTableStatus(table, r)));
        // These passes match the Tainan row in JieBusCityDataTest, so the TDX path gives the same
        // result as a working city service.
        assertEquals("紅1 0 進站中|紅1 1 12分|2 0 30分|2 1 未營運", text(answer(r -> JieBusPassDAO.getPassList(table.goStopList.get(0), "", false, r))));
    }

    /**
     * A 401 asks once more with a new token; a second 401 is the failure.
     */
    @Test
    public void tdxAsksOnceMoreWithANewTokenAfter401() throws Exception {
        JieBusCityDAO.currentCity = "Kaohsiung";
        // Starting from the token "expired", the route list still arrives with two routes and
        // alreadyUpdatedToken is set, which shows a new token was fetched along the way.
        setStatic(JieTDXTools.class, "accessToken", "expired");
        assertEquals(2, ((ArrayList<?>) answer(r -> JieBusRouteDAO.getRouteList(r))).size());
        assertTrue(JieTDXTools.alreadyUpdatedToken);

        // Now every TDX bus path answers 401, including the retry made with the new token.
        script(Map.of("/api/basic/v2/Bus/", 401));
        assertEquals("failure:無法取得路線資料", answer(r -> JieBusRouteDAO.getRouteList(r)));
        // Two hits means the first request plus exactly one retry, with no third attempt.
        assertEquals(2, hits.get("/api/basic/v2/Bus/").get());
    }

    @Test
    public void keelungRouteNameAndDescSplit() {
        // "1051 基隆-去經中正路" becomes name 1051 and desc 基隆[去經中正路]. A parenthesised suffix becomes
        // bracketed in the same way. A name without a space is left whole and keeps its old desc
        // 舊.
        String[][] nameList = {{"1051 基隆-去經中正路", "1051", "基隆[去經中正路]"}, {"2 暖暖(回經七堵)", "2", "暖暖[回經七堵]"}, {"市民小巴", "市民小巴", "舊"}};
        for (String[] name : nameList) {
            JieBusRoute route = route("k", name[0]);
            route.desc = "舊";
            JieBusKeelungBackupRouteDAO.fixRouteNameAndDesc(route);
            assertEquals(name[1] + " " + name[2], route.name + " " + route.desc);
        }
    }

    /**
     * Soonest first (arriving, minutes, clock times, other texts in their order); categories are the
     * name before its first digit, or 一般; the keyboard offers the commonest of them.
     */
    @Test
    public void passOrderCategoriesAndKeyboardLabels() {
        ArrayList<JieBusPass> passList = new ArrayList<>();
        String[][] passDataList = {{"紅5", "未發車"}, {"307", "12分"}, {"藍1", "將到站"}, {"紅12", "08:30"}, {"市民小巴", "進站中"}, {"18", "3分"}, {"紅1", "末班駛離"}};
        for (String[] passData : passDataList) {
            JieBusPass pass = new JieBusPass();
            pass.route = route("", passData[0]);
            pass.stopStatus = passData[1];
            passList.add(pass);
        }
        // Arriving texts come first, 進站中 before 將到站. Minutes follow in ascending order (3 before
        // 12), then the clock time 08:30. Other texts keep their input order, so 未發車 from 紅5
        // precedes 末班駛離 from 紅1.
        assertEquals("市民小巴 0 進站中|藍1 0 將到站|18 0 3分|307 0 12分|紅12 0 08:30|紅5 0 未發車|紅1 0 末班駛離", text(JieBusPassDAO.orderPassList(passList)));
        // Tainan keeps passes of routes the route list does not hold; they have no category.
        passList.add(new JieBusPass());
        // 市民小巴 has no digit and keeps its whole name. 藍1 gives 藍, names starting with a digit (18
        // and 307) give 一般, and the 紅 routes give 紅. The keys follow their first appearance in the
        // soonest-first order traced above.
        assertEquals("[市民小巴, 藍, 一般, 紅]", JieBusPassDAO.getPassCategoryMap(passList).keySet().toString());
        // Filtering by 紅 keeps the soonest-first order: 08:30, then 未發車, then 末班駛離.
        assertEquals("紅12 0 08:30|紅5 0 未發車|紅1 0 末班駛離", text(JieBusPassDAO.getPassListByCategory("紅", passList)));

        JieBusRouteDAO.routeList = new ArrayList<>();
        // Among these twelve names, 紅 appears three times and 藍 twice. 綠, 棕, 橘, 小 and 幹 appear
        // once each, and 市民小巴 has no digit.
        for (String name : "紅1 藍2 紅3 307 綠1 藍5 棕1 紅7 橘2 小1 幹1 市民小巴".split(" ")) JieBusRouteDAO.routeList.add(route("", name));
        // Ten digits and three actions come first, followed by the prefixes. 紅 and 藍 lead by count
        // and the single ones follow in route order, while 市民小巴 goes to the more array instead.
        assertEquals("1,2,3,4,5,6,7,8,9,0,刪除,重設,更多,紅,藍,綠,棕,橘,小,幹", String.join(",", JieBusKeyboardDAO.getKeyBoardLabelArray()));
        assertEquals("[市民小巴]", Arrays.toString(JieBusKeyboardDAO.getMoreKeyBoardLabelArray()));
    }

    /**
     * Favorites keep their saved order per city without statuses, and the last queried city is the
     * one Taiwan mode starts with.
     */
    @Test
    public void favoritesAndLastCityAreKeptAcrossRestarts() throws Exception {
        JieBusCityDAO.currentCity = "Taipei";
        JieBusFavorite a = new JieBusFavorite(route("10132", "紅5"), stop("1001", 0));
        JieBusFavorite b = new JieBusFavorite(route("10132", "紅5"), stop("1011", 1));
        JieBusFavorite c = new JieBusFavorite(route("10417", "307"), stop("2002", 0));
        for (JieBusFavorite favorite : Arrays.asList(a, b, c)) JieBusFavoriteDAO.insert(favorite);
        // contains compares direction as well: the same route and stop in direction 0 is not
        // found.
        assertTrue(JieBusFavoriteDAO.contains(new JieBusFavorite(route("10132", "紅5"), stop("1011", 1))));
        assertFalse(JieBusFavoriteDAO.contains(new JieBusFavorite(route("10132", "紅5"), stop("1011", 0))));
        // This status is set before saving, yet after reloading every favorite reads 載入中, so
        // statuses are not stored.
        b.stopStatus = "5分";
        // The saved order becomes c, a, b, and removing an equal copy of a leaves c and b.
        JieBusFavoriteDAO.updateList(new ArrayList<>(Arrays.asList(c, a, b)));
        JieBusFavoriteDAO.remove(new JieBusFavorite(route("10132", "紅5"), stop("1001", 0)));
        JieBusCityDAO.updateLastQueryCity("Taipei");

        // A fresh activity stands for a restart, so the list below is read back from storage
        // rather than from memory.
        EvsaFenTools.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
        ArrayList<JieBusFavorite> favoriteList = JieBusFavoriteDAO.getList();
        assertEquals(Arrays.asList(c, b), favoriteList);
        assertEquals("307 載入中|紅5 載入中", favoriteList.get(0).routeName + " " + favoriteList.get(0).stopStatus + "|" + favoriteList.get(1).routeName + " " + favoriteList.get(1).stopStatus);
        JieBusCityDAO.currentCity = "Tainan";
        // Favorites are kept per city, and Tainan has none.
        assertTrue(JieBusFavoriteDAO.getList().isEmpty());

        JieBusCityDAO.updateLastQueryCity("Kaohsiung");
        // With Kaohsiung as the last queried city, the default city is Taiwan and the current city
        // becomes Kaohsiung.
        JieBusCityDAO.setDefaultLocation();
        assertEquals("Taiwan Kaohsiung 高雄市", JieBusCityDAO.defaultCity + " " + JieBusCityDAO.currentCity + " " + JieBusCityDAO.getCityName(JieBusCityDAO.currentCity));
    }
}
