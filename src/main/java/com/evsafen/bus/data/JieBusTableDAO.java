/*
 * Sends table requests to a source chosen by JieBusCityDAO.currentCity. getTable goes to Tainan's
 * DAO or to TDX, while getTableStatus also sends Keelung to its backup DAO. Each call creates a
 * fresh DAO and passes the response through unchanged.
 */
package com.evsafen.bus.data;

import com.evsafen.bus.data.city.keelung.JieBusKeelungBackupTableDAO;
import com.evsafen.bus.data.city.tainan.JieBusTainanTableDAO;
import com.evsafen.bus.data.city.tdx.JieBusTDXTableDAO;
import com.evsafen.bus.vo.JieBusRoute;
import com.evsafen.bus.vo.JieBusTable;
import com.evsafen.ui.handler.JieResponse;

/**
 * A route's stops of both directions, and their statuses, from the current city's source.
 */
public class JieBusTableDAO {
    public static void getTable(JieBusRoute route, JieResponse response) {
        // Keelung's table comes from TDX here, while its statuses come from its backup source
        // below.
        if (JieBusCityDAO.currentCity.equals("Tainan")) {
            new JieBusTainanTableDAO().getTable(route, response);
        } else {
            new JieBusTDXTableDAO().getTable(JieBusCityDAO.currentCity, route, response);
        }
    }

    public static void getTableStatus(JieBusTable table, JieResponse response) {
        switch (JieBusCityDAO.currentCity) {
            case "Tainan":
                new JieBusTainanTableDAO().getTableStatus(table, response);
                break;
            case "Keelung":
                new JieBusKeelungBackupTableDAO().getTableStatus(table, response);
                break;
            default:
                new JieBusTDXTableDAO().getTableStatus(JieBusCityDAO.currentCity, table, response);
        }
    }
}
