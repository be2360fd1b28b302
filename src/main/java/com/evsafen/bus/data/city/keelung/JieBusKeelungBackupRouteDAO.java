/*
 * Loads Keelung routes from the TDX route DAO, then reshapes each route's name, description and
 * info link before handing the list to the caller's callback. Failures pass through with only the
 * error text.
 */
package com.evsafen.bus.data.city.keelung;

import com.evsafen.bus.data.city.tdx.JieBusTDXRouteDAO;
import com.evsafen.bus.vo.JieBusRoute;
import com.evsafen.ui.handler.JieResponse;
import com.evsafen.ui.util.JiePassObject;
import com.evsafen.ui.util.JieStringTools;

import java.util.ArrayList;

public class JieBusKeelungBackupRouteDAO {

    public static void getRouteList(final JieResponse response) {
        JieBusTDXRouteDAO.getRouteList("Keelung", new JieResponse() {
            @Override
            public void onSuccess(Object result, JiePassObject passObject) {
                // This unchecked cast assumes the TDX DAO delivers an ArrayList of JieBusRoute.
                // The routes are rewritten in place, so the caller gets the same list object.
                ArrayList<JieBusRoute> resultList = (ArrayList<JieBusRoute>) result;
                for (int i = 0; i < resultList.size(); i++) {
                    resultList.set(i, fixRouteNameAndDesc(resultList.get(i)));
                }
                response.onSuccess(resultList);
            }

            @Override
            public void onFailure(String error, JiePassObject passObject) {
                response.onFailure(error);
            }
        });
    }

    /**
     * Mutates and returns the same route. The name and description are changed only when the name
     * holds a space, but the info link is always set.
     */
    public static JieBusRoute fixRouteNameAndDesc(JieBusRoute route) {
        String desc = route.name;
        if (desc.contains(" ")) {
            route.name = JieStringTools.substringTo(desc, " ");
            desc = JieStringTools.substringAfterFrom(desc, " ");

            // Only the first matching pattern applies. For example, a description of "八斗子-經中正路"
            // becomes "八斗子[經中正路]". In the parenthesis forms, every ")" is turned into "]".
            if (desc.contains("-經"))
                desc = desc.replace("-經", "[經") + "]";
            else if (desc.contains("(經"))
                desc = desc.replace("(經", "[經").replace(")", "]");
            else if (desc.contains("-去經") || desc.contains("-回經"))
                desc = desc.replace("-去經", "[去經").replace("-回經", "[回經") + "]";
            else if (desc.contains("(去經") || desc.contains("(回經"))
                desc = desc.replace("(去經", "[去經").replace("(回經", "[回經").replace(")", "]");

            route.desc = desc;
        }

        // The link is built from the possibly shortened name. It is stored as a one-entry JSON
        // object keyed by the display label.
        String info = "https://www.klcba.gov.tw/bus_route.aspx?no=4&busno=" + route.name;
        route.info = "{\"路線簡圖/時刻表\":\"" + info + "\"}";

        return route;
    }
}
