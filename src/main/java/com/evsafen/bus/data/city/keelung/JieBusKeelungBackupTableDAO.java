package com.evsafen.bus.data.city.keelung;

import com.evsafen.bus.data.city.tdx.JieBusTDXTableDAO;
import com.evsafen.bus.vo.JieBusTable;
import com.evsafen.ui.handler.JieResponse;

public class JieBusKeelungBackupTableDAO {

    public void getTableStatus(JieBusTable table, final JieResponse response) {
        JieBusTDXTableDAO dao = new JieBusTDXTableDAO();
        // Delegates to a new TDX table DAO, with the city fixed to "Keelung".
        dao.getTableStatus("Keelung", table, response);
    }
}
