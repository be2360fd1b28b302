package com.evsafen.bus.data.city.tainan;

import com.evsafen.bus.data.city.tdx.JieBusTDXRouteDAO;
import com.evsafen.ui.handler.JieResponse;

/**
 * Tainan's routes from TDX when the city's own service fails.
 */
public class JieBusTainanBackupRouteDAO {
    public static void getRouteList(JieResponse response) {
        JieBusTDXRouteDAO.getRouteList("Tainan", response);
    }
}
