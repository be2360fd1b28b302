package com.evsafen.bus.data.city.tainan;

import com.evsafen.bus.data.city.tdx.JieBusTDXPassDAO;
import com.evsafen.bus.vo.JieBusStop;
import com.evsafen.ui.handler.JieResponse;

/**
 * The passes of a Tainan stop from TDX when the city's own service fails.
 */
public class JieBusTainanBackupPassDAO {
    public static void getPassList(JieBusStop stop, String passCategory, JieResponse response) {
        JieBusTDXPassDAO.getPassList("Tainan", stop, passCategory, response);
    }
}
