/*
 * Gets the pass list for a Keelung stop by forwarding stop, pass category and callback to the TDX
 * pass DAO under "Keelung".
 */
package com.evsafen.bus.data.city.keelung;

import com.evsafen.bus.data.city.tdx.JieBusTDXPassDAO;
import com.evsafen.bus.vo.JieBusStop;
import com.evsafen.ui.handler.JieResponse;

public class JieBusKeelungBackupPassDAO {
    public static void getPassList(JieBusStop stop, String passCategory, final JieResponse response) {
        JieBusTDXPassDAO.getPassList("Keelung", stop, passCategory, response);
    }
}
