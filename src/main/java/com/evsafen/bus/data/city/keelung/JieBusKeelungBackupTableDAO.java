/*
 * Gets timetable status for Keelung through a fresh TDX table DAO. This is an instance method, so
 * callers need an object.
 */
package com.evsafen.bus.data.city.keelung;

import com.evsafen.bus.data.city.tdx.JieBusTDXTableDAO;
import com.evsafen.bus.vo.JieBusTable;
import com.evsafen.ui.handler.JieResponse;

public class JieBusKeelungBackupTableDAO {

    public void getTableStatus(JieBusTable table, final JieResponse response) {
        new JieBusTDXTableDAO().getTableStatus("Keelung", table, response);
    }
}
