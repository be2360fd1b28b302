/*
 * For each of five cities this runs the data chain in order: the route list, the first route's
 * table, a status refresh of that table, one favorite per outbound stop, the passes at one stop,
 * and finally the favorites' statuses. The static JieBusCityDAO.currentCity selects which city's
 * data every call reads. Each step uses an earlier answer, so the calls must stay in this order.
 */
package com.evsafen.bus.data;

import static org.junit.Assert.assertEquals;

import com.evsafen.bus.vo.JieBusFavorite;
import com.evsafen.bus.vo.JieBusPass;
import com.evsafen.bus.vo.JieBusRoute;
import com.evsafen.bus.vo.JieBusStop;
import com.evsafen.bus.vo.JieBusTable;

import org.junit.Test;

import java.util.ArrayList;

public class JieBusCityDataTest extends JieBusDataTestBase {

    /**
     * Each city: its route list, the first route's outbound stops with statuses and plates, the
     * passes at one of them (soonest first), and those stops' statuses as favorites.
     */
    @Test
    public void everyCityGivesRoutesTableWithStatusesPassesAndFavoriteStatuses() throws Exception {
        // Each row holds the city key and its routes as "name desc". It then holds the outbound
        // stops as "name status plate", where a missing plate leaves a trailing space. Next comes
        // the index of the stop whose passes are read, and last those passes as "route direction
        // status".
        String[][] cityList = {
                {"Taipei", "紅5 捷運劍潭站-捷運市政府站|307 莒光新村-撫遠街", "捷運劍潭站 進站中 KKA-0001|士林官邸 5分 |市政府 未發車 ", "2",
                        "紅5 1 將到站|307 0 將到站|307 1 10分|紅5 0 未發車"},
                {"Keelung", "103 八斗子[經中正路]|101 長庚醫院[經信二路]|市民小巴1 基隆火車站-暖暖", "基隆火車站 將到站 KL-103|八斗子 未發車 ", "0",
                        "101 0 進站中|市民小巴1 0 進站中|103 0 將到站|103 1 未發車|101 1 未營運"},
                {"Taichung", "300 靜宜大學-臺中火車站|71 臺中火車站-舊社", "靜宜大學 4分 TC-300|臺中火車站 未發車 ", "1",
                        "300 1 將到站|71 0 15分|71 1 20分|300 0 未發車"},
                {"Tainan", "紅1 臺南火車站-安平|2 臺南火車站-新化", "臺南火車站 進站中 TN-001|安平古堡 8分 ", "0",
                        "紅1 0 進站中|紅1 1 12分|2 0 30分|2 1 未營運"},
                {"Kaohsiung", "紅3 捷運前鎮高中站-小港醫院|60 高雄火車站-捷運前鎮高中站", "捷運前鎮高中站 6分 KH-003|小港醫院 未發車 ", "0",
                        "紅3 0 6分|60 0 9分|紅3 1 未發車|60 1 未營運"}};
        for (String[] city : cityList) {
            JieBusCityDAO.currentCity = city[0];
            // answer blocks until the callback fires once, so routeList is complete before it is
            // used below.
            ArrayList<JieBusRoute> routeList = answer(r -> JieBusRouteDAO.getRouteList(r));
            ArrayList<String> routeTextList = new ArrayList<>();
            for (JieBusRoute route : routeList) routeTextList.add(route.name + " " + route.desc);
            assertEquals(city[0], city[1], String.join("|", routeTextList));

            JieBusTable table = answer(r -> JieBusTableDAO.getTable(routeList.get(0), r));
            // getTableStatus is given the table from the previous answer, and the statuses are
            // read from its own answer's goStopList.
            JieBusTable statusTable = answer(r -> JieBusTableDAO.getTableStatus(table, r));
            ArrayList<String> stopTextList = new ArrayList<>();
            ArrayList<String> statusList = new ArrayList<>();
            for (JieBusStop stop : statusTable.goStopList) {
                stopTextList.add(stop.name + " " + stop.status + " " + stop.plateNumber);
                statusList.add(stop.status);
                // Favorites are stored under the current city, using the route of the table rather
                // than the route of the status answer.
                JieBusFavoriteDAO.insert(new JieBusFavorite(table.route, stop));
            }
            assertEquals(city[0], city[2], String.join("|", stopTextList));

            // For example, Taipei's "2" picks the third outbound stop, 市政府, whose expected passes
            // list 紅5 and 307 in both directions.
            JieBusStop passStop = table.goStopList.get(Integer.parseInt(city[3]));
            ArrayList<JieBusPass> passList = answer(r -> JieBusPassDAO.getPassList(passStop, "", false, r));
            ArrayList<String> passTextList = new ArrayList<>();
            for (JieBusPass pass : passList) passTextList.add(pass.route.name + " " + pass.stopDirection + " " + pass.stopStatus);
            assertEquals(city[0], city[4], String.join("|", passTextList));

            ArrayList<JieBusFavorite> favoriteList = answer(r -> JieBusFavoriteDAO.getFavoriteStatus(JieBusFavoriteDAO.getList(), r));
            ArrayList<String> favoriteStatusList = new ArrayList<>();
            for (JieBusFavorite favorite : favoriteList) favoriteStatusList.add(favorite.stopStatus);
            // The lists are compared in order, so the favorites must come back with their statuses
            // in the order the stops were inserted.
            assertEquals(city[0], statusList, favoriteStatusList);
            if (city[0].equals("Keelung")) {
                // Only Keelung's first route is checked for its info JSON, which maps a link label
                // to the route's page.
                assertEquals("{\"路線簡圖/時刻表\":\"https://www.klcba.gov.tw/bus_route.aspx?no=4&busno=103\"}", routeList.get(0).info);
            }
        }
    }
}
